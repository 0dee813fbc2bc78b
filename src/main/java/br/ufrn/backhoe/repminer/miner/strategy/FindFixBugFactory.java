/*
 * Static creators that return a new fix detector on each call; building the database one loads its
 * issue list.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

public class FindFixBugFactory {
	
	public static FindFixBugBugzilla createBugzillaFixBug(){
		FindFixBugBugzilla bs = new FindFixBugBugzilla();
		return bs;
	}

    public static FindFixBugDatabase createDatabaseFixBug() {
        FindFixBugDatabase bs = new FindFixBugDatabase();
        return bs;
    }
}
