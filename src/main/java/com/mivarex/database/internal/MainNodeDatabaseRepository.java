/*
 * Turns a node uri into its own per-node database by looking the node's path up in a shared
 * mapping store. If the path is mapped, the database is opened; if not, a store is added to
 * databasesDb, registered and given a root node. Enclosed databases are entries in a parent node's
 * database, handled through NodeDatabase, and each also gets its own mapped database here. Any
 * KeyValueDatabase this class opens for a caller must have its scheduler shut down by that caller.
 */
package com.mivarex.database.internal;

import static delight.async.AsyncCommon.asSimpleCallback;
import static delight.async.AsyncCommon.embed;

import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.utils.DatabaseUtil;
import com.mivarex.database.utils.UriMappings;
import com.mivarex.messages.database.responses.v01.DatabaseCreatedResponseData;
import com.mivarex.messages.shared.SharedResponses;
import com.mivarex.persistence.database.KeyValueDatabase;
import com.mivarex.persistence.database.StoreId;

import delight.async.callbacks.ValueCallback;
import delight.functional.Closure;
import delight.functional.Maybe;
import delight.functional.Success;
import delight.keyvalue.Store;
import delight.rpc.RemoteResponse;
import delight.strings.UriUtils;

import mx.gwtutils.MxroGWTUtils;

/**
 * Stores in a global store a mapping of node uri to database id. This mapping
 * is used to identify in which database the actual content of the node is
 * stored.
 */
public final class MainNodeDatabaseRepository {

	/**
	 * Key is the node uri with the protocol removed; value is the store id as a String; no entry
	 * means the node has no database yet.
	 */
	private final Store<String, Object> nodeUriToDatabaseIdMappingStore;
	private final KeyValueDatabase databasesDb;
	/**
	 * Built with the same databasesDb, so stores it connects are the ones this class adds and
	 * deletes.
	 */
	private final NodeDatabase subDatabase;

	/**
	 * Answers whether the mapping has an entry for the node, without opening or creating anything.
	 */
	public final void doesNodeHaveDatabases(final NodeUri nodeUri, final ValueCallback<Boolean> callback) {
		// Keys never carry the protocol, so the http and https forms of a node resolve to one
		// entry.
		final String nodePath = MxroGWTUtils.assertNoSlash(UriUtils.removeProtocol(nodeUri.uri));

		nodeUriToDatabaseIdMappingStore.get(nodePath, embed(callback, new Closure<Object>() {

			@Override
			public void apply(final Object storeId) {

				// Any non-null id counts as having a database; the value itself is not checked.
				if (storeId == null) {
					callback.onSuccess(false);
					return;
				}

				callback.onSuccess(true);
			}
		}));
	}

	/**
	 * Opens the node's database and creates it first when the mapping has no entry; the receiver
	 * must shut the returned connection's scheduler down, as assertNode does.
	 */
	public final void assertDatabaseForNodeAndOpenConnection(final NodeUri nodeUri,
			final ValueCallback<KeyValueDatabase> callback) {

		final String nodePath = MxroGWTUtils.assertNoSlash(UriUtils.removeProtocol(nodeUri.uri));

		nodeUriToDatabaseIdMappingStore.get(nodePath, embed(callback, new Closure<Object>() {
			@Override
			public void apply(final Object id) {
				if (id != null) {

					// The database already exists, so a fresh connection is opened with no
					// initialisation and no root node written.
					callback.onSuccess(subDatabase.openConnectionToNodeDb(new SubDatabaseId((String) id)));
					return;
				}

				// No mapping yet: a new store is added first, so that its generated id can be
				// recorded.
				databasesDb.add(embed(callback, new Closure<StoreId>() {
					@Override
					public void apply(final StoreId newStoreId) {
						// The mapping is written before the node database is initialised and given
						// its root node; the callback gets the connection only after both.
						nodeUriToDatabaseIdMappingStore.put(nodePath, newStoreId.id(), asSimpleCallback(embed(callback,
								new Closure<Success>() {

									@Override
									public void apply(final Success o) {

										subDatabase.createNewNodeDbAndOpenConnection(nodeUri, callback, newStoreId);

									}
								})));

					}
				}));

			}
		}));

	}

