// Stand-in for the maker's nx remote library: a request for the versions of a node after a known one.
package nx.remote.messages.v01;

import delight.async.callbacks.ValueCallback;
import delight.rpc.RemoteResponse;

import java.util.List;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.utils.NodeMessageData;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;

public class PullVersionsMessageData extends NodeMessageData {

	public final Reference<ChainedVersionData> lastReceived;

	public PullVersionsMessageData(final Addressable node, final Reference<ChainedVersionData> lastReceived,
			final String secret) {
		super(node, secret);
		this.lastReceived = lastReceived;
	}

	@Override
	public void doOn(final LocalNetworkConnection connection, final ValueCallback<RemoteResponse> callback) {
		connection.pullVersions(node, lastReceived, new PullVersionsCallback() {

			@Override
			public void onNewVersions(final List<ChainedVersionData> newVersions,
					final List<TreeNode<VersionedNode>> resolvedChildren) {
				callback.onSuccess(new NewVersionsData(newVersions, resolvedChildren));
			}

			@Override
			public void onUnchanged() {
				callback.onSuccess(new VersionsUnchangedData());
			}
		});
	}

}
