/*
 * Reads a text resource line by line through the class loader of ExceptionStackTracesAnalysis.
 * Each line is printed as a quoted Java string fragment, ready to paste into a concatenated string
 * literal. main runs it on "stack01.txt".
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.offlineanalysis.ExceptionStackTracesAnalysis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StackTraceUtil {
	

	public static void convert(String fileName) throws IOException{
 		
		String line = null;
		String proj_name = null;
		
		InputStream stream = ExceptionStackTracesAnalysis.class.getClassLoader().getResourceAsStream(fileName);
		InputStreamReader isr = new InputStreamReader(stream);
		BufferedReader br1 = new BufferedReader(isr);
		try {
			while(br1.ready()){
				
				line = br1.readLine();
				// A line "at Foo.bar" prints as +" \nat Foo.bar", a concatenation piece with an
				// escaped newline.
				System.out.println("+\" \\n"+line+"\"");
				
			}
			
		}finally{
			if(br1 != null){
		 		try{
		 			br1.close();			
		 		}catch(IOException innerEx) {
		 			innerEx.printStackTrace();
		 		}
		 	}
		}	
		
	}
	
	public static void main(String[] args){
		
		try{
			StackTraceUtil.convert("stack01.txt");
		}catch(IOException io){
			// Only IOException is caught here.
			System.out.println("nao achou o arquivo");
		}
		
	}

	
}
