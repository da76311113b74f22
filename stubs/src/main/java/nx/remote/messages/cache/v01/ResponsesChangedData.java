// Stand-in for the maker's nx remote library: the new answers of a resent batch.
package nx.remote.messages.cache.v01;

import delight.rpc.RemoteResponse;

import java.util.List;

import nx.remote.utils.ValueData;

public class ResponsesChangedData extends ValueData implements RemoteResponse {

	public final List<RemoteResponse> responses;

	public ResponsesChangedData(final List<RemoteResponse> responses) {
		this.responses = responses;
	}

}
