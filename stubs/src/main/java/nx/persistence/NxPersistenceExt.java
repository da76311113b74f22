// Stand-in for the maker's nx framework: extracts the area around a node into its own network.
package nx.persistence;

import java.util.ArrayList;
import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.Nx;
import nx.core.domain.Tree;
import nx.persistence.nodes.v01.PersistedNode;
import nx.versions.VersionedNetwork;

public final class NxPersistenceExt {

	/**
	 * A new network holding the node (the same instance, as tree root) and its children as they are
	 * stored; a child without an entry stays a bare URI.
	 */
	public static Tree<Addressable> getMicroArea(final Addressable node, final VersionedNetwork network) {
		final Network area = Nx.newNetwork();
		final List<String> children = Nx.getChildrenReferences().ofNode(node).in(network);
		area.write(node.getURI(), new PersistedNode(node, children));
		for (final String child : children) {
			final PersistedNode entry = network.read(child);
			if (entry != null && entry.getNode() != null) {
				area.write(child, new PersistedNode(entry.getNode(), new ArrayList<String>()));
			}
		}
		return new Tree<Addressable>(area, node);
	}

}
