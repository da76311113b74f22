/*
 * Tests basic servers over an in-memory versioned network, comparing the default resolution with
 * resolve-by-size at a budget of 100. network() builds a node store holding only the persisted
 * root and a version tree under root + "/.v". append writes through a client, and each test then
 * resolves through a server over the same network and compares child values.
 */
package com.mivarex.database.network;

import static com.mivarex.database.TestHost.childValues;
import static org.junit.Assert.assertEquals;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.Node;
import com.mivarex.database.TestHost;

import delight.async.AsyncCommon;
import delight.concurrency.jre.JreConcurrency;
import delight.rpc.RemoteConnection;

import host.HostContext;
import host.MemoryStore;

import java.util.ArrayList;
import java.util.Arrays;

import nx.core.Nodes;
import nx.core.Nx;
import nx.persistence.NxPersistence;
import nx.persistence.ext.NxPersistenceExt;
import nx.persistence.nodes.v01.PersistedNode;
import nx.versions.NxVersions;
import nx.versions.VersionedNetwork;

import org.junit.Test;

public class MivarexDatabaseNetworkTest {

	private static final String N = "https://n";

	/**
	 * A versioned network in memory whose root node N has the value "r".
	 */
	public static VersionedNetwork network(final String root) {
		final MemoryStore nodes = new MemoryStore();
		// The root is persisted with value "r" and an empty list of children.
		nodes.map.put(root, new PersistedNode(Nodes.define("r").at(root), new ArrayList<String>()));
		return NxVersions.newVersionedNetwork(NxPersistence.newCappedNetwork(10, NxPersistenceExt.fromAsyncMap(nodes)),
				Nx.defineTree().withRoot(Nx.reference(root + "/.v")).inNetwork(
						NxPersistence.newCappedNetwork(10, NxPersistenceExt.fromAsyncMap(new MemoryStore()))));
	}

	private static Client client(final RemoteConnection server) {
		return new HostContext().engine().createClient(server);
	}

	/**
	 * pathsAndValues alternates path and value, so ("./s", "small") becomes append("small",
	 * "./s"); an odd length throws ArrayIndexOutOfBoundsException. "v" is always appended first,
	 * without a path.
	 */
	private static void append(final RemoteConnection server, final String... pathsAndValues) {
		final Client client = client(server);
		final Link link = client.link(N, "any");
		link.appendValue("v");
		for (int i = 0; i < pathsAndValues.length; i += 2) {
			link.append(pathsAndValues[i + 1], pathsAndValues[i]);
		}
		AsyncCommon.getDirty(client.commit());
	}

	@Test
	public void basicServerCommitsAndResolvesAllButAddressableChildren() {
		final RemoteConnection server = MivarexDatabaseNetwork.newBasicServer(MivarexDatabaseNetwork
				.connectTo(network(N)), new JreConcurrency());

		append(server, "./s", "small");

		// The plain value "v" comes back, while the addressable child at ./s resolves with a null
		// value.
		assertEquals(Arrays.asList("v", null), childValues(TestHost.resolve(client(server), N, "any")));
	}

	@Test
	public void resolveBySizeKeepsChildrenOverTheBudgetAsReferences() {
		final VersionedNetwork network = network(N);
		final char[] big = new char[200];
		Arrays.fill(big, 'b');
		// Writes through a default basic server and then reads through a separate size-budgeted
		// server over the same network.
		append(MivarexDatabaseNetwork.newBasicServer(MivarexDatabaseNetwork.connectTo(network), new JreConcurrency()),
				"./s", "small", "./b", new String(big));

		final RemoteConnection server = MivarexDatabaseNetwork.newBasicServer(MivarexDatabaseNetwork.connectTo(network,
				MivarexDatabaseNetwork.newResolveBySizeResolutionStrategy(100)), new JreConcurrency());

		// The 200-character child exceeds the budget of 100, so only "small" is resolved and the
		// big one stays a reference with a null value.
		assertEquals(Arrays.asList("v", "small", null), childValues(TestHost.resolve(client(server), N, "any")));
	}

	@Test
	public void resolveBySizeCountsTheSizeSpentAboveEachLevel() {
		final VersionedNetwork network = network(N);
		final RemoteConnection writer = MivarexDatabaseNetwork.newBasicServer(MivarexDatabaseNetwork.connectTo(network),
				new JreConcurrency());
		final char[] a = new char[70];
		Arrays.fill(a, 'a');
		// Builds the chain N → N/a (70 'a's) → N/a/g ("g") → N/a/g/h ("h"); each path is "./" plus
		// the value's first character.
		final String[] parents = { N, N + "/a", N + "/a/g" };
		final String[] values = { new String(a), "g", "h" };
		for (int i = 0; i < parents.length; i++) {
			final Client client = client(writer);
			client.link(parents[i], "any").append(values[i], "./" + values[i].charAt(0));
			AsyncCommon.getDirty(client.commit());
		}

		final RemoteConnection server = MivarexDatabaseNetwork.newBasicServer(MivarexDatabaseNetwork.connectTo(network,
				MivarexDatabaseNetwork.newResolveBySizeResolutionStrategy(100)), new JreConcurrency());

		// 1 for the root's value, 11 + 70 for a, 13 + 1 for g: h's 15 + 1 would pass 100
		final Node g = ((Node) TestHost.resolve(client(server), N, "any")).children().get(0).children().get(0);
		assertEquals("g", g.value());
		// h stays a reference with a null value.
		assertEquals(Arrays.asList((Object) null), childValues(g));
	}

}
