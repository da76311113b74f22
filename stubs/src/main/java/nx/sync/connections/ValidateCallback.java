// Stand-in for the maker's nx framework: the outcome of validating a batch of commits.
package nx.sync.connections;

import nx.persistence.validationmessages.ValidationMessage;
import nx.sync.VersionConflictType;
import nx.versions.nodes.v01.ChainedVersionData;

public interface ValidateCallback {

	public void onAllValid();

	public void onOutdatedStep(int stepIndex, VersionConflictType type);

	public void onImpossibleStep(int stepIndex, ChainedVersionData version, ValidationMessage message);

}
