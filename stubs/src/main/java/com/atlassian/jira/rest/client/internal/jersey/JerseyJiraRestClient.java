// Stand-in for com.atlassian.jira.rest.client.internal.jersey.JerseyJiraRestClient of the Jira
// REST Java Client 1.x.
package com.atlassian.jira.rest.client.internal.jersey;

import com.atlassian.jira.rest.client.IssueRestClient;
import com.atlassian.jira.rest.client.JiraRestClient;
import com.atlassian.jira.rest.client.ProgressMonitor;
import com.atlassian.jira.rest.client.SearchRestClient;
import com.atlassian.jira.rest.client.domain.BasicIssue;
import com.atlassian.jira.rest.client.domain.BasicIssueType;
import com.atlassian.jira.rest.client.domain.BasicPriority;
import com.atlassian.jira.rest.client.domain.BasicProject;
import com.atlassian.jira.rest.client.domain.BasicResolution;
import com.atlassian.jira.rest.client.domain.BasicStatus;
import com.atlassian.jira.rest.client.domain.Comment;
import com.atlassian.jira.rest.client.domain.Issue;
import com.atlassian.jira.rest.client.domain.SearchResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Client over the resources "search" and "issue" of Jira's REST API version 2. Each call is one
 * GET with basic HTTP authentication; the JSON answer is read with Gson into maps and lists.
 * An answer other than HTTP 200, or a failed connection, throws UncheckedIOException.
 */
public class JerseyJiraRestClient implements JiraRestClient {

	/**
	 * Jira's date format, e.g. "2013-05-10T12:34:56.000+0000".
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ").withOffsetParsed();

	/**
	 * Server address without a trailing slash.
	 */
	private final String baseUrl;

	/**
	 * Value of the Authorization header.
	 */
	private final String authorization;

	/**
	 * Takes the user name and password and builds the basic-auth header itself, while the
	 * library's constructor takes the server URI and an AuthenticationHandler.
	 */
	public JerseyJiraRestClient(URI serverUri, String username, String password) {
		String url = serverUri.toString();
		this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString(
				(username + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public IssueRestClient getIssueClient() {
		return this::getIssue;
	}

	@Override
	public SearchRestClient getSearchClient() {
		return this::searchJql;
	}

	private SearchResult searchJql(String jql, int maxResults, int startAt,
			ProgressMonitor progressMonitor) {
		Map<String, Object> json = get("/rest/api/2/search?jql=" + encode(jql) + "&startAt="
				+ startAt + "&maxResults=" + maxResults);
		List<BasicIssue> issues = new ArrayList<>();
		for (Object issue : list(json.get("issues"))) {
			issues.add(new BasicIssue((String) map(issue).get("key")));
		}
		return new SearchResult(((Number) json.get("total")).intValue(), issues);
	}

	private Issue getIssue(String issueKey, ProgressMonitor progressMonitor) {
		Map<String, Object> json = get("/rest/api/2/issue/" + encode(issueKey));
		Map<String, Object> fields = map(json.get("fields"));

		List<Comment> comments = new ArrayList<>();
		Map<String, Object> comment = map(fields.get("comment"));
		if (comment != null) {
			for (Object each : list(comment.get("comments"))) {
				Map<String, Object> c = map(each);
				comments.add(new Comment((String) c.get("body"), date(c.get("created"))));
			}
		}

		Map<String, Object> issueType = map(fields.get("issuetype"));
		Map<String, Object> priority = map(fields.get("priority"));
		Map<String, Object> status = map(fields.get("status"));
		Map<String, Object> resolution = map(fields.get("resolution"));
		Map<String, Object> project = map(fields.get("project"));
		return new Issue((String) json.get("key"), (String) fields.get("summary"),
				(String) fields.get("description"), date(fields.get("created")),
				issueType == null ? null : new BasicIssueType((String) issueType.get("name")),
				priority == null ? null : new BasicPriority((String) priority.get("name")),
				status == null ? null : new BasicStatus((String) status.get("name")),
				resolution == null ? null : new BasicResolution((String) resolution.get("name")),
				project == null ? null : new BasicProject((String) project.get("key"),
						(String) project.get("name")), comments);
	}

	/**
	 * GETs a resource below the server address and parses its JSON object.
	 */
	private Map<String, Object> get(String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path)
					.openConnection();
			connection.setRequestProperty("Authorization", authorization);
			connection.setRequestProperty("Accept", "application/json");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for GET " + connection.getURL());
			}
			try (InputStream in = connection.getInputStream()) {
				return map(new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Object.class));
			}
		} catch (IOException e) {
			// Any failure here comes out as UncheckedIOException, wrapping the HTTP status or the
			// connection error. The library's client throws its own RestClientException instead.
			throw new UncheckedIOException(e);
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * The parser gives JSON objects as maps, and null stays null.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	/**
	 * The parser gives JSON arrays as lists; a missing array is empty.
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> list(Object value) {
		return value == null ? Collections.emptyList() : (List<Object>) value;
	}

	private static DateTime date(Object value) {
		return value == null ? null : DATE_FORMAT.parseDateTime((String) value);
	}
}
