// Stand-in for the maker's nx framework: the outcome of committing one version.
package nx.sync.connections;

import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.versions.nodes.v01.ChainedVersionData;

public interface CommitCallback {

	public void onFirstPullVersionsFromServer();

	public void onImpossible(ChainedVersionData version, ValidationMessage message);

	public void onSuccess(Reference<ChainedVersionData> newVersion, int versionNumber, Reference<ChainedVersionData> previousVersion);

}
