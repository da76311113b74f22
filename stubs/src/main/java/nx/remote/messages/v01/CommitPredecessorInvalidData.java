// Stand-in for the maker's nx remote library: the answer to a commit after a failed one in its batch.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import nx.remote.utils.ValueData;

public class CommitPredecessorInvalidData extends ValueData implements RemoteResponse {

}
