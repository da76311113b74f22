// Stand-in for the maker's one engine: wraps an nx client and a DSL into an engine client.
package one.engine.nx.utils;

import nx.client.CoreClient;

import one.core.domain.OneClient;
import one.core.dsl.CoreDsl;

public class Wrappers {

	public static OneClient wrapClient(final CoreClient client, final CoreDsl dsl) {
		return new WrappedClient(client, dsl);
	}

	private static class WrappedClient implements OneClient {

		private final CoreClient client;
		private final CoreDsl dsl;

		WrappedClient(final CoreClient client, final CoreDsl dsl) {
			this.client = client;
			this.dsl = dsl;
		}

	}

}
