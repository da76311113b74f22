/*
 * Builds a client engine, DSL and client that all work over one given RemoteConnection. createDsl
 * makes an engine through createDefaults, using a placeholder API key. Both createClient overrides
 * of that engine delegate to the static createClient. That method configures a CoreClient over a
 * wrapped connection, routes failed async operations to the DSL's background event manager, and
 * wraps the client together with the DSL.
 */
package com.mivarex.database.jre;

import com.mivarex.api.common.ClientConfiguration;

import de.mxro.client.BasicClient;
import de.mxro.client.jre.Clients;

import delight.concurrency.Concurrency;
import delight.rpc.RemoteConnection;

import java.util.List;

import nx.client.ClientNodeSerializer;
import nx.client.ClientSettings;
import nx.client.CoreClient;
import nx.client.NodePredicate;
import nx.client.NxClientAbstract;
import nx.client.jre.NxClient;
import nx.client.utils.PersistenceFactory;
import nx.persistence.connection.PersistenceConnection;
import nx.remote.AsyncEventHandler;
import nx.remote.NxRemote;
import nx.sync.cached.CacheConfiguration;

import one.common.OneCommon;
import one.core.OneEngine;
import one.core.OneSettings;
import one.core.domain.OneClient;
import one.core.dsl.CoreDsl;
import one.core.dsl.PrivateDsl;
import one.core.utils.DefaultSettings;
import one.engine.nx.OneEngineNx;
import one.engine.nx.SharedOneEngine;
import one.engine.nx.utils.Wrappers;
import one.utils.jre.OneUtilsJre;

public class OneServerClient {

	public static CoreDsl createDsl(final RemoteConnection connection) {
		// The placeholder text only fills the API key slot used in the engine's settings and
		// apiKey().
		return createDefaults(connection, "<no api key for internal server client>").createDsl();
	}

	public static final OneEngine createDefaults(final RemoteConnection connection, final String apiKey) {
		return new SharedOneEngine() {

			@Override
			public CoreDsl createDsl() {

				return OneEngineNx.newEngineNxDsl(this);
			}

			@Override
			public OneClient createClient() {

				// Without a configuration, null reaches
				// PersistenceFactory.createPersistenceConnection when persistence is first
				// requested.
				return OneServerClient.createClient(connection, this, null);
			}

			// Settings are built on the first call and then reused by the same engine instance.
			private OneSettings settings = null;

			@Override
			public OneSettings getSettings() {
				if (settings == null) {
					// The serializable classes are the Nx engine's classes plus the OneCommon
					// classes.
					final List<Class<?>> serializableClasses = OneEngineNx.getSerializableClasses();
					serializableClasses.addAll(OneCommon.getSerializableClasses());

					settings = new DefaultSettings(apiKey, serializableClasses);
				}

				return settings;
			}

			@Override
			public OneClient createClient(ClientConfiguration configuration) {

				return OneServerClient.createClient(connection, this, configuration);
			}

			@Override
			public String apiKey() {
				return apiKey;
			}

			@Override
			public BasicClient client() {
				return Clients.create();
			}

		};
	}

	public static final OneClient createClient(final RemoteConnection connection, final OneEngine oneDefaults,
			final ClientConfiguration configuration) {

		// This calls getSettings, which builds the engine's settings if they do not exist yet.
		final NodePredicate newListSerializabilityTest = OneEngineNx
				.newListSerializabilityTest(oneDefaults.getSettings().getServerNodeTypes());

		// The client sees only the wrapper from NxRemote.createBlockShutdownsConnection, never the
		// raw connection.
		final RemoteConnection guardedRemoteConnection = NxRemote.createBlockShutdownsConnection(connection);

		final CoreClient nxClient = NxClientAbstract.newClient(new ClientSettings() {

			@Override
			public RemoteConnection getConnection() {

				return guardedRemoteConnection;
			}

			@Override
			public ClientNodeSerializer getNodeSerializer() {
				return NxClient.newNoNodeSerializer();
			}

			@Override
			public CacheConfiguration getCached() {
				return CacheConfiguration.CACHE_ALL;
			}

			@Override
			public NxClientAbstract.SynchronizedNetworkFactory getSynchronizedNetworkFactory() {
				return NxClientAbstract.SynchronizedNetworkFactory.DEFAULT;
			}

			@Override
			public Concurrency getConcurrencyEngine() {
				return OneUtilsJre.newJreConcurrency();
			}

			@Override
			public int getNumberOfRetries() {
				// The client is configured for two retries.
				return 2;
			}

			@Override
			public NodePredicate getSerializabilityTest() {
				return newListSerializabilityTest;
			}

			// Inside this anonymous class, this field hides nothing from the outer method but
			// shares a name with the outer connection parameter; getPersistenceConnection creates
			// it once, from the configuration, and then returns the same instance.
			PersistenceConnection connection = null;

			@Override
			public PersistenceConnection getPersistenceConnection() {
				if (connection != null) {
					return connection;
				}

				connection = PersistenceFactory.createPersistenceConnection(configuration);

				return connection;

			}

		});

		// This DSL receives background exceptions and is wrapped together with the client.
		final CoreDsl dsl = oneDefaults.createDsl();

		nxClient.getAsyncMonitor().addAsyncEventHandler(new AsyncEventHandler() {

			// Successful operations are deliberately ignored.
			@Override
			public void onSuccessfulOperation(Object operation) {

			}

			@Override
			public void onFailedOperation(Object operation, Throwable t, DebugInformation debugInformation) {
				((PrivateDsl) dsl).getBackgroundEventManager().sendBackgroundException(operation, t,
						debugInformation.origin);

			}

		});

		return Wrappers.wrapClient(nxClient, dsl);
	}

}
