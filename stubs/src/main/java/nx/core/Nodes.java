// Stand-in for the maker's nx framework: nodes defined with a value at a URI.
package nx.core;

import java.io.Serializable;

public final class Nodes {

	public static Definition define(final Object value) {
		return new Definition(value);
	}

	public static final class Definition {
		private final Object value;

		private Definition(final Object value) {
			this.value = value;
		}

		public Node at(final String uri) {
			return new Node(value, uri);
		}
	}

	public static final class Node implements Addressable, Serializable {
		private static final long serialVersionUID = 1L;
		private final Object value;
		private final String uri;

		private Node(final Object value, final String uri) {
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

}
