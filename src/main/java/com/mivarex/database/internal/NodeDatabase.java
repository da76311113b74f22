/*
 * Works inside the per-node stores of databasesDb: it opens them, initialises new ones with a root
 * node, and reads or changes their enclosed-databases store. Every connection gets its own
 * SequentialOperationScheduler built from deps.concurrency(). The helpers that open a temporary
 * wrapper on the enclosed-databases store shut that wrapper down before reporting. Connections
 * handed back to a caller are left open for the caller to shut down.
 */
package com.mivarex.database.internal;

import static delight.async.AsyncCommon.asSimpleCallback;
import static delight.async.AsyncCommon.embed;

import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.utils.DatabaseUtil;
import com.mivarex.messages.database.responses.DatabaseResponses;
import com.mivarex.persistence.database.KeyValueDatabase;
import com.mivarex.persistence.database.KeyValueDatabases;
import com.mivarex.persistence.database.StoreId;

import delight.async.callbacks.ValueCallback;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Closure;
import delight.functional.Maybe;
import delight.functional.Success;
import delight.keyvalue.Store;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;

import nx.core.Nodes;
import nx.persistence.nodes.v01.PersistedNode;

/**
 * Responsible for managing database content that is associated each with a
 * node.
 */
public class NodeDatabase {

	/**
	 * Provides concurrency for new schedulers and keyBuilder for store names.
	 */
	private final DatabaseDependencies deps;
	private final KeyValueDatabase databasesDb;

	/**
	 * Opens a new connection to the database associated with a node.
	 */
	public KeyValueDatabase openConnectionToNodeDb(final SubDatabaseId id) {

		// Each call gets a new scheduler, so each returned connection is shut down on its own; the
		// store is connected here but not initialised.
		final SequentialOperationScheduler scheduler = new SequentialOperationScheduler(deps.concurrency());

		return KeyValueDatabases.create(scheduler, databasesDb.connect(id.id));
	}

	/**
	 * Initialises a freshly added store, writes its root node and hands back the still-open
	 * connection; the receiver must shut its scheduler down.
	 */
	public void createNewNodeDbAndOpenConnection(final NodeUri rootUri,
			final ValueCallback<KeyValueDatabase> callback, final StoreId newStoreId) {

		final SequentialOperationScheduler scheduler = new SequentialOperationScheduler(deps.concurrency());
		final KeyValueDatabase nodeDb = KeyValueDatabases.create(scheduler, databasesDb.connect(newStoreId.id()));

		// Initialisation must finish before the nodes store is written.
		nodeDb.init("", embed(callback, new Closure<Success>() {

			@Override
			public void apply(final Success o) {

				// The root node goes into the store named by keyBuilder().nodesStore() inside the
				// new database.
				initNodesStore(rootUri, nodeDb.connect(deps.keyBuilder().nodesStore()), embed(callback,
						new Closure<Success>() {

							@Override
							public void apply(final Success o) {
								callback.onSuccess(nodeDb);

							}
						}));
			}
		}));
	}

	/**
	 * Stores a PersistedNode for rootUri, defined as dbroot with an empty list, and reports
	 * Success once the put completes.
	 */
	public void initNodesStore(final NodeUri rootUri, final Store<String, Object> nodesStore,
			final ValueCallback<Success> callback) {

		nodesStore.put("", new PersistedNode(Nodes.define("dbroot").at(rootUri.uri), new ArrayList<String>()),
				asSimpleCallback(embed(callback, new Closure<Success>() {

					@Override
					public void apply(final Success suc) {
						callback.onSuccess(Success.INSTANCE);

					}
				})));

	}

	/**
	 * Returns the number of other databases enclosed by this database.
	 */
	public final void enclosedDatabasesCount(final KeyValueDatabase nodeDatabase,
			final ValueCallback<Integer> outerCallback) {
		// The enclosed-databases store gets its own wrapper and scheduler, separate from
		// nodeDatabase's.
		final Store<String, Object> store = nodeDatabase.connect(deps.keyBuilder()
				.enclosedDatabases());

		final SequentialOperationScheduler scheduler = new SequentialOperationScheduler(deps.concurrency());

		final KeyValueDatabase enclosedDatatabasesDb = KeyValueDatabases.create(scheduler, store);

		// The temporary wrapper is closed before the count or a failure reaches outerCallback.
		final ValueCallback<Integer> callback = DatabaseUtil.assureDatabaseClosed(enclosedDatatabasesDb,
				outerCallback);

		enclosedDatatabasesDb.count("", callback);
	}

	/**
	 * databasesDb is the container whose stores hold each node's data.
	 */
	public NodeDatabase(final DatabaseDependencies deps, final KeyValueDatabase databasesDb) {
		super();
		this.deps = deps;
		this.databasesDb = databasesDb;
	}

