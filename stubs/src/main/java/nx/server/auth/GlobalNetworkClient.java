// Stand-in for the maker's nx client framework: a client of the global network, over a DSL.
package nx.server.auth;

import one.core.dsl.CoreDsl;

public class GlobalNetworkClient {

	private final CoreDsl dsl;

	public GlobalNetworkClient(final CoreDsl dsl) {
		this.dsl = dsl;
	}

}
