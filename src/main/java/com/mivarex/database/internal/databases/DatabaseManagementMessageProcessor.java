/*
 * Handles requests to create and delete sub-databases. After validating the request, it runs the
 * repository work through a sequential scheduler so these operations run one after another. A
 * creation without a node URI also uses a client over the client connection, opened with the
 * master secret, to give the new database root a public-read value, a token for a freshly
 * generated secret and a child "d". A deletion removes cached network connections for the database
 * from both caches once the repository reports the delete. The client connection and both caches
 * come from setters after construction and must be set before the paths that use them run.
 */
package com.mivarex.database.internal.databases;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.nodes.Values;
import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.MivarexDatabase;
import com.mivarex.database.internal.DatabasePath;
import com.mivarex.database.internal.MainNodeDatabaseRepository;
import com.mivarex.database.internal.NodeUri;
import com.mivarex.database.internal.SubDatabaseId;
import com.mivarex.database.internal.network.NetworkConnectionCache;
import com.mivarex.database.utils.UriMappings;
import com.mivarex.messages.database.CreateDatabase;
import com.mivarex.messages.database.DeleteDatabase;
import com.mivarex.messages.database.responses.DatabaseResponses;
import com.mivarex.messages.database.responses.v01.DatabaseCreatedResponseData;

import delight.async.AsyncCommon;
import delight.async.Operation;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Closure;
import delight.functional.Success;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteResponse;
import delight.strings.UriUtils;

import mx.gwtutils.MxroGWTUtils;

import nx.auth.NxAuth;

/**
 * 
 * Processes messages which affect the database infrastructure.
 * 
 *
 */
public class DatabaseManagementMessageProcessor {

	private final MainNodeDatabaseRepository repository;
	private final SequentialOperationScheduler dbOperationsScheduler;
	private final DatabaseConfiguration conf;
	private final DatabaseDependencies deps;

	/**
	 * Used only when a creation request carries no node URI.
	 */
	private RemoteConnection clientConnection;
	/**
	 * Both caches are read only in deleteDatabase.
	 */
	private NetworkConnectionCache mainNetworkOperationCache;
	private NetworkConnectionCache internalNetworkOperationCache;

	public void createDatabase(final CreateDatabase message,
			final ValueCallback<RemoteResponse> callback) {

		// Validation failures go out through onSuccess as an exception response rather than
		// onFailure, so the caller gets them as a regular reply. A null id skips all three checks.
		// This first check rejects ids that the simple-name conversion would change.
		if ((message.id() != null)
				&& !MxroGWTUtils.getSimpleName(message.id()).equals(
						message.id())) {

			callback.onSuccess(DatabaseResponses
					.exception(new Exception(
							"Invalid id for database ["
									+ message.id()
									+ "]. Only alphanumeric characters and numbers are allowed. Try ["
									+ MxroGWTUtils.getSimpleName(message.id(),
											50) + "].")));
			return;

		}

		// Rejects ids longer than 40 characters.
		if ((message.id() != null) && (message.id().length() > 40)) {

			callback.onSuccess(DatabaseResponses
					.exception(new Exception(
							"Invalid id for database ["
									+ message.id()
									+ "]. Id must be shorter than 50 characters.")));
			return;

		}

		if ((message.id() != null) && (message.id().startsWith("#"))) {

			callback.onSuccess(DatabaseResponses
					.exception(new Exception(
							"Invalid id for database ["
									+ message.id()
									+ "]. Ids are not allowed to start with '#'.")));
			return;

		}

		// The inner callback parameter shadows the outer one. The schedule call is given the outer
		// callback, which receives the operation's result.
		dbOperationsScheduler.schedule(new Operation<RemoteResponse>() {

			public void apply(final ValueCallback<RemoteResponse> callback) {
				final NodeUri nodeUri;
				// Without an explicit node URI, the database goes under the configured root for
				// unauthorized creation, and only this case runs the secret setup below.
				if (message.nodeUri() != null) {
					nodeUri = new NodeUri(message.nodeUri());
				} else {
					nodeUri = new NodeUri(
							conf.rootForUnauthorizedDatabaseCreation());
				}

				repository.createNewDatabase(nodeUri, new SubDatabaseId(
						message.id()),
						AsyncCommon.embed(callback, new Closure<RemoteResponse>() {

							@Override
							public void apply(final RemoteResponse response) {

								// Responses other than a successful creation, such as an exception
								// response, are passed through unchanged.
								if (!(response instanceof DatabaseCreatedResponseData)) {
									callback.onSuccess(response);
									return;
								}

								final DatabaseCreatedResponseData data = (DatabaseCreatedResponseData) response;
								
								// When the caller named a node, the secret it supplied is echoed
								// back and no rights are written here.
								if (message.nodeUri()!=null) {
									data.secret=message.secret();
									callback.onSuccess(data);
									return;
								}

								// grant master manager rights to database node
								// for secret

								final Client client = deps.ctx().engine()
										.createClient(clientConnection);

								// A fresh random token becomes the database secret. The root link
								// is opened with the master secret so the values below can be
								// appended.
								final String secret = NxAuth.newRandomToken();
								final Link dbroot = client.link(
										data.databaseUri, conf.masterSecret());
								// Appends a public-read value, a token value for the new secret
								// and a child "d" linked to "./d", all committed together below.
								dbroot.appendValue(Values.publicRead());
								dbroot.appendValue(Values.token(secret));
								dbroot.append("d", "./d");

								client.commit().apply(
										new ValueCallback<Success>() {

													@Override
													public void onFailure(final Throwable t) {
														client.close();
														callback.onFailure(t);
													}

													@Override
													public void onSuccess(
															final Success list) {

														// The response changes only after the commit
														// succeeded. The secret is filled in and the URI
														// points at the child, so a database URI ending
														// "/mydb" becomes "/mydb/d".
														data.secret = secret;
														data.databaseUri += "/d";

														// The response is delivered only once closing the
														// client has finished; a close failure goes to the
														// callback instead.
														client.close()
																.apply(AsyncCommon.embed(
																		callback,
																		new Closure<Success>() {

																			@Override
																			public void apply(
																					final Success o) {
																				callback.onSuccess(data);
																			}

																		}));

													}

												});

							}
						}));

			}
		}, callback);

	}

