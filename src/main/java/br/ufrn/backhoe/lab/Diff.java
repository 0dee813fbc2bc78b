/*
 * Fetches the unified diff of one repository file between two revisions through SVNKit and prints
 * it as text. main builds the repository URL and file path, then hands them with both revision
 * numbers to diffOperation. diffOperation writes the diff into an in-memory stream and returns it.
 */
package br.ufrn.backhoe.lab;

import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;

import java.io.ByteArrayOutputStream;

import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnDiff;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class Diff {

	public static void main(String[] args) {
		
		String user = "svnuser";
		String password = "YOUR_PASSWORD";
		String url = "svn://localhost/example-user/replication-developer-contribution/argouml-mirror/";
		new SubversionConnectorFactory().createConnector(user, password, url);

		String path = "/trunk/modules/classfile/src/org/argouml/uml/reveng/classfile/ClassfileImport.java";
		
		long revision1 = 3618;
		long revision2 = 3749;
		
		Diff diff = new Diff();
		ByteArrayOutputStream output = diff.diffOperation(url, path, revision1, revision2);
		
		System.out.println(output.toString());
	}

	/**
	 * Produces the diff of repoUrl+path between rev1 and rev2 as raw bytes; any failure is only
	 * printed, so the caller still gets a stream, possibly empty or partial.
	 */
	private ByteArrayOutputStream diffOperation(String repoUrl, String path, long rev1, long rev2) {

	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    SvnOperationFactory fac = new SvnOperationFactory();
	    try {

	        // Both targets are the same URL; the diff comes only from the two revisions attached
	        // below, so one file is compared against itself across history.
	        SVNURL target1 = SVNURL.parseURIEncoded(repoUrl+path);
	        SVNURL target2 = SVNURL.parseURIEncoded(repoUrl+path);

	        SVNRevision svnr1 = SVNRevision.create(rev1);
	        SVNRevision svnr2 = SVNRevision.create(rev2);

	        SvnDiff diff = fac.createDiff();
	        diff.setSources(SvnTarget.fromURL(target1, svnr1), SvnTarget.fromURL(target2, svnr2));
	        diff.setOutput(output);
	        // run performs the operation and streams the diff into output before returning.
	        diff.run();

	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // Disposing in finally releases the factory's resources whether the diff succeeded or
	        // threw.
	        fac.dispose();
	    }

	    return output;
	}

}
