// Stand-in for the maker's nx framework: a stored node with its ordered child URIs.
package nx.persistence.nodes.v01;

import java.io.Serializable;
import java.util.List;

import nx.core.Network;

public final class PersistedNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object node;
	private List<String> childUris;
	private Object removed;

	/**
	 * node null marks a removed node; write keeps the value it had (getRemoved). The list is not
	 * copied; it must not be changed afterwards.
	 */
	public PersistedNode(final Object node, final List<String> childUris) {
		this.node = node;
		this.childUris = childUris;
	}

	public Object getNode() {
		return node;
	}

	public List<String> getChildUris() {
		return childUris;
	}

	public Object getRemoved() {
		return removed;
	}

	/**
	 * Writes node and children at uri in the network. An entry read before (old, may be null) is
	 * changed in place, so that every cache in front of a store that holds it sees the change (the
	 * project puts a cache of its own in front of each connection to a store).
	 */
	public static void write(final Network network, final String uri, final PersistedNode old, final Object node,
			final List<String> childUris) {
		if (old == null) {
			network.write(uri, new PersistedNode(node, childUris));
			return;
		}
		if (node == null && old.node != null) {
			old.removed = old.node;
		}
		old.node = node;
		old.childUris = childUris;
		network.write(uri, old);
	}

}