	public void deleteDatabase(final DeleteDatabase message,
			final ValueCallback<RemoteResponse> callback) {

		// Unlike the creation checks, a missing id is reported through onFailure, not as an
		// exception response.
		if (message.id() == null) {
			callback.onFailure(new IllegalArgumentException(
					"Database id must not be [null]"));
			return;
		}

		dbOperationsScheduler.schedule(new Operation<RemoteResponse>() {

			public void apply(final ValueCallback<RemoteResponse> callback) {
				repository.deleteDatabase(new NodeUri(message.nodeUri()),
						new SubDatabaseId(message.id()),
						AsyncCommon.embed(callback, new Closure<RemoteResponse>() {

							@Override
							public void apply(
									final RemoteResponse remoteResponse) {

								// Rebuilds the deleted database's path from the node URI. If the
								// URI's last path component differs from its database root path,
								// the DB prefix goes before the id; otherwise the id is appended
								// directly.
								final String dbRoot = UriMappings
										.getDatabaseRootPath(message.nodeUri());
								String dbPath;
								final String[] pathComponents = UriUtils
										.getPathComponents(message.nodeUri());
								if (!dbRoot.equals(pathComponents[pathComponents.length - 1])) {
									dbPath = message.nodeUri() + "/" + MivarexDatabase.DB_PREFIX
											+ message.id();
								} else {
									dbPath = message.nodeUri() + "/"
											+ message.id();
								}

								// Drops any cached network connection for the deleted database from
								// the main and the internal cache, so a later request has to reopen
								// it. Requires both caches to have been set first.
								mainNetworkOperationCache
										.unloadFor(
												new DatabasePath(
														UriMappings
																.getDatabaseRootPath(dbPath)),
												AsyncCommon.embed(callback,
														new Closure<Success>() {

															@Override
															public void apply(
																	final Success succ) {
																// The internal cache is unloaded only after the main
																// one succeeded, and the repository's delete
																// response is returned only after both.
																internalNetworkOperationCache.unloadFor(new DatabasePath(
																		UriMappings.getDatabaseRootPath(dbPath)),
																		AsyncCommon.embed(callback, new Closure<Success>() {

																			@Override
																			public void apply(final Success o) {
																				callback.onSuccess(remoteResponse);
																			}
																		}));
															}

														}));

							}

						}));

			}
		}, callback);

	}

	public DatabaseManagementMessageProcessor(
			final MainNodeDatabaseRepository repository,
			final SequentialOperationScheduler dbOperationsScheduler,
			final DatabaseConfiguration conf, final DatabaseDependencies deps) {
		super();
		this.repository = repository;
		this.dbOperationsScheduler = dbOperationsScheduler;
		this.conf = conf;
		this.deps = deps;
	}

	/**
	 * Must be called before createDatabase handles a request without a node URI.
	 */
	public void setClientConnection(final RemoteConnection clientConnection) {
		this.clientConnection = clientConnection;
	}

	public void setMainNetworkConnectionCache(
			final NetworkConnectionCache cache) {
		mainNetworkOperationCache = cache;
	}

	public void setInternalNetworkConnectionCache(
			final NetworkConnectionCache cache) {
		internalNetworkOperationCache = cache;
	}

}
