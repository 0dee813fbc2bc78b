/*
 * Declares abstract commit queries and implements JDBC batch insertion into the commit table. One
 * prepared statement in ps is created lazily, addBatch binds and queues a commit, and executeBatch
 * sends the queue, commits the connection, and rolls back on failure. SQL errors surface as
 * IllegalStateException.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Commit;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public abstract class CommitDAO extends AbstractDAO<Commit> {
	
	/**
	 * Null until prepareBatchInsert runs, then reused by every later addBatch and executeBatch
	 * call.
	 */
	protected PreparedStatement ps;
	
	public abstract List<Commit> getAllCommits();
	
	public abstract Commit getCommitPerRevision(Long revision);
	
	public abstract List<Commit> getAllFixingCommits();
	
	public abstract List<Long> loadExistingRevisions();
	
	public abstract List<Long> loadExistingRevisions(Long limit);

	public abstract Long getMaxRevisionPersisted();
	
	@Override
	public void prepareBatchInsert() {
		try {
			
			ps = connection
					.prepareStatement("INSERT INTO commit "
							+ "(revision, author, comment, date, fix) VALUES (?, ?, ?, ?, ?)");
			
		} catch (SQLException e) {
			
			throw new IllegalStateException("Could not prepare the commit insert statement", e);
		}
		
	}

	@Override
	public void addBatch(Commit commit) {
		
		// Lazy preparation lets callers start adding without calling prepareBatchInsert first.
		if (ps == null)
			prepareBatchInsert();
		
		try {

			ps.setLong(1, commit.getRevision());
			ps.setString(2, commit.getAuthor());
			ps.setString(3, commit.getComment());
			// Wraps the commit's millisecond time in a java.sql.Date, as setDate requires.
			ps.setDate(4,
					new java.sql.Date(commit.getDate().getTime()));
			ps.setBoolean(5, commit.getFix());

			ps.addBatch();

		} catch (SQLException e) {
			
			throw new IllegalStateException("Could not add commit to the batch", e);
		}	
	}

	@Override
	public int[] executeBatch() {
		
		if (ps == null)
			prepareBatchInsert();
		
		try {
			int[] result = ps.executeBatch();
			// Commits the whole batch as one unit, and the rollback below undoes it if sending or
			// committing fails.
			connection.commit();

			return result;
			
		} catch (SQLException e) {
			
			try {
				connection.rollback();
			} catch (SQLException rollbackError) {
				// Attaches a rollback failure to the original error instead of hiding it.
				e.addSuppressed(rollbackError);
			}
			throw new IllegalStateException("Could not execute the commit batch", e);
		}
	}
	
	

}
