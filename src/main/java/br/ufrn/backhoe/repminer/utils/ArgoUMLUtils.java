/*
 * Reads an HTML response line by line until the first line containing "issuelist", then returns
 * every run of digits on that line, each with an optional trailing colon, joined in order. Later
 * lines are never read.
 */
package br.ufrn.backhoe.repminer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArgoUMLUtils 
{
	public static String handleHtmlArgoResponse(InputStream in)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder result = new StringBuilder();
		
		// Vamos filtrar as tags de issues
		try 
		{
			String ln;
			while ((ln = reader.readLine()) != null) 
			{
				if (ln.contains("issuelist"))
				{
					// For the line "issuelist 12:7:x9" this yields "12:7:9". Runs without a colon
					// run together, so "1a2" gives "12".
					Pattern pat = Pattern.compile("[\\d]+[:]?");
					Matcher matc = pat.matcher(ln);
					while (matc.find()) 
					{
						result.append(matc.group());
					}
					break;
				}
			}
		}
		catch (IOException ioe)
		{
			// On a read failure, whatever was collected before it is still returned.
			ioe.printStackTrace();
		}
		
		return result.toString();
	}
}
