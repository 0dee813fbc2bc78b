// Stand-in for com.atlassian.jira.rest.client.ProgressMonitor of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client;

/**
 * Progress callback accepted by the client calls. Callers pass null, and no call uses it.
 */
public interface ProgressMonitor {

}
