// Stand-in for the maker's nx remote library: a resent batch answers as before.
package nx.remote.messages.cache.v01;

import delight.rpc.RemoteResponse;

import nx.remote.utils.ValueData;

public class ResponsesUnchangedData extends ValueData implements RemoteResponse {

}
