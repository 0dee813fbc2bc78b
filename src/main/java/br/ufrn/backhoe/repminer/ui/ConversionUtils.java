/*
 * A non-instantiable holder of one static text-to-boolean helper.
 */
package br.ufrn.backhoe.repminer.ui;

public class ConversionUtils {
	private ConversionUtils(){
		
	}
	
	public static boolean convert01ToBoolean(String s){
		// "0" is tested before "1", so "10" returns false; text with neither digit returns false,
		// and null throws NullPointerException.
		if (s.contains("0")){
			return false;
		}
		
		if (s.contains("1")){
			return true;
		}
		return false;
	}
	
	

}
