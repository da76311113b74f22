// Stand-in for the maker's nx client framework: tells its handlers of a client's succeeded and failed operations.
package nx.client;

import java.util.ArrayList;
import java.util.List;

import nx.remote.AsyncEventHandler;

public class AsyncMonitor implements AsyncEventHandler {

	private final List<AsyncEventHandler> handlers = new ArrayList<>();

	public void addAsyncEventHandler(final AsyncEventHandler handler) {
		handlers.add(handler);
	}

	@Override
	public void onSuccessfulOperation(final Object operation) {
		for (final AsyncEventHandler handler : handlers) {
			handler.onSuccessfulOperation(operation);
		}
	}

	@Override
	public void onFailedOperation(final Object operation, final Throwable t, final DebugInformation debugInformation) {
		for (final AsyncEventHandler handler : handlers) {
			handler.onFailedOperation(operation, t, debugInformation);
		}
	}

}
