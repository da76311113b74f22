// Stand-in for the maker's nx framework: the version of a node that has none.
package nx.versions;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.versions.nodes.v01.ChainedVersionData;

public final class NxVersionsExt {

	public static ChainedVersionData undefinedVersion(final Addressable node) {
		return NxVersions.marker(node, "undefined");
	}

	public static boolean isUndefinedVersion(final Reference<ChainedVersionData> version) {
		return version.getURI().endsWith("/.v/undefined");
	}

}
