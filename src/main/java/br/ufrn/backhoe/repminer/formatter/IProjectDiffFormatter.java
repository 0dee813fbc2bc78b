package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.repminer.model.BackhoeCL;
import br.ufrn.backhoe.repminer.model.BackhoeClassCL;
import br.ufrn.backhoe.repminer.model.BackhoeFeatureCL;
import br.ufrn.backhoe.repminer.model.BackhoeFieldCL;
import br.ufrn.backhoe.repminer.model.BackhoeHistoryCL;
import br.ufrn.backhoe.repminer.model.BackhoeMethodCL;
import br.ufrn.backhoe.repminer.utils.StringUtils;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Esta classe é responsável por formatar em xml o objeto 
 * que contem a diferença do projeto
 *
 *
 */
public class IProjectDiffFormatter extends Formatter {

	/**
	 * Reads the "source_changelogs" list, as IProjectDiffMiner leaves it, from parameters, writes it
	 * as XML to arquivo.xml in the working directory, and stores that File under "format_result"
	 * for the caller.
	 */
	@Override
	public void format() {
		List<BackhoeCL> changeLogs = (List<BackhoeCL>) parameters.get("source_changelogs");

		BackhoeHistoryCL historyChangeLog = new BackhoeHistoryCL();
		historyChangeLog.setChangelogs(changeLogs);

		XStream xstream = new XStream();
		// These aliases replace fully qualified class names with short element names in the XML;
		// the same names are needed to read the file back with XStream.
		xstream.alias("historychangelog", BackhoeHistoryCL.class);
		xstream.alias("changelogs", ArrayList.class);
		xstream.alias("changelog", BackhoeCL.class);
		xstream.alias("features", ArrayList.class);
		xstream.alias("feature", BackhoeFeatureCL.class);
		xstream.alias("classes", ArrayList.class);
		xstream.alias("class", BackhoeClassCL.class);
		xstream.alias("methods", ArrayList.class);
		xstream.alias("method", BackhoeMethodCL.class);
		xstream.alias("fields", ArrayList.class);
		xstream.alias("field", BackhoeFieldCL.class);
		
		String historyChangeLogXML = xstream.toXML(historyChangeLog);
		// The XML is passed through StringUtils.toAscii before writing, because FileWriter encodes
		// with the platform default charset.
		historyChangeLogXML = StringUtils.toAscii(historyChangeLogXML);
		
		File arquivo = new File("arquivo.xml");
		BufferedWriter out = null;  
		try {  
			// Passing false truncates any existing arquivo.xml instead of appending to it.
			out = new BufferedWriter(new FileWriter(arquivo, false));  
			out.write(historyChangeLogXML);	
			out.close();		
		} catch (IOException e) {  
			e.printStackTrace();
		}  				
		
		// The File is stored even when writing threw, because the IOException is only printed.
		parameters.put("format_result", arquivo);
	}
	
}
