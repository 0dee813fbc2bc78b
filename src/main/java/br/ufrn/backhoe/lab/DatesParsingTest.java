/*
 * Tries to parse a fixed timestamp with a pattern ending in an hour and a zone field, printing
 * success or the stack trace.
 */
package br.ufrn.backhoe.lab;

import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.text.SimpleDateFormat;

public class DatesParsingTest {

	public static void main(String[] args) {

		String dateToParse = "2006-04-22T00-00";
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HHzzz", null);
		
		try {
			sdf.parse(dateToParse);
			System.out.println("deu certo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
