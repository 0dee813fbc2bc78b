/*
 * Takes a project name from a site URL by printing the URL, then returning the text after "/p/"
 * without its final character.
 */
package br.ufrn.backhoe.repminer.utils;

public class ProjectSiteAndName {
	
	
	public static String getNameFromGoogleCodeSite(String project_site){
		String name = "";
		
		System.out.println(project_site);
		
		// For ".../p/foo/" the index lands after "/p/", giving "foo". Without "/p/" the index
		// becomes 2.
		int indice = project_site.indexOf("/p/") + "/p/".length();
		name = project_site.substring(indice, project_site.length() - 1);
		
		return name;
	}
	

}
