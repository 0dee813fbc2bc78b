/*
 * Pulls bug references out of commit messages, and offers a one-call check for whether a regex
 * occurs anywhere in a string.
 */
package br.ufrn.backhoe.repminer.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionUtils {
	
	private final static String BUG_ID = "(\\d+)";
	private final static String BUG_WORD = "(bug)|(Bug)|(BUG)|(fix)|(Fix)|(FIX)";
	
	private RegularExpressionUtils(){
		
	}
	
	/**
	 * Returns every run of digits and every bug/fix keyword, in order of appearance. For example,
	 * "Fix bug 123" gives [Fix, bug, 123]. Numbers are not tied to a nearby keyword.
	 */
	public static List<String> getBugIdFromCommitMessage(String commitMessage){
		
		List<String> bugIds = new ArrayList<String>();
		Pattern p = Pattern.compile(BUG_ID+"|"+BUG_WORD);
		Matcher m = p.matcher(commitMessage);
		
		while(m.find()){
			bugIds.add(m.group());
		}
		
		return bugIds;
	}
	
	
	/**
	 * Uses find, so a match anywhere in the source counts; full-string matching is not required.
	 */
	public static boolean matches(String regex, String source){
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(source);
		
		if(m.find()){
			return true;
		}
		
		return false;
		
	}

}
