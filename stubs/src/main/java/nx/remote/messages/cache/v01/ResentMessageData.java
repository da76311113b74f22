// Stand-in for the maker's nx remote library: a request to run the batch cached under an id again.
package nx.remote.messages.cache.v01;

import delight.async.callbacks.ValueCallback;
import delight.rpc.RemoteResponse;

import nx.core.Addressable;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.cache.ResentMessage;
import nx.remote.utils.ValueData;
import nx.sync.connections.LocalNetworkConnection;

public class ResentMessageData extends ValueData implements ResentMessage, AuthorizedRemoteNetworkMessage {

	public final String messageId;
	public final Addressable node;
	public final String secret;

	public ResentMessageData(final String messageId, final Addressable node, final String secret) {
		this.messageId = messageId;
		this.node = node;
		this.secret = secret;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

	@Override
	public Addressable getNode() {
		return node;
	}

	@Override
	public String getSecret() {
		return secret;
	}

	/**
	 * Only the pull cache answers resent messages.
	 */
	@Override
	public void doOn(final LocalNetworkConnection connection, final ValueCallback<RemoteResponse> callback) {
		callback.onFailure(new Exception("Resent message reached no pull cache: " + messageId));
	}

}
