/*
 * Specializes Connector with MXMLManager as its type argument; declares no members.
 */
package br.ufrn.backhoe.repminer.connector;

import br.ufrn.backhoe.repminer.connector.impl.mxml.MXMLManager;

public class MXMLConnector extends Connector<MXMLManager>{

}
