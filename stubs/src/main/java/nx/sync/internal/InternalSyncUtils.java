// Stand-in for the maker's nx framework: turns an extracted tree into the tree a resolve answers.
package nx.sync.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.Nodes;
import nx.core.Nx;
import nx.core.decorators.v01.TemporaryAddressableDecorator;
import nx.core.domain.Tree;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.persistence.nodes.v01.PersistedNode;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.VersionedNetwork;

public final class InternalSyncUtils {

	/**
	 * Children follow the tree network's child order; a child without a stored node there, stored
	 * as a reference, or met a second time becomes a reference. Versions come from the versioned
	 * network.
	 */
	public static TreeNode<VersionedNode> translateTreeIntoVersionedTree(final Tree<Addressable> tree, final VersionedNetwork network) {
		final Addressable root = tree.getRootNode();
		return translate(tree.getNetwork(), root.getURI(), root, network, new HashSet<String>());
	}

	private static TreeNode<VersionedNode> translate(final Network tree, final String uri, final Object node,
			final VersionedNetwork network, final Set<String> seen) {
		final boolean reference = node == null || node instanceof Reference || !seen.add(uri);
		final List<TreeNode<VersionedNode>> children = new ArrayList<TreeNode<VersionedNode>>();
		final PersistedNode entry = tree.read(uri);
		if (!reference && entry != null) {
			for (final String child : entry.getChildUris()) {
				final PersistedNode childEntry = tree.read(child);
				children.add(translate(tree, child, childEntry == null ? null : childEntry.getNode(), network, seen));
			}
		}
		final Addressable self = Nx.reference(uri);
		return new TreeNode<VersionedNode>(new VersionedNode(uri, reference ? null : plainValue(node), reference,
				Nx.reference(network.getLatestVersionForNode(self))), children);
	}

	private static Object plainValue(Object node) {
		while (node instanceof TemporaryAddressableDecorator) {
			node = ((TemporaryAddressableDecorator) node).getValue();
		}
		return node instanceof Nodes.Node ? ((Nodes.Node) node).getValue() : node;
	}

}
