// Stand-in for the XML-RPC interface of Bugzilla; the class comment says more.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInData.Bug;
import standin.StandInData.Change;
import standin.StandInData.Comment;
import standin.StandInData.History;
import standin.StandInData.User;

/**
 * Stand-in for the XML-RPC interface of Bugzilla (xmlrpc.cgi): User.login, User.get, Bug.search,
 * Bug.get, Bug.history and Bug.comments, answered from the data file. Apache XML-RPC parses the
 * calls and writes the answers; request keys that a method does not know are ignored. An id
 * that the data lacks is a fault 101 "Bug #N does not exist.", as Bugzilla answers it. The
 * accounts also log in through the login form of the web pages (formLogin).
 */
public class BugzillaRpc {

	/** The string fields of a bug struct; Bug.search compares them with the request. */
	private static final List<String> FIELDS = Arrays.asList("product", "component", "version", "status",
			"resolution", "priority", "severity", "summary", "creator", "assigned_to", "op_sys", "platform",
			"classification", "whiteboard", "target_milestone");

	private final StandInData data;

	private final XmlRpcStreamServer server = new XmlRpcStreamServer() {};

	public BugzillaRpc(StandInData data) {
		this.data = data;
		server.setConfig(new XmlRpcServerConfigImpl());
		server.setHandlerMapping(name -> request -> call(request));
	}

	/** One call over HTTP: the exchange is both the request's config and its stream. */
	private static class Call extends XmlRpcHttpRequestConfigImpl implements ServerStreamConnection {
		final HttpExchange exchange;

		Call(HttpExchange exchange) {
			this.exchange = exchange;
		}

		public InputStream newInputStream() {
			return exchange.getRequestBody();
		}

		public OutputStream newOutputStream() throws IOException {
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, 0);
			return exchange.getResponseBody();
		}

