package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.factory.connector.BugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.util.CombinationNameList;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import com.google.common.math.BigIntegerMath;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.hibernate.Transaction;

/*
 * This class fills in the real names of the authors of the issue activities.
 * */

public class NameEmailBugzillaMatcherMiner2 extends Miner {
	private String mainUrl;
	private String url1;
	private String url2;
	private SevereBugDAO bugDao;
	private String htmlDirectory;
	private BugzillaConnector con;
	private String user;
	private String password;

	@Override
	public void performSetup() throws Exception {
		url1=(String) parameters.get("url1");
		url2=(String) parameters.get("url2");
		mainUrl=(String) parameters.get("mainUrl");
		htmlDirectory=(String) parameters.get("htmlDirectory");
		bugDao=FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		con=(BugzillaConnector) connectors.get(ConnectorType.BUGZILLA);
		user=(String) parameters.get("user");
		password=(String) parameters.get("password");
	}

	@Override
	public void performMining() throws Exception {
		int window=10; // size of the name window
		int batch=10; // the number of elements that's going to be added
		int state=0; // the current state of the window (inferior bound)
		List<IssueContents> issues=bugDao.loadAll();
		int endPoint=issues.size();
		List<String> notFoundNames=new ArrayList<String>();
		Map<Integer, String> namesWindow=new HashMap<Integer, String>();
		List<String> superBuffer=new ArrayList<String>();
		Map<String, String> realNames=new HashMap<String, String>();
		// Each pass takes the issues from state up to window, ten at a time, because window grows
		// by 10 at the end of every pass.
		while(state<endPoint) {
			Map<String, IssueActivity> nameActivity=new HashMap<String, IssueActivity>();
			int i=0;
			for(; state<window&&state<endPoint; state++) {
				IssueContents issue=issues.get(state);
				for(IssueActivity activity:issue.getActivities()) {
					String author=activity.getAuthor();
					// superBuffer keeps an author from being queried again in a later pass. Only
					// the first activity seen for each author goes into nameActivity; the real name
					// found is later copied to the author's other activities.
					if(!namesWindow.containsValue(author)&&!superBuffer.contains(author)) {
						namesWindow.put(i, author);
						nameActivity.put(author, activity);
						superBuffer.add(author);
						i++;
					}
				}
			}
			Map result=null;
			boolean executed=false;
			Object[] objs=null;
			int sizeMultiplier=1;
			CombinationNameList buffer=new CombinationNameList();
			Map<String, Integer> lastTry=new HashMap<String, Integer>();
			List<Integer> pointersBuffer=new ArrayList<Integer>();
			pointersBuffer.add(new Integer(0));
			// Retries until User.get succeeds; each XmlRpcException withholds another combination
			// of names from the match list.
			while(!executed) {
				try{
					Map arguments=new HashMap();
					arguments.put("match", namesWindow.values().toArray());
					result=(Map) con.getEncapsulation().execute("User.get",
							new Object[]{arguments});
					objs=(Object[]) result.get("users");
					executed=true;
				}catch(XmlRpcException ex){
					// if there's a problem with the generated combination, the combination is discarded and a new combination is created
					sizeMultiplier=removeProblematicNames(notFoundNames, namesWindow, buffer, lastTry, sizeMultiplier
							,pointersBuffer);
					executed=false;
				}
			}
			if(!buffer.isEmpty()) { // the names of the last removed combination are reported as not found
				String[] namesNotFound=buffer.get(buffer.size()-1).split(";");
				for(String name:namesNotFound) { // for those names that were in the last combination
					notFoundNames.add(name); // they weren't found
				}
			}
			if(!lastTry.isEmpty()) {
				for(String name:namesWindow.values()) {
					IssueActivity activity=nameActivity.get(name);
					activity.setAuthorName(getNameByEmail(objs, name));
					realNames.put(name, activity.getAuthorName());
					if(activity.getAuthorName()==null) {
						notFoundNames.add(name);
					}
				}
			}else { // no name was removed
				for(String name:namesWindow.values()) {
					IssueActivity activity=nameActivity.get(name);
					activity.setAuthorName(getNameByEmail(objs, name));
					realNames.put(name, activity.getAuthorName());
					if(activity.getAuthorName()==null) {
						notFoundNames.add(name);
					}
				}
			}
			// reset variables:
			lastTry.clear();
			buffer.clear();
			namesWindow=new HashMap<>(); // the i-th element of the namesWindow stores the i-th name
			window+=10; // the window size is increased
		}
		for(IssueContents issue:issues) {
			for(IssueActivity activity:issue.getActivities()) {
				if(realNames.containsKey(activity.getAuthor())) {
					activity.setAuthorName(realNames.get(activity.getAuthor()));
				}
			}
		}
		// Updates are committed every 300 issues so no single transaction holds them all; the
		// remainder goes in the final commit.
		Transaction tx=bugDao.beginTransaction();
		int counter=0;
		for(IssueContents issue:issues) {
			bugDao.update(issue);
			counter++;
			if(counter==300) {
				tx.commit();
				tx=bugDao.beginTransaction();
				counter=0;
			}
		}
		tx.commit();
		for(String not:notFoundNames) {
			System.out.println(not);
		}
	}

