package br.ufrn.backhoe.repminer.importer;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for importers; subclasses supply the three abstract steps, and executeImport runs them in a
 * fixed order.
 */
public abstract class Importer {

    protected String importDirectory;

	protected String outputDirectory;

	/**
	 * The map of {@link Connector}s used by this {@link Importer}.
	 */
	protected Map<ConnectorType, Connector> connectors;

	/**
	 * The map of parameters used by this {@link Importer}.
	 */
	protected Map parameters;

	public Importer() {
		// Connectors start as an empty map, but parameters stays null until setParameters is
		// called.
		connectors = new HashMap<ConnectorType, Connector>();
	}

	/**
	 * Execute the import.
	 *
	 * @throws Exception
	 *             if an error occurs in the execution.
	 */
	public abstract void performImport() throws Exception;

	/**
	 * All configurations for the execution of the import should be done here,
	 * such as createDirectories and property files. The validation of the
	 * parameters should done in {@link #validateParameter()}
	 *
	 * @throws Exception
	 *             if an error occurs in the configuration.
	 */
	public abstract void performSetup() throws Exception;

	/**
	 * Validate, and load parameters to be used by this {@link Importer}.
	 *
	 * @throws Exception
	 *             if a validation error occurs.
	 */
	public abstract void validateParameter() throws Exception;

	/**
	 * Execute the {@link Importer} calling it's methods for validation, setup
	 * and execution.
	 *
	 * @throws Exception
	 *             if occurs an error in the execution.
	 */
	public void executeImport() throws Exception {
		// Validation runs first so setup never acts on invalid parameters, and the import runs
		// only if both earlier steps returned without throwing.
		validateParameter();
		performSetup();
		performImport();
	}


	/**
	 * @return the connectors
	 */
	public Map<ConnectorType, Connector> getConnectors() {
		// Returns the field itself, so a caller that modifies the map changes this importer's
		// connectors.
		return connectors;
	}

	/**
	 * @param connectors
	 *            the connectors to set
	 */
	public void setConnectors(Map<ConnectorType, Connector> connectors) {
		this.connectors = connectors;
	}

	/**
	 * @return the parameters
	 */
	public Map getParameters() {
		return parameters;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}

    /**
     * @return the importDirectory
     */
    public String getImportDirectory() {
        return importDirectory;
    }

    /**
     * @param importDirectory the importDirectory to set
     */
    public void setImportDirectory(String importDirectory) {
        this.importDirectory = importDirectory;
    }

    /**
     * @return the outputDirectory
     */
    public String getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * @param outputDirectory the outputDirectory to set
     */
    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

}
