package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base for miners; subclasses supply the three abstract steps, and executeMining runs them in a
 * fixed order.
 */
public abstract class Miner {

	/**
	 * The map of {@link Connector}s used by this {@link Miner}.
	 */
	protected Map<ConnectorType, Connector> connectors;

	/**
	 * The map of parameters used by this {@link Miner}. It is the caller's own map, so results a
	 * miner puts in it can be read back by the caller.
	 */
	protected Map parameters;

	/**
	 * The file the miner writes its result to, where it writes one.
	 */
	protected String outputFile;

	public Miner() {
		connectors = new HashMap<ConnectorType, Connector>();
	}

	/**
	 * Execute the mining.
	 *
	 * @throws Exception
	 *             if an error occurs in the execution.
	 */
	public abstract void performMining() throws Exception;

	/**
	 * All configurations for the execution of the mining should be done here. The validation of
	 * the parameters should done in {@link #validateParameter()}
	 *
	 * @throws Exception
	 *             if an error occurs in the configuration.
	 */
	public abstract void performSetup() throws Exception;

	/**
	 * Validate, and load parameters to be used by this {@link Miner}.
	 *
	 * @throws Exception
	 *             if a validation error occurs.
	 */
	public abstract void validateParameter() throws Exception;

	/**
	 * Execute the {@link Miner} calling it's methods for validation, setup and execution.
	 *
	 * @throws Exception
	 *             if occurs an error in the execution.
	 */
	public void executeMining() throws Exception {
		validateParameter();
		performSetup();
		performMining();
	}

	/**
	 * Reads one property from a properties file.
	 *
	 * @param key
	 *            the property name
	 * @param file
	 *            the path of the properties file
	 * @return the value, or null when the key is absent
	 * @throws IOException
	 *             if the file cannot be read
	 */
	protected String getProperty(String key, String file) throws IOException {
		Properties properties = new Properties();
		InputStream is = new FileInputStream(file);
		try {
			properties.load(is);
		} finally {
			is.close();
		}
		return properties.getProperty(key);
	}

	/**
	 * @param connectors
	 *            the connectors to set
	 */
	public void setConnectors(Map<ConnectorType, Connector> connectors) {
		this.connectors = connectors;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}

	/**
	 * @param outputFile
	 *            the outputFile to set
	 */
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}
}