	/**
	 * Removes the node's own database only when the node is not a database root and encloses no
	 * other databases.
	 */
	private final void deleteNodeDatabaseWhenNoSubDatabasesDefined(final KeyValueDatabase nodeDatabase,
			final NodeUri nodeUri, final ValueCallback<Success> callback) {

		// a database root, the main database among them, is never removed
		if (UriMappings.getDatabaseRootPath(nodeUri.uri).equals(UriUtils.removeProtocol(nodeUri.uri))) {
			callback.onSuccess(Success.INSTANCE);
			return;
		}

		// Counting uses a separate wrapper on the node database's enclosed-databases store.
		subDatabase.enclosedDatabasesCount(nodeDatabase, embed(callback, new Closure<Integer>() {

			@Override
			public void apply(final Integer o) {

				if (o > 0) {
					// nodes database still has sub-databases, cannot be
					// deleted

					callback.onSuccess(Success.INSTANCE);
					return;
				}

				// No enclosed databases remain, so the node's own store and its mapping entry are
				// removed.
				deleteDatabase(nodeUri, callback);

			}
		}));

	}

	/**
	 * Removes the store registered for a path and then its mapping entry. An unregistered path
	 * fails with an exception that names the path. Success is reported only after both steps.
	 */
	public void deleteDatabase(final NodeUri databaseRootUri, final ValueCallback<Success> callback) {
		final String enclosedDatabasePath = MxroGWTUtils
				.assertNoSlash(UriUtils.removeProtocol(databaseRootUri.uri));

		nodeUriToDatabaseIdMappingStore.get(enclosedDatabasePath, embed(callback, new Closure<Object>() {

			@Override
			public void apply(final Object storeId) {
				if (storeId == null) {
					callback.onFailure(new Exception(
							"Enclosed database was not registered correctly with main database. Database path ["
									+ enclosedDatabasePath + "]"));
					return;
				}

				// The store is deleted before the mapping entry; if this step fails, the id can
				// still be found.
				databasesDb.delete((String) storeId, embed(callback, new Closure<StoreId>() {

					@Override
					public void apply(final StoreId o) {
						nodeUriToDatabaseIdMappingStore.remove(enclosedDatabasePath,
								asSimpleCallback(embed(callback, new Closure<Success>() {

									@Override
									public void apply(final Success o) {

										callback.onSuccess(Success.INSTANCE);
									}
								})));
					}
				}));
			}
		}));

	}

	/**
	 * Opening the parent node's database creates it when it is missing. A missing entry answers
	 * SharedResponses.undefined(). Otherwise the entry, the enclosed database and possibly the
	 * parent's own database are removed, in that order.
	 */
	public final void deleteDatabase(final NodeUri nodeUri, final SubDatabaseId id,
			final ValueCallback<RemoteResponse> outerCallback) {
		assertDatabaseForNodeAndOpenConnection(nodeUri, embed(outerCallback, new Closure<KeyValueDatabase>() {

			@Override
			public void apply(final KeyValueDatabase nodeDatabase) {

				// Wraps outerCallback so the node database is closed whatever the outcome.
				final ValueCallback<RemoteResponse> callback = DatabaseUtil.assureDatabaseClosed(nodeDatabase,
						outerCallback);

				subDatabase.checkIfEnclosedDatabaseExists(nodeDatabase, id, embed(callback, new Closure<Boolean>() {

					@Override
					public void apply(final Boolean exists) {

						if (!exists) {
							callback.onSuccess(SharedResponses.undefined());
							return;
						}

						subDatabase.deleteEnclosedDatabase(nodeDatabase, id, embed(callback,
								new Closure<StoreId>() {

									@Override
									public void apply(final StoreId storeId) {

										// Derives the root uri from the parent node and the
										// removed entry's id, the same way createNewDatabase
										// derives it when registering.
										final String enclosedDatabaseRootUri = UriMappings.getDatabaseUri(nodeUri,
												storeId.id());

										deleteDatabase(new NodeUri(enclosedDatabaseRootUri), embed(callback,
												new Closure<Success>() {

													@Override
													public void apply(final Success o) {

														// Runs after the entry was deleted from the
														// enclosed-databases store, so the count no longer
														// includes it.
														deleteNodeDatabaseWhenNoSubDatabasesDefined(nodeDatabase,
																nodeUri, embed(callback, new Closure<Success>() {

																	@Override
																	public void apply(final Success o) {

																		callback.onSuccess(SharedResponses.success());
																	}
																}));

													}
												}));
									}
								}));
					}
				}));
			}
		}));
	}

