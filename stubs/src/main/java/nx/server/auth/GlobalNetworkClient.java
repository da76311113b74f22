// Stand-in for the maker's nx server library: a client of the global network; the plain stand-in holds nothing.
package nx.server.auth;

import one.core.dsl.CoreDsl;

public class GlobalNetworkClient {

	public GlobalNetworkClient(final CoreDsl dsl) {
	}

}
