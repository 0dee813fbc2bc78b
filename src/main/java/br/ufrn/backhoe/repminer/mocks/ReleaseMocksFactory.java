/*
 * Builds a date-ordered collection of five Firefox Release objects, each with project, release
 * date parsed from yyyy-MM-dd and version. The first four are also marked not rapid.
 */
package br.ufrn.backhoe.repminer.mocks;

import br.ufrn.backhoe.repminer.model.Release;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class ReleaseMocksFactory {

	public static Collection<Release> createFirefoxReleasesMocks(){
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);
		Collection<Release> releases = new ArrayList<Release>();
		try{
			
			Release r1 = new Release();
			r1.setProject("Firefox");
			Date releaseDate1 = sdf.parse("2006-10-24");
			r1.setReleaseDate(releaseDate1);
			r1.setVersion("2");
			r1.setRapid(false);
			
			Release r2 = new Release();
			r2.setProject("Firefox");
			Date releaseDate2 = sdf.parse("2008-06-17");
			r2.setReleaseDate(releaseDate2);
			r2.setVersion("3");
			r2.setRapid(false);
			
			Release r3 = new Release();
			r3.setProject("Firefox");
			Date releaseDate3 = sdf.parse("2009-06-30");
			r3.setReleaseDate(releaseDate3);
			r3.setVersion("3.5");
			r3.setRapid(false);
			
			Release r4 = new Release();
			r4.setProject("Firefox");
			Date releaseDate4 = sdf.parse("2011-03-22");
			r4.setReleaseDate(releaseDate4);
			r4.setVersion("4");
			r4.setRapid(false);
			
			Release r5 = new Release();
			r5.setProject("Firefox");
			Date releaseDate5 = sdf.parse("2012-08-28");
			r5.setReleaseDate(releaseDate5);
			r5.setVersion("17.0");
			
			// Releases are added only after all five dates parse, so a parse failure prints the
			// stack trace and returns an empty collection. An ArrayList keeps insertion order, so
			// callers iterate the releases from oldest to newest.
			releases.add(r1);
			releases.add(r2);
			releases.add(r3);
			releases.add(r4);
			releases.add(r5);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return releases;
	}
	
}
