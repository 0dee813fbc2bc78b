// Stand-in for the trackers' databases; the class comment says more.
package standin;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;

/**
 * Stand-in for the trackers' databases: the one data file that the web stand-in (WebStandIn)
 * answers from, read with Gson. The format is described in WebStandIn. Dates are written
 * "yyyy-MM-dd HH:mm:ss" in the default time zone of the stand-in's JVM.
 */
public class StandInData {

	/** Bugzilla bugs, answered by the XML-RPC methods. */
	public List<Bug> bugs = new ArrayList<Bug>();

	/** Bugzilla accounts, for User.login and User.get. */
	public List<User> users = new ArrayList<User>();

	/** IssueZilla issues, in the same shape as the bugs. */
	public List<Bug> issuezilla = new ArrayList<Bug>();

	/** Jira issues, answered by the REST resources. */
	public List<JiraIssue> jira = new ArrayList<JiraIssue>();

	/** A bug of Bugzilla, or an issue of IssueZilla. */
	public static class Bug {
		public int id;
		public String product, component, version, status, resolution, priority, severity, summary;
		public String creator, assigned_to, op_sys, platform, classification, whiteboard, target_milestone;
		/** IssueZilla issue_type, such as DEFECT. */
		public String type;
		public String creation_time, last_change_time;
		public List<History> history = new ArrayList<History>();
		public List<Comment> comments = new ArrayList<Comment>();
	}

	/** One change set of a bug: who changed which fields, and when. */
	public static class History {
		public String when, who;
		public List<Change> changes = new ArrayList<Change>();
	}

	/** One changed field. */
	public static class Change {
		public String field_name, removed, added;
	}

	/** A comment of a bug or of a Jira issue; the id is numbered by the load when left out. */
	public static class Comment {
		public int id;
		public String author, time, text;
	}

	/** A Bugzilla account; email defaults to name, and a null password accepts any. */
	public static class User {
		public int id;
		public String name, real_name, email, password;
	}

	/** A Jira issue; project is the project key, type the issue type name. */
	public static class JiraIssue {
		public int id;
		public String key, project, project_name, type, summary, description, created, updated;
		public String priority, status, resolution;
		public List<Comment> comments = new ArrayList<Comment>();
	}

	/**
	 * Reads the data file and numbers what the file leaves unnumbered: users from 1, comments
	 * from 1 across all bugs in file order, Jira issues from 10001.
	 */
	public static StandInData load(String file) throws IOException {
		StandInData data;
		try (Reader reader = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, StandInData.class);
		}
		int n = 0;
		for (User user : data.users) {
			n++;
			if (user.id == 0) user.id = n;
			if (user.email == null) user.email = user.name;
		}
		n = 0;
		for (Bug bug : data.bugs) {
			for (Comment comment : bug.comments) {
				n++;
				if (comment.id == 0) comment.id = n;
			}
		}
		n = 10000;
		for (JiraIssue issue : data.jira) {
			n++;
			if (issue.id == 0) issue.id = n;
		}
		return data;
	}

	/** The bug with this id (leading zeros allowed) in the list, or null. */
	public static Bug find(List<Bug> bugs, String id) {
		String number = id.trim().replaceFirst("^0+(?=\\d)", "");
		for (Bug bug : bugs) {
			if (String.valueOf(bug.id).equals(number)) return bug;
		}
		return null;
	}

	/** Parses a data file date; null stays null. */
	public static Date date(String text) {
		if (text == null) return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Date not in yyyy-MM-dd HH:mm:ss: " + text);
		}
	}

	/** Writes a date with the pattern, in the default time zone. */
	public static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
