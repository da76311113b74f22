// Stand-in for the maker's nx client framework: makes a client's local persistence.
package nx.client.utils;

import com.mivarex.api.common.ClientConfiguration;

import nx.persistence.connection.PersistenceConnection;

public class PersistenceFactory {

	/**
	 * This stand-in keeps nothing locally: there is no persistence connection, so the result is
	 * null and the caller asks again next time.
	 */
	public static PersistenceConnection createPersistenceConnection(final ClientConfiguration configuration) {
		return null;
	}

}