	private String getNameByEmail(Object[] objs, String name){
		for(Object obj:objs) {
			Map map=(Map)obj;
			String email=(String) map.get("email");
			email=email.replaceAll("@(.)+", "");
			if(email.equals(name)) {
				return (String)map.get("real_name");
			}
		}
		return null;
	}

	public int removeProblematicNames(List<String> notFoundNames, Map<Integer, String> namesWindow,
			CombinationNameList buffer, Map<String, Integer> lastTry, int sizeMultiplier, List<Integer> pointersBuffer){
		// The names withheld by the previous try go back under their original indexes before a new
		// combination is picked, so each combination is chosen from the whole window.
		namesWindow.remove(null);
		for(String sreturn:lastTry.keySet()){
			namesWindow.put(lastTry.get(sreturn), sreturn);
		}
		lastTry.clear();
		boolean changed=false;
		// Once every combination up to the current size has been tried, the size grows by one and
		// pointersBuffer gets a position for it.
		if(new BigInteger(buffer.size()+"").compareTo(combinationsSize(namesWindow.size(), sizeMultiplier))==0) {
			// the the maximum number of combination was reached. Needs to expand combination size
			sizeMultiplier++;
			pointersBuffer.add(new Integer(0));
			changed=true;
		}
		boolean gotElement=false;
		int initialPointer=0;
		// Combinations already in buffer are skipped, so each failed request withholds a different
		// set of names.
		while(!gotElement) {
			StringBuilder sb=new StringBuilder("");
			buildCombination(sb, namesWindow, pointersBuffer, sizeMultiplier, initialPointer, changed);
			changed=false;
			String combination=sb.toString();
			if(!buffer.containsCombination(combination, ";")) {
				gotElement=true;
				buffer.add(combination);
				String[] names=combination.split(";");
				for(String name:names) {
					Integer index=null;
					for(Map.Entry<Integer, String> s:namesWindow.entrySet()) {
						if(name.equals(s.getValue())) {
							index=s.getKey();
						}
					}
					// The withheld names leave namesWindow, and lastTry keeps each one's index so
					// the next failure can restore it.
					namesWindow.remove(index);
					lastTry.put(name, index);
				}
			}else {
				gotElement=false;
			}
		}
		return sizeMultiplier;
	}

