package br.ufrn.backhoe.repminer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A method of a class that a change log added (A), updated (U) or deleted (D), with the pieces of
 * code that changed.
 */
public class BackhoeMethodCL {

	private String name;

	private String signature;

	private String changeType;

	private List<BackhoeCodePieceCL> codepieces = new ArrayList<BackhoeCodePieceCL>();

	public void setName(String name) {
		this.name = name;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public List<BackhoeCodePieceCL> getCodepieces() {
		return codepieces;
	}

	@Override
	public String toString() {
		return "Method [name=" + name + ", signature=" + signature + ", changeType=" + changeType + "]";
	}
}
