/*
 * Change log entry holding a type, version, revision, description, a list of features and a list
 * of class change logs. toString flattens that whole tree into one string: the scalar fields
 * inside brackets, followed by each class with its fields, methods and the code pieces of each
 * method.
 */
package br.ufrn.backhoe.repminer.model;

import java.util.List;

public class BackhoeCL {

	private List<BackhoeFeatureCL> features;

	private String type;

	private String version;

	private String revision;

	private String description;
	
	private List<BackhoeClassCL> classes;

	@Override
	public String toString() {

		// The features list is printed through List.toString, while classes stay out of the
		// bracketed part and are appended after it.
		StringBuilder buffer = new StringBuilder("ChangeLog [");
		buffer.append("feature=").append(features).append(", ");
		buffer.append("type=").append(type).append(", ");
		buffer.append("version=").append(version).append(", ");
		buffer.append("revision=").append(revision).append(", ");
		buffer.append("description=").append(description);
		buffer.append("]");

		// Each nested list may be null and is then skipped. Entries are appended back to back
		// without separators, in this order: a class, its fields, its methods, and after each
		// method its code pieces.
		if (getClasses() != null) {
			for (BackhoeClassCL classChangeLog : getClasses()) {
				buffer.append(classChangeLog.toString());
				if (classChangeLog.getFields() != null) {
					for (BackhoeFieldCL fieldChangeLog : classChangeLog
							.getFields()) {
						buffer.append(fieldChangeLog.toString());
					}
				}

				if (classChangeLog.getMethods() != null) {
					for (BackhoeMethodCL methodChangeLog : classChangeLog
							.getMethods()) {
						buffer.append(methodChangeLog.toString());
						if (methodChangeLog.getCodepieces() != null) {
							for (BackhoeCodePieceCL codePieceChangeLog : methodChangeLog
									.getCodepieces()) {
								buffer.append(codePieceChangeLog.toString());
							}
						}
					}
				}

			}
		}

		return buffer.toString();
	}

	public List<BackhoeFeatureCL> getFeatures() {
		return features;
	}

	public void setFeatures(List<BackhoeFeatureCL> features) {
		this.features = features;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<BackhoeClassCL> getClasses() {
		return classes;
	}

	public void setClasses(List<BackhoeClassCL> classes) {
		this.classes = classes;
	}

}
