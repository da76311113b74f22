package com.mivarex.database.network;

import com.mivarex.database.network.internal.LocalConnectionReadWrapper;
import com.mivarex.database.network.internal.LocalConnectionWriteWrapper;
import com.mivarex.database.network.internal.VersionedNetworkConnection;
import com.mivarex.database.network.internal.connections.CachePullUpdatesServerConnection;
import com.mivarex.database.network.internal.connections.DummyMessageHandler;
import com.mivarex.database.network.internal.resolution.ByToStringSizeService;
import com.mivarex.database.network.internal.resolution.ResolveAllNonAddressable;
import com.mivarex.database.network.internal.resolution.ResolveBySizeResolutionStrategy;

import delight.concurrency.Concurrency;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;

import nx.remote.RemoteConnections;
import nx.remote.messages.v01.DummyMessageData;
import nx.remote.utils.NxRemoteUtils;
import nx.sync.ResolutionStrategy;
import nx.sync.connections.LocalNetworkConnection;
import nx.versions.VersionedNetwork;

import one.utils.OneUtilsCollections;

public class MivarexDatabaseNetwork {
	
	/**
	 * Splits traffic in two levels. Dummy messages go to the dummy handler, and all others go to
	 * an inner fork. Commit messages must be routed to the write wrapper here, because the read
	 * wrapper asserts it never receives one.
	 */
	public static RemoteConnection wrapLocalConnection(LocalNetworkConnection localConnection) {
		final DeprecatedRemoteConnection handleCommitMessages = new LocalConnectionWriteWrapper(localConnection);
		final DeprecatedRemoteConnection handleNetworkMessages = RemoteConnections.forkConnection(
				new LocalConnectionReadWrapper(localConnection), 
					handleCommitMessages,
					new OneUtilsCollections.Predicate<RemoteMessage>() {
							@Override
							public boolean testElement(RemoteMessage element) {
								return NxRemoteUtils.isCommitMessage(element);
							}
					});
		final DummyMessageHandler handleDummyMessages = new DummyMessageHandler();
		// The dummy-message check is made before the commit/other split, so a dummy message never
		// reaches either local connection wrapper.
		return RemoteConnections.forkConnection(handleNetworkMessages, handleDummyMessages, new OneUtilsCollections.Predicate<RemoteMessage>() {
			@Override
			public boolean testElement(RemoteMessage element) {
				return element instanceof DummyMessageData;
			}
		});
	}
	
	/**
	 * Constructs a {@link RemoteConnection} server on the specified network. No caching is performed for the connection.
	 * The {@link RemoteMessage}s are processed sequentially and not in parallel. 
	 * @param localConnection the local connection 
	 * @param concurrency the concurrency service
	 */
	public static RemoteConnection newBasicServer(LocalNetworkConnection localConnection, Concurrency concurrency) {
		// Synchronizing the wrapped connection is what makes messages run one after another rather
		// than in parallel.
		return RemoteConnections.synchronizeConnection(wrapLocalConnection(localConnection), concurrency);
	}

	/**
	 * Connects to a local versioned network and returns a connection to it. This connection can be transformed into a {@link RemoteConnection}.
	 * @param network the local {@link VersionedNetwork} instance
	 */
	public static LocalNetworkConnection connectTo(VersionedNetwork network, ResolutionStrategy resolutionStrategy) {
		return new VersionedNetworkConnection(network, resolutionStrategy);
	}
	
	/**
	 * Uses ResolveAllNonAddressable when no resolution strategy is given.
	 */
	public static LocalNetworkConnection connectTo(VersionedNetwork network) {
		return connectTo(network, new ResolveAllNonAddressable());
	}
	
	/**
	 * Creates a resolution strategy that resolves data by size, measuring nodes by their string representation.
	 * @param targetSizeInBytes the target chunk size of the data to be sent
	 * @return a resolution strategy that resolves data by size
	 */
	public static ResolutionStrategy newResolveBySizeResolutionStrategy(int targetSizeInBytes) {
		// The size of each node is measured with ByToStringSizeService, so the target is compared
		// against sizes that service reports.
		return new ResolveBySizeResolutionStrategy(targetSizeInBytes, new ByToStringSizeService());
	}
	
	/**
	 * Creates a remote connection that caches pulled updates for the decorated connection.
	 * @param bufferSize the capacity of the cache
	 * @param decorated the connection to be decorated
	 */
	public static RemoteConnection newCachePullUpdatesConnection(int bufferSize, DeprecatedRemoteConnection decorated) {
		return new CachePullUpdatesServerConnection(bufferSize, decorated);
	}

}
