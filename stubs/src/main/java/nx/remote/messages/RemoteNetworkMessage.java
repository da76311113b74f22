// Stand-in for the maker's nx remote library: a message about a node, run on a local network connection.
package nx.remote.messages;

import delight.async.callbacks.ValueCallback;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import nx.core.Addressable;
import nx.sync.connections.LocalNetworkConnection;

public interface RemoteNetworkMessage extends RemoteMessage {

	public Addressable getNode();

	public void doOn(LocalNetworkConnection connection, ValueCallback<RemoteResponse> callback);

}
