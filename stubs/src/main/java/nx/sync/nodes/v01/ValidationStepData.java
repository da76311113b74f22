// Stand-in for the maker's nx framework: one commit of a batch to validate.
package nx.sync.nodes.v01;

import nx.sync.connections.ValidationStep;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class ValidationStepData implements ValidationStep {

	private final ChainedVersionData version;
	private final RelativeVersionData lastReceived;

	public ValidationStepData(final ChainedVersionData version, final RelativeVersionData lastReceived) {
		this.version = version;
		this.lastReceived = lastReceived;
	}

	@Override
	public ChainedVersionData getVersion() {
		return version;
	}

	@Override
	public RelativeVersionData getClientsLastReceivedVersionFromServer() {
		return lastReceived;
	}

}
