package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.model.MinedException;
import br.ufrn.backhoe.repminer.model.MinedStackTrace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the Java exceptions and the stack traces quoted in the text of an issue.
 */
public class ExceptionMiningUtil {

	/**
	 * A type name ending in Exception or Error, with or without its package: IOException,
	 * java.lang.OutOfMemoryError.
	 */
	private static final String EXCEPTION = "\\b(?:[a-zA-Z_$][\\w$]*\\.)*[A-Z][\\w$]*(?:Exception|Error)\\b";

	private static final Pattern EXCEPTION_NAME = Pattern.compile(EXCEPTION);

	/**
	 * A line naming an exception, then at least one frame ("at ...") and any further frames,
	 * "Caused by: ..." lines and "... n more" lines.
	 */
	private static final Pattern STACK_TRACE = Pattern.compile("(?m)^[^\\r\\n]*?" + EXCEPTION
			+ "[^\\r\\n]*(?:\\R[ \\t]*at [^\\r\\n]*)(?:\\R[ \\t]*(?:at |Caused by: |\\.\\.\\. \\d+ more)[^\\r\\n]*)*");

	/**
	 * Every exception named in the text, once each: "java.io.IOException: closed" gives
	 * java.io.IOException. A null text gives an empty set.
	 */
	public static HashSet<MinedException> extractExceptionObj(String text) {
		HashSet<MinedException> exceptions = new HashSet<MinedException>();
		if (text != null) {
			Matcher matcher = EXCEPTION_NAME.matcher(text);
			while (matcher.find()) {
				exceptions.add(new MinedException(matcher.group()));
			}
		}
		return exceptions;
	}

	/**
	 * The stack traces quoted in the text, in their order. Each keeps its text as quoted; its
	 * clean trace is the exception names and the frames alone, one a line; its root cause is the
	 * exception of its last "Caused by:" line, or of its first line when it has none. A null text
	 * gives an empty list.
	 */
	public static ArrayList<MinedStackTrace> extractStackTracesObj(String text, String repo, Long issueId) {
		ArrayList<MinedStackTrace> traces = new ArrayList<MinedStackTrace>();
		if (text == null) {
			return traces;
		}
		Matcher matcher = STACK_TRACE.matcher(text);
		while (matcher.find()) {
			StringBuilder clean = new StringBuilder();
			String rootCause = null;
			for (String line : matcher.group().split("\\R")) {
				line = line.trim();
				Matcher name = EXCEPTION_NAME.matcher(line);
				if (line.startsWith("at ")) {
					clean.append(line).append('\n');
				} else if ((rootCause == null || line.startsWith("Caused by: ")) && name.find()) {
					rootCause = name.group();
					clean.append(line.startsWith("Caused by: ") ? "Caused by: " : "").append(rootCause).append('\n');
				}
			}
			traces.add(new MinedStackTrace(issueId, repo, matcher.group(), clean.toString().trim(), rootCause));
		}
		return traces;
	}
}
