/*
 * Declares a DAO type that adds no members to DAO.
 */
package br.ufrn.backhoe.persistence;

public interface PathDAO extends DAO{

}
