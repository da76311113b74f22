/*
 * Builds and wires the database server stack behind a single remote connection. A main key-value
 * database holds the sub-database store and the root-URI-to-database-id mapping, and the
 * repository reads both. Two network connection caches are created. The internal one uses a dummy
 * authorization manager and backs a DefaultAuthorizationManager. The main one enforces that
 * manager. A fork sends database management messages to their own handler and everything else to
 * the main network connection. Shutdown stops the connections and then every scheduler, one after
 * another.
 */
package com.mivarex.database.internal.connections;

import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.DatabaseRemoteConnection;
import com.mivarex.database.internal.DefaultAuthorizationManager;
import com.mivarex.database.internal.DummyAuthorizationManager;
import com.mivarex.database.internal.MainNodeDatabaseRepository;
import com.mivarex.database.internal.NodeUri;
import com.mivarex.database.internal.databases.DatabaseManagementMessageProcessor;
import com.mivarex.database.internal.network.NetworkConnectionCache;
import com.mivarex.messages.database.DatabaseMessage;
import com.mivarex.persistence.database.KeyValueDatabase;
import com.mivarex.persistence.database.KeyValueDatabases;

import de.mxro.service.Services;
import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.Operation;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.Concurrent;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Closure;
import delight.functional.Success;
import delight.keyvalue.Store;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.List;

import mx.gwtutils.MxroGWTUtils;

import nx.remote.RemoteConnections;

import one.utils.OneUtilsCollections;

public class DatabaseConnection implements DatabaseRemoteConnection {

	/**
	 * Forked connection that receives every call.
	 */
	private final RemoteConnection connection;
	/**
	 * Network connection whose cache uses DummyAuthorizationManager; used by
	 * DefaultAuthorizationManager and by the processor as its client connection.
	 */
	final ConnectionForNetworkMessages internalNetworkConnection;
	final SequentialOperationScheduler internalNetworkOperationsScheduler;
	private final SequentialOperationScheduler dbOperationsScheduler;

	KeyValueDatabase mainDb;
	KeyValueDatabase subDatabasesDb;

	/**
	 * Each key-value database gets its own sequential scheduler, so its operations run one at a
	 * time independently of the other.
	 */
	private final SequentialOperationScheduler mainDbScheduler;
	private final SequentialOperationScheduler subDatabasesScheduler;

	private DatabaseConfiguration conf;

	private MainNodeDatabaseRepository repository;

	private DatabaseDependencies deps;

	@Override
	public void call(List<RemoteMessage> messages,
			ListCallback<RemoteResponse> callback) {
		connection.call(messages, callback);
	}