	/**
	 * Writes the next combination of sizeMultiplier names into combination, joined by ";", and
	 * advances pointersBuffer, which holds one namesWindow index per position. Indexes stay
	 * strictly increasing, so with 3 names and size 2 successive calls give 0;1, then 0;2, then
	 * 1;2. Returns this position's value after the step.
	 */
	public int buildCombination(StringBuilder combination, 
			Map<Integer, String> namesWindow, List<Integer> pointersBuffer, 
			int sizeMultiplier, int myPointer, boolean sizeMultChanged) {
		// the value starts equal to the pointer myPointer of the position of myPointer, within the pointersBuffer variable
		Integer myValue=pointersBuffer.get(myPointer);
		if(myValue==null) {
			myValue=0;
			pointersBuffer.set(myPointer, myValue);
		}
		// this variable points to the index of the name within namesWindow of the value being set. 
		if(myPointer==sizeMultiplier-1) {
			combination.append(namesWindow.get(myValue));
			// increment my value pointer
			myValue++;
			// set my new value
			pointersBuffer.set(myPointer, myValue);
			// return the pointer that is limiting me
			return myValue;
		}
		// if the size multiplier changed, instead of going to tail-recursive (using the myValue), start again from 0
		// and make the i+1-th indexer pointer greater than the i-th. 
		if(sizeMultChanged) {
			// recover the previous value from the i-th indexer pointer:
			pointersBuffer.set(myPointer, 0);
			myValue=pointersBuffer.get(myPointer);
			// the next pointer is defined to be the previous pointer plus one
			pointersBuffer.set(myPointer+1, myValue+1);
		}
		combination.append(namesWindow.get(myValue)+";");
		// if the current value is equal or greater than the next pointer, we need to increment the next pointer
		if(pointersBuffer.get(myPointer)>=pointersBuffer.get(myPointer+1)) {
			// if the next pointer value is equal or lesser than the previous, the we define the next
			// pointer to be +1 than the current
			pointersBuffer.set(myPointer+1, myValue+1);
		}
		int result=buildCombination(combination, namesWindow, pointersBuffer,
				sizeMultiplier, myPointer+1, false);
		// The next position ran past the last index, so this position moves on by one and the next
		// one restarts just after it.
		if(result==namesWindow.size()) {
			//	if you reached the limit in the tail method (position), you should move the position of the
			// previous indexer plus one AFTER the new position if the next indexer, and the next indexer 
			// plus one after the new position of the previous indexer.
			// increment myValue
			myValue++;
			// set the new value for the current indexer
			pointersBuffer.set(myPointer, myValue);
			// update the next indexer pointer
			pointersBuffer.set(myPointer+1, myValue+1); 
		}
		return myValue; // return my new value 
	}

	@Override
	public void validateParameter() throws Exception {
	}

	/**
	 * Counts every combination of sizes 1 to r drawn from m names, e.g. m=4, r=2 gives 4+6=10. r
	 * must be at least 1 and no greater than m, since Guava's factorial rejects a negative
	 * argument.
	 */
	private BigInteger combinationsSize(int m, int r){
		if(r==1){
			return (BigIntegerMath.factorial(m)).divide(BigIntegerMath.factorial(m-r).
					multiply(BigIntegerMath.factorial(r)));
		}
		BigInteger result=combinationsSize(m ,r-1).add((BigIntegerMath.factorial(m)).divide(
				BigIntegerMath.factorial(m-r).multiply(BigIntegerMath.factorial(r))));
		return result;
	}

	public static void main(String[] args) {
		String user="miner.user@example.com";
		String password="<password>";
		String url="https://bugs.eclipse.org/bugs/xmlrpc.cgi";
		String mainUrl="https://bugs.eclipse.org/bugs/";
		BugzillaConnector connector=new BugzillaConnectorFactory().createConnector(user, password, url);
		Map<ConnectorType, Connector> connectors=new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.BUGZILLA, connector);
		String url1="https://bugs.eclipse.org/bugs/buglist.cgi?email1="; 
		String url2="&emailreporter1=1&emailtype1=substring&limit=1&" +
				"list_id=8251335&order=bug_id&query_format=advanced";
		String htmlDirectory="";
		Map parameters=new HashMap();
		parameters.put("url1", url1);
		parameters.put("url2", url2);
		parameters.put("user", user);
		parameters.put("password", password);
		parameters.put("mainUrl", mainUrl);
		NameEmailBugzillaMatcherMiner2 miner=new NameEmailBugzillaMatcherMiner2();
		miner.setParameters(parameters);
		miner.setConnectors(connectors);
		try {
			miner.executeMining();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
