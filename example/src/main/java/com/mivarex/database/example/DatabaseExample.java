/*
 * Starts a database inside an in-memory host and runs one chain of asynchronous steps. The chain
 * ensures storage and the root node, creates a database without node, id or secret, writes a child
 * value through a client and reads it back, then deletes the database and stops. Each step starts
 * only from the previous step's success callback, so nesting fixes the order. Any failure ends the
 * process through fail.
 */
package com.mivarex.database.example;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.Node;
import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.DatabaseRemoteConnection;
import com.mivarex.database.KeyBuilder;
import com.mivarex.database.MivarexDatabase;
import com.mivarex.messages.database.CreateDatabase;
import com.mivarex.messages.database.DeleteDatabase;
import com.mivarex.messages.database.responses.v01.DatabaseCreatedResponseData;
import com.mivarex.server.common.MivarexServerContext;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.Concurrency;
import delight.concurrency.jre.JreConcurrency;
import delight.functional.Closure;
import delight.functional.Success;
import delight.keyvalue.Store;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import host.HostContext;
import host.MemoryStore;

import java.util.Collections;
import java.util.List;

/**
 * Does the host's part: configures and creates a database, then creates a database in it, writes
 * and reads a value there, deletes the database and stops.
 */
public class DatabaseExample {

	private static final String MASTER_SECRET = "example-master-secret";
	/**
	 * Configured as the root for unauthorized creation and sent again as the node in the delete
	 * message. Changing one without the other would make the delete name a different node.
	 */
	private static final String OPEN_ROOT = "https://local/open";

	public static void main(final String[] args) {
		final HostContext host = new HostContext();
		final Store<String, Object> store = new MemoryStore();
		final Concurrency concurrency = new JreConcurrency();
		final KeyBuilder keyBuilder = new KeyBuilder();

		// createDatabase sends no node, id or secret, so it depends on
		// allowUnauthorizedDatabaseCreation returning true. The tests answer such a message with
		// an exception response when creation is not allowed.
		final DatabaseConfiguration conf = new DatabaseConfiguration() {

			@Override
			public Integer getTargetRPCSize() {
				return null;
			}

			@Override
			public Integer getVersionsCacheSize() {
				return 100;
			}

			@Override
			public Integer getNodesCacheSize() {
				return 100;
			}

			@Override
			public boolean reportQuotas() {
				return false;
			}

			@Override
			public String masterSecret() {
				return MASTER_SECRET;
			}

			@Override
			public boolean onlyAcceptsMasterSecret() {
				return false;
			}

			@Override
			public String rootNode() {
				return "https://local";
			}

			@Override
			public boolean allowUnauthorizedDatabaseCreation() {
				return true;
			}

			@Override
			public String rootForUnauthorizedDatabaseCreation() {
				return OPEN_ROOT;
			}
		};

		final DatabaseDependencies deps = new DatabaseDependencies() {

			@Override
			public MivarexServerContext ctx() {
				return host;
			}

			@Override
			public Concurrency concurrency() {
				return concurrency;
			}

			@Override
			public KeyBuilder keyBuilder() {
				return keyBuilder;
			}

			@Override
			public Store<String, Object> store() {
				return store;
			}
		};

		// The same connection is handed to the host and used by every later step. Nothing is sent
		// on it until assertDbsAndRootNode has succeeded.
		final DatabaseRemoteConnection database = MivarexDatabase.create(conf, deps);
		host.setDatabase(database);

		database.assertDbsAndRootNode(new ValueCallback<Success>() {

			@Override
			public void onSuccess(final Success value) {
				createDatabase(host, database);
			}

			@Override
			public void onFailure(final Throwable t) {
				fail(t);
			}
		});
	}

	private static void createDatabase(final HostContext host, final DatabaseRemoteConnection database) {
		// All fields null asks for an unauthorized creation. The answer carries the new database's
		// URI, id and own secret, which the later steps reuse; the cast assumes that answer.
		call(database, new CreateDatabase(null, null, null), new Closure<RemoteResponse>() {

			@Override
			public void apply(final RemoteResponse response) {
				final DatabaseCreatedResponseData created = (DatabaseCreatedResponseData) response;
				System.out.println("Created database: " + created.databaseUri);
				System.out.println("Its secret: " + created.secret);
				writeAndRead(host, database, created);
			}
		});
	}

	private static void writeAndRead(final HostContext host, final DatabaseRemoteConnection database,
			final DatabaseCreatedResponseData created) {
		// The client runs over the same connection as the management calls, so it reaches the
		// database just created.
		final Client client = host.engine().createClient(database);
		// The append is only recorded on the client; commit sends it. The read waits for commit's
		// success, so it sees the committed child.
		client.link(created.databaseUri, created.secret).append("Hello, Mivarex", "./greeting");
		client.commit().apply(new ValueCallback<Success>() {

			@Override
			public void onSuccess(final Success value) {
				// The absolute path to the child that "./greeting" named relative to the database
				// node.
				final Link greeting = client.link(created.databaseUri + "/greeting", created.secret);
				greeting.get(new Closure<Node>() {

					@Override
					public void apply(final Node node) {
						System.out.println("Read back: " + node.value());
						client.close();
						deleteDatabase(database, created);
					}
				});
			}

			@Override
			public void onFailure(final Throwable t) {
				fail(t);
			}
		});
	}

	private static void deleteDatabase(final DatabaseRemoteConnection database,
			final DatabaseCreatedResponseData created) {
		// The database is named by the node it was created under and its id, and is authorized
		// with the master secret rather than its own.
		call(database, new DeleteDatabase(OPEN_ROOT, created.id, MASTER_SECRET), new Closure<RemoteResponse>() {

			@Override
			public void apply(final RemoteResponse response) {
				// Prints whichever response type came back without checking it; stop runs either
				// way.
				System.out.println("Deleted database: " + response.getClass().getSimpleName());
				database.stop(new ShutdownCallback() {

					@Override
					public void onSuccess() {
						System.out.println("Stopped.");
					}

					@Override
					public void onFailure(final Throwable t) {
						fail(t);
					}
				});
			}
		});
	}

	private static void call(final DatabaseRemoteConnection database, final RemoteMessage message,
			final Closure<RemoteResponse> onResponse) {
		// Only one message is sent, so the first response is its answer.
		database.call(Collections.singletonList(message), new ListCallback<RemoteResponse>() {

			@Override
			public void onSuccess(final List<RemoteResponse> responses) {
				onResponse.apply(responses.get(0));
			}

			@Override
			public void onFailure(final Throwable t) {
				fail(t);
			}
		});
	}

	private static void fail(final Throwable t) {
		// Exiting with status 1 ends the process, so no later step of the chain runs after a
		// failure.
		t.printStackTrace();
		System.exit(1);
	}

}
