package br.ufrn.backhoe.repminer.utils;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * String helpers for diff lines and text written to files.
 */
public class StringUtils {

	/**
	 * Drops accents and any other character outside ASCII: "correção" becomes "correcao".
	 */
	public static String toAscii(String text) {
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		return decomposed.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * True for a unified diff hunk header such as "@@ -12,7 +12,9 @@" or "@@ -1 +1 @@".
	 */
	public static boolean isDiffChild(String line) {
		return Pattern.compile("@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@").matcher(line).find();
	}

	/**
	 * Tells the action of one diff line: "addition" for a line starting with one '+', "removal"
	 * for one starting with one '-', and "none" for any other line, file headers ("+++", "---")
	 * included.
	 */
	public static String countSingleAction(String line) {
		if (line.startsWith("+") && !line.startsWith("++")) {
			return "addition";
		}
		if (line.startsWith("-") && !line.startsWith("--")) {
			return "removal";
		}
		return "none";
	}
}
