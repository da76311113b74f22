// Stand-in for the maker's delight rpc library: a connection that answers a list of messages.
package delight.rpc;

import delight.async.callbacks.ListCallback;

import java.util.List;

public interface DeprecatedRemoteConnection {

	public void call(List<RemoteMessage> messages, ListCallback<RemoteResponse> callback);

}
