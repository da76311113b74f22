// Stand-in for the maker's nx remote library: a message about a node, sent with the sender's secret.
package nx.remote.utils;

import nx.core.Addressable;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;

public abstract class NodeMessageData extends ValueData implements AuthorizedRemoteNetworkMessage {

	private static final long serialVersionUID = 1L;

	public final Addressable node;
	public final String secret;

	protected NodeMessageData(final Addressable node, final String secret) {
		this.node = node;
		this.secret = secret;
	}

	@Override
	public Addressable getNode() {
		return node;
	}

	@Override
	public String getSecret() {
		return secret;
	}

}
