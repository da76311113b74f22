/*
 * Serves read-side network messages against a local network connection on behalf of a remote
 * connection. call gives each message its own callback from a CallbackMap built over the whole
 * batch, which passes the collected responses or a failure on to the caller's callback. Non-commit
 * network messages run against the wrapped connection, and any other message type fails its own
 * callback.
 */
package com.mivarex.database.network.internal;

import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.async.flow.CallbackMap;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.List;

import nx.remote.messages.RemoteNetworkMessage;
import nx.remote.messages.realm.RealmManagementMessage;
import nx.remote.utils.NxRemoteUtils;
import nx.sync.connections.LocalNetworkConnection;

public class LocalConnectionReadWrapper implements DeprecatedRemoteConnection {
	
	private final LocalNetworkConnection connection;

	@Override
	public void call(List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
		CallbackMap<RemoteMessage, RemoteResponse> callbackFactory = new CallbackMap(messages, new ListCallback<RemoteResponse>() {
			@Override
			public void onSuccess(List<RemoteResponse> responses) {
				callback.onSuccess(responses);
			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
		
		for(RemoteMessage m : messages) {
			final ValueCallback<RemoteResponse> localCallback = callbackFactory.createCallback(m);
			
			assert(!(m instanceof RealmManagementMessage)) : "LocalConnectionWrapper cannot handle RealmManagementMessages. Wrap the connection in a RealmManagement handling connection.";
			
			// Commit messages are expected to be routed elsewhere before reaching here. A
			// synchronous throw from doOn becomes a failure of this message's callback instead of
			// escaping call.
			if(NxRemoteUtils.isNetworkMessage(m)) {
				assert(!NxRemoteUtils.isCommitMessage(m));
				try {
					((RemoteNetworkMessage)m).doOn(connection, localCallback);
				} catch(Throwable t) {
					localCallback.onFailure(t);
				}
			} else {
				localCallback.onFailure(new Exception("Unsupported message type ["+m+"]"));
			}
		}
	}
	
	public LocalConnectionReadWrapper(LocalNetworkConnection connection) {
		this.connection = connection;
	}

}
