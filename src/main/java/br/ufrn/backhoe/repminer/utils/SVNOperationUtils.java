/*
 * Wraps the SVNKit wc2 operations diff, cat and annotate against repository URLs built as repoUrl
 * plus the file revision's path. Each method builds and disposes its own SvnOperationFactory, so
 * calls share no state. Output goes to an in-memory stream or a Blame list, and failures are
 * printed rather than thrown.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.miner.szz.model.Blame;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnAnnotate;
import org.tmatesoft.svn.core.wc2.SvnCat;
import org.tmatesoft.svn.core.wc2.SvnDiff;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

/**
 *
 * Class for easy SVN operations utilities for executing all operations needed
 * to get the repository data
 * 
 */

public class SVNOperationUtils {
	
	/**
	 * Operation for executing the diff operation
	 */
	public static ByteArrayOutputStream diffOperation(String repoUrl, SVNFileRevision fr, SVNFileRevision nextFr) {

		// Created before the try, so on failure the caller still gets a stream, holding whatever
		// was written before the error, possibly nothing.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		SvnOperationFactory fac = new SvnOperationFactory();
		
		try {

			// Each side uses its own path, so a file that moved between revisions is still
			// compared correctly.
			SVNURL target1 = SVNURL.parseURIEncoded(repoUrl + fr.getPath());
			SVNURL target2 = SVNURL.parseURIEncoded(repoUrl + nextFr.getPath());

				
			SVNRevision svnr1= SVNRevision.create(fr.getRevision());
			SVNRevision svnr2= SVNRevision.create(nextFr.getRevision());

			final SvnDiff diff = fac.createDiff();
			
			// Comparing files
			diff.setSources(SvnTarget.fromURL(target1, svnr1), SvnTarget.fromURL(target2, svnr2));
			diff.setOutput(output);

			diff.run();

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on both success and failure, releasing the factory's connections.
			fac.dispose();
		}

		return output;

	}

	/**
	 * Executing the cat operation for a given file revision
	 * It is the equivalent to the svn cat command
	 */
	public static ByteArrayOutputStream catOperation(String repoUrl, SVNFileRevision fr){
		
		// As in diffOperation, a failed cat returns this stream empty or partly written rather
		// than null.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		SvnOperationFactory fac = new SvnOperationFactory();
		
		try{
			SVNURL target = SVNURL.parseURIEncoded(repoUrl + fr.getPath());
			SVNRevision svnr= SVNRevision.create(fr.getRevision());
			
			final SvnCat cat = fac.createCat();

			cat.setSingleTarget(SvnTarget.fromURL(target,svnr));	
			cat.setOutput(output);
			cat.run();

		
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			fac.dispose();
		}
		
		return output;
	}

	/**
	 * 
	 * Blame operation for getting the blame information
	 * It is the equivalent to the svn blame operation (annotate)
	 */
	public static List<Blame> blameOperation(String repoUrl, SVNFileRevision fr, 
			List<Integer> changesToConsider, String path, String bug_id, String project, Date initDate, Date finalDate){
		
		SvnOperationFactory fac = new SvnOperationFactory();
		List<Blame> output = null;
		// The receiver is configured with the lines to consider, path, bug id, project and date
		// window before the run. Its collected Blame list is read only after run completes.
		BlameObjectReceiver objectReceiver = new BlameObjectReceiver();
		
		objectReceiver.setLinesToShow(changesToConsider);
		objectReceiver.setPath(path);
		objectReceiver.setBug_id(bug_id);
		objectReceiver.setProject(project);
		objectReceiver.setInitDate(initDate);
		objectReceiver.setFinalDate(finalDate);
		
		
		try{
			SVNURL target = SVNURL.parseURIEncoded(repoUrl + fr.getPath());
			SVNRevision svnr= SVNRevision.create(fr.getRevision());
			
			final SvnAnnotate blame = fac.createAnnotate();
			blame.setSingleTarget(SvnTarget.fromURL(target,svnr));	
			blame.setReceiver(objectReceiver);
			// Annotating from revision 0 up to fr's revision covers the file's whole history up to
			// that point.
			blame.setEndRevision(svnr);
			blame.setStartRevision(SVNRevision.create(0L));

			try{
				blame.run();
			}catch(SVNException svne){
				svne.printStackTrace();
				// A binary file cannot be annotated and yields null at once. Any other SVN error
				// is rethrown and caught below, which also leaves output null, so the caller sees
				// null in both cases.
				if(svne.getMessage().contains("binary file")){
					return null;
				}else{
					throw new Exception();
				}
			}
			
			output = objectReceiver.getBlameOutput();
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			fac.dispose();
		}
		
		return output;
	}

}
