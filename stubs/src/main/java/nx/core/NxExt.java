// Stand-in for the maker's nx framework: gives a plain value a node URI.
package nx.core;

import nx.core.decorators.v01.TemporaryAddressableDecorator;

public final class NxExt {

	public static Identify identify(final Object value) {
		return new Identify(value);
	}

	public static final class Identify {
		private final Object value;

		private Identify(final Object value) {
			this.value = value;
		}

		public Addressable with(final String uri) {
			return new TemporaryAddressableDecorator(value, uri);
		}
	}

}
