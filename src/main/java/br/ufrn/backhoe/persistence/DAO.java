/*
 * Generic CRUD contract keyed by a Long id for entity type T.
 */
package br.ufrn.backhoe.persistence;

public interface DAO<T> {
	
	public T load(Long id);
	
	public void persist(T object);
	
	public void update(T object);
	
	public void remove(T object);
}
