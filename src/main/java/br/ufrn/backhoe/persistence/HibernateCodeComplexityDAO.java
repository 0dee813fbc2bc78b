/*
 * Loads, saves, removes and lists CodeComplexity entities with HQL over the inherited Hibernate
 * currentSession, leaving transactions to the caller.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CodeComplexity;

import java.util.List;

import org.hibernate.Query;

public class HibernateCodeComplexityDAO extends CodeComplexityDAO
{

    public HibernateCodeComplexityDAO() {
        super();
    }

    @Override
    public CodeComplexity load(Long id) {
        Query query = currentSession.createQuery("from CodeComplexity cc where cc.id = :id");
        query.setParameter("id", id);
        // Gives null when no row has this id.
        CodeComplexity result = (CodeComplexity) query.uniqueResult();
        return result;
    }

    @Override
    public void persist(CodeComplexity obj) {
        currentSession.persist(obj);
    }

    @Override
    public void update(CodeComplexity obj) {
        // update reattaches a detached instance and throws if the session already holds another
        // object with the same id.
        currentSession.update(obj);
    }

    @Override
    public void remove(CodeComplexity obj) {
        currentSession.delete(obj);
    }

    @Override
    public List<CodeComplexity> getAll() {
        Query query = currentSession.createQuery("from CodeComplexity cc");
        // Returns every row with no ordering or paging, so the whole table is loaded into memory.
        List<CodeComplexity> blames = query.list();
        return blames;
    }

    @Override
    public void prepareBatchInsert() {
		
	}

	@Override
	public void addBatch(CodeComplexity obj) {
		
	}

	@Override
	public int[] executeBatch() {
		return null;
	}
	
	
}
