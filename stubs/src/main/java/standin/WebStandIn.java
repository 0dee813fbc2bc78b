// Stand-in for the web hosts the miners name; the class comment says more.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the web hosts the miners name (issues.apache.org, bugzilla.mozilla.org,
 * bugs.eclipse.org, argouml.tigris.org, archive.eclipse.org, mail-archives.apache.org, ...),
 * which a run points at this machine with -Djdk.net.hosts.file=stubs/hosts.
 *
 * <p>Start: {@code standin.WebStandIn <pagesDir> <dataFile> [httpsPort=443] [httpPort=8080]},
 * from the directory that holds stubs/hosts (or with -Djdk.net.hosts.file naming it). It makes a
 * self-signed certificate for every name in that file with keytool, writes the trust store
 * target/standin-truststore.jks (JKS, password "changeit") that a run passes as
 * -Djavax.net.ssl.trustStore, prints its path, and serves HTTPS and plain HTTP on the loopback
 * address with the same answers. Each request is answered by the first of:
 * <ol>
 * <li>a page: a GET whose file exists, named {@code <pagesDir>/<host>/<path>[?<query>]} with the
 * path and query as sent (percent escapes kept), "index.html" added to a path ending in "/" and
 * every "/" of the query written "%2F"; e.g. https://bugs.eclipse.org/bugs/show_bug.cgi?id=7 is
 * {@code bugs.eclipse.org/bugs/show_bug.cgi?id=7}. Files ending .xml, .csv, .txt and .mbox are
 * served as XML, CSV, plain text and mbox, all others as HTML;</li>
 * <li>Bugzilla XML-RPC: a POST to a path ending in xmlrpc.cgi (BugzillaRpc);</li>
 * <li>Bugzilla's login form: a POST to a path ending in /index.cgi, logging in a user of the data
 * (BugzillaRpc.formLogin);</li>
 * <li>Jira REST: a GET of .../rest/api/2/search or .../rest/api/2/issue/KEY (JiraRest);</li>
 * <li>IssueZilla: a GET of .../buglist.cgi with ctype=xls, .../formatter.cgi/issuelist.csv or
 * .../xml.cgi (IssueZillaCgi);</li>
 * <li>otherwise 404.</li>
 * </ol>
 *
 * <p>The data file is one JSON object; every list and field may be left out:
 * <pre>
 * {"users": [{"name": "dev@x.org", "real_name": "Dev", "email": "dev@x.org", "password": "pw"}],
 *  "bugs": [{"id": 1, "product": "Tomcat 7", "component": "Catalina", "version": "7.0",
 *            "status": "RESOLVED", "resolution": "FIXED", "priority": "P2", "severity": "major",
 *            "summary": "...", "creator": "a@x.org", "assigned_to": "b@x.org", "op_sys": "All",
 *            "platform": "All", "classification": "Unclassified", "whiteboard": "",
 *            "target_milestone": "---", "creation_time": "2013-05-10 12:34:56",
 *            "last_change_time": "2013-05-11 08:00:00",
 *            "history": [{"when": "2013-05-11 08:00:00", "who": "b@x.org",
 *                         "changes": [{"field_name": "status", "removed": "NEW", "added": "RESOLVED"}]}],
 *            "comments": [{"author": "a@x.org", "time": "2013-05-10 12:34:56", "text": "..."}]}],
 *  "issuezilla": [the same shape as "bugs", with "type": "DEFECT"; component is the subcomponent],
 *  "jira": [{"key": "HADOOP-1", "project": "HADOOP", "project_name": "Hadoop", "type": "Bug",
 *            "summary": "...", "description": "...", "created": "2013-05-10 12:34:56",
 *            "updated": "...", "priority": "Major", "status": "Closed", "resolution": "Fixed",
 *            "comments": [{"author": "dev", "time": "2013-05-10 12:34:56", "text": "..."}]}]}
 * </pre>
 * Dates are "yyyy-MM-dd HH:mm:ss" in this JVM's time zone. Ids left out are numbered by the load
 * (users from 1, comments from 1 across the bugs, Jira issues from 10001); a user without
 * password logs in with any, a Jira issue without resolution is unresolved.
 */
public class WebStandIn {

	private static final String PASSWORD = "changeit";

	private static final Pattern JIRA = Pattern.compile("(.*)/rest/api/(?:2|latest)/(search|issue/([^/]+))");

	private final File pages;
	private final BugzillaRpc bugzilla;
	private final JiraRest jira;
	private final IssueZillaCgi issueZilla;

	public WebStandIn(File pages, StandInData data) {
		this.pages = pages;
		this.bugzilla = new BugzillaRpc(data);
		this.jira = new JiraRest(data);
		this.issueZilla = new IssueZillaCgi(data);
	}

	/**
	 * The pages and data served now. A later start in the same program (one test after another)
	 * replaces them and keeps the servers.
	 */
	private static volatile WebStandIn current;

