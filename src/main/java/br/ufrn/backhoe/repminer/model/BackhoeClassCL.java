package br.ufrn.backhoe.repminer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A class touched by a change log: its name, path, revision and change type, with the fields and
 * methods that changed.
 */
public class BackhoeClassCL {

	private String name;

	private String path;

	private String revision;

	private String changeType;

	private List<BackhoeFieldCL> fields = new ArrayList<BackhoeFieldCL>();

	private List<BackhoeMethodCL> methods = new ArrayList<BackhoeMethodCL>();

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getRevision() {
		return revision;
	}

	public String getChangeType() {
		return changeType;
	}

	public List<BackhoeFieldCL> getFields() {
		return fields;
	}

	public List<BackhoeMethodCL> getMethods() {
		return methods;
	}

	@Override
	public String toString() {
		return "Class [name=" + name + ", path=" + path + ", revision=" + revision + ", changeType=" + changeType + "]";
	}
}
