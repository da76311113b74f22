// Stand-in for the maker's client library: creates clients on a JVM.
package de.mxro.client.jre;

import de.mxro.client.BasicClient;

public class Clients {

	public static BasicClient create() {
		return new BasicClient() {
		};
	}

}
