package com.mivarex.database.network.internal;

import nx.persistence.validationmessages.ValidationMessage;
import nx.persistence.validationmessages.ValidationMessages;
import nx.sync.VersionConflictType;
import nx.sync.connections.CommitCallback;
import nx.versions.VersionedNetwork;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * Checks a single commit against the current network state without applying it.
 */
public class CommitValidator {
	
	private final static boolean ENABLE_LOG = false;
	
	private final VersionedNetwork vNet;
	
	private final VersionValidator versionValidator;
	
	/**
	 * Verifies that the versions aren't conflicting and the version's do statement is possible. If so, <code>true</code> is returned. 
	 * In all other cases, <code>false</code> is returned and the corresponding callback method is triggered on the callback. 
	 */
	public boolean verifyCommitCall(ChainedVersionData versionFromClient, RelativeVersionData clientsLastReceivedVersionFromServer, CommitCallback callback) {
		assert(versionFromClient != null) : "Version should not be <null>.";
		assert(versionFromClient.getDoStatement() != null) : "Committed version ["+versionFromClient+"] must define a doStatement (and not <null>).";
		assert(callback != null) : "Callback must not be <null> for committing version ["+versionFromClient+"].";
		
		// Both conflict kinds lead to the same reaction: the client must pull versions from the
		// server before committing again.
		VersionConflictType versionConflicted = versionValidator.isVersionConflicted(versionFromClient, clientsLastReceivedVersionFromServer);
		if(versionConflicted == VersionConflictType.WRONG_VERSION_ON_SERVER) {
			callback.onFirstPullVersionsFromServer();
			return false;
		} else if(versionConflicted == VersionConflictType.TOO_OLD_VERSION_ON_SERVER) {
			callback.onFirstPullVersionsFromServer();
			return false;
		} else {
			// Any other conflict type only fails here when assertions are enabled. Otherwise it is
			// treated like no conflict.
			assert(versionConflicted == VersionConflictType.NO_CONFLICT);
		}
		
		// Only checks whether the do statement is possible; it is not applied here.
		ValidationMessage statementPossible = versionFromClient.getDoStatement().isPossible(vNet);
		// An impossible statement is reported together with its validation message, and false is
		// returned.
		if(ValidationMessages.isImpossible(statementPossible)) {
			callback.onImpossible(versionFromClient, statementPossible);
			return false;
		}
		
		return true;
	}

	public CommitValidator(VersionedNetwork vNet) {
		this.vNet = vNet;
		this.versionValidator = new VersionValidator(vNet);
	}

}
