// Stand-in for the maker's nx remote library: the answer to a resent id that is not cached.
package nx.remote.messages.cache.v01;

import delight.rpc.RemoteResponse;

import nx.remote.utils.ValueData;

public class MessagesUnknownData extends ValueData implements RemoteResponse {

}