		public void close() {
			exchange.close();
		}
	}

	/** Answers one POST to xmlrpc.cgi. */
	public void handle(HttpExchange exchange) throws XmlRpcException {
		Call call = new Call(exchange);
		server.execute(call, call);
	}

	private Object call(XmlRpcRequest request) throws XmlRpcException {
		Map params = request.getParameterCount() > 0 ? (Map) request.getParameter(0) : new HashMap();
		switch (request.getMethodName()) {
		case "User.login":
			return login(params, ((Call) request.getConfig()).exchange);
		case "User.get":
			return users(params);
		case "Bug.search":
			return search(params);
		case "Bug.get":
			return get(params);
		case "Bug.history":
			return history(params);
		case "Bug.comments":
			return comments(params);
		default:
			throw new XmlRpcException(-32601, "The method " + request.getMethodName() + " does not exist.");
		}
	}

	/** Checks the account, sets Bugzilla's login cookies and answers the user id and a token. */
	private Object login(Map params, HttpExchange exchange) throws XmlRpcException {
		User user = account(String.valueOf(params.get("login")), params.get("password"));
		if (user == null) {
			throw new XmlRpcException(300, "The username or password you entered is not valid.");
		}
		Map result = new HashMap();
		result.put("id", user.id);
		result.put("token", user.id + "-" + setLoginCookies(user, exchange));
		return result;
	}

	/**
	 * Answers a POST of Bugzilla's login form (index.cgi, fields Bugzilla_login and
	 * Bugzilla_password): with the account's login cookies and a page naming the user, or with
	 * Bugzilla's page of an invalid login.
	 */
	public String formLogin(Map<String, List<String>> form, HttpExchange exchange) {
		List<String> login = form.getOrDefault("Bugzilla_login", Arrays.asList(""));
		List<String> password = form.getOrDefault("Bugzilla_password", Arrays.asList(""));
		User user = account(login.get(0), password.get(0));
		if (user == null) {
			return "<html><head><title>Invalid Username Or Password</title></head><body></body></html>\n";
		}
		setLoginCookies(user, exchange);
		return "<html><head><title>Bugzilla Main Page</title></head><body>Logged in as " + user.email + "</body></html>\n";
	}

	/** The account whose name or email is the login and whose password matches (a null one any). */
	private User account(String login, Object password) {
		for (User user : data.users) {
			if ((login.equals(user.name) || login.equals(user.email))
					&& (user.password == null || user.password.equals(password))) {
				return user;
			}
		}
		return null;
	}

	/** Sets Bugzilla's login cookies of the user on the answer and returns the cookie's token. */
	private static String setLoginCookies(User user, HttpExchange exchange) {
		String token = UUID.randomUUID().toString();
		exchange.getResponseHeaders().add("Set-Cookie", "Bugzilla_login=" + user.id + "; path=/");
		exchange.getResponseHeaders().add("Set-Cookie", "Bugzilla_logincookie=" + token + "; path=/");
		return token;
	}

	/** Users whose login, real name or email holds one of the "match" strings (any case). */
	private Object users(Map params) {
		List<Object> users = new ArrayList<Object>();
		for (User user : data.users) {
			for (Object match : list(params.get("match"))) {
				String m = String.valueOf(match).toLowerCase();
				if (contains(user.name, m) || contains(user.real_name, m) || contains(user.email, m)) {
					Map u = new HashMap();
					u.put("id", user.id);
					u.put("name", user.name);
					u.put("real_name", user.real_name == null ? "" : user.real_name);
					u.put("email", user.email);
					users.add(u);
					break;
				}
			}
		}
		return single("users", users.toArray());
	}

	private static boolean contains(String value, String part) {
		return value != null && value.toLowerCase().contains(part);
	}

	/**
	 * Bugs whose fields equal the request's values (a value or an array of them; "summary" is a
	 * substring, "reporter" means "creator"), ordered by id, cut by "offset" and "limit".
	 */
	private Object search(Map params) {
		List<Object> found = new ArrayList<Object>();
		for (Bug bug : data.bugs) {
			Map struct = struct(bug);
			boolean match = true;
			for (Object k : params.keySet()) {
				String key = "reporter".equals(k) ? "creator" : String.valueOf(k);
				if (!key.equals("id") && !FIELDS.contains(key)) continue;
				boolean any = false;
				for (Object value : list(params.get(k))) {
					String have = String.valueOf(struct.get(key));
					String want = String.valueOf(value).trim();
					any |= key.equals("summary") ? have.contains(want) : have.equals(want);
				}
				match &= any;
			}
			if (match) found.add(struct);
		}
		found.sort((a, b) -> (Integer) ((Map) a).get("id") - (Integer) ((Map) b).get("id"));
		int offset = params.containsKey("offset") ? Integer.parseInt(String.valueOf(params.get("offset"))) : 0;
		int limit = params.containsKey("limit") ? Integer.parseInt(String.valueOf(params.get("limit"))) : 0;
		int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
		List<Object> page = offset < end ? found.subList(offset, end) : new ArrayList<Object>();
		return single("bugs", page.toArray());
	}

	/** The "ids" bugs as structs, with an empty "faults" list. */
	private Object get(Map params) throws XmlRpcException {
		List<Object> bugs = new ArrayList<Object>();
		for (Bug bug : bugs(params)) {
			bugs.add(struct(bug));
		}
		Map result = single("bugs", bugs.toArray());
		result.put("faults", new Object[0]);
		return result;
	}

	/** The change sets of the "ids" bugs. */
	private Object history(Map params) throws XmlRpcException {
		List<Object> bugs = new ArrayList<Object>();
		for (Bug bug : bugs(params)) {
			List<Object> history = new ArrayList<Object>();
			for (History h : bug.history) {
				List<Object> changes = new ArrayList<Object>();
				for (Change c : h.changes) {
					Map change = new HashMap();
					change.put("field_name", c.field_name);
					change.put("removed", c.removed == null ? "" : c.removed);
					change.put("added", c.added == null ? "" : c.added);
					changes.add(change);
				}
				Map entry = new HashMap();
				entry.put("when", StandInData.date(h.when));
				entry.put("who", h.who);
				entry.put("changes", changes.toArray());
				history.add(entry);
			}
			Map b = new HashMap();
			b.put("id", bug.id);
			b.put("history", history.toArray());
			bugs.add(b);
		}
		return single("bugs", bugs.toArray());
	}

	/** The comments of the "ids" bugs, keyed by the bug id as text. */
	private Object comments(Map params) throws XmlRpcException {
		Map bugs = new HashMap();
		for (Bug bug : bugs(params)) {
			List<Object> comments = new ArrayList<Object>();
			for (Comment c : bug.comments) {
				Date time = StandInData.date(c.time);
				Map comment = new HashMap();
				comment.put("id", c.id);
				comment.put("bug_id", bug.id);
				comment.put("text", c.text == null ? "" : c.text);
				comment.put("creator", c.author);
				comment.put("author", c.author);
				comment.put("time", time);
				comment.put("creation_time", time);
				comments.add(comment);
			}
			bugs.put(String.valueOf(bug.id), single("comments", comments.toArray()));
		}
		Map result = single("bugs", bugs);
		result.put("comments", new HashMap());
		return result;
	}

	/** The bugs named by "ids" (a string, a number or an array of them), or fault 101. */
	private List<Bug> bugs(Map params) throws XmlRpcException {
		List<Bug> bugs = new ArrayList<Bug>();
		for (Object id : list(params.get("ids"))) {
			Bug bug = StandInData.find(data.bugs, String.valueOf(id));
			if (bug == null) throw new XmlRpcException(101, "Bug #" + id + " does not exist.");
			bugs.add(bug);
		}
		return bugs;
	}

	/** A bug as Bugzilla's struct: id as int, times as dates, the other fields as strings. */
	private static Map struct(Bug bug) {
		String[] values = { bug.product, bug.component, bug.version, bug.status, bug.resolution, bug.priority,
				bug.severity, bug.summary, bug.creator, bug.assigned_to, bug.op_sys, bug.platform,
				bug.classification, bug.whiteboard, bug.target_milestone };
		Map struct = new LinkedHashMap();
		struct.put("id", bug.id);
		for (int i = 0; i < values.length; i++) {
			struct.put(FIELDS.get(i), values[i] == null ? "" : values[i]);
		}
		if (bug.creation_time != null) struct.put("creation_time", StandInData.date(bug.creation_time));
		if (bug.last_change_time != null) struct.put("last_change_time", StandInData.date(bug.last_change_time));
		return struct;
	}

	/** An XML-RPC array as a list; a single value is a list of one, null an empty list. */
	private static List<Object> list(Object value) {
		if (value == null) return new ArrayList<Object>();
		if (value instanceof Object[]) return Arrays.asList((Object[]) value);
		return Arrays.asList(value);
	}

	private static Map single(String key, Object value) {
		Map map = new HashMap();
		map.put(key, value);
		return map;
	}
}
