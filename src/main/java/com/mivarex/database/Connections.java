/*
 * Static factories that wrap a given RemoteConnection in one of two decorators and return the
 * wrapper typed only as RemoteConnection.
 */
package com.mivarex.database;

import com.mivarex.database.internal.connections.ExceptionWrappingConnection;
import com.mivarex.database.internal.connections.TriggerConnection;

import delight.rpc.RemoteConnection;

public class Connections {

	public static RemoteConnection newTriggerConnection(final int triggerAfterOperations, final Runnable runnable,
			final RemoteConnection decorated) {
		// The operation count and the runnable are passed straight through with the wrapped
		// connection.
		return new TriggerConnection(triggerAfterOperations, runnable, decorated);
	}

	public static RemoteConnection newExceptionWrappingConnection(final RemoteConnection decorated) {
		return new ExceptionWrappingConnection(decorated);
	}

}