	/**
	 * Reports whether the enclosed-databases store has an entry for id.id, making sure that store
	 * is initialised before the lookup.
	 */
	public final void checkIfEnclosedDatabaseExists(final KeyValueDatabase nodeDatabase, final SubDatabaseId id,
			final ValueCallback<Boolean> callback) {
		final Store<String, Object> store = nodeDatabase.connect(deps.keyBuilder()
				.enclosedDatabases());

		final SequentialOperationScheduler scheduler = new SequentialOperationScheduler(deps.concurrency());

		final KeyValueDatabase enclosedDatatabasesDb = KeyValueDatabases.create(scheduler, store);

		// A failure shuts the scheduler down too before it is reported.
		final ValueCallback<Boolean> closingOnFailure = DatabaseUtil.assureDatabaseClosed(enclosedDatatabasesDb,
				callback);

		enclosedDatatabasesDb.assertInitialized("", embed(closingOnFailure, new Closure<Success>() {

			@Override
			public void apply(final Success o) {

				enclosedDatatabasesDb.find(id.id, embed(closingOnFailure, new Closure<Maybe<StoreId>>() {

					@Override
					public void apply(final Maybe<StoreId> storeId) {

						// On success the scheduler is shut down here and callback is used
						// directly, bypassing closingOnFailure so the wrapper is not shut down a
						// second time.
						scheduler.shutdown(embed(callback, new Closure<Success>() {

							@Override
							public void apply(final Success o) {
								callback.onSuccess(storeId.is());

							}
						}));

					}
				}));

			}
		}));
	}

	/**
	 * A missing id or id.id, or an absent entry, runs onDoesntExist; an existing entry is answered
	 * on onExistsOrError with DatabaseResponses.alreadyExists().
	 */
	public final void testIfEnclosedDatabaseExists(final KeyValueDatabase nodeDatabase, final SubDatabaseId id,
			final ValueCallback<RemoteResponse> onExistsOrError, final Closure<Success> onDoesntExist) {
		// Without an id a new one is generated on creation, so there is nothing to check against.
		if (id == null || id.id == null) {
			onDoesntExist.apply(Success.INSTANCE);
			return;
		}

		checkIfEnclosedDatabaseExists(nodeDatabase, id, embed(onExistsOrError, new Closure<Boolean>() {

			@Override
			public void apply(final Boolean exists) {
				if (!exists) {
					onDoesntExist.apply(Success.INSTANCE);
					return;
				}

				onExistsOrError.onSuccess(DatabaseResponses.alreadyExists());
			}
		}));
	}

	/**
	 * Removes id.id from the node's enclosed-databases store and passes on the removed entry's
	 * StoreId; the temporary wrapper is closed on every outcome.
	 */
	public final void deleteEnclosedDatabase(final KeyValueDatabase nodeDatabase, final SubDatabaseId id,
			final ValueCallback<StoreId> callback) {
		final Store<String, Object> store = nodeDatabase.connect(deps.keyBuilder()
				.enclosedDatabases());

		final SequentialOperationScheduler scheduler = new SequentialOperationScheduler(deps.concurrency());

		final KeyValueDatabase enclosedDatatabasesDb = KeyValueDatabases.create(scheduler, store);

		enclosedDatatabasesDb.delete(id.id, DatabaseUtil.<StoreId> assureDatabaseClosed(enclosedDatatabasesDb,
				callback));
	}

	/**
	 * Adds an entry to the node's enclosed-databases store and returns its StoreId; the caller
	 * derives the enclosed database's root uri from that id.
	 */
	public final void createEnclosedDatabaseAndOpenConnection(final KeyValueDatabase nodeDatabase,
			final SubDatabaseId id, final ValueCallback<StoreId> callback) {
		final SequentialOperationScheduler scheduler = new SequentialOperationScheduler(deps.concurrency());

		final KeyValueDatabase enclosedDatatabasesDb = KeyValueDatabases.create(scheduler,
				nodeDatabase.connect(deps.keyBuilder().enclosedDatabases()));

		// The wrapper covers a failed initialisation and the outcome of the add.
		final ValueCallback<StoreId> callbackClosingScheduler = DatabaseUtil.<StoreId> assureDatabaseClosed(
				enclosedDatatabasesDb, callback);

		enclosedDatatabasesDb.assertInitialized("", embed(callbackClosingScheduler, new Closure<Success>() {

			@Override
			public void apply(final Success o) {

				// Without an id the store generates one; otherwise the given id becomes the key.
				if (id == null || id.id == null) {
					enclosedDatatabasesDb.add(callbackClosingScheduler);
					return;
				}

				enclosedDatatabasesDb.add(id.id, callbackClosingScheduler);
			}
		}));
	}

}
