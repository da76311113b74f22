// Stand-in for the maker's nx remote library: a message whose payload the server echoes.
package nx.remote.messages.v01;

import delight.async.callbacks.ValueCallback;
import delight.rpc.RemoteResponse;

import java.io.Serializable;

import nx.core.Addressable;
import nx.core.Nx;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.utils.ValueData;
import nx.sync.connections.LocalNetworkConnection;

public class DummyMessageData extends ValueData implements AuthorizedRemoteNetworkMessage {

	public final Serializable payload;
	public final String nodeUri;
	public final String secret;

	public DummyMessageData(final Serializable payload, final String nodeUri, final String secret) {
		this.payload = payload;
		this.nodeUri = nodeUri;
		this.secret = secret;
	}

	@Override
	public Addressable getNode() {
		return Nx.reference(nodeUri);
	}

	@Override
	public String getSecret() {
		return secret;
	}

	@Override
	public void doOn(final LocalNetworkConnection connection, final ValueCallback<RemoteResponse> callback) {
		final DummyResponseData response = new DummyResponseData();
		response.payload = payload;
		callback.onSuccess(response);
	}

}
