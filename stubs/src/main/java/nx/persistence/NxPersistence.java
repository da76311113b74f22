// Stand-in for the maker's nx framework: networks kept in a persistence connection.
package nx.persistence;

import nx.core.grammars.network.AbstractNetworkStatement;
import nx.persistence.cache.GCNetwork;
import nx.persistence.connection.PersistenceConnection;
import nx.persistence.nodes.v01.PersistedNode;

public final class NxPersistence {

	/**
	 * Reads and writes straight through the connection, so that networks over the same store see
	 * each other's changes; it keeps no cache, so capacity is not needed and gc() has nothing to do.
	 */
	public static GCNetwork newCappedNetwork(final int capacity, final PersistenceConnection connection) {
		return new GCNetwork() {

			@Override
			public Object processStatement(final AbstractNetworkStatement<?, ?> statement) {
				return statement.applyTo(this);
			}

			@Override
			public PersistedNode read(final String uri) {
				return connection.read(uri);
			}

			@Override
			public void write(final String uri, final PersistedNode entry) {
				connection.write(uri, entry);
			}

			@Override
			public void gc() {
			}
		};
	}

}
