// Stand-in for the maker's nx remote library: the answer to a pull when the client is up to date.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import nx.remote.utils.ValueData;

public class VersionsUnchangedData extends ValueData implements RemoteResponse {

}
