// Stand-in for the maker's nx remote library: the answer to a commit whose base is outdated.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import nx.remote.utils.ValueData;

public class CommitPullVersionsFirstData extends ValueData implements RemoteResponse {

}
