// Stand-in for the maker's nx remote library: a message that commits one version of a node.
package nx.remote.messages;

import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public interface CommitMessage extends RemoteNetworkMessage {

	public ChainedVersionData getVersion();

	public RelativeVersionData getLastReceivedVersion();

}
