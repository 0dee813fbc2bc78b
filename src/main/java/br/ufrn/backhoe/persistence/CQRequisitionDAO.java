/*
 * Declares abstract CQRequisition lookups, where an exact header yields a single result and a
 * header number yields a list.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CQRequisition;

import java.util.List;

public abstract class CQRequisitionDAO extends AbstractDAO<CQRequisition> {
	
	public abstract CQRequisition loadByHeader(String header);
	public abstract List<CQRequisition> loadByHeaderNumber(String headerNumber);
	public abstract List<CQRequisition> loadAllRequisitions();
	
	
}
