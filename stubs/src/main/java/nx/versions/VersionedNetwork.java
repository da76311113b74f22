// Stand-in for the maker's nx framework: a network that records each change in its hook node's version chain.
package nx.versions;

import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.versions.nodes.v01.ChainedVersionData;

public interface VersionedNetwork extends Network {

	/**
	 * Applies a modifying statement and returns its new version, or null when it is impossible.
	 * Other statements (such as don't-commit decorated ones) are applied without a version and
	 * give null.
	 */
	@Override
	public ChainedVersionData processStatement(AbstractNetworkStatement<?, ?> statement);

	/**
	 * The last version of the node's chain; without one, the initial version for a defined node and
	 * the undefined version otherwise. Never null.
	 */
	public ChainedVersionData getLatestVersionForNode(Addressable node);

	/**
	 * Newest first, from to (the current-version sentinel or an unknown URI mean the latest) down to
	 * from, both included; when from is not in the chain, down to the initial version.
	 */
	public List<ChainedVersionData> pullVersionsForNode(Addressable node, Reference<ChainedVersionData> from,
			Reference<ChainedVersionData> to);

	public boolean hasVersions(Addressable node);

}
