// Stand-in for the maker's nx remote library: the answer to a resolve, the node's tree or undefined.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.utils.ValueData;
import nx.sync.nodes.v01.VersionedNode;

public class ResolveResponseData<T> extends ValueData implements RemoteResponse {

	public Reference<?> processedNode;
	public boolean isUndefined;
	public TreeNode<VersionedNode> resolved;

}
