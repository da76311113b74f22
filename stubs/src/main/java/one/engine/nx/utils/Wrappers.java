// Stand-in for the maker's one engine: makes the engine client of an nx client and a DSL; the plain stand-in's client has no members.
package one.engine.nx.utils;

import nx.client.CoreClient;

import one.core.domain.OneClient;
import one.core.dsl.CoreDsl;

public class Wrappers {

	public static OneClient wrapClient(final CoreClient client, final CoreDsl dsl) {
		return new WrappedClient();
	}

	private static class WrappedClient implements OneClient {
	}

}
