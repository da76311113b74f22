/*
 * Exposes one database's key-value store as a remote connection. init builds node and version
 * stores whose keys are rewritten relative to the database path and bundles them with
 * configuration and context into a dependencies object. It then creates the server connection that
 * calls are forwarded to, synchronized through the concurrency dependency. init must complete
 * before call or stop is used, since both read fields it sets. Shutdown stops the registered
 * server components one at a time, last added first.
 */
package com.mivarex.database.internal.network;

import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.internal.AuthorizationManager;
import com.mivarex.database.internal.DatabasePath;
import com.mivarex.persistence.database.KeyValueDatabase;
import com.mivarex.server.common.MivarexServerContext;

import de.mxro.server.ServerComponent;
import de.mxro.server.components.BaseServerComponent;
import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.functional.Function;
import delight.functional.Success;
import delight.keyvalue.Store;
import delight.keyvalue.Stores;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;
import delight.strings.UriUtils;

import java.util.LinkedList;
import java.util.List;

import nx.remote.RemoteConnections;

public final class NetworkServerConnection implements RemoteConnection {

	private final DatabaseConfiguration conf;
	private final DatabaseDependencies deps;
	private final KeyValueDatabase database;
	/**
	 * Filled by init and exposed to the server connection factory through the dependencies object;
	 * entries are removed as stop proceeds.
	 */
	private List<ServerComponent> serversToShutdown;
	private RemoteConnection connection;
	private final AuthorizationManager authManager;

	@Override
	public final void call(final List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {
		connection.call(messages, callback);
	}

	public final void init(final DatabasePath databasePath,
			final ValueCallback<Success> callback) {

		final int basePathLength = databasePath.path.length();

		final Function<String, String> nodesFilter = new Function<String, String>() {

			@Override
			public String apply(final String input) {
				final String withoutProtocol = UriUtils.removeProtocol(input);
				if (withoutProtocol.equals(databasePath.path)) {
					return "";
				}
				if (!withoutProtocol.startsWith(databasePath.path)) {
					return withoutProtocol;
				}
				return withoutProtocol.substring(basePathLength);

			}

		};

		final String basePathForNodeVersions = "https_/_" + databasePath.path;

		final String baseUriPath = UriUtils
				.nodeUriToVersionUri("https://" + databasePath.path);
		final int baseUriLength = baseUriPath.length();

		// Turns a version URI into a key with a one-letter prefix. "x" marks URIs outside the base
		// version URI, "a" the base or anything under it, and "n" a remainder starting with the
		// database path in "https_/_" form, which is then stripped with its separator. For path
		// "host/db", the base plus "/https_/_host/db/a" becomes "na".
		final Function<String, String> versionsFilter = new Function<String, String>() {

			@Override
			public String apply(final String input) {

				if (!input.startsWith(baseUriPath)) {
					return "x" + input;
				}

				if (baseUriLength == input.length()) {
					return "a";
				}

				// Drops the base together with the single character right after it.
				final String after = input.substring(baseUriLength + 1);

				if (!after.startsWith(basePathForNodeVersions)) {
					return "a" + after;
				}

				if (after.length() == basePathForNodeVersions.length()) {
					return "n";
				}

				return "n"
						+ after.substring(basePathForNodeVersions.length() + 1);

			}
		};

		final Store<String, Object> nodesStore = NetworkStoreFactory
				.wrap(Stores.filterKeys(
						nodesFilter,
						database.connect(deps.keyBuilder().nodesStore())));

		final Store<String, Object> versionsStore = NetworkStoreFactory
				.wrap(Stores
						.filterKeys(
								versionsFilter,
								database.connect(deps.keyBuilder()
										.versionsStore())));

		// The first component registered shuts down the database's scheduler. Since stop works
		// from the end of the list, it is stopped last.
		serversToShutdown = new LinkedList<>();

		serversToShutdown.add(new BaseServerComponent() {

			public void stop(final SimpleCallback callback) {
				database.getScheduler().shutdown(AsyncCommon.asValueCallback(callback));

			}

		});

		final NetworkConnectionDependencies networkDeps = new NetworkConnectionDependencies() {

			@Override
			public String versionsRoot() {
				return UriUtils.nodeUriToVersionUri("https://"
						+ databasePath.path);
			}

			@Override
			public String nodesRoot() {
				return "https://" + databasePath.path;
			}

			@Override
			public Store<String, Object> nodesStore() {
				return nodesStore;
			}

			@Override
			public Store<String, Object> versionsStore() {
				return versionsStore;
			}

			@Override
			public List<ServerComponent> serversToShutdown() {
				return serversToShutdown;
			}

			@Override
			public MivarexServerContext ctx() {
				return deps.ctx();
			}

			@Override
			public DatabaseConfiguration conf() {
				return conf;
			}

		};

		// Calls are forwarded to this synchronized wrapper, and init reports success before
		// returning.
		connection = RemoteConnections.synchronizeConnection(NetworkServerFactoryHelper.createServerConnection(networkDeps, authManager),
				deps.concurrency());

		callback.onSuccess(Success.INSTANCE);

	}

	@Override
	public void stop(final ShutdownCallback callback) {

		// Stops components recursively, each only after the one before succeeded. The first
		// failure ends the chain and is passed on, leaving the remaining components in the list.
		if (serversToShutdown.size() == 0) {
			callback.onSuccess();
			return;
		}

		final ServerComponent component = serversToShutdown
				.get(serversToShutdown.size() - 1);
		// Removing before stopping keeps a later stop from stopping the same component twice.
		serversToShutdown.remove(serversToShutdown.size() - 1);
		component.stop(new ShutdownCallback() {

			@Override
			public void onSuccess() {
				NetworkServerConnection.this.stop(callback);
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		});

	}

	public NetworkServerConnection(final DatabaseConfiguration conf,
			final DatabaseDependencies deps,
			final AuthorizationManager authManager,
			final KeyValueDatabase databaseStore) {
		super();
		this.conf = conf;
		this.deps = deps;
		database = databaseStore;
		this.authManager = authManager;
	}

}
