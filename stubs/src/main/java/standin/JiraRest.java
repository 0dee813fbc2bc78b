// Stand-in for Jira's REST API version 2; the class comment says more.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInData.Comment;
import standin.StandInData.JiraIssue;

/**
 * Stand-in for Jira's REST API version 2 (also reached as "latest"): the search resource with
 * a JQL of "field = value" terms joined by "and" and an "order by", and the issue resource,
 * computed from the "jira" issues of the data file. Answers are maps that Gson writes as JSON.
 */
public class JiraRest {

	private static final Pattern JQL = Pattern.compile("(?i)\\s*(.*?)\\s*(?:\\border\\s+by\\s+(\\w+)(?:\\s+(asc|desc))?)?\\s*");

	private static final Pattern TERM = Pattern.compile("(\\w+)\\s*=\\s*\"?([^\"]*?)\"?");

	private final StandInData data;

	public JiraRest(StandInData data) {
		this.data = data;
	}

	/**
	 * The issues matching the JQL: terms on project (key or name), type or issuetype, status,
	 * priority, resolution and key, ordered by created, updated or key (the default); then the
	 * page from startAt of maxResults issues. A JQL out of this form throws
	 * IllegalArgumentException with Jira's message.
	 */
	public Map<String, Object> search(String base, String jql, int startAt, int maxResults) {
		Matcher m = JQL.matcher(jql == null ? "" : jql);
		m.matches();
		List<String[]> terms = new ArrayList<String[]>();
		for (String term : m.group(1).isEmpty() ? new String[0] : m.group(1).split("(?i)\\s+and\\s+")) {
			Matcher t = TERM.matcher(term);
			if (!t.matches()) throw new IllegalArgumentException("Error in the JQL Query: " + term);
			value(new JiraIssue(), t.group(1));
			terms.add(new String[] { t.group(1), t.group(2) });
		}
		String order = m.group(2) == null ? "key" : m.group(2).toLowerCase();
		if (!order.matches("key|created|updated")) {
			throw new IllegalArgumentException("Not able to sort using field '" + order + "'.");
		}
		List<JiraIssue> found = new ArrayList<JiraIssue>();
		for (JiraIssue issue : data.jira) {
			boolean match = true;
			for (String[] term : terms) {
				match &= value(issue, term[0]).equalsIgnoreCase(term[1])
						|| term[0].equalsIgnoreCase("project") && term[1].equalsIgnoreCase(issue.project_name);
			}
			if (match) found.add(issue);
		}
		Comparator<JiraIssue> by = order.equals("key") ? Comparator.comparingInt(i -> i.id)
				: Comparator.comparing(i -> StandInData.date(value(i, order)));
		found.sort("desc".equalsIgnoreCase(m.group(3)) ? by.reversed() : by);
		List<Object> issues = new ArrayList<Object>();
		for (int i = startAt; i < found.size() && i < startAt + maxResults; i++) {
			issues.add(issue(base, found.get(i)));
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("startAt", startAt);
		result.put("maxResults", maxResults);
		result.put("total", found.size());
		result.put("issues", issues);
		return result;
	}

	/** A field of the issue by its JQL name, "" when empty. */
	private static String value(JiraIssue issue, String field) {
		String value;
		switch (field.toLowerCase()) {
		case "project": value = issue.project; break;
		case "type": case "issuetype": value = issue.type; break;
		case "status": value = issue.status; break;
		case "priority": value = issue.priority; break;
		case "resolution": value = issue.resolution; break;
		case "key": value = issue.key; break;
		case "created": value = issue.created; break;
		case "updated": value = issue.updated; break;
		default: throw new IllegalArgumentException("Field '" + field + "' does not exist.");
		}
		return value == null ? "" : value;
	}

	/** The issue with this key or id, or null. */
	public Map<String, Object> get(String base, String keyOrId) {
		for (JiraIssue issue : data.jira) {
			if (keyOrId.equals(issue.key) || keyOrId.equals(String.valueOf(issue.id))) return issue(base, issue);
		}
		return null;
	}

	/** An issue as Jira writes it: id, key, self and its fields. */
	private static Map<String, Object> issue(String base, JiraIssue issue) {
		List<Object> comments = new ArrayList<Object>();
		for (Comment c : issue.comments) {
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("body", c.text);
			comment.put("created", date(c.time));
			comment.put("author", named("name", c.author));
			comments.add(comment);
		}
		Map<String, Object> project = named("key", issue.project);
		project.put("name", issue.project_name);
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("summary", issue.summary);
		fields.put("description", issue.description);
		fields.put("created", date(issue.created));
		fields.put("updated", date(issue.updated));
		fields.put("issuetype", named("name", issue.type));
		fields.put("priority", named("name", issue.priority));
		fields.put("status", named("name", issue.status));
		fields.put("resolution", issue.resolution == null ? null : named("name", issue.resolution));
		fields.put("project", project);
		fields.put("comment", named("comments", comments));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("id", String.valueOf(issue.id));
		result.put("key", issue.key);
		result.put("self", base + "/rest/api/2/issue/" + issue.id);
		result.put("fields", fields);
		return result;
	}

	private static Map<String, Object> named(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	/** A data file date in Jira's form, such as 2013-05-10T12:34:56.000+0000; null stays null. */
	private static String date(String text) {
		return text == null ? null : StandInData.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ", StandInData.date(text));
	}
}
