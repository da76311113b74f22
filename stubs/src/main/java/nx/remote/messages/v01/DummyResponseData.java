// Stand-in for the maker's nx remote library: the echo of a dummy message.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import java.io.Serializable;

import nx.remote.utils.ValueData;

public class DummyResponseData extends ValueData implements RemoteResponse {

	public Serializable payload;

}
