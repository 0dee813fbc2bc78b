// Stand-in for the MongoDB server that holds the GHTorrent data; the class comment says more.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.util.JSON;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for the MongoDB server that holds the GHTorrent data (localhost:27017, opened by
 * GHTorrentConnectorFactory): a mongo-java-server on the memory backend, filled from a JSON file.
 *
 * <p>Start: {@code standin.MongoStandIn <dataFile> [port=27017]}. It listens on localhost and
 * keeps running until the process ends. The data file is one JSON object: database name ->
 * collection name -> list of documents, each inserted as written (whole numbers become Integer):
 * <pre>
 * {"github": {"issues": [{"id": 101, "number": 1, "repo": "parser", "title": "...", "body": "...",
 *                        "labels": [{"name": "bug"}], "comments": 1, ...}],
 *             "issue_comments": [{"id": 501, "repo": "parser", "issue_id": 1, "body": "...", ...}]}}
 * </pre>
 */
public class MongoStandIn {

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 27017;
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", port);

		DBObject data = (DBObject) JSON.parse(new String(Files.readAllBytes(new File(args[0]).toPath()),
				StandardCharsets.UTF_8));
		MongoClient client = new MongoClient("localhost", port);
		for (String database : data.keySet()) {
			DBObject collections = (DBObject) data.get(database);
			for (String collection : collections.keySet()) {
				@SuppressWarnings("unchecked")
				List<DBObject> documents = (List<DBObject>) collections.get(collection);
				client.getDB(database).getCollection(collection).insert(documents);
			}
		}
		client.close();
		System.out.println("Mongo stand-in on localhost:" + port);
	}
}
