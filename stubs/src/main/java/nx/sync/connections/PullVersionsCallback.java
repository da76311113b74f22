// Stand-in for the maker's nx framework: the outcome of pulling a node's versions.
package nx.sync.connections;

import java.util.List;

import nx.core.utils.lighttree.TreeNode;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;

public interface PullVersionsCallback {

	public void onNewVersions(List<ChainedVersionData> newVersions, List<TreeNode<VersionedNode>> resolvedChildren);

	public void onUnchanged();

}
