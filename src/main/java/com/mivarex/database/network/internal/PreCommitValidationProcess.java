/*
 * Checks a chain of validation steps against a versioned network before anything is committed.
 * start walks the steps in order; each valid step's do statement is applied temporarily, decorated
 * so that no version is committed, so later steps are checked against the state earlier steps
 * leave. On the first invalid step the earlier steps are undone in reverse order and the callback
 * receives the failing index; if all pass, every step is undone and onAllValid is called.
 */
package com.mivarex.database.network.internal;

import java.util.HashMap;
import java.util.List;

import nx.core.Addressable;
import nx.core.Nx;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.persistence.validationmessages.ValidationMessages;
import nx.sync.VersionConflictType;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.utils.SyncUtils;
import nx.versions.VersionedNetwork;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class PreCommitValidationProcess {
	private final static boolean ENABLE_LOG = false;

	private final List<ValidationStep> steps;
	private final ValidateCallback callback;
	/**
	 * Maps a hook node's URI to the last received version of the first step for that node; only
	 * that first step is conflict-checked.
	 */
	private final HashMap<String, RelativeVersionData> firstStepReferenceVersion;
	private final VersionedNetwork vNet;
	
	private final VersionValidator versionValidator;

	@SuppressWarnings("unchecked")
	private final boolean isStepValid(int index) {
		ValidationStep currentStep = steps.get(index);
		Addressable currentNode = currentStep.getVersion().getHook();
		
		Reference<ChainedVersionData> stepBaseVersion = currentStep.getClientsLastReceivedVersionFromServer().getBaseVersion();
		// Later steps on an already-seen node skip the conflict check and are only asserted to
		// share the first step's base version.
		if(!firstStepReferenceVersion.containsKey(currentNode.getURI())) {
			
			assert(currentStep.getClientsLastReceivedVersionFromServer() != null);
			assert(currentStep.getVersion() != null);
			
			VersionConflictType versionConflicted = versionValidator.isVersionConflicted(currentStep.getVersion(), currentStep.getClientsLastReceivedVersionFromServer());
			if(versionConflicted == VersionConflictType.WRONG_VERSION_ON_SERVER) {
				// The failing step was never applied, so only the steps before index are undone
				// before reporting.
				undoPerformedChanges(index);
				callback.onOutdatedStep(index, VersionConflictType.WRONG_VERSION_ON_SERVER);
				return false;
			} else if(versionConflicted == VersionConflictType.TOO_OLD_VERSION_ON_SERVER) {
				undoPerformedChanges(index);
				callback.onOutdatedStep(index, VersionConflictType.TOO_OLD_VERSION_ON_SERVER);
				return false;
			} else {
				assert(versionConflicted == VersionConflictType.NO_CONFLICT);
			}
			firstStepReferenceVersion.put(currentNode.getURI(), currentStep.getClientsLastReceivedVersionFromServer());
		} else {
			assert(stepBaseVersion.equals(firstStepReferenceVersion.get(currentNode.getURI()).getBaseVersion()));
		}
		
		// Possibility is judged on the network including the temporary changes of earlier steps in
		// this batch.
		ValidationMessage statementPossible = currentStep.getVersion().getDoStatement().isPossible(vNet);
		if(ValidationMessages.isImpossible(statementPossible)) {
			undoPerformedChanges(index);
			callback.onImpossibleStep(index, currentStep.getVersion(), statementPossible);
			return false;
		}
		
		AbstractNetworkStatement<?, ?> dontCommitStatement = SyncUtils.decorateWithDontCommitVersion(
								(AbstractNetworkStatement<?, ?>)currentStep.getVersion().getDoStatement());
		vNet.processStatement(dontCommitStatement);
		return true;
	}
	
	@SuppressWarnings("unchecked")
	private final void undoStep(int stepIdx) {
		ValidationStep previousStep = steps.get(stepIdx);
		AbstractNetworkStatement<?, ?> undoStatement = SyncUtils.decorateWithDontCommitVersion(
											(AbstractNetworkStatement<?, ?>)previousStep.getVersion().getUndoStatement());
		assert(!ValidationMessages.isImpossible(previousStep.getVersion().getUndoStatement().isPossible(vNet))) : 
			"Temporarily applied statement cannot be undone.\n  Undo Statement: ["+previousStep.getVersion().getUndoStatement()+"]\n  Validation error: ["+
				previousStep.getVersion().getUndoStatement().isPossible(vNet).asMessage(previousStep.getVersion().getUndoStatement())+"]";
		vNet.processStatement(undoStatement);
		assert(previousStep.getVersion().getUndoStatement().getNewNodes().size() == 0 || (Boolean) Nx.test().ifNode(previousStep.getVersion().getUndoStatement().getNewNodes().get(0)).isDefined().in(vNet));
	}
	
	/**
	 * Undoes steps upToButNotIncludingIndex-1 down to 0, latest first, so each undo runs on the
	 * state its step produced; for 3 it undoes steps 2, 1 and 0, and for 0 it does nothing.
	 */
	private final void undoPerformedChanges(int upToButNotIncludingIndex) {
		for(int i=upToButNotIncludingIndex;i>0;--i) {
			undoStep(i-1);
		}
	}
	
	public void start() {
		if(steps.size() == 0) {
			callback.onAllValid();
			return;
		}
		
		boolean valid = true;
		for(int i=0;i<steps.size();++i) {
			// When isStepValid returns false it has already undone earlier steps and notified the
			// callback, so the loop only has to stop.
			valid = valid && isStepValid(i);
			if(!valid) {
				break;
			}
		}
		
		if(valid) {
			// Every step was applied during the loop, so all are reverted before reporting
			// success.
			undoPerformedChanges(steps.size());
			callback.onAllValid();
		}
	}
	
	public PreCommitValidationProcess(final List<ValidationStep> steps, final ValidateCallback callback, final VersionedNetwork vNet) {
		assert(steps != null);
		assert(callback != null);
		
		this.steps = steps;
		this.callback = callback;
		this.firstStepReferenceVersion = new HashMap<String, RelativeVersionData>();
		this.vNet = vNet;
		versionValidator = new VersionValidator(vNet);
	}
}
