/*
 * Mines complex-code data from one Subversion path over a fixed date window. A connector to the
 * public repository is registered under the SVN key. Two yyyyMMdd strings are parsed into the
 * window bounds, which feed a ConfigurationMining. That object and the paths array go into a raw
 * parameter map. The factory builds the miner from these maps and runs it; parse and mining
 * exceptions are printed, while connector creation sits outside the try.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ComplexCodeConstants;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.ComplexCodeMinerFactory;
import br.ufrn.backhoe.repminer.miner.ComplexCodeMiner;
import br.ufrn.backhoe.repminer.miner.ConfigurationMining;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 *        Classe responsável por minerar e gravar as informações de
 *        código-fonte do Repositório de Taglibs
 * <p/>
 */
public class TaglibsComplexCodeUI {
	
	public static void main(String[] args) {
		
		final String url = "http://svn.apache.org/repos/asf/";
		final String user = "";
		final String password = "";
		final String[] paths = new String[]{"jakarta/taglibs/"}; 
		
		SubversionConnectorFactory svnf = new SubversionConnectorFactory();
    	SubversionConnector svnc = svnf.createConnector("", "", "http://svn.apache.org/repos/asf/");
    	
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svnc);
    	
    	// The pattern reads eight digits as four for year, two for month and two for day. Each
    	// literal below must keep that layout, or parse throws ParseException and the catch prints
    	// it.
    	SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyyMMdd", null);
    	
    	try {
			Date initialDate = sdf.parse("20000105");
			Date finalDate = sdf.parse("20130111");
			
			// The window bounds and the miner type travel together in this object, not as separate
			// map entries.
			ConfigurationMining config = new ConfigurationMining(MinerType.COMPLEX_CODE_MINER, initialDate, finalDate);
			
			Map parameters = new HashMap();
			// The keys are the enum constants themselves, not their string values, so a lookup by
			// a string would not find these entries.
			parameters.put(MinerType.CONFIGURATION, config);
			parameters.put(ComplexCodeConstants.PATHS, paths);
			
			// No MinerType is passed here; the complex-code type appears only inside the
			// configuration object.
			ComplexCodeMiner ccm = new ComplexCodeMinerFactory()
				.createMiner(connectors, parameters, null);

			ccm.executeMining();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
