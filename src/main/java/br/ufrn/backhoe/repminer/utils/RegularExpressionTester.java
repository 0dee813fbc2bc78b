/*
 * A small command-line harness around regular expressions for classifying source lines: main
 * reports whether its first argument looks like an import statement. The other helpers decide
 * whether a diff line is a comment, blank line or lone brace, and whether text declares a JUnit 3
 * style test class or carries a @Test annotation. Each helper compiles its pattern on every call
 * and keeps no shared state.
 */
package br.ufrn.backhoe.repminer.utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionTester {
	
	/**
	 * Requires at least one command-line argument, since args[0] is read unchecked.
	 */
	public static void main(String[] args) throws IOException{
		
		if(isImport(args[0]))
			System.out.println("it is an import");
		else
			System.out.println("not an import");

	}
	
	private static boolean isCommentOrBlankLine(String line) {
		
		String lineContent = prepareContent(line);
		
		if(lineContent.length() == 0)
			return true;
		else {
			int number = 0;
			Pattern p = Pattern.compile("^(//)(.*)$");
			Matcher m = p.matcher(lineContent.trim());
			boolean find = m.find();
			
			if(find == true)
				return true;
			
			p = Pattern.compile("^(/\\*)(.*)$");
			m = p.matcher(lineContent.trim());
			find = m.find();
			
			if(find == true)
				return true;
			
			p = Pattern.compile("^(\\*)(.*)$");
			m = p.matcher(lineContent.trim());
			find = m.find();
			
			if(find == true)
				return true;
			
			p = Pattern.compile("^(})(\\s*)$");
			m = p.matcher(lineContent.trim());
			find = m.find();
			
			if(find == true)
				return true;
			
			p = Pattern.compile("^(\\{)(\\s*)$");
			m = p.matcher(lineContent.trim());
			find = m.find();
			
			if(find == true)
				return true;
			
		}
		
		return false;
	}
	
	/**
	 * Strips one leading + or - diff marker, then removes every space. For example, "- int a = 1;"
	 * becomes "inta=1;". Each result is also printed.
	 */
	private static String prepareContent(String content) {
		content = content.trim();
		if(content.length() > 0){
			if (content.charAt(0) == '+') 
				content = content.replaceFirst("\\+", "").trim();
			else if(content.charAt(0) == '-')
				content = content.replaceFirst("-", "").trim();	
		}
			
		
		content = content.replaceAll(" ", "");
		System.out.println("content: " + content);
		
		return content;
		
	}

	/**
	 * Searches anywhere in the text for "extends", some whitespace and "TestCase", and prints the
	 * matched fragment when it is found.
	 */
	public static boolean regexToFindTestClass(String testCase) {
		int number = 0;
		Pattern p = Pattern.compile("(extends)(\\s+)(TestCase)");
		Matcher m = p.matcher(testCase);
		boolean find = m.find();
		
		if(find == true){
			System.out.println(m.group());
			return true;
		}
		
		return false;
		
	}
	
	public static boolean regexToFindTestAnnotation(String string) {
		int number = 0;
		Pattern p = Pattern.compile("(@Test)");
		Matcher m = p.matcher(string);
		boolean find = m.find();
		
		if(find == true){
			System.out.println(m.group());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Leading whitespace is trimmed first, so an indented import line still matches.
	 */
	private static boolean isImport(String line){
		line = line.trim();
		Pattern p = Pattern.compile("^(import)(\\s*)(.*)$");
		Matcher m = p.matcher(line);
		boolean find = m.find();
		
		return find;
		
	}

}
