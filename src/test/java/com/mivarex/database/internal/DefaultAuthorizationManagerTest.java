/*
 * Tests the authorization rule on commits that remove a node from the root. Removing a node that
 * holds a database is refused with CannotRemoveNodeWhichHasDatabases, a node without a database
 * can be removed, and with onlyMaster set the rule is not applied. Each test starts its own
 * TestHost.
 */
package com.mivarex.database.internal;

import static com.mivarex.database.TestHost.MASTER;
import static com.mivarex.database.TestHost.ROOT;
import static com.mivarex.database.internal.connections.DatabaseConnectionTest.version;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivarex.api.nodes.Values;
import com.mivarex.database.TestHost;
import com.mivarex.messages.shared.v01.UnauthorizedResponseData;

import delight.async.AsyncCommon;
import delight.rpc.RemoteResponse;

import nx.core.Addressable;
import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.persistence.statements.v01.ManagedRemoveConnectionStatement;
import nx.remote.messages.auth.v01.CannotRemoveNodeWhichHasDatabases;
import nx.remote.messages.v01.CommitMessageData;
import nx.remote.messages.v01.CommitSuccessData;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

import org.junit.Test;

public class DefaultAuthorizationManagerTest {

	/**
	 * The root node has the root database; https://h/x, once appended, has none.
	 */
	private static RemoteResponse remove(final TestHost host, final String uri, final String secret) {
		// Builds and sends a raw commit based on the root's current version with delta 0, then
		// returns only the first response.
		final Addressable node = Nx.reference(uri);
		final Reference<Addressable> root = Nx.reference(ROOT);
		final ChainedVersionData version = new ChainedVersionData(root, new ManagedRemoveConnectionStatement(Nx
				.remove(node).fromNode(root)), Nx.append(node).to(root));
		return host.call(new CommitMessageData(version, new RelativeVersionData(version(host, ROOT), 0), secret))
				.get(0);
	}

	@Test
	public void refusesToRemoveNodesWithDatabases() {
		final TestHost host = new TestHost().start();

		// ROOT itself holds the root database, so removing it is refused even with the master
		// secret.
		final UnauthorizedResponseData refused = (UnauthorizedResponseData) remove(host, ROOT, MASTER);
		assertEquals(new CannotRemoveNodeWhichHasDatabases(), refused.cause);
		final com.mivarex.api.Client client = host.client();
		client.link(ROOT, MASTER).append("x", "./x");
		AsyncCommon.getDirty(client.commit());
		assertTrue(remove(host, ROOT + "/x", MASTER) instanceof CommitSuccessData);
		assertFalse(TestHost.childValues(host.resolve(ROOT, MASTER)).contains("x"));
	}

	@Test
	public void onlyMasterSecretAcceptedWithoutTheRemovalGuard() {
		final TestHost host = new TestHost();
		host.onlyMaster = true;
		host.start();
		final com.mivarex.api.Client client = host.client();
		client.link(ROOT, MASTER).appendValue(Values.token("s"));
		AsyncCommon.getDirty(client.commit());

		// With onlyMaster set, the token "s" is not accepted even though it was appended to the
		// root.
		assertEquals("unauthorized", host.resolve(ROOT, "s"));
		// The same root removal that the first test sees refused does not come back as
		// UnauthorizedResponseData here.
		assertFalse(remove(host, ROOT, MASTER) instanceof UnauthorizedResponseData);
	}

}
