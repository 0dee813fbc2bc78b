// Stand-in for IssueZilla's query pages; the class comment says more.
package standin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import standin.StandInData.Bug;
import standin.StandInData.Change;
import standin.StandInData.History;

/**
 * Stand-in for IssueZilla's query pages (tigris.org issues/): the issue list of buglist.cgi
 * (ctype=xls), the CSV of formatter.cgi/issuelist.csv and the XML of xml.cgi, computed from the
 * "issuezilla" issues of the data file.
 */
public class IssueZillaCgi {

	private final StandInData data;

	public IssueZillaCgi(StandInData data) {
		this.data = data;
	}

	/**
	 * The issues whose fields are among the query's values, for each query parameter named like
	 * a field (issue_type, subcomponent, issue_status, ...) and not empty. The answer is one line
	 * holding the link to their CSV list, "issuelist=" and the ids joined by ':'.
	 */
	public String list(Map<String, List<String>> query) {
		List<String> ids = new ArrayList<String>();
		for (Bug bug : data.issuezilla) {
			Map<String, String> fields = fields(bug);
			boolean match = true;
			for (Map.Entry<String, List<String>> param : query.entrySet()) {
				List<String> values = new ArrayList<String>(param.getValue());
				values.remove("");
				if (fields.containsKey(param.getKey()) && !values.isEmpty()) {
					match &= values.contains(fields.get(param.getKey()));
				}
			}
			if (match) ids.add(String.valueOf(bug.id));
		}
		return "<html><body>\n<a href=\"formatter.cgi/issuelist.csv?issuelist=" + String.join(":", ids)
				+ "\">CSV</a>\n</body></html>\n";
	}

	/** The "issuelist" issues (ids joined by ':') as CSV: a header, then the id unquoted. */
	public String csv(String issuelist) {
		StringBuilder csv = new StringBuilder(String.join(",", fields(new Bug()).keySet())).append("\n");
		for (Bug bug : issues(issuelist)) {
			String row = "";
			for (String value : fields(bug).values()) {
				row += row.isEmpty() ? value : ",\"" + value.replace("\"", "\"\"") + "\"";
			}
			csv.append(row).append("\n");
		}
		return csv.toString();
	}

	/**
	 * The "id" issues (ids joined by ':') as &lt;issuezilla&gt;, one &lt;issue&gt; each with its fields
	 * and one &lt;activity&gt; per changed field; ids the data lacks are left out.
	 */
	public String xml(String ids) throws XMLStreamException {
		StringWriter out = new StringWriter();
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		xml.writeStartDocument("UTF-8", "1.0");
		xml.writeCharacters("\n");
		xml.writeStartElement("issuezilla");
		for (Bug bug : issues(ids)) {
			xml.writeCharacters("\n");
			xml.writeStartElement("issue");
			for (Map.Entry<String, String> field : fields(bug).entrySet()) {
				element(xml, field.getKey(), field.getValue());
			}
			for (History h : bug.history) {
				for (Change c : h.changes) {
					xml.writeStartElement("activity");
					element(xml, "user", h.who);
					element(xml, "when", h.when);
					element(xml, "field_name", c.field_name);
					element(xml, "oldvalue", c.removed);
					element(xml, "newvalue", c.added);
					xml.writeEndElement();
				}
			}
			xml.writeEndElement();
		}
		xml.writeCharacters("\n");
		xml.writeEndDocument();
		xml.close();
		return out.toString() + "\n";
	}

	private static void element(XMLStreamWriter xml, String name, String text) throws XMLStreamException {
		xml.writeStartElement(name);
		xml.writeCharacters(text == null ? "" : text);
		xml.writeEndElement();
	}

	/** The issues named in a ':' list, in its order, leaving out unknown ids. */
	private List<Bug> issues(String ids) {
		List<Bug> issues = new ArrayList<Bug>();
		for (String id : ids == null ? new String[0] : ids.split(":")) {
			Bug bug = id.isEmpty() ? null : StandInData.find(data.issuezilla, id);
			if (bug != null) issues.add(bug);
		}
		return issues;
	}

	/** An issue's fields under IssueZilla's names, issue_id first; dates as in the data. */
	private static Map<String, String> fields(Bug bug) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("issue_id", String.valueOf(bug.id));
		fields.put("component", bug.product);
		fields.put("subcomponent", bug.component);
		fields.put("issue_type", bug.type);
		fields.put("issue_status", bug.status);
		fields.put("resolution", bug.resolution);
		fields.put("priority", bug.priority);
		fields.put("assigned_to", bug.assigned_to);
		fields.put("short_desc", bug.summary);
		fields.put("creation_ts", bug.creation_time);
		fields.replaceAll((k, v) -> v == null ? "" : v);
		return fields;
	}
}
