// Stand-in for the maker's nx remote library: the answer to an applied commit.
package nx.remote.messages.v01;

import delight.rpc.RemoteResponse;

import nx.core.nodes.v01.Reference;
import nx.remote.utils.ValueData;
import nx.versions.nodes.v01.ChainedVersionData;

public class CommitSuccessData extends ValueData implements RemoteResponse {

	public final Reference<ChainedVersionData> newVersion;
	public final int versionNumber;
	public final Reference<ChainedVersionData> previousVersion;

	public CommitSuccessData(final Reference<ChainedVersionData> newVersion, final int versionNumber,
			final Reference<ChainedVersionData> previousVersion) {
		this.newVersion = newVersion;
		this.versionNumber = versionNumber;
		this.previousVersion = previousVersion;
	}

}
