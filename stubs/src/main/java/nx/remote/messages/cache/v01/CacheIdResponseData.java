// Stand-in for the maker's nx remote library: the id under which a batch of pulls was cached.
package nx.remote.messages.cache.v01;

import delight.rpc.RemoteResponse;

import nx.remote.utils.ValueData;

public class CacheIdResponseData extends ValueData implements RemoteResponse {

	public final String messagesId;

	public CacheIdResponseData(final String messagesId) {
		this.messagesId = messagesId;
	}

}
