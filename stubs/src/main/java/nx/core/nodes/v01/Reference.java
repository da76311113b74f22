// Stand-in for the maker's nx framework: a reference to a node by its URI.
package nx.core.nodes.v01;

import java.io.Serializable;

import nx.core.Addressable;

public class Reference<T> implements Addressable, Serializable {
	private static final long serialVersionUID = 1L;
	private final String uri;

	public Reference(final String uri) {
		this.uri = uri;
	}

	@Override
	public String getURI() {
		return uri;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof Reference && uri.equals(((Reference<?>) o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	@Override
	public String toString() {
		return uri;
	}

}
