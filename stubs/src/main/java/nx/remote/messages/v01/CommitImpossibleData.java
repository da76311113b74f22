// Stand-in for the maker's nx remote library: the answer to a commit that cannot be applied.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import nx.remote.utils.ValueData;
import nx.versions.nodes.v01.ChainedVersionData;

public class CommitImpossibleData extends ValueData implements RemoteResponse {

	public final ChainedVersionData version;
	public final String message;

	public CommitImpossibleData(final ChainedVersionData version, final String message) {
		this.version = version;
		this.message = message;
	}

}
