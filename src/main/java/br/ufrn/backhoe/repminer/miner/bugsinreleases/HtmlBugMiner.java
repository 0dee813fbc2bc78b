/*
 * Downloads the bug page and the activity page for each bug id in the given releases. It saves
 * them as "<id>.html" and "<id>-history.html" in a folder per release, the file pair that the HTML
 * importer later reads. Ids already saved are skipped, so the program can be run again to resume.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.BugInAReleaseDAO;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugInARelease;
import br.ufrn.backhoe.repminer.model.Release;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlBugMiner extends Miner{

	private final List<String> bugsHtml=new ArrayList<String>();
	private final List<BugInARelease> bugs=new ArrayList<BugInARelease>();
	private List<Release> releases;
	private BugInAReleaseDAO bugDao;
	
	public static void main(String[] args){
		
		List<String> bugs=new ArrayList<String>();
		bugs.add("999999999999");
		
		HtmlBugMiner bugMiner=new HtmlBugMiner();
		Map<String, Object> parameters=new HashMap<String, Object>();
		
		parameters.put("dir","c:\\sample-user\\prenoticed-bugs\\htmls\\iteration2\\");
		Release release=new Release();
		release.setBugIds(bugs);
		parameters.put("releases",Arrays.asList(release));
		
		
		
		bugMiner.setParameters(parameters);
		try {
			bugMiner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void performSetup() throws Exception {
		
	}

	@Override
	public void performMining() throws Exception {
	
		String modelUrl="https://bugs.eclipse.org/bugs/show_bug.cgi?id=";
		String modelActivityUrl="https://bugs.eclipse.org/bugs/show_activity.cgi?id=";
		
		String dir=(String) this.parameters.get("dir");
		List<Release> releases=(List<Release>) this.parameters.get("releases");
		
		// Ids shorter than four characters are skipped without any request.
		for(Release release : releases){
			List<String> bugIdsReleases=release.getBugIds();
			for(String bugId : bugIdsReleases){
		
				if(bugId.length()<4){
					continue;
				}
				
				// The folder is named "<dir><version>-<dateString>" and ends with a backslash
				// separator.
				String directoryToCreate=dir+release.getVersion()+"-"+release.getDateString()+"\\";
				
				File file=new File(directoryToCreate+bugId+".html");
				File fileActivity=new File(directoryToCreate+bugId+"-history.html");
				
				// If either file already exists, the id is skipped, so a partial pair is never
				// fetched again.
				if(file.exists() || fileActivity.exists())
					continue;
				
				Document doc=Jsoup.connect(modelUrl+bugId).timeout(999999999).get();
				Document docActivity=Jsoup.connect(modelActivityUrl+bugId).timeout(999999999).get();
				
				String inner=doc.toString();
				
				// A page titled "Invalid Bug ID" means the tracker has no such bug; nothing is
				// written for it.
				if(inner.contains("<title>Invalid Bug ID</title>")){					
					continue;
				}else{
					String innerActivity=docActivity.toString();
					File file2=new File(directoryToCreate);
					
					if(!file2.exists()){
						file2.mkdirs();
					}
					
					// createNewFile returns false when the file exists, so content is written only
					// when both files were newly created.
					boolean file_result=file.createNewFile();				
					boolean file_activity_result=fileActivity.createNewFile();
					
					if(file_result && file_activity_result){
						
						BufferedWriter bw=null;
						BufferedWriter bwActivity =null;
						
						try {
							
						bw= new BufferedWriter(new FileWriter(file.getAbsoluteFile()));
						bwActivity=new BufferedWriter(new FileWriter(fileActivity.getAbsoluteFile()));
						
						bw.write(inner);
						bwActivity.write(innerActivity);
						
						} catch (IOException ioe) {
						
							ioe.printStackTrace();
							
						} finally {
							if (bw != null){
								bw.close();
								bwActivity.close();
							}
						}		
					}
				}
			}
		}		
		
	}

	@Override
	public void validateParameter() throws Exception {
		
	}

}
