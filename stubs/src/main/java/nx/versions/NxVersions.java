// Stand-in for the maker's nx framework: versioned networks and the versions every node has.
package nx.versions;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.domain.Tree;
import nx.core.nodes.v01.Reference;
import nx.sync.connections.ConnectionClearVersionsCallback;
import nx.versions.nodes.v01.ChainedVersionData;

public final class NxVersions {

	/**
	 * A sentinel meaning the node's latest version (as the target of a pull).
	 */
	public static ChainedVersionData currentVersion(final Reference<?> node) {
		return marker(node, "current");
	}

	/**
	 * The version every chain virtually starts with; its do statement has kind NONE.
	 */
	public static ChainedVersionData initialVersion(final Addressable node) {
		return marker(node, "0");
	}

	public static void clearVersions(final VersionedNetwork network, final Addressable forNode, final int noOfVersionsToKeep,
			final ConnectionClearVersionsCallback callback) {
		((ChainedNetwork) network).clearVersions(forNode, noOfVersionsToKeep);
		callback.onSuccess();
	}

	/**
	 * Versions are kept in the tree's network under the URI of its root.
	 */
	public static VersionedNetwork newVersionedNetwork(final Network nodes, final Tree<? extends Addressable> versions) {
		return new ChainedNetwork(nodes, versions.getNetwork(), versions.getRootNode().getURI());
	}

	static ChainedVersionData marker(final Addressable node, final String name) {
		return new ChainedVersionData(node.getURI() + "/.v/" + name, node, null, null, 0, null);
	}

}
