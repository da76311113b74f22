/*
 * Tests the cache in front of pull-version requests. A batch of pulls gets its responses plus a
 * CacheIdResponseData, and a ResentMessageData carrying that id is answered as unchanged, as
 * changed with the new responses, or as unknown. The first test runs against TestHost's database.
 * The second drives CachePullUpdatesServerConnection directly over a connection that parks its
 * callbacks in pending, so the test chooses when answers arrive and in which order.
 */
package com.mivarex.database.network.internal.connections;

import static com.mivarex.database.TestHost.MASTER;
import static com.mivarex.database.TestHost.ROOT;
import static com.mivarex.database.internal.connections.DatabaseConnectionTest.append;
import static com.mivarex.database.internal.connections.DatabaseConnectionTest.version;
import static org.junit.Assert.assertEquals;

import com.mivarex.database.TestHost;

import delight.async.callbacks.ListCallback;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.remote.messages.cache.v01.CacheIdResponseData;
import nx.remote.messages.cache.v01.MessagesUnknownData;
import nx.remote.messages.cache.v01.ResentMessageData;
import nx.remote.messages.cache.v01.ResponsesChangedData;
import nx.remote.messages.cache.v01.ResponsesUnchangedData;
import nx.remote.messages.v01.NewVersionsData;
import nx.remote.messages.v01.PullVersionsMessageData;
import nx.remote.messages.v01.VersionsUnchangedData;
import nx.versions.nodes.v01.ChainedVersionData;

import org.junit.Test;

public class CachePullUpdatesServerConnectionTest {

	@Test
	public void pullsNewVersionsAndAnswersResentBatchesFromTheCache() {
		final TestHost host = new TestHost().start();
		final Reference<ChainedVersionData> before = version(host, ROOT);
		host.call(append("a", before, 0));
		final Reference<ChainedVersionData> v1 = version(host, ROOT);

		// A pull from before returns v1 as the only new version; a pull from v1 is unchanged.
		final List<RemoteResponse> r = host.call(new PullVersionsMessageData(Nx.reference(ROOT), before, MASTER),
				new PullVersionsMessageData(Nx.reference(ROOT), v1, MASTER));

		// Two pull responses plus the cache id response, which comes last.
		assertEquals(3, r.size());
		final List<ChainedVersionData> newVersions = ((NewVersionsData) r.get(0)).newVersions;
		assertEquals(Arrays.asList(v1), Arrays.asList(Nx.reference(newVersions.get(0))));
		assertEquals(1, newVersions.size());
		assertEquals(new VersionsUnchangedData(), r.get(1));
		final ResentMessageData resent = new ResentMessageData(((CacheIdResponseData) r.get(2)).messagesId, Nx
				.reference(ROOT), MASTER);
		// With no commits since, a resend of the cached batch is answered as unchanged.
		assertEquals(Arrays.asList(new ResponsesUnchangedData()), host.call(resent));

		host.call(append("b", v1, 0));
		// After "b" is committed, the resend is answered as changed and the pull from before now
		// returns two versions, a and b.
		final List<RemoteResponse> changed = ((ResponsesChangedData) host.call(resent).get(0)).responses;
		assertEquals(2, ((NewVersionsData) changed.get(0)).newVersions.size());
		assertEquals(Arrays.asList(new MessagesUnknownData()), host.call(new ResentMessageData("unknown", Nx
				.reference(ROOT), MASTER)));
	}

	@Test
	public void answersAResendWhoseIdNewerBatchesEvictedWhileItWasPending() {
		final List<ListCallback<RemoteResponse>> pending = new ArrayList<ListCallback<RemoteResponse>>();
		// The inner connection never answers by itself; each callback waits in pending until the
		// test invokes it.
		final CachePullUpdatesServerConnection cache = new CachePullUpdatesServerConnection(1,
				new DeprecatedRemoteConnection() {

					@Override
					public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
						pending.add(callback);
					}
				});
		final List<List<RemoteResponse>> answers = new ArrayList<List<RemoteResponse>>();
		final ListCallback<RemoteResponse> record = new ListCallback<RemoteResponse>() {

			@Override
			public void onSuccess(final List<RemoteResponse> value) {
				answers.add(value);
			}

			@Override
			public void onFailure(final Throwable t) {
				throw new AssertionError(t);
			}
		};
		final List<RemoteMessage> pull = Arrays.<RemoteMessage> asList(new PullVersionsMessageData(Nx.reference(ROOT),
				null, MASTER));
		final List<RemoteResponse> unchanged = Arrays.<RemoteResponse> asList(new VersionsUnchangedData());

		cache.call(pull, record);
		// The first pull is answered, so answers[0] is [unchanged, cache id], and that id is read
		// from index 1.
		pending.get(0).onSuccess(unchanged);
		final String id = ((CacheIdResponseData) answers.get(0).get(1)).messagesId;
		cache.call(Arrays.<RemoteMessage> asList(new ResentMessageData(id, Nx.reference(ROOT), MASTER)), record);
		cache.call(pull, record);
		// The newer pull (pending[2]) is answered before the resend (pending[1]), so the resend's
		// answer lands at answers[2]. It comes back as changed even though its responses are the
		// same unchanged list.
		pending.get(2).onSuccess(unchanged);
		pending.get(1).onSuccess(unchanged);

		assertEquals(Arrays.asList(new ResponsesChangedData(unchanged)), answers.get(2));
	}

}
