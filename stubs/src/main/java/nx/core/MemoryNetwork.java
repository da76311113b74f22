// Stand-in for the maker's nx framework: a network held in a map.
package nx.core;

import java.util.HashMap;
import java.util.Map;

import nx.core.grammars.network.AbstractNetworkStatement;
import nx.persistence.nodes.v01.PersistedNode;

final class MemoryNetwork implements Network {

	private final Map<String, PersistedNode> entries = new HashMap<String, PersistedNode>();

	@Override
	public Object processStatement(final AbstractNetworkStatement<?, ?> statement) {
		return statement.applyTo(this);
	}

	@Override
	public PersistedNode read(final String uri) {
		return entries.get(uri);
	}

	@Override
	public void write(final String uri, final PersistedNode entry) {
		if (entry == null) {
			entries.remove(uri);
		} else {
			entries.put(uri, entry);
		}
	}

}
