/*
 * Answers each message with a DummyResponseData carrying the same payload, in the same order, and
 * delivers the whole list in one onSuccess call.
 */
package com.mivarex.database.network.internal.connections;

import delight.async.callbacks.ListCallback;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.List;

import nx.remote.messages.v01.DummyMessageData;
import nx.remote.messages.v01.DummyResponseData;

public class DummyMessageHandler implements DeprecatedRemoteConnection {

	@Override
	public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
		final List<RemoteResponse> responses = new ArrayList<RemoteResponse>(messages.size());

		for (final RemoteMessage message : messages) {
			// Every message must be a DummyMessageData; any other type makes this cast throw
			// ClassCastException before the callback runs.
			final DummyMessageData msg = (DummyMessageData) message;

			final DummyResponseData resp = new DummyResponseData();
			resp.payload = msg.payload;

			responses.add(resp);

		}

		callback.onSuccess(responses);

	}

}
