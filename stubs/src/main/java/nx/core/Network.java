// Stand-in for the maker's nx framework: a node graph, per URI the stored node and its child URIs.
package nx.core;

import nx.core.grammars.network.AbstractNetworkStatement;
import nx.persistence.nodes.v01.PersistedNode;

public interface Network {

	public Object processStatement(AbstractNetworkStatement<?, ?> statement);

	/**
	 * The entry at uri, or null; an entry whose node is null is a removed node (it keeps its child
	 * URIs so that appending it again restores them).
	 */
	public PersistedNode read(String uri);

	/**
	 * Writes the entry at uri; null deletes it.
	 */
	public void write(String uri, PersistedNode entry);

}
