// Stand-in for the maker's nx remote library: a request to resolve a node.
package nx.remote.messages.v01;

import delight.async.callbacks.ValueCallback;
import delight.rpc.RemoteResponse;

import java.io.Serializable;

import nx.core.Addressable;
import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.messages.ResolveMessage;
import nx.remote.utils.NodeMessageData;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.nodes.v01.VersionedNode;

public class ResolveMessageData extends NodeMessageData implements ResolveMessage {

	public ResolveMessageData(final Addressable node, final String secret) {
		super(node, secret);
	}

	@Override
	public void doOn(final LocalNetworkConnection connection, final ValueCallback<RemoteResponse> callback) {
		final ResolveResponseData<Serializable> response = new ResolveResponseData<Serializable>();
		response.processedNode = Nx.reference(node);
		connection.resolve(Nx.reference(node), new VersionedResolveCallback<Addressable>() {

			@Override
			public void onUndefined(final Reference<?> undefinedNode) {
				response.isUndefined = true;
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}

			@Override
			public void onResolve(final TreeNode<VersionedNode> resolved) {
				response.resolved = resolved;
				callback.onSuccess(response);
			}
		});
	}

}
