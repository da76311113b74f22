// Stand-in for the maker's nx framework: a plain value identified by a node URI.
package nx.core.decorators.v01;

import java.io.Serializable;

import nx.core.Addressable;

public final class TemporaryAddressableDecorator implements Addressable, Serializable {
	private static final long serialVersionUID = 1L;
	private final Object value;
	private final String uri;

	public TemporaryAddressableDecorator(final Object value, final String uri) {
		this.value = value;
		this.uri = uri;
	}

	@Override
	public String getURI() {
		return uri;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
