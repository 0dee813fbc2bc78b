/*
 * Treats a commit as a bug fix when its message contains the word bug and at least one number in
 * the message names a Bugzilla bug whose product is in the configured list. verifyIsFix reads that
 * product list from the parameters into a field on every call. It then fetches each candidate bug
 * over XML-RPC through the Bugzilla connector, and isFromProduct compares the bug's product
 * against the list.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.FindFixBugBugzillaConstants;
import br.ufrn.backhoe.repminer.model.Commit;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;

public class FindFixBugBugzilla implements FindFixBug {
	
	// Array contendo nome dos produtos que deverão ser considerados
	private String[] products;
	
	// Logger
	private final Logger logger = Logger.getLogger(FindFixBugBugzilla.class);

	/**
	 * Matches every run of digits anywhere in the message, so for "Fix bug 123 in v2" both 123 and
	 * 2 are queried as bug ids.
	 */
	private String BUG_ID = "(\\d+)";

	/**
	 * Found anywhere in the text, so "debug" also passes this gate, while a spelling such as "bUg"
	 * does not.
	 */
	private String BUG_WORD = "(bug)|(Bug)|(BUG)";

	
	@Override
	public boolean verifyIsFix(Commit commit, Map<ConnectorType, Connector> connectors,Map<String,Object> parameters) {

		String message = commit.getComment();
		
		// Overwritten on each call, so the field holds the product list of the latest commit
		// checked.
		products = (String[])parameters.get(FindFixBugBugzillaConstants.PRODUCTS);
		
		boolean isBug = false;
		Pattern bugWord = Pattern.compile(BUG_WORD);
		Matcher bugWordMatcher = bugWord.matcher(message);
		if (bugWordMatcher.find()) {
			Pattern bugId = Pattern.compile(BUG_ID);
			Matcher bugIdMatcher = bugId.matcher(message);
			// Keeps querying after a match: isBug can turn true but never back to false.
			while (bugIdMatcher.find()) {
				String result = bugIdMatcher.group();
				try {
					BugzillaConnector connector = (BugzillaConnector) connectors.get(ConnectorType.BUGZILLA);
					XmlRpcClient encapsulation = (XmlRpcClient) connector
							.getEncapsulation();
					Map struct = new HashMap();
					// Bug.get takes a struct whose ids list holds the digit string exactly as
					// found in the message.
					struct.put("ids", new Object[] { result });
					Map bug = (Map) encapsulation.execute("Bug.get",
							new Object[] { struct });

					if (bug != null) {
						// Only the first entry of the returned bugs array is read for its product.
						String bugProduct = (String) ((Map) ((Object[]) bug
								.get("bugs"))[0]).get("product");
						if(this.isFromProduct(products, bugProduct)){
							logger.info("Get fixing commit for Bug #" + result);
							isBug = true;
						}
					}

				} catch (NumberFormatException nfe) {
					logger.error("Error while converting a number in commit message:\n"
							+ nfe.getMessage());
				} catch (XmlRpcException xre) {
					logger.error("Error while converting a number in commit message:\n"
							+ xre.getMessage());
				}
			}
			return isBug;
		}
		return isBug;
	}
	
	/**
	 * Exact, case-sensitive comparison over the whole array; the result is true if any listed
	 * product equals bugProduct.
	 */
	private boolean isFromProduct(String[] products, String bugProduct){
		boolean result = false;
		for (String product : products) {
			if(product.equals(bugProduct)){
				result = true;
			}
		}
		return result;
	}
	
	
	
}
