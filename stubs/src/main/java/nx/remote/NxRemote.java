// Stand-in for the maker's nx remote library: decorators of remote connections.
package nx.remote;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.List;

public class NxRemote {

	/**
	 * Calls are forwarded; stop is answered without stopping the decorated connection.
	 */
	public static RemoteConnection createBlockShutdownsConnection(final RemoteConnection decorated) {
		return new RemoteConnection() {

			@Override
			public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
				decorated.call(messages, callback);
			}

			@Override
			public void stop(final ShutdownCallback callback) {
				callback.onSuccess();
			}
		};
	}

}
