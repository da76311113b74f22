// Stand-in for the maker's nx framework: one commit of a batch to validate.
package nx.sync.connections;

import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public interface ValidationStep {

	public ChainedVersionData getVersion();

	public RelativeVersionData getClientsLastReceivedVersionFromServer();

}
