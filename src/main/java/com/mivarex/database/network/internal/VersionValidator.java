/*
 * Decides whether a client's version conflicts with the versions a versioned network holds for the
 * same hook node. The public isVersionConflicted picks a server version to compare against the
 * client's base version, using getLatestServerVersion or getNewerVersion, and the private overload
 * reports WRONG_VERSION_ON_SERVER when the two references differ.
 */
package com.mivarex.database.network.internal;

import java.util.List;

import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.sync.VersionConflictType;
import nx.versions.NxVersions;
import nx.versions.NxVersionsExt;
import nx.versions.VersionedNetwork;
import nx.versions.nodes.ChainedVersion;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class VersionValidator {
	
	private final VersionedNetwork vNet;

	public VersionConflictType isVersionConflicted(ChainedVersion versionFromClient, RelativeVersionData clientsLastReceivedVersion) {
		ChainedVersionData latestServerVersion = getLatestServerVersion(Nx.reference(versionFromClient.getHook()));
		// A node without versions on the server, or a client that has received none, is never in
		// conflict.
		if(latestServerVersion == null) {
			return VersionConflictType.NO_CONFLICT;
		}
		if(clientsLastReceivedVersion == null) {
			return VersionConflictType.NO_CONFLICT;
		}
		int versionDelta = clientsLastReceivedVersion.getDelta();
		
		Reference<ChainedVersionData> baseVersion = clientsLastReceivedVersion.getBaseVersion();
		
		if(!NxVersionsExt.isUndefinedVersion(baseVersion)) {
			
			// With delta 0 the base is compared with the server's latest version; otherwise with
			// the version delta positions into the list pulled from the base, giving
			// TOO_OLD_VERSION_ON_SERVER when that list is too short.
			if(versionDelta == 0) {
				return isVersionConflicted(baseVersion, Nx.reference(latestServerVersion));
			} else {
				ChainedVersionData referencedServerVersion = getNewerVersion(Nx.reference(versionFromClient.getHook()), baseVersion, versionDelta);
				if(referencedServerVersion == null) {
					return VersionConflictType.TOO_OLD_VERSION_ON_SERVER;
				}
				return isVersionConflicted(baseVersion, Nx.reference(referencedServerVersion));
			}
			
		} else {
			// An undefined base is replaced by the hook's initial version and handled like the
			// delta case.
			Reference<ChainedVersionData> adjustedBaseVersion = Nx.reference(NxVersions.initialVersion(versionFromClient.getHook()));
			ChainedVersionData referencedServerVersion = getNewerVersion(Nx.reference(versionFromClient.getHook()), adjustedBaseVersion, versionDelta);
			if(referencedServerVersion == null) {
				return VersionConflictType.TOO_OLD_VERSION_ON_SERVER;
			}
			return isVersionConflicted(adjustedBaseVersion, Nx.reference(referencedServerVersion));
		}
	}
	
	private VersionConflictType isVersionConflicted(Reference<ChainedVersionData> baseVersion, Reference<ChainedVersionData> latestServerVersion) {
		if(!baseVersion.equals(latestServerVersion)) {
			return VersionConflictType.WRONG_VERSION_ON_SERVER;
		}
		
		return VersionConflictType.NO_CONFLICT;
	}
	
	private ChainedVersionData getLatestServerVersion(Reference<?> forNode) {
		ChainedVersionData latestServerVersion;
		if(vNet.hasVersions(forNode)) {
			latestServerVersion = vNet.getLatestVersionForNode(Nx.reference(forNode));
		} else {
			latestServerVersion = null;
		}
		return latestServerVersion;
	}
	
	private final ChainedVersionData getNewerVersion(Reference<?> forNode, Reference<ChainedVersionData> baseVersion, int delta) {
		assert(delta >= 0) : "Delta must be greater or equal 0.";
		
		// The pulled list runs from baseVersion to the node's current version; with an empty list
		// even delta 0 gives null, since 0 is greater than -1.
		List<ChainedVersionData> allVersions = vNet.pullVersionsForNode(forNode, baseVersion, Nx.reference(NxVersions.currentVersion(forNode)));
		
		// For example, delta 2 needs at least 3 pulled versions, otherwise null is returned.
		if(delta > allVersions.size()-1) {
			return null;
		}
		
		return allVersions.get(delta);
	}
	
	/**
	 * @param vNet the versioned network containing an up-to-date state
	 */
	public VersionValidator(VersionedNetwork vNet) {
		this.vNet = vNet;
	}
	
}
