/*
 * Runs the project-time miner on an MXML resource from the classpath. The resource stream is
 * placed in a raw map under "mxml_file". A connector created with three empty strings is stored
 * under the MXML key. The factory, given the plain project-time type, returns a Miner that is
 * executed. Every exception is printed.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.MXMLConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.MXMLConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.ProjectTimeMinerFactory;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 *	  Classe responsável chamar o minerador de tempo dos aspectos temporais de um projeto GDS
 * </p>
 */
public class TimeOfProject {

	public static void main(String[] args) {

		try{

			InputStream is = null;

			is = BackhoeUI.class.getClassLoader().getResourceAsStream("lenya.mxml");

			Map parameters = new HashMap();
			parameters.put("mxml_file", is);

			Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();

			MXMLConnectorFactory mxmlcf = new MXMLConnectorFactory();
			// The connector arguments are empty; the data comes from the stream in the parameters.
			MXMLConnector connector = mxmlcf.createConnector("", "", "");

			connectors.put(ConnectorType.MXML, connector);		

			//chamada do minerador

			ProjectTimeMinerFactory factory = new ProjectTimeMinerFactory();
			// Only the MinerType argument separates this run from the code-time launcher.
			Miner miner = factory.createMiner(connectors, parameters, MinerType.PROJECT_TIME_MINER);
			miner.executeMining();	

		} 
		catch (Exception e){
			e.printStackTrace();
		}

	}

}
