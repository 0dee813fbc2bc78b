package br.ufrn.backhoe.repminer.enums;

/*
 * DAO: Data Access Object
 */

public enum DAOType {

	/**
	 * HIBERNATE is the only data access kind declared.
	 */
	HIBERNATE
}
