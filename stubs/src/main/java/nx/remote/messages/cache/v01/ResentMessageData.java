// Stand-in for the maker's nx remote library: a request to run the batch cached under an id again.
package nx.remote.messages.cache.v01;

import delight.async.callbacks.ValueCallback;
import delight.rpc.RemoteResponse;

import nx.core.Addressable;
import nx.remote.messages.cache.ResentMessage;
import nx.remote.utils.NodeMessageData;
import nx.sync.connections.LocalNetworkConnection;

public class ResentMessageData extends NodeMessageData implements ResentMessage {

	public final String messageId;

	public ResentMessageData(final String messageId, final Addressable node, final String secret) {
		super(node, secret);
		this.messageId = messageId;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

	/**
	 * Only the pull cache answers resent messages.
	 */
	@Override
	public void doOn(final LocalNetworkConnection connection, final ValueCallback<RemoteResponse> callback) {
		callback.onFailure(new Exception("Resent message reached no pull cache: " + messageId));
	}

}