	public DatabaseConnection(DatabaseConfiguration conf, DatabaseDependencies deps) {
		super();
		this.conf = conf;
		this.deps = deps;
		this.dbOperationsScheduler = new SequentialOperationScheduler(
				deps.concurrency());

		mainDbScheduler = new SequentialOperationScheduler(deps.concurrency());

		mainDb = KeyValueDatabases.create(mainDbScheduler, deps.store());

		// The sub-database store lives inside mainDb under the key builder's databasesDb key, so
		// mainDb must exist first.
		Store<String, Object> databasesStore = mainDb.connect(deps.keyBuilder()
				.databasesDb());

		subDatabasesScheduler = new SequentialOperationScheduler(
				deps.concurrency());

		subDatabasesDb = KeyValueDatabases.create(subDatabasesScheduler,
				databasesStore);

		repository = new MainNodeDatabaseRepository(
				deps,
				mainDb.connect(deps.keyBuilder().rootUriToDatabaseIdMappingDb()),
				subDatabasesDb);

		DatabaseManagementMessageProcessor processor = new DatabaseManagementMessageProcessor(
				repository, dbOperationsScheduler, conf, deps);

		// Kept separate from dbOperationsScheduler, which the main cache uses, so internal
		// authorization traffic does not queue behind database operations.
		internalNetworkOperationsScheduler = new SequentialOperationScheduler(
				deps.concurrency());

		// dummy cache to ensure an authorization manager can be initialized
		{
			NetworkConnectionCache cacheForAuth = new NetworkConnectionCache(conf,
					deps, repository, internalNetworkOperationsScheduler,
					new DummyAuthorizationManager());

			internalNetworkConnection = new ConnectionForNetworkMessages(cacheForAuth,
					deps.concurrency());

			processor.setClientConnection(internalNetworkConnection);
			processor.setInternalNetworkConnectionCache(cacheForAuth);
		}

		// This needs the internal connection, so it must be built after the block above; the main
		// cache below in turn needs this manager.
		DefaultAuthorizationManager authManager = new DefaultAuthorizationManager(
				internalNetworkConnection, repository);

		ConnectionForNetworkMessages network;
		{

			NetworkConnectionCache cache = new NetworkConnectionCache(conf,
					deps,
					repository, dbOperationsScheduler,
					authManager);

			network = new ConnectionForNetworkMessages(cache,
					deps.concurrency());

			// The processor ends up with both caches: the internal one set above and this main
			// one.
			processor.setMainNetworkConnectionCache(cache);

		}

		// Management messages are authorized against the main network connection, so the normal
		// authorization manager applies to them.
		RemoteConnection dbManagement = new ConnectionForDatabaseManagementMessages(
				processor, network, deps, conf);

		// database management messages go to dbManagement, all others to the network
		this.connection = RemoteConnections.forkConnection(network,
				dbManagement, new OneUtilsCollections.Predicate<RemoteMessage>() {

					@Override
					public boolean testElement(RemoteMessage element) {
						return element instanceof DatabaseMessage;
					}

				});

	}

	/**
	 * Runs in order: mainDb is initialized, then subDatabasesDb, then the configured root node
	 * (with slashes checked by assertNoSlash) is asserted in the repository; embed routes the
	 * first failure to callback and skips the remaining steps.
	 */
	public void assertDbsAndRootNode(final ValueCallback<Success> callback) {

		mainDb.assertInitialized("", AsyncCommon.embed(callback,
				new Closure<Success>() {

					@Override
					public void apply(Success o) {
						subDatabasesDb.assertInitialized("", AsyncCommon.embed(
								callback, new Closure<Success>() {

									@Override
									public void apply(Success o) {
										repository.assertNode(
												new NodeUri(MxroGWTUtils
														.assertNoSlash(conf
																.rootNode())),
												callback);
									}

								}));
					}

				}));

	}

	/**
	 * Concurrent.sequential runs these operations one after another: the forked connection, then
	 * the internal connection, then the four schedulers.
	 */
	public void stop(final ShutdownCallback callback) {

		List<Operation<Success>> ops = new ArrayList<Operation<Success>>();
		ops.add(new Operation<Success>() {

			@Override
			public void apply(ValueCallback<Success> callback) {
				connection.stop(Services.asShutdownCallback(callback));
			}
		});

		ops.add(new Operation<Success>() {

			@Override
			public void apply(ValueCallback<Success> callback) {
				internalNetworkConnection.stop(Services.asShutdownCallback(callback));
			}
		});
		ops.add(new Operation<Success>() {

			@Override
			public void apply(ValueCallback<Success> callback) {
				internalNetworkOperationsScheduler.shutdown(callback);
			}
		});
		ops.add(new Operation<Success>() {

			@Override
			public void apply(ValueCallback<Success> callback) {
				dbOperationsScheduler.shutdown(callback);
			}
		});
		ops.add(new Operation<Success>() {

			@Override
			public void apply(ValueCallback<Success> callback) {
				mainDbScheduler.shutdown(callback);
			}
		});
		ops.add(new Operation<Success>() {

			@Override
			public void apply(ValueCallback<Success> callback) {
				subDatabasesScheduler.shutdown(callback);
			}
		});

		// Shutdown succeeds only after all six steps succeed; a failure goes to the shutdown
		// callback through Services.asValueCallback.
		Concurrent.sequential(ops, deps.concurrency(), AsyncCommon.embed(
				Services.asValueCallback(callback),
				new Closure<List<Success>>() {

					@Override
					public void apply(List<Success> o) {
						callback.onSuccess();
					}

				}));
	}

}
