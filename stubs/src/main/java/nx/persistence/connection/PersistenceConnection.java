// Stand-in for the maker's nx framework: where a network keeps its entries.
package nx.persistence.connection;

import nx.persistence.nodes.v01.PersistedNode;

public interface PersistenceConnection {

	/**
	 * The entry at uri, or null.
	 */
	public PersistedNode read(String uri);

	/**
	 * null removes the entry.
	 */
	public void write(String uri, PersistedNode entry);

	public void close(WhenClosed whenClosed);

}
