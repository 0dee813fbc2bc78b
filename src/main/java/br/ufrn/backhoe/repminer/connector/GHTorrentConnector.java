/*
 * Specializes Connector with a MongoDB MongoClient as type argument; no own members.
 */
package br.ufrn.backhoe.repminer.connector;

import com.mongodb.MongoClient;

public class GHTorrentConnector extends Connector<MongoClient> {

}