	/**
	 * Creates a database enclosed by the given node. Responds with
	 * DatabaseResponses#alreadyExists() if the database already exists.
	 */
	public final void createNewDatabase(final NodeUri nodeUri, final SubDatabaseId id,
			final ValueCallback<RemoteResponse> outerCallback) {

		// The parent node's database is opened or created first, because the enclosed entry is
		// stored inside it.
		assertDatabaseForNodeAndOpenConnection(nodeUri, embed(outerCallback, new Closure<KeyValueDatabase>() {

			@Override
			public void apply(final KeyValueDatabase nodeDatabase) {
				// Every outcome below reports through this wrapper, so that nodeDatabase is released.
				final ValueCallback<RemoteResponse> callback = DatabaseUtil.assureDatabaseClosed(nodeDatabase,
						outerCallback);
				// A null id skips the existence check and a generated id is used later; an
				// existing id ends here with DatabaseResponses.alreadyExists().
				subDatabase.testIfEnclosedDatabaseExists(nodeDatabase, id, callback, new Closure<Success>() {

					@Override
					public void apply(final Success o) {
						subDatabase.createEnclosedDatabaseAndOpenConnection(nodeDatabase, id, embed(callback,
								new Closure<StoreId>() {

									@Override
									public void apply(final StoreId storeId) {

										// Uses the new entry's id, which is either the caller's id
										// or a generated one.
										final String enclosedDatabaseRootUri = UriMappings.getDatabaseUri(nodeUri,
												storeId.id());

										// now create database root node
										assertDatabaseForNodeAndOpenConnection(new NodeUri(enclosedDatabaseRootUri),
												embed(callback, new Closure<KeyValueDatabase>() {

													@Override
													public void apply(final KeyValueDatabase o) {

														// The enclosed root only needs to exist, so its
														// connection is shut down before the response is
														// sent.
														o.getScheduler().shutdown(embed(callback, new Closure<Success>() {

															@Override
															public void apply(final Success o) {

																// The response carries the derived root uri and both
																// parts of the new StoreId.
																final DatabaseCreatedResponseData response = new DatabaseCreatedResponseData();
																response.databaseUri = enclosedDatabaseRootUri;
																response.id = storeId.id();
																response.idx = storeId.idx();

																callback.onSuccess(response);
															}
														}));

													}
												}));

									}
								}));

					}
				});
			}
		}));
	}

	/**
	 * 
	 * @param databasePath
	 *            typically a node uri (except the https:// part).
	 */
	public void getConnectionToDatabase(final DatabasePath databasePath,
			final ValueCallback<Maybe<KeyValueDatabase>> callback) {
		// The path is used as the key unchanged, so it must already lack the protocol and the
		// trailing slash, as DatabasePath asserts.
		nodeUriToDatabaseIdMappingStore.get(databasePath.path, embed(callback, new Closure<Object>() {

			@Override
			public void apply(final Object o) {

				// Found: a new connection is opened and the receiver must shut it down. When no
				// entry exists, nothing is created and Maybe.isNot() is returned.
				if (o != null) {

					final SubDatabaseId nodesDatabasesId = new SubDatabaseId((String) o);
					callback.onSuccess(Maybe.is(subDatabase.openConnectionToNodeDb(nodesDatabasesId)));
					return;
				}

				// node was not found

				callback.onSuccess(Maybe.<KeyValueDatabase> isNot());

			}
		}));

	}

	/**
	 * Ensures a node has a database, creating the store, mapping and root node if needed, and then
	 * releases the connection; callback receives the shutdown result.
	 */
	public void assertNode(final NodeUri uri, final ValueCallback<Success> callback) {
		assertDatabaseForNodeAndOpenConnection(uri, embed(callback, new Closure<KeyValueDatabase>() {

			@Override
			public void apply(final KeyValueDatabase value) {

				value.getScheduler().shutdown(callback);
			}
		}));

	}

	public MainNodeDatabaseRepository(final DatabaseDependencies deps,
			final Store<String, Object> nodeUriToDatabaseIdMappingStore, final KeyValueDatabase databasesDb) {
		super();

		this.nodeUriToDatabaseIdMappingStore = nodeUriToDatabaseIdMappingStore;
		this.databasesDb = databasesDb;
		this.subDatabase = new NodeDatabase(deps, this.databasesDb);
	}

}
