// Stand-in for the maker's nx framework: random tokens for secrets and ids.
package nx.auth;

import java.util.UUID;

public final class NxAuth {

	public static String newRandomToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
