package br.ufrn.backhoe.repminer.model;

/**
 * A field of a class that a change log added (A) or deleted (D).
 */
public class BackhoeFieldCL {

	private String name;

	private String changeType;

	private String signature;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	@Override
	public String toString() {
		return "Field [name=" + name + ", signature=" + signature + ", changeType=" + changeType + "]";
	}
}
