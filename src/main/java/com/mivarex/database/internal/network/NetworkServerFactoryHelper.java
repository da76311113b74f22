/*
 * Builds the server side of the database network as a layered RemoteConnection. The versions and
 * nodes async-map stores are wrapped as persistence connections, put behind capped GCNetworks and
 * joined into one versioned network. Client requests then pass through these connection layers,
 * outermost first: exception wrapping, the optional quota updater, cache pull updates,
 * authorization, the maintenance trigger, and a fork that sends external URIs to the global
 * connection and the rest to the basic network server. Every resource opened here adds a
 * ServerComponent to the shared deps.serversToShutdown() list, which the caller must stop to
 * release it.
 */
package com.mivarex.database.internal.network;

import cloud.services.definitions.CloudQuotaForwardReporterService;

import com.mivarex.database.Connections;
import com.mivarex.database.internal.AuthorizationManager;
import com.mivarex.database.network.MivarexDatabaseNetwork;

import de.mxro.server.ServerComponent;
import de.mxro.server.components.BaseServerComponent;
import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.callbacks.SimpleCallback;
import delight.concurrency.Concurrency;
import delight.concurrency.configuration.ConcurrencyConfigurations;
import delight.factories.Factories;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.strings.UriUtils;

import java.util.List;

import mx.gwtutils.MxroGWTUtils;

import nx.core.Nx;
import nx.persistence.NxPersistence;
import nx.persistence.cache.GCNetwork;
import nx.persistence.connection.PersistenceConnection;
import nx.persistence.connection.WhenClosed;
import nx.persistence.ext.NxPersistenceExt;
import nx.remote.RemoteConnections;
import nx.remote.messages.RemoteNetworkMessage;
import nx.remote.utils.NxRemoteUtils;
import nx.server.quotapolicy.NxServerQuotaPolicy;
import nx.sync.connections.LocalNetworkConnection;
import nx.versions.NxVersions;
import nx.versions.VersionedNetwork;

import one.utils.OneUtilsCollections;

public class NetworkServerFactoryHelper {

	/**
	 * Adds a component whose stop closes the given persistence connection and passes the close
	 * outcome, success or failure, on to the stop callback.
	 */
	public static final void schedulePersistenceConnectionShutdown(
			List<ServerComponent> serversToShutdown,
			final PersistenceConnection persistenceConnection) {
		serversToShutdown.add(new BaseServerComponent() {

			@Override
			public void stop(final SimpleCallback callback) {
				persistenceConnection.close(new WhenClosed() {

					@Override
					public void thenDo() {
						callback.onSuccess();
					}

					@Override
					public void onFailure(Throwable t) {
						callback.onFailure(t);
					}
				});
			}
		});
	}

	/**
	 * 
	 * <p>
	 * The server code. With quota updates.
	 * </p>
	 */

