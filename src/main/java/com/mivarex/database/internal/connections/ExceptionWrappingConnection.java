/*
 * Decorates another remote connection so that any Throwable thrown synchronously while a call is
 * being started goes to that call's callback as a failure instead of to the caller. Stopping is
 * passed straight through.
 */
package com.mivarex.database.internal.connections;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.List;

public class ExceptionWrappingConnection implements RemoteConnection {

	private final RemoteConnection decorated;

	public ExceptionWrappingConnection(RemoteConnection decorated) {
		super();
		this.decorated = decorated;
	}

	@Override
	public void call(List<RemoteMessage> messages,
			ListCallback<RemoteResponse> callback) {
		try {
			decorated.call(messages, callback);
		} catch (Throwable t) {
			callback.onFailure(t);
		}
	}

	@Override
	public void stop(ShutdownCallback callback) {
		decorated.stop(callback);
	}

}
