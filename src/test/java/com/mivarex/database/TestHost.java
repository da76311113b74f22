/*
 * Builds an in-memory database for tests and drives it synchronously. start() assembles a
 * configuration that reads the public option fields, a memory store, a key builder and JRE
 * concurrency, then registers the database with the host context and runs the check for the
 * databases and root node. The static helpers send messages to a RemoteConnection or resolve a
 * link through a Client. Each collects what its callbacks deliver in a list and inspects that list
 * as soon as the call returns, so they expect the answer to arrive synchronously and throw
 * otherwise. Set the options first, then call start(), then use call, client or resolve, all of
 * which depend on db.
 */
package com.mivarex.database;

import com.mivarex.api.Client;
import com.mivarex.api.Link;
import com.mivarex.api.Node;

import delight.async.AsyncCommon;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.Concurrency;
import delight.concurrency.jre.JreConcurrency;
import delight.functional.Closure;
import delight.functional.Success;
import delight.keyvalue.Store;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import host.HostContext;
import host.MemoryStore;

import io.nextweb.promise.exceptions.ExceptionListener;
import io.nextweb.promise.exceptions.ExceptionResult;
import io.nextweb.promise.exceptions.UnauthorizedListener;
import io.nextweb.promise.exceptions.UnauthorizedResult;
import io.nextweb.promise.exceptions.UndefinedListener;
import io.nextweb.promise.exceptions.UndefinedResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A database on the host stand-in: master secret "master", root node "https://h". Set the
 * options, then call start().
 */
public class TestHost {

	public static final String MASTER = "master";
	public static final String ROOT = "https://h";

	public final HostContext ctx = new HostContext();
	public final MemoryStore store = new MemoryStore();
	/**
	 * The configuration methods read these fields each time they are called instead of copying
	 * them at start(), so their values count only if they are set before start() asks for them.
	 */
	public boolean reportQuotas;
	public boolean onlyMaster;
	public boolean allowUnauthorizedCreation;
	/**
	 * Null until start() assigns it; the instance call(...) and client() dereference it.
	 */
	public DatabaseRemoteConnection db;

	public TestHost start() {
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
				return reportQuotas;
			}

			@Override
			public String masterSecret() {
				return MASTER;
			}

			@Override
			public boolean onlyAcceptsMasterSecret() {
				return onlyMaster;
			}

			@Override
			public String rootNode() {
				return ROOT;
			}

			@Override
			public boolean allowUnauthorizedDatabaseCreation() {
				return allowUnauthorizedCreation;
			}

			@Override
			public String rootForUnauthorizedDatabaseCreation() {
				// Databases created without authorization are placed under the same root as the
				// root node.
				return ROOT;
			}
		};
		final KeyBuilder keys = new KeyBuilder();
		final Concurrency concurrency = new JreConcurrency();
		db = MivarexDatabase.create(conf, new DatabaseDependencies() {

			@Override
			public com.mivarex.server.common.MivarexServerContext ctx() {
				return ctx;
			}

			@Override
			public Concurrency concurrency() {
				return concurrency;
			}

			@Override
			public KeyBuilder keyBuilder() {
				return keys;
			}

			@Override
			public Store<String, Object> store() {
				return store;
			}
		});
		ctx.setDatabase(db);
		// Runs the root check through getDirty and discards the Success it yields, so start()
		// returns only after that operation has been run.
		AsyncCommon.getDirty(new delight.async.Operation<Success>() {

			@Override
			public void apply(final ValueCallback<Success> callback) {
				db.assertDbsAndRootNode(callback);
			}
		});
		return this;
	}

	/**
	 * Calls the connection and answers its responses; a failure or no answer throws.
	 */
	public static List<RemoteResponse> call(final RemoteConnection connection, final RemoteMessage... messages) {
		// Typed as Object so that one list can hold either the response list or the Throwable,
		// whichever callback fires.
		final List<Object> result = new ArrayList<Object>();
		connection.call(new ArrayList<RemoteMessage>(Arrays.asList(messages)), new ListCallback<RemoteResponse>() {

			@Override
			public void onSuccess(final List<RemoteResponse> value) {
				result.add(value);
			}

			@Override
			public void onFailure(final Throwable t) {
				result.add(t);
			}
		});
		// An empty list means neither callback ran before connection.call returned, because the
		// answer is asynchronous or never comes; both cases fail with "No answer".
		if (result.isEmpty()) {
			throw new AssertionError("No answer");
		}
		// A failure is rethrown wrapped in a RuntimeException, so callers never get an error
		// response back as a value.
		if (result.get(0) instanceof Throwable) {
			throw new RuntimeException((Throwable) result.get(0));
		}
		@SuppressWarnings("unchecked")
		final List<RemoteResponse> responses = (List<RemoteResponse>) result.get(0);
		return responses;
	}

	public List<RemoteResponse> call(final RemoteMessage... messages) {
		return call(db, messages);
	}

	public Client client() {
		// Each call builds a new client over db; values appended through one client need that
		// client's commit before another client can see them.
		return ctx.engine().createClient(db);
	}

	/**
	 * The node, or "undefined", "unauthorized" or the exception.
	 */
	public static Object resolve(final Client client, final String uri, final String secret) {
		// All four handlers write into this list, so its size shows how many outcomes were
		// reported.
		final List<Object> result = new ArrayList<Object>();
		final Link link = client.link(uri, secret);
		link.catchUndefined(new UndefinedListener() {

			@Override
			public void onUndefined(final UndefinedResult r) {
				result.add("undefined");
			}
		});
		link.catchUnauthorized(new UnauthorizedListener() {

			@Override
			public void onUnauthorized(final UnauthorizedResult r) {
				result.add("unauthorized");
			}
		});
		link.catchExceptions(new ExceptionListener() {

			@Override
			public void onFailure(final ExceptionResult r) {
				result.add(r.exception());
			}
		});
		// Exactly one handler must fire before get returns. Zero (an asynchronous answer) or more
		// than one fails with the collected answers in the message.
		link.get(new Closure<Node>() {

			@Override
			public void apply(final Node o) {
				result.add(o);
			}
		});
		if (result.size() != 1) {
			throw new AssertionError("Answers: " + result);
		}
		return result.get(0);
	}

	public Object resolve(final String uri, final String secret) {
		return resolve(client(), uri, secret);
	}

	/**
	 * Takes an Object so it can be applied directly to the result of resolve. Anything that is not
	 * a Node, such as "undefined", fails the cast with a ClassCastException. The values come back
	 * in the order of children().
	 */
	public static List<Object> childValues(final Object node) {
		final List<Object> values = new ArrayList<Object>();
		for (final Node child : ((Node) node).children()) {
			values.add(child.value());
		}
		return values;
	}

}
