package br.ufrn.backhoe.repminer.miner.szz.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One hunk of a unified diff: its "@@ -a,b +c,d @@" header and its lines in diff order.
 */
public class DiffHunk {

	private String header;

	private List<Line> content = new ArrayList<Line>();

	public void setHeader(String header) {
		this.header = header;
	}

	public List<Line> getContent() {
		return content;
	}

	/**
	 * @return the first line of the hunk with this number in the previous revision, or null when
	 *         the hunk does not hold that line
	 */
	public Line isLinePreviousRevisionInvolved(int previousNumber) {
		for (Line line : content) {
			if (line.getPreviousNumber() == previousNumber) {
				return line;
			}
		}
		return null;
	}

	public Line getFirstLine() {
		return content.get(0);
	}

	public Line getLastLine() {
		return content.get(content.size() - 1);
	}
}
