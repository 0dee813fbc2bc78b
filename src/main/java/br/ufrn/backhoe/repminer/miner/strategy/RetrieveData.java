/*
 * Strategy contract: reads a parameter map and returns the mined records of type T.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import java.util.Collection;
import java.util.Map;

public interface RetrieveData<T> {
	Collection<T> retrieveData(Map<String, Object> parameters)
			throws IllegalArgumentException;
}
