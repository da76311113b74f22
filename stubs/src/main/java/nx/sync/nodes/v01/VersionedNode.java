// Stand-in for the maker's nx framework: a node of a resolved tree with its latest version.
package nx.sync.nodes.v01;

import java.io.Serializable;
import java.util.Objects;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.versions.nodes.v01.ChainedVersionData;

public class VersionedNode implements Addressable, Serializable {
	private static final long serialVersionUID = 1L;
	private final String uri;
	private final Object value;
	private final boolean reference;
	private final Reference<ChainedVersionData> version;

	public VersionedNode(final String uri, final Object value, final boolean reference, final Reference<ChainedVersionData> version) {
		this.uri = uri;
		this.value = value;
		this.reference = reference;
		this.version = version;
	}

	@Override
	public String getURI() {
		return uri;
	}

	/**
	 * The plain value (the defined value of a node made by Nodes.define); null for a reference.
	 */
	public Object getValue() {
		return value;
	}

	public Reference<ChainedVersionData> getVersion() {
		return version;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof VersionedNode)) {
			return false;
		}
		final VersionedNode n = (VersionedNode) o;
		return uri.equals(n.uri) && Objects.equals(value, n.value) && reference == n.reference && Objects.equals(version, n.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uri, value, reference, version);
	}

	@Override
	public String toString() {
		return uri + (reference ? "" : "=" + value);
	}

}
