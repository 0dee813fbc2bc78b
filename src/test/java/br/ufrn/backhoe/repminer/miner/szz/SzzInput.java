package br.ufrn.backhoe.repminer.miner.szz;

import static br.ufrn.backhoe.Database.sql;

import br.ufrn.backhoe.Subversion;

/**
 * Test helper: Subversion histories of a file fixed by a linked revision, the bug issues of a
 * project linked to the revisions that fix them, and the rows the SZZ steps store for the project.
 */
public class SzzInput {

	public static final String BROKER = "trunk/src/org/apache/activemq/Broker.java";

	public static final String TOPIC = "trunk/src/org/apache/activemq/Topic.java";

	public static final String QUEUE = "src/org/apache/activemq/Queue.java";

	/**
	 * Commits four revisions of BROKER and TOPIC. Revision 4, the fix, changes line 5 of BROKER,
	 * which revision 3 changed, line 9, which revision 2 added, and line 10, which revision 1 wrote
	 * as line 9; and line 4 of TOPIC, which revision 1 wrote, where revision 2 changed line 2.
	 */
	public static void commitFixHistory(Subversion svn) throws Exception {
		String[] lines = { "package org.apache.activemq;", "", "public class Broker {", "",
				"\tprivate String name = \"broker\";", "", "\tpublic int send(int size) {", "\t\tint sent = 0;",
				"\t\tfor (int i = 0; i < size; i++) {", "\t\t\tsent++;", "\t\t}", "\t\treturn sent;", "\t}", "",
				"\tpublic String getName() {", "\t\treturn name;", "\t}", "}" };
		String[] topic = { "package org.apache.activemq;", "", "public class Topic {", "\tint count;", "}" };
		svn.write(BROKER, lines).write(TOPIC, topic).commit("alice", "broker");
		String[] limit = new String[lines.length + 1];
		System.arraycopy(lines, 0, limit, 0, 8);
		limit[8] = "\t\tint limit = size / 2;";
		System.arraycopy(lines, 8, limit, 9, lines.length - 8);
		topic[1] = "// a topic";
		svn.write(BROKER, limit).write(TOPIC, topic).commit("bob", "limit");
		limit[4] = "\tprivate String name = \"activemq\";";
		svn.write(BROKER, limit).commit("carol", "name");
		limit[4] = "\tprivate String name = \"amq\";";
		limit[8] = "\t\tint limit = size;";
		limit[9] = "\t\tfor (int i = 0; i < limit; i++) {";
		topic[3] = "\tint count = 1;";
		svn.write(BROKER, limit).write(TOPIC, topic).commit("dave", "AMQ-9001 sends up to the limit");
	}

	/**
	 * Commits seven revisions of trunk/QUEUE: 1 adds it, 2 edits it, 3 copies trunk to
	 * branches/b1 from a working copy where trunk is at revision 1 and QUEUE at 2, 4 edits the
	 * branch's copy, 5 replaces trunk's file by a copy of the branch's, 6 sets a property on it
	 * and 7, the fix, edits it.
	 */
	public static void commitCopyHistory(Subversion svn) throws Exception {
		svn.svn("mkdir", "branches").write("trunk/" + QUEUE, "class Queue {", "}").commit("alice", "queue");
		svn.write("trunk/" + QUEUE, "class Queue {", "\tint size;", "}").commit("bob", "size");
		svn.svn("update", "-q", "-r", "1", "--depth", "empty", "trunk").svn("copy", "trunk", "branches/b1")
				.commit("carol", "branch b1");
		svn.write("branches/b1/" + QUEUE, "class Queue {", "\tlong size;", "}").commit("carol", "long size");
		svn.svn("rm", "trunk/" + QUEUE).svn("copy", "branches/b1/" + QUEUE, "trunk/" + QUEUE).commit("dave",
				"merge b1");
		svn.svn("propset", "svn:keywords", "Id", "trunk/" + QUEUE).commit("dave", "keywords");
		svn.write("trunk/" + QUEUE, "class Queue {", "\tlong size = 0;", "}").commit("erin", "AMQ-9002 size starts at 0");
	}

	/**
	 * Deletes the project's links and issues (their codes start with the prefix) and what the SZZ
	 * steps stored for it.
	 */
	public static void clear(String project, String issuePrefix) {
		sql("delete from bug_bicodes where bicodes_id in (select id from bugintroducingcode where project = :param1)", project);
		sql("delete from bugintroducingcode where project = :param1", project);
		sql("delete from evolution where node in (select id from nodedb where project = :param1)", project);
		sql("delete from nodedb where project = :param1", project);
		sql("delete from projectrevisionsprocessed where project = :param1", project);
		sql("delete from szzfinishedproject where project = :param1", project);
		sql("delete from onlyadditioncode where issuecode like :param1", issuePrefix + "%");
		sql("delete from onlyfileadditionsfix where project = :param1", project);
		sql("delete from linkedissuessvn where projectname = :param1", project);
		sql("delete from issuecontents_affectedversions where issuecontents_id in "
				+ "(select id from issuecontents where bug_id like :param1)", issuePrefix + "%");
		sql("delete from issuecontents where bug_id like :param1", issuePrefix + "%");
	}

	/**
	 * Links the bug issue to a revision that fixes it; the issue, made once, has the affected
	 * version 1.0.
	 */
	public static void link(String project, String issue, long revision) {
		sql("insert into linkedissuessvn values (:param1, :param2, 'Bug', :param3, 'Tue, 05 Mar 2013 14:20:00 -0300')",
				issue, project, revision);
		sql("insert into issuecontents (id, bug_id, bugcommentslinked, commitmessagelinked, insideprediction) "
				+ "select coalesce(max(id), 0) + 1, :param1, false, false, false from issuecontents "
				+ "having not coalesce(bool_or(bug_id = :param1), false)", issue);
		sql("insert into issuecontents_affectedversions select id, '1.0' from issuecontents ic where bug_id = :param1 "
				+ "and not exists (select 1 from issuecontents_affectedversions where issuecontents_id = ic.id)", issue);
	}
}
