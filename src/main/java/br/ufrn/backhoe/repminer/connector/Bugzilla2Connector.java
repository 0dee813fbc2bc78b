/*
 * Specializes Connector with j2bugzilla's BugzillaConnector as type argument; no own members.
 */
package br.ufrn.backhoe.repminer.connector;

public class Bugzilla2Connector extends Connector<com.j2bugzilla.base.BugzillaConnector>{

}
