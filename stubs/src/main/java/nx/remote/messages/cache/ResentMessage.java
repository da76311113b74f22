// Stand-in for the maker's nx remote library: a request to run a cached batch of messages again.
package nx.remote.messages.cache;

import nx.remote.messages.RemoteNetworkMessage;

public interface ResentMessage extends RemoteNetworkMessage {

	public String getMessageId();

}
