/*
 * Decorates a remote connection so that a given Runnable runs now and then as calls pass through.
 * It counts calls and runs the operation before forwarding once the count goes past the offset,
 * and every call is still forwarded unchanged.
 */
package com.mivarex.database.internal.connections;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.List;

public class TriggerConnection implements RemoteConnection {

	private final int offset;
	private final Runnable operation;
	private int counter;
	private final RemoteConnection decorated;

	public TriggerConnection(int offset, Runnable operation,
			RemoteConnection decorated) {
		super();
		assert offset > 0;
		this.offset = offset;
		this.decorated = decorated;
		this.operation = operation;
		counter = 0;
	}

	
	@Override
	public void call(List<RemoteMessage> messages,
			ListCallback<RemoteResponse> callback) {

		counter++;
		// With offset 3, calls one to three only forward. The fourth runs the operation and resets
		// the count to zero, so the operation runs on every fourth call.
		if (counter > offset) {
			counter = 0;
			operation.run();
		}
		decorated.call(messages, callback);

	}

	@Override
	public void stop(ShutdownCallback callback) {

		decorated.stop(callback);

	}

}
