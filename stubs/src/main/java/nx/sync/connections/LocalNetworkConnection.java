// Stand-in for the maker's nx framework: a connection that serves sync calls from a local network.
package nx.sync.connections;

import java.util.List;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public interface LocalNetworkConnection {

	public ConnectionState getState();

	public void validate(List<ValidationStep> steps, ValidateCallback callback);

	public void commit(ChainedVersionData version, RelativeVersionData clientsLastReceivedVersionFromServer, CommitCallback callback);

	public void pullVersions(Addressable forNode, Reference<ChainedVersionData> lastReceivedVersion, PullVersionsCallback callback);

	public <T extends Addressable> void resolve(Reference<T> node, VersionedResolveCallback<Addressable> callback);

	public void clearVersions(Addressable forNode, int noOfVersionsToKeep, ConnectionClearVersionsCallback callback);

}
