/*
 * Keeps one initialised network server connection per database path string and creates missing
 * ones on demand. A lookup first checks the map under a lock. On a miss, creation runs through the
 * sequential scheduler, which checks the map again, asks the repository for the database store,
 * then builds, initialises and stores a NetworkServerConnection. Unloading only removes map
 * entries and does not stop the removed connection. Stopping the service stops every connection
 * cached at that moment and reports success once all have stopped.
 */
package com.mivarex.database.internal.network;

import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.internal.AuthorizationManager;
import com.mivarex.database.internal.DatabasePath;
import com.mivarex.database.internal.MainNodeDatabaseRepository;
import com.mivarex.persistence.database.KeyValueDatabase;

import de.mxro.service.Service;
import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.Operation;
import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.async.helper.Aggregator;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Closure;
import delight.functional.Maybe;
import delight.functional.Success;
import delight.rpc.RemoteConnection;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetworkConnectionCache implements Service {

	private final DatabaseConfiguration conf;
	private final DatabaseDependencies deps;
	private final MainNodeDatabaseRepository repository;
	/**
	 * Guarded by synchronizing on this map, and that lock also covers lastAccess.
	 */
	private final Map<String, NetworkServerConnection> connections;
	/**
	 * Milliseconds since the epoch per path, written only when a cached connection is found, never
	 * on creation.
	 */
	private final Map<String, Long> lastAccess;
	private final SequentialOperationScheduler dbOperationsScheduler;
	private final AuthorizationManager authManager;

	public void unloadFor(final DatabasePath databasePath,
			final ValueCallback<Success> callback) {

		// Removes the entry without stopping it and succeeds even when nothing was cached.
		synchronized (connections) {
			connections.remove(databasePath.path);
			lastAccess.remove(databasePath.path);
		}
		callback.onSuccess(Success.INSTANCE);

	}

	public void assertFor(final DatabasePath databasePath,
			final ValueCallback<Maybe<RemoteConnection>> callback) {
		RemoteConnection fromCache;
		synchronized (connections) {
			fromCache = connections.get(databasePath.path);
		}
		// Fast path outside the scheduler: the callback gets the cached connection before the
		// access time is recorded.
		if (fromCache != null) {
			callback.onSuccess(Maybe.is(fromCache));
			synchronized (connections) {
				lastAccess.put(databasePath.path, new Date().getTime());
			}
			return;
		}

		// Misses are serialised on the scheduler, and createConnection looks in the map again. A
		// later request for the same path reuses a connection that an earlier one has already
		// stored.
		dbOperationsScheduler.schedule(new Operation<Object>() {

			public void apply(final ValueCallback<Object> callback) {

				createConnection(databasePath,
						AsyncCommon.embed(callback, new Closure<Maybe<Object>>() {

							@Override
							public void apply(final Maybe<Object> o) {
								callback.onSuccess(o);

							}
						}));

			}
		}, AsyncCommon.embed(callback, new Closure<Object>() {

			@Override
			public void apply(final Object o) {
				callback.onSuccess((Maybe<RemoteConnection>) o);

			}
		}));

	}

	private final void createConnection(final DatabasePath databasePath,
			final ValueCallback<Maybe<Object>> callback) {

		RemoteConnection fromCache;
		synchronized (connections) {
			fromCache = connections.get(databasePath.path);
		}
		if (fromCache != null) {
			callback.onSuccess(Maybe.is(fromCache));
			synchronized (connections) {
				lastAccess.put(databasePath.path, new Date().getTime());
			}
			return;
		}

		repository.getConnectionToDatabase(databasePath,
				AsyncCommon.embed(callback, new Closure<Maybe<KeyValueDatabase>>() {

					@Override
					public void apply(final Maybe<KeyValueDatabase> databaseStore) {

						// An absent database store yields Maybe.isNot() rather than a failure.
						if (!databaseStore.is()) {
							callback.onSuccess(Maybe.isNot());
							return;
						}

						final NetworkServerConnection dbConnection = new NetworkServerConnection(
								conf, deps, authManager,
								databaseStore.value());

						// The connection enters the map only after init succeeded, so a failed
						// init leaves nothing cached.
						dbConnection.init(databasePath,
								AsyncCommon.embed(callback, new Closure<Success>() {

									@Override
									public void apply(final Success o) {

										synchronized (connections) {
											connections.put(databasePath.path,
													dbConnection);
										}

										callback.onSuccess(Maybe.is(dbConnection));

									}

								}));

					}

				}));

	}

	public void stop(final SimpleCallback callback) {

		final Map<String, NetworkServerConnection> toStop;
		synchronized (connections) {
			// Copies the map under the lock so the shutdown calls run without holding it.
			toStop = new HashMap<String, NetworkServerConnection>(connections);
		}

		// Expects one result per copied connection and calls the service callback once all have
		// arrived; a failure is passed to the callback.
		final Aggregator<Success> collect = AsyncCommon.collect(
				toStop.size(),
				AsyncCommon.embed(AsyncCommon.asValueCallback(callback),
						new Closure<List<Success>>() {

							@Override
							public void apply(final List<Success> o) {
								callback.onSuccess();

							}
						}));

		for (final Map.Entry<String, NetworkServerConnection> e : toStop
				.entrySet()) {
			final ValueCallback<Success> connectionShutdownCb = collect
					.createCallback();
			e.getValue().stop(new ShutdownCallback() {

				@Override
				public void onSuccess() {
					connectionShutdownCb.onSuccess(Success.INSTANCE);

				}

				@Override
				public void onFailure(final Throwable t) {
					connectionShutdownCb.onFailure(t);

				}
			});
		}

	}

	/**
	 * Starting needs no work and succeeds at once.
	 */
	public void start(final SimpleCallback callback) {
		callback.onSuccess();

	}

	public NetworkConnectionCache(final DatabaseConfiguration conf,
			final DatabaseDependencies deps,
			final MainNodeDatabaseRepository repository,
			final SequentialOperationScheduler dbOperationScheduler,
			final AuthorizationManager authManager) {
		super();
		this.conf = conf;
		this.deps = deps;
		connections = new HashMap<String, NetworkServerConnection>();
		lastAccess = new HashMap<String, Long>();
		this.dbOperationsScheduler = dbOperationScheduler;
		this.repository = repository;
		this.authManager = authManager;

	}

}