	public static void main(String[] args) throws Exception {
		boolean started = current != null;
		current = new WebStandIn(new File(args[0]), StandInData.load(args[1]));
		if (started) {
			return;
		}
		int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 8080;

		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(hostNames())));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", exchange -> current.handle(exchange));
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("Web stand-in on HTTPS port " + httpsPort + " and HTTP port " + httpPort);
	}

	/** The host names of the hosts file: every word after the address on each line. */
	private static List<String> hostNames() throws IOException {
		String file = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		List<String> names = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(file).toPath())) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++) {
				names.add(words[i]);
			}
		}
		return names;
	}

	/**
	 * Makes the key pair and certificate with keytool into target/standin-keystore.p12, writes
	 * its certificate into target/standin-truststore.jks and returns the server's TLS context.
	 */
	private static SSLContext sslContext(List<String> names) throws Exception {
		File keys = new File("target/standin-keystore.p12");
		File trust = new File("target/standin-truststore.jks");
		keys.getParentFile().mkdirs();
		keys.delete();
		String san = "SAN=ip:127.0.0.1";
		for (String name : names) {
			san += ",dns:" + name;
		}
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + names.get(0), "-ext", san,
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD).inheritIO().start();
		if (process.waitFor() != 0) throw new IllegalStateException("keytool failed");

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys.toPath())) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyStore trustStore = KeyStore.getInstance("JKS");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
		try (OutputStream out = new FileOutputStream(trust)) {
			trustStore.store(out, PASSWORD.toCharArray());
		}
		System.out.println("Trust store: " + trust.getAbsolutePath());

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Answers one request, as the class comment orders it. */
	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
		String path = uri.getRawPath();
		String method = exchange.getRequestMethod();
		System.out.println(method + " " + host + uri);
		try {
			File page = new File(pages, host + path + (path.endsWith("/") ? "index.html" : "")
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery().replace("/", "%2F")));
			Map<String, List<String>> query = query(uri.getRawQuery());
			Matcher jiraPath = JIRA.matcher(path);
			if (method.equals("GET") && page.isFile()) {
				send(exchange, 200, type(page.getName()), Files.readAllBytes(page.toPath()));
			} else if (method.equals("POST") && path.endsWith("xmlrpc.cgi")) {
				bugzilla.handle(exchange);
			} else if (method.equals("POST") && path.endsWith("/index.cgi")) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(exchange, 200, "text/html", bugzilla.formLogin(query(form), exchange).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && jiraPath.matches()) {
				String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
				String base = scheme + exchange.getRequestHeaders().getFirst("Host") + jiraPath.group(1);
				Object answer;
				int status = 200;
				if (jiraPath.group(3) != null) {
					answer = jira.get(base, URLDecoder.decode(jiraPath.group(3), StandardCharsets.UTF_8));
				} else {
					try {
						answer = jira.search(base, first(query, "jql", null),
								Integer.parseInt(first(query, "startAt", "0")), Integer.parseInt(first(query, "maxResults", "50")));
					} catch (IllegalArgumentException e) {
						answer = errors(e.getMessage());
						status = 400;
					}
				}
				if (answer == null) {
					answer = errors("Issue Does Not Exist");
					status = 404;
				}
				String json = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(answer);
				send(exchange, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.endsWith("/buglist.cgi") && "xls".equals(first(query, "ctype", null))) {
				send(exchange, 200, "text/html", issueZilla.list(query).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.endsWith("/formatter.cgi/issuelist.csv")) {
				send(exchange, 200, "text/csv", issueZilla.csv(first(query, "issuelist", "")).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.endsWith("/xml.cgi")) {
				send(exchange, 200, "text/xml", issueZilla.xml(first(query, "id", "")).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", ("Not found: " + page.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, Object> errors(String message) {
		Map<String, Object> errors = new LinkedHashMap<String, Object>();
		errors.put("errorMessages", new String[] { message });
		errors.put("errors", new LinkedHashMap<String, Object>());
		return errors;
	}

	/** The content type of a page by its name's extension; HTML when it has none of these. */
	private static String type(String name) {
		String extension = name.replaceAll("\\?.*", "").replaceAll(".*\\.", "");
		switch (extension) {
		case "xml": return "application/xml";
		case "csv": return "text/csv";
		case "txt": return "text/plain";
		case "mbox": return "application/mbox";
		default: return "text/html";
		}
	}

	/** The form-decoded query parameters, each with all its values in order. */
	private static Map<String, List<String>> query(String rawQuery) {
		Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
			query.computeIfAbsent(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), k -> new ArrayList<String>()).add(value);
		}
		return query;
	}

	private static String first(Map<String, List<String>> query, String name, String otherwise) {
		return query.containsKey(name) ? query.get(name).get(0) : otherwise;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
