// Stand-in for the maker's nx remote library: a message with its position in a batch.
package nx.remote.utils;

import nx.remote.messages.RemoteNetworkMessage;

public class CallEntry {

	public final int position;
	public final RemoteNetworkMessage message;

	public CallEntry(final int position, final RemoteNetworkMessage message) {
		this.position = position;
		this.message = message;
	}

}
