/*
 * Tests the database connection that TestHost creates: resolving with accepted and rejected
 * secrets, committing batches of versions, echoing dummy messages in order, and stopping. The
 * static helpers version and append build raw messages and are also used by other test classes.
 * JUnit makes a new instance for each test method, so each test gets a fresh host and calls
 * start() itself after setting any options.
 */
package com.mivarex.database.internal.connections;

import static com.mivarex.database.TestHost.MASTER;
import static com.mivarex.database.TestHost.ROOT;
import static com.mivarex.database.TestHost.childValues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.Node;
import com.mivarex.api.nodes.Values;
import com.mivarex.database.TestHost;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nx.core.Addressable;
import nx.core.Nx;
import nx.core.NxExt;
import nx.core.nodes.v01.Reference;
import nx.remote.messages.v01.CommitImpossibleData;
import nx.remote.messages.v01.CommitMessageData;
import nx.remote.messages.v01.CommitPredecessorInvalidData;
import nx.remote.messages.v01.CommitPullVersionsFirstData;
import nx.remote.messages.v01.CommitSuccessData;
import nx.remote.messages.v01.DummyMessageData;
import nx.remote.messages.v01.DummyResponseData;
import nx.remote.messages.v01.ResolveMessageData;
import nx.remote.messages.v01.ResolveResponseData;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

import org.junit.Test;

public class DatabaseConnectionTest {

	private final TestHost host = new TestHost();

	/**
	 * Sends a raw resolve with the master secret and takes the version reference from the first
	 * response; any other response type fails the cast.
	 */
	public static Reference<ChainedVersionData> version(final TestHost host, final String uri) {
		final RemoteResponse r = host.call(new ResolveMessageData(Nx.reference(uri), MASTER)).get(0);
		return ((ResolveResponseData<?>) r).resolved.getValue().getVersion();
	}

	public static CommitMessageData append(final Object value, final Reference<ChainedVersionData> base,
			final int delta) {
		final Addressable node = NxExt.identify(value).with(ROOT + "/" + value);
		final Reference<Addressable> root = Nx.reference(ROOT);
		// Delta counts versions after base within the same batch. In the second test, "b" at delta
		// 0 commits, the impossible version at delta 1 fails, and "c" at delta 2 then has no valid
		// predecessor.
		return new CommitMessageData(new ChainedVersionData(root, Nx.append(node).to(root), Nx.remove(node).fromNode(
				root)), new RelativeVersionData(base, delta), MASTER);
	}

	/**
	 * Every value is appended through one link and sent in a single commit; the secret decides
	 * whether that commit is accepted.
	 */
	private void appendToRoot(final String secret, final Object... values) {
		final Client client = host.client();
		final Link link = client.link(ROOT, secret);
		for (final Object value : values) {
			link.appendValue(value);
		}
		AsyncCommon.getDirty(client.commit());
	}

	@Test
	public void resolvesValueAndChildrenForAcceptedSecretsOnly() {
		host.start();
		// The master appends a token "s", which the test then uses as an accepted secret for
		// reading.
		appendToRoot(MASTER, Values.token("s"), "x");

		final Object node = host.resolve(ROOT, "s");
		assertEquals("dbroot", ((Node) node).value());
		assertEquals(Arrays.asList(Values.token("s"), "x"), childValues(node));
		// A path that belongs to no database answers "undefined" rather than "unauthorized".
		assertEquals("undefined", host.resolve("https://h/nodb/x", "s"));
		assertEquals("unauthorized", host.resolve(ROOT, "wrong"));
	}

	@Test
	public void commitsAcceptedAppendsAndAnswersFailedBatchSteps() {
		host.start();
		appendToRoot(MASTER, Values.token("s"));
		// The token "s" is accepted for writing as well as reading.
		appendToRoot("s", "a");
		final Reference<ChainedVersionData> base = version(host, ROOT);

		final Addressable none = Nx.reference(ROOT + "/none");
		final Reference<Addressable> root = Nx.reference(ROOT);
		final CommitMessageData impossible = new CommitMessageData(new ChainedVersionData(root, Nx.remove(none)
				.fromNode(root), Nx.append(none).to(root)), new RelativeVersionData(base, 1), MASTER);
		final List<RemoteResponse> r = host.call(append("b", base, 0), impossible, append("c", base, 2));

		assertTrue(r.get(0) instanceof CommitSuccessData);
		assertTrue(r.get(1) instanceof CommitImpossibleData);
		assertEquals(new CommitPredecessorInvalidData(), r.get(2));
		// Reusing the same base after "b" committed is answered with a request to pull versions
		// first instead of committing "d".
		assertEquals(Arrays.asList(new CommitPullVersionsFirstData()), host.call(append("d", base, 0)));
		// Only "b" of this batch reached the root.
		assertEquals(Arrays.asList(Values.token("s"), "a", "b"), childValues(host.resolve(ROOT, "s")));

		// a node outside the database whose path is as long as the database's own
		final Addressable outside = NxExt.identify("z").with("https://z");
		assertTrue(host.call(new CommitMessageData(new ChainedVersionData(root, Nx.append(outside).to(root), Nx.remove(
				outside).fromNode(root)), new RelativeVersionData(version(host, ROOT), 0), MASTER)).get(
				0) instanceof CommitSuccessData);
		// The root's value is unchanged after the commit outside the database.
		assertEquals("dbroot", ((Node) host.resolve(ROOT, "s")).value());
	}

	@Test
	public void echoesDummyMessagesInOrder() {
		host.start();
		// Responses come back in the order of the messages, even with a resolve between the two
		// dummies.
		final List<RemoteResponse> r = host.call(new DummyMessageData("ping", ROOT, MASTER), new ResolveMessageData(
				Nx.reference(ROOT), MASTER), new DummyMessageData("pong", ROOT, MASTER));

		assertEquals("ping", ((DummyResponseData) r.get(0)).payload);
		assertTrue(r.get(1) instanceof ResolveResponseData);
		assertEquals("pong", ((DummyResponseData) r.get(2)).payload);
	}

	@Test
	public void stopStopsConnectionsAndCallsBack() {
		host.reportQuotas = true;
		host.start();
		appendToRoot(MASTER, Values.token("s"));
		// A resolve with the token before stopping; the count checked below includes the
		// authorization's internal connection.
		host.resolve(ROOT, "s");
		final List<String> stopped = new ArrayList<String>();

		host.db.stop(new ShutdownCallback() {

			@Override
			public void onSuccess() {
				stopped.add("done");
			}

			@Override
			public void onFailure(final Throwable t) {
				stopped.add(t.toString());
			}
		});

		// stop has called back with onSuccess before it returned.
		assertEquals(Arrays.asList("done"), stopped);
		// the main and the authorization's internal connection to the root database
		assertEquals(2, host.ctx.unsubscribed.size());
		// After stop, the test expects an AssertionError with this message to escape from resolve.
		// If resolve returns normally, the line after the try fails the test.
		try {
			host.resolve(ROOT, MASTER);
		} catch (final AssertionError e) {
			assertEquals("Connection has been shut down", e.getMessage());
			return;
		}
		throw new AssertionError("A stopped connection answered");
	}

}
