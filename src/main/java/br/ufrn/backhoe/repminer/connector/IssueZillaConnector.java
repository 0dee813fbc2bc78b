/*
 * Specializes Connector with HttpsUtils as its type argument; declares no members.
 */
package br.ufrn.backhoe.repminer.connector;

import br.ufrn.backhoe.repminer.utils.HttpsUtils;

public class IssueZillaConnector extends Connector<HttpsUtils>{

}
