// Stand-in for the maker's nx framework: the outcome of resolving a node.
package nx.sync.connections;

import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.sync.nodes.v01.VersionedNode;

public interface VersionedResolveCallback<T> {

	public void onUndefined(Reference<?> node);

	public void onFailure(Throwable t);

	public void onResolve(TreeNode<VersionedNode> tree);

}