	public static final RemoteConnection createServerConnection(final NetworkConnectionDependencies deps,
			final AuthorizationManager authManager) {

		// Each persistence connection joins the shutdown list right after it is created, so both
		// are closed alongside the server.
		final PersistenceConnection versionsConnection = NxPersistenceExt.fromAsyncMap(deps.versionsStore());
		final PersistenceConnection nodesConnection = NxPersistenceExt.fromAsyncMap(deps.nodesStore());
		schedulePersistenceConnectionShutdown(deps.serversToShutdown(), versionsConnection);
		schedulePersistenceConnectionShutdown(deps.serversToShutdown(), nodesConnection);

		// Each capped network's capacity comes from its own cache-size setting in the
		// configuration.
		final GCNetwork versionStore = newPersistedNetwork(deps.conf().getVersionsCacheSize(),
				versionsConnection);

		final GCNetwork nodesStore = newPersistedNetwork(deps.conf().getNodesCacheSize(),
				nodesConnection);

		// Node data lives in nodesStore, while the version tree rooted at deps.versionsRoot()
		// lives in versionStore.
		final VersionedNetwork serverNetwork = NxVersions.newVersionedNetwork(nodesStore,
				Nx.defineTree().withRoot(Nx.reference(deps.versionsRoot())).inNetwork(versionStore));

		final int targetRpcSize;

		// A null setting means unset, so the size falls back to 1024 * 4 = 4096; a configured
		// value of 8192 would be used as is.
		if (deps.conf().getTargetRPCSize() == null) {
			targetRpcSize = 1024 * 4;
		} else {
			targetRpcSize = deps.conf().getTargetRPCSize();
		}

		final LocalNetworkConnection connectionToServerNetwork = MivarexDatabaseNetwork.connectTo(serverNetwork,
				MivarexDatabaseNetwork.newResolveBySizeResolutionStrategy(targetRpcSize));

		// The Runnable garbage-collects both capped networks, and the trigger connection built in
		// createBasicAuthorizationServer runs it, with 50 as its offset.
		RemoteConnection server = createBasicAuthorizationServer(authManager, deps, connectionToServerNetwork, 50,
				new Runnable() {

					@Override
					public void run() {

						versionStore.gc();
						nodesStore.gc();

					}

				});

		CloudQuotaForwardReporterService cloudQuotaReporter = null;

		if (deps.conf().reportQuotas()) {

			// The quota reporter subscription is resolved synchronously through
			// AsyncCommon.getDirty before the server is wrapped with it.
			cloudQuotaReporter = AsyncCommon.getDirty(deps.ctx().services().subscribe(

					CloudQuotaForwardReporterService.class));

			server = NxServerQuotaPolicy.newQuoataUpdater(cloudQuotaReporter, server);

		}

		if (deps.conf().reportQuotas()) {
			assert cloudQuotaReporter != null;

			// A final copy is needed so the anonymous shutdown component can capture the reporter.
			final CloudQuotaForwardReporterService cloudQuotaReporterClosed = cloudQuotaReporter;

			deps.serversToShutdown().add(new BaseServerComponent() {

				@Override
				public void stop(SimpleCallback callback) {

					// Shutdown unsubscribes the reporter and hands the stop callback straight to
					// the services registry.
					deps.ctx().services().unsubscribe(cloudQuotaReporterClosed, callback);

				}

			});

		}

		// Exception wrapping is the outermost layer, so the returned connection is also the one
		// stopped on shutdown.
		server = Connections.newExceptionWrappingConnection(server);

		final RemoteConnection serverClosed = server;

		deps.serversToShutdown().add(new BaseServerComponent() {

			@Override
			public void stop(final SimpleCallback callback) {

				// The stop adapts the connection's ShutdownCallback to the component's
				// SimpleCallback.
				serverClosed.stop(new ShutdownCallback() {

					@Override
					public void onSuccess() {
						callback.onSuccess();

					}

					@Override
					public void onFailure(Throwable t) {

						callback.onFailure(t);

					}

				});

			}

		});

		return server;

	}

	/**
	 * Layers connections from the inside out: a basic server over connectionForClients, forked
	 * with the engine's global connection, then a trigger running maintenanceOperations with
	 * maintenanceOffset, then authorization, and finally cache pull updates with 500.
	 */
	public static final RemoteConnection createBasicAuthorizationServer(AuthorizationManager authManager,
			NetworkConnectionDependencies deps, LocalNetworkConnection connectionForClients, int maintenanceOffset,
			Runnable maintenanceOperations) {

		final DeprecatedRemoteConnection globalConnection = deps.ctx().engine().createRemoteConnection();

		final Concurrency concurrency = deps.ctx().factories().create(ConcurrencyConfigurations.any(),
				Factories.noDependencies());

		final RemoteConnection networkServer = MivarexDatabaseNetwork.newBasicServer(connectionForClients,
				concurrency);

		// The base path is the nodes root without its protocol, so it can be compared with message
		// URIs stripped the same way.
		final String basePath = UriUtils.removeProtocol(MxroGWTUtils.assertNoSlash(deps.nodesRoot()));

		// messages for nodes outside this server's base path go to the global connection
		final RemoteConnection combinedConnection = RemoteConnections.forkConnection(networkServer, globalConnection,
				new OneUtilsCollections.Predicate<RemoteMessage>() {

					@Override
					public boolean testElement(RemoteMessage element) {

						// The fork predicate assumes every message passing through it is a network
						// message.
						assert NxRemoteUtils.isNetworkMessage(element);

						final RemoteNetworkMessage networkMessage = NxRemoteUtils.asNetworkMessage(element);

						if (!UriUtils.removeProtocol(networkMessage.getNode().getURI()).startsWith(basePath)) {

							System.out.println("External call\n" + "  Server base: " + basePath + "\n"
									+ "  Message Uri: " + networkMessage.getNode().getURI() + "\n" + "  Message: "
									+ networkMessage);

							return true;
						}
						// False keeps the message on the local network server.
						return false;
					}

				});

		return MivarexDatabaseNetwork.newCachePullUpdatesConnection(500,
				authManager.createAuthorizingConnection(deps, Connections.newTriggerConnection(maintenanceOffset,
						maintenanceOperations, combinedConnection)));
	}

	/**
	 * Thin delegate to NxPersistence.newCappedNetwork, used for both the versions and nodes
	 * caches.
	 */
	public static final GCNetwork newPersistedNetwork(int capacity, PersistenceConnection connection) {
		return NxPersistence.newCappedNetwork(capacity, connection);
	}
}
