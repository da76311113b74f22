package com.mivarex.database.internal.network;

import static com.mivarex.database.TestHost.MASTER;
import static com.mivarex.database.TestHost.ROOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.services.definitions.CloudQuotaForwardReporterService;

import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.database.TestHost;
import com.mivarex.database.internal.DummyAuthorizationManager;
import com.mivarex.database.network.MivarexDatabaseNetwork;
import com.mivarex.database.network.MivarexDatabaseNetworkTest;
import com.mivarex.server.common.MivarexServerContext;

import de.mxro.server.ServerComponent;
import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.keyvalue.Store;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import host.HostContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nx.core.Nx;
import nx.remote.messages.v01.DummyMessageData;
import nx.remote.messages.v01.DummyResponseData;
import nx.remote.messages.v01.ResolveMessageData;

import org.junit.Test;

public class NetworkServerFactoryHelperTest {

	private final HostContext ctx = new HostContext();
	private int maintenanceRuns;

	/**
	 * A basic authorization server for the nodes below https://h/a, with maintenance offset 50.
	 */
	private RemoteConnection server() {
		// Only ctx() and nodesRoot() return values; every other dependency returns null.
		final NetworkConnectionDependencies deps = new NetworkConnectionDependencies() {

			@Override
			public DatabaseConfiguration conf() {
				return null;
			}

			@Override
			public MivarexServerContext ctx() {
				return ctx;
			}

			@Override
			public List<ServerComponent> serversToShutdown() {
				return null;
			}

			@Override
			public String versionsRoot() {
				return null;
			}

			@Override
			public String nodesRoot() {
				return "https://h/a";
			}

			@Override
			public Store<String, Object> nodesStore() {
				return null;
			}

			@Override
			public Store<String, Object> versionsStore() {
				return null;
			}
		};
		// The runnable only counts runs, so the tests can check when maintenance happened.
		return NetworkServerFactoryHelper.createBasicAuthorizationServer(new DummyAuthorizationManager(), deps,
				MivarexDatabaseNetwork.connectTo(MivarexDatabaseNetworkTest.network("https://h/a")), 50,
				new Runnable() {

					@Override
					public void run() {
						maintenanceRuns++;
					}
				});
	}

	@Test
	public void sendsMessagesForNodesOutsideTheBasePathToTheGlobalConnection() {
		final List<RemoteMessage> global = new ArrayList<RemoteMessage>();
		// This global database records every message it receives and answers each batch with a
		// single DummyResponseData.
		ctx.setDatabase(new DeprecatedRemoteConnection() {

			@Override
			public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
				global.addAll(messages);
				callback.onSuccess(Arrays.<RemoteResponse> asList(new DummyResponseData()));
			}
		});
		final DummyMessageData outside = new DummyMessageData("out", "https://h/b", MASTER);

		final List<RemoteResponse> r = TestHost.call(server(), new DummyMessageData("in", "https://h/a/c", MASTER),
				outside);

		assertEquals("in", ((DummyResponseData) r.get(0)).payload);
		assertEquals(new DummyResponseData(), r.get(1));
		// Only the outside message reached the global connection.
		assertEquals(Arrays.asList(outside), global);
	}

	@Test
	public void runsMaintenanceOnEvery51stCall() {
		final RemoteConnection server = server();
		for (int i = 1; i <= 102; i++) {
			TestHost.call(server, new DummyMessageData("x", "https://h/a", MASTER));
			// With offset 50, i / 51 is the expected count: 0 up to call 50, 1 from call 51
			// through 101, and 2 at call 102.
			assertEquals(i / 51, maintenanceRuns);
		}
	}

	@Test
	public void reportsQuotasToTheSubscribedServiceUntilStopped() {
		final TestHost host = new TestHost();
		host.reportQuotas = true;
		host.start();

		// Both messages address ROOT, so ROOT is reported once for each of them.
		host.call(new ResolveMessageData(Nx.reference(ROOT), MASTER), new DummyMessageData("x", ROOT, MASTER));
		assertEquals(Arrays.asList(ROOT, ROOT), host.ctx.reported);

		host.db.stop(new ShutdownCallback() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(final Throwable t) {
				throw new AssertionError(t);
			}
		});
		// Stopping unsubscribes exactly one service, the quota reporter.
		assertEquals(1, host.ctx.unsubscribed.size());
		assertTrue(host.ctx.unsubscribed.get(0) instanceof CloudQuotaForwardReporterService);
	}

}
