/*
 * Prints a ClassifiedTeam as indented XML on standard output through JAXB; the instance format()
 * does nothing, and main calls the static method with null.
 */
package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.repminer.formatter.model.ClassifiedTeam;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class DeveloperClassificationFormatter extends Formatter {

	@Override
	public void format() {
		
		
	}
	
	public static void format(ClassifiedTeam team)
	{
		try
		{
			JAXBContext jc = JAXBContext.newInstance(ClassifiedTeam.class);
			Marshaller jaxbMarshaller = jc.createMarshaller();

			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// A null team makes marshal throw IllegalArgumentException, which the catch prints.
			jaxbMarshaller.marshal(team, System.out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
	public static void main(String[] args)
	{
		DeveloperClassificationFormatter.format(null);
	}

}
