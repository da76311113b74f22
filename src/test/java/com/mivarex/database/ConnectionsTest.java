/*
 * Checks two decorators from Connections against a recording connection. The connection logs every
 * call and stop into the same event list the callbacks write to, so each test compares one ordered
 * trace.
 */
package com.mivarex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ConnectionsTest {

	private final List<String> events = new ArrayList<String>();
	private final List<RemoteMessage> messages = Collections.emptyList();
	private boolean failCalls;

	private final RemoteConnection recording = new RemoteConnection() {

		@Override
		public void call(final List<RemoteMessage> m, final ListCallback<RemoteResponse> callback) {
			// Checks that the decorator passes the caller's list object through unchanged.
			assertSame(messages, m);
			events.add("call");
			// With failCalls set the call throws. Otherwise the callback is never invoked, so no
			// "success" appears in any trace.
			if (failCalls) {
				throw new IllegalStateException("decorated failed");
			}
		}

		@Override
		public void stop(final ShutdownCallback callback) {
			events.add("stop");
			callback.onSuccess();
		}
	};

	private final ListCallback<RemoteResponse> callback = new ListCallback<RemoteResponse>() {

		@Override
		public void onSuccess(final List<RemoteResponse> value) {
			events.add("success");
		}

		@Override
		public void onFailure(final Throwable t) {
			events.add("failure " + t.getMessage());
		}
	};

	private final ShutdownCallback stopped = new ShutdownCallback() {

		@Override
		public void onSuccess() {
			events.add("stopped");
		}

		@Override
		public void onFailure(final Throwable t) {
			events.add("stop failed");
		}
	};

	@Test
	public void triggerRunsItsOperationBeforeEveryThirdCallWithOffsetTwoAndForwardsStop() {
		final RemoteConnection c = Connections.newTriggerConnection(2, new Runnable() {

			@Override
			public void run() {
				events.add("op");
			}
		}, recording);
		for (int i = 0; i < 6; i++) {
			c.call(messages, callback);
		}
		c.stop(stopped);
		// With offset 2, six calls run the operation before the third and the sixth call. stop
		// reaches the wrapped connection after the last call.
		assertEquals("[call, call, op, call, call, call, op, call, stop, stopped]", events.toString());
	}

	@Test
	public void exceptionWrappingReportsAThrowOfTheWrappedCallThroughOnFailure() {
		failCalls = true;
		final RemoteConnection c = Connections.newExceptionWrappingConnection(recording);
		c.call(messages, callback);
		c.stop(stopped);
		// The throw inside the wrapped call reaches the callback's onFailure with its message
		// instead of propagating out of call.
		assertEquals("[call, failure decorated failed, stop, stopped]", events.toString());
	}

}
