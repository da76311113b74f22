/*
 * Serves database management requests, creating and deleting databases, as a remote connection.
 * Each message is first authorized by resolving its node through a short-lived client on the
 * network connection, using the URI and secret carried in the message. Only then does
 * processMessage hand it to the processor. An undefined node, a refused link or an exception while
 * resolving does not fail the message. Each is turned into an unauthorized or exception response
 * and delivered through the message's success path, so the rest of the batch still gets answers.
 */
package com.mivarex.database.internal.connections;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.Node;
import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.database.DatabaseDependencies;
import com.mivarex.database.internal.databases.DatabaseManagementMessageProcessor;
import com.mivarex.messages.database.CreateDatabase;
import com.mivarex.messages.database.DatabaseMessage;
import com.mivarex.messages.database.DeleteDatabase;
import com.mivarex.messages.database.responses.DatabaseResponses;
import com.mivarex.messages.shared.SharedResponses;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.functional.Closure;
import delight.functional.Closure2;
import delight.functional.Success;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import io.nextweb.promise.exceptions.ExceptionListener;
import io.nextweb.promise.exceptions.ExceptionResult;
import io.nextweb.promise.exceptions.UnauthorizedListener;
import io.nextweb.promise.exceptions.UnauthorizedResult;
import io.nextweb.promise.exceptions.UndefinedListener;
import io.nextweb.promise.exceptions.UndefinedResult;

import java.util.List;

public class ConnectionForDatabaseManagementMessages implements
		RemoteConnection {

	private final DatabaseManagementMessageProcessor processor;
	private final ConnectionForNetworkMessages networkConnection;
	private final DatabaseDependencies deps;
	private final DatabaseConfiguration conf;

	@Override
	public void call(final List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {

		// AsyncCommon.forEach gives each message its own ValueCallback and forwards the gathered
		// results to the list callback through asValueCallback; processing of one message only
		// starts after its authorization closure fires.
		AsyncCommon.forEach(messages,
				new Closure2<RemoteMessage, ValueCallback<RemoteResponse>>() {

					@Override
					public void apply(final RemoteMessage e,
							final ValueCallback<RemoteResponse> cb) {

						checkAuthorization(e, cb,
								new Closure<Success>() {

									@Override
									public void apply(Success o) {
										processMessage(e, cb);
									}

								});

					}

				}, AsyncCommon.asValueCallback(callback));

	}

	/**
	 * Only CreateDatabase and DeleteDatabase reach the processor; any other type fails its own
	 * callback with the offending class in the message.
	 */
	private final void processMessage(RemoteMessage message,
			ValueCallback<RemoteResponse> callback) {
		if (message instanceof CreateDatabase) {
			processor.createDatabase((CreateDatabase) message, callback);
			return;
		}
		if (message instanceof DeleteDatabase) {
			processor.deleteDatabase((DeleteDatabase) message, callback);
			return;
		}
		callback.onFailure(new Exception("Illegal message type: "
				+ message.getClass()));
	}

	private final void checkAuthorization(final RemoteMessage message,
			final ValueCallback<RemoteResponse> onErrorOrUnauthorized,
			final Closure<Success> onSuccess) {

		// Every message on this connection is assumed to be a DatabaseMessage; another type throws
		// ClassCastException before any authorization is attempted.
		final DatabaseMessage dbMessage = (DatabaseMessage) message;

		// Creating a database without a node URI skips the link check entirely, but only when the
		// configuration allows unauthorized creation; with a node URI, or for deletes, the node is
		// always resolved.
		if (conf.allowUnauthorizedDatabaseCreation()
				&& dbMessage instanceof CreateDatabase
				&& ((CreateDatabase) dbMessage).nodeUri() == null) {
			onSuccess.apply(Success.INSTANCE);
			return;
		}

		// A new client is created for each message, bound to the network connection. Each listener
		// and the resolved node's closure close it.
		final Client client = deps.ctx().engine().createClient(networkConnection);

		// Whether the caller may act is decided only by whether this link resolves with the
		// supplied secret; the node's content is not inspected.
		Link link = client.link(dbMessage.nodeUri(), dbMessage.secret());

		link.catchUndefined(new UndefinedListener() {

			@Override
			public void onUndefined(UndefinedResult r) {
				client.close();
				// An undefined node is reported as unauthorized, carrying the result's message.
				onErrorOrUnauthorized.onSuccess(SharedResponses
						.unauthorized(r.message(), null));
			}

		});

		link.catchUnauthorized(new UnauthorizedListener() {

			@Override
			public void onUnauthorized(UnauthorizedResult r) {
				client.close();
				onErrorOrUnauthorized
						.onSuccess(SharedResponses
								.unauthorized(
										"Cannot perform database operation on node. Insufficient authorization for node ["
												+ dbMessage.nodeUri()
												+ "]. Error reported ["
												+ r.getMessage() + "]", null));
			}

		});

		link.catchExceptions(new ExceptionListener() {

			@Override
			public void onFailure(ExceptionResult r) {
				client.close();
				// Resolution errors become an exception response that wraps the original exception
				// as its cause.
				onErrorOrUnauthorized
						.onSuccess(DatabaseResponses
								.exception(new Exception(
										"Unexpected exception while checking authorization for database access: ["
												+ r.exception().getMessage()
												+ "]", r.exception())));
			}

		});

		link.get(new Closure<Node>() {

			@Override
			public void apply(Node o) {
				// The client is closed before onSuccess runs, so the processor never sees it.
				client.close();
				onSuccess.apply(Success.INSTANCE);
			}

		});

	}

	@Override
	public void stop(ShutdownCallback callback) {
		// Nothing is released here; the network connection passed in is not stopped by this
		// method.
		callback.onSuccess();
	}

	public ConnectionForDatabaseManagementMessages(
			DatabaseManagementMessageProcessor processor,
			ConnectionForNetworkMessages networkConnection,
			DatabaseDependencies deps, DatabaseConfiguration conf) {
		super();
		this.processor = processor;
		this.networkConnection = networkConnection;
		this.deps = deps;
		this.conf = conf;

	}

}
