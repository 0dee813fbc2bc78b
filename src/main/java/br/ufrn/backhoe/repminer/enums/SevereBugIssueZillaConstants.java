/*
 * Holds keys for classifying IssueZilla bug severity, plus a list of ArgoUML subproject names.
 * Each constant builds its own copy of the subproject list in the constructor, so the three
 * constants hold equal but separate lists. Both fields have setters, and because enum constants
 * are shared singletons, any change made through a setter is seen by every caller for the rest of
 * the run.
 */
package br.ufrn.backhoe.repminer.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Constantes utilizadas para a classificacao dos bugs (severidade) do issueZilla
 */
public enum SevereBugIssueZillaConstants {
	
	ARGOUML("argouml"),
	
	HOST("host"),
	
	PROJECT("project");
	
	private String value;
	
	private List<String> argoUmlSubProjects;
	
	/**
	 * The names are stored form-URL-encoded: + stands for a space, %2C for a comma and %2F for a
	 * slash.
	 */
	private SevereBugIssueZillaConstants(String value) {
		this.value = value;
		argoUmlSubProjects = new ArrayList<String>();
		argoUmlSubProjects.add("Activity2+Diagram");
		argoUmlSubProjects.add("AndroMDA"); 
		argoUmlSubProjects.add("ArgoPrint"); 
		argoUmlSubProjects.add("Build%2C+installation%2C+setup+-+scripts+and+tools"); 
		argoUmlSubProjects.add("Class+Diagram"); 
		argoUmlSubProjects.add("CodeGeneration+and+ReverseEngineering"); 
		argoUmlSubProjects.add("Collaboration+Diagram"); 
		argoUmlSubProjects.add("Cpp+module"); 
		argoUmlSubProjects.add("Critics"); 
		argoUmlSubProjects.add("Csharp+module"); 
		argoUmlSubProjects.add("Deployment+Diagram"); 
		argoUmlSubProjects.add("Details+Pane"); 
		argoUmlSubProjects.add("Diagrams"); 
		argoUmlSubProjects.add("Documentation+and+Help"); 
		argoUmlSubProjects.add("Explorer"); 
		argoUmlSubProjects.add("GUI"); 
		argoUmlSubProjects.add("Internationalization"); 
		argoUmlSubProjects.add("Java+support"); 
		argoUmlSubProjects.add("Model"); 
		argoUmlSubProjects.add("Model+Element+Property+Panel"); 
		argoUmlSubProjects.add("Model%2FEUML"); 
		argoUmlSubProjects.add("Model%2FMDR"); 
		argoUmlSubProjects.add("Model%2FNSUML"); 
		argoUmlSubProjects.add("Module+loader"); 
		argoUmlSubProjects.add("Notation"); 
		argoUmlSubProjects.add("OCL+and+Constraints"); 
		argoUmlSubProjects.add("Other"); 
		argoUmlSubProjects.add("Persistence"); 
		argoUmlSubProjects.add("PHP+module"); 
		argoUmlSubProjects.add("Profiles"); 
		argoUmlSubProjects.add("Sequence+Diagram"); 
		argoUmlSubProjects.add("Sequence2+Diagram"); 
		argoUmlSubProjects.add("SQL+module"); 
		argoUmlSubProjects.add("State+and+Activity+Diagram"); 
		argoUmlSubProjects.add("State2"); 
		argoUmlSubProjects.add("Transformer"); 
		argoUmlSubProjects.add("Usecase+Diagram");
	} 
	
	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the live list rather than a copy, so callers that modify it also change this
	 * constant's list.
	 */
	public List<String> getArgoUmlSubProjects() {
		return argoUmlSubProjects;
	}

	public void setArgoUmlSubProjects(List<String> argoUMLSubProjects) {
		this.argoUmlSubProjects = argoUMLSubProjects;
	}
}
