// Stand-in for the maker's nx client framework: the monitor of a client's operations; the plain stand-in runs none, so it keeps no handlers.
package nx.client;

import nx.remote.AsyncEventHandler;

public class AsyncMonitor {

	public void addAsyncEventHandler(final AsyncEventHandler handler) {
	}

}
