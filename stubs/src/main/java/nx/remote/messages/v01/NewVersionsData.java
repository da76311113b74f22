// Stand-in for the maker's nx remote library: the versions a client has not received yet.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import java.util.List;

import nx.core.utils.lighttree.TreeNode;
import nx.remote.utils.ValueData;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;

public class NewVersionsData extends ValueData implements RemoteResponse {

	public final List<ChainedVersionData> newVersions;
	public final List<TreeNode<VersionedNode>> resolvedChildren;

	public NewVersionsData(final List<ChainedVersionData> newVersions,
			final List<TreeNode<VersionedNode>> resolvedChildren) {
		this.newVersions = newVersions;
		this.resolvedChildren = resolvedChildren;
	}

}
