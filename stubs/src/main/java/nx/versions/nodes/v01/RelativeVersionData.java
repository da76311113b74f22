// Stand-in for the maker's nx framework: a client's base version plus the number of its changes since.
package nx.versions.nodes.v01;

import java.io.Serializable;

import nx.core.nodes.v01.Reference;

public class RelativeVersionData implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Reference<ChainedVersionData> baseVersion;
	private final int delta;

	public RelativeVersionData(final Reference<ChainedVersionData> baseVersion, final int delta) {
		this.baseVersion = baseVersion;
		this.delta = delta;
	}

	public Reference<ChainedVersionData> getBaseVersion() {
		return baseVersion;
	}

	public int getDelta() {
		return delta;
	}

}
