package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.factory.formatter.ApacheMailingListsFormatterFactory;
import br.ufrn.backhoe.repminer.formatter.ApacheMailingListsFormatter;

import java.util.HashMap;
import java.util.Map;

public class ApacheMailingListsUI {

	
	public static void main(String[] args) {
	
		Map parameters = new HashMap();
		
		ApacheMailingListsFormatterFactory apmlff = new ApacheMailingListsFormatterFactory();
		
		// The formatter is given an empty parameter map.
		ApacheMailingListsFormatter apmlf = apmlff.createFormatter(parameters);
		
		// Any failure during format is printed, and main still returns normally.
		try {
		
			apmlf.format();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
