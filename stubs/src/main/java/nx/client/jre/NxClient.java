// Stand-in for the maker's nx client framework: client parts for a JVM.
package nx.client.jre;

import nx.client.ClientNodeSerializer;

public class NxClient {

	public static ClientNodeSerializer newNoNodeSerializer() {
		return new ClientNodeSerializer() {
		};
	}

}
