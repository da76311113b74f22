// Stand-in for the maker's nx remote library: a request to commit one version of a node.
package nx.remote.messages.v01;

import delight.async.callbacks.ValueCallback;
import delight.rpc.RemoteResponse;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.CommitMessage;
import nx.remote.messages.RemoteResponses;
import nx.remote.utils.ValueData;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.LocalNetworkConnection;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class CommitMessageData extends ValueData implements CommitMessage, AuthorizedRemoteNetworkMessage {

	public final ChainedVersionData version;
	public final RelativeVersionData lastReceived;
	public final String secret;

	public CommitMessageData(final ChainedVersionData version, final RelativeVersionData lastReceived,
			final String secret) {
		this.version = version;
		this.lastReceived = lastReceived;
		this.secret = secret;
	}

	@Override
	public ChainedVersionData getVersion() {
		return version;
	}

	@Override
	public RelativeVersionData getLastReceivedVersion() {
		return lastReceived;
	}

	/**
	 * The node of a commit is the node its version changes.
	 */
	@Override
	public Addressable getNode() {
		return version.getHook();
	}

	@Override
	public String getSecret() {
		return secret;
	}

	@Override
	public void doOn(final LocalNetworkConnection connection, final ValueCallback<RemoteResponse> callback) {
		connection.commit(version, lastReceived, new CommitCallback() {

			@Override
			public void onFirstPullVersionsFromServer() {
				callback.onSuccess(RemoteResponses.forCommit().pullVersionsResponse());
			}

			@Override
			public void onImpossible(final ChainedVersionData impossible, final ValidationMessage message) {
				callback.onSuccess(RemoteResponses.forCommit().impossibleResponse(impossible, message));
			}

			@Override
			public void onSuccess(final Reference<ChainedVersionData> newVersion, final int versionNumber,
					final Reference<ChainedVersionData> previousVersion) {
				callback.onSuccess(new CommitSuccessData(newVersion, versionNumber, previousVersion));
			}
		});
	}

}
