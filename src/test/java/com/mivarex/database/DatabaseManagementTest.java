/*
 * Sends database management messages to a started TestHost and checks both the response types and
 * what the host then resolves. It covers root initialisation, creation with accepted, refused or
 * no secrets, id rules, deletion and the removal of node databases. Helpers send one message and
 * take its first response, append through a committed client, and read the mapping from node path
 * to database id straight from the host's store.
 */
package com.mivarex.database;

import static com.mivarex.database.TestHost.MASTER;
import static com.mivarex.database.TestHost.ROOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivarex.api.Client;
import com.mivarex.api.Node;
import com.mivarex.api.nodes.Values;
import com.mivarex.messages.database.CreateDatabase;
import com.mivarex.messages.database.DeleteDatabase;
import com.mivarex.messages.database.responses.v01.DatabaseAlreadyExistsResponseData;
import com.mivarex.messages.database.responses.v01.DatabaseCreatedResponseData;
import com.mivarex.messages.database.responses.v01.DatabaseExceptionResponseData;
import com.mivarex.messages.shared.v01.SuccessResponseData;
import com.mivarex.messages.shared.v01.UnauthorizedResponseData;
import com.mivarex.messages.shared.v01.UndefinedResponseData;
import com.mivarex.persistence.database.KeyValueDatabases;

import delight.async.AsyncCommon;
import delight.async.Operation;
import delight.async.callbacks.ValueCallback;
import delight.concurrency.jre.JreConcurrency;
import delight.concurrency.schedule.SequentialOperationScheduler;
import delight.functional.Success;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DatabaseManagementTest {

	/**
	 * JUnit creates a new instance per test method, so each test gets its own host and store.
	 */
	private final TestHost host = new TestHost().start();

	private RemoteResponse call(final RemoteMessage message) {
		return host.call(message).get(0);
	}

	private Object value(final String uri, final String secret) {
		final Object node = host.resolve(uri, secret);
		// Resolving may yield a Node or another value. The tests compare other values against
		// strings such as "undefined" and "unauthorized".
		return node instanceof Node ? ((Node) node).value() : node;
	}

	private DatabaseCreatedResponseData create(final String nodeUri, final String id, final String secret) {
		return (DatabaseCreatedResponseData) call(new CreateDatabase(nodeUri, id, secret));
	}

	private void append(final String uri, final String secret, final Object value, final String child) {
		final Client client = host.client();
		if (child == null) {
			client.link(uri, secret).appendValue(value);
		} else {
			client.link(uri, secret).append((String) value, "./" + child);
		}
		// getDirty waits for the commit. A refused write surfaces as a RuntimeException, which
		// createsUnauthorizedDatabaseWhoseSecretCanWrite expects.
		AsyncCommon.getDirty(client.commit());
	}

	/**
	 * The database id that the main database maps the node path to, or null.
	 */
	private Object databaseOf(final String nodePath) {
		return AsyncCommon.getDirty(new Operation<Object>() {

			@Override
			public void apply(final ValueCallback<Object> callback) {
				// A separate KeyValueDatabase with its own scheduler over the host's store reads
				// the same keys, since connect only prefixes them. The argument is a node path
				// such as "h/mydb".
				KeyValueDatabases.create(new SequentialOperationScheduler(new JreConcurrency()), host.store)
						.connect(new KeyBuilder().rootUriToDatabaseIdMappingDb()).get(nodePath, callback);
			}
		});
	}

	@Test
	public void initialisesStorageOnce() {
		assertEquals("dbroot", value(ROOT, MASTER));
		assertNotNull(databaseOf("h"));
		// Copied so the comparison sees the store as it was before the second initialisation.
		final Map<String, Object> before = new HashMap<String, Object>(host.store.map);

		AsyncCommon.getDirty(new Operation<Success>() {

			@Override
			public void apply(final ValueCallback<Success> callback) {
				host.db.assertDbsAndRootNode(callback);
			}
		});

		// Running the initialisation again after start leaves every stored entry unchanged.
		assertEquals(before, host.store.map);
	}

	@Test
	public void createsDatabaseForAcceptedSecret() {
		final DatabaseCreatedResponseData created = create(ROOT, "mydb", MASTER);
		assertEquals(ROOT + "/mydb", created.databaseUri);
		assertEquals("mydb", created.id);
		assertEquals(MASTER, created.secret);
		assertEquals("dbroot", value(created.databaseUri, MASTER));

		append(created.databaseUri, MASTER, Values.token("tok"), null);
		final DatabaseCreatedResponseData inner = create(created.databaseUri, "inner", "tok");
		// A database created on a node inside another database gets a "~" segment: id "inner" on
		// ROOT/mydb yields ROOT/mydb/~inner. The token appended beforehand authorizes it.
		assertEquals(ROOT + "/mydb/~inner", inner.databaseUri);
		assertEquals("dbroot", value(inner.databaseUri, MASTER));
	}

	@Test
	public void refusesSecretsTheNodeDoesNotAcceptAndMissingNodes() {
		// Without unauthorized creation, an all-null request fails with an exception response. A
		// wrong secret and a missing node both answer unauthorized rather than undefined.
		assertTrue(call(new CreateDatabase(null, null, null)) instanceof DatabaseExceptionResponseData);
		assertTrue(call(new CreateDatabase(ROOT, "mydb", "wrong")) instanceof UnauthorizedResponseData);
		assertTrue(call(new CreateDatabase(ROOT + "/missing", "mydb", MASTER)) instanceof UnauthorizedResponseData);
		assertEquals("undefined", value(ROOT + "/mydb", MASTER));
	}

	@Test
	public void createsUnauthorizedDatabaseWhoseSecretCanWrite() {
		host.allowUnauthorizedCreation = true;
		final DatabaseCreatedResponseData created = create(null, null, null);
		assertTrue(created.databaseUri, created.databaseUri.startsWith(ROOT + "/"));
		// An unauthorized creation gets a generated path below ROOT ending in "/d", whose node
		// value is "d". It also gets its own secret, which can write.
		assertTrue(created.databaseUri, created.databaseUri.endsWith("/d"));
		assertNotNull(created.secret);
		assertEquals("d", value(created.databaseUri, created.secret));

		append(created.databaseUri, created.secret, "x", "x");
		assertEquals("x", value(created.databaseUri + "/x", created.secret));
		try {
			append(created.databaseUri, "wrong", "y", "y");
			fail();
		} catch (final RuntimeException e) {
			// The refused append leaves no child, even when read with the master secret.
			assertEquals("undefined", value(created.databaseUri + "/y", MASTER));
		}
	}

	@Test
	public void rejectsInvalidIds() {
		// This id has 41 characters. It, a hyphen and a leading "#" are each refused, while its
		// 40-character tail is accepted.
		final String longId = "a1234567890123456789012345678901234567890";
		for (final String id : new String[] { "my-db", longId, "#mydb" }) {
			assertTrue(id, call(new CreateDatabase(ROOT, id, MASTER)) instanceof DatabaseExceptionResponseData);
		}
		assertEquals("undefined", value(ROOT + "/" + longId, MASTER));
		assertNotNull(create(ROOT, longId.substring(1), MASTER));
	}

	@Test
	public void answersAlreadyExistsForExistingId() {
		create(ROOT, "mydb", MASTER);
		// Compares by type only, since the response's equals ignores instance identity.
		assertEquals(new DatabaseAlreadyExistsResponseData(), call(new CreateDatabase(ROOT, "mydb", MASTER)));
	}

	@Test
	public void deletesDatabaseAndUnloadsItsConnection() {
		final String uri = create(ROOT, "mydb", MASTER).databaseUri;
		append(uri, MASTER, Values.token("tok"), null);
		assertEquals("dbroot", value(uri, "tok"));

		assertTrue(call(new DeleteDatabase(ROOT, "mydb", MASTER)) instanceof SuccessResponseData);

		assertEquals("undefined", value(uri, MASTER));
		// Deletion also drops the mapping entry for the database's node path, while the root stays
		// resolvable. The same id can then be created again at the same URI.
		assertNull(databaseOf("h/mydb"));
		assertEquals("dbroot", value(ROOT, MASTER));
		assertEquals(ROOT + "/mydb", create(ROOT, "mydb", MASTER).databaseUri);
		// the old database's token does not open the new one
		assertEquals("unauthorized", value(uri, "tok"));
	}

	@Test
	public void removesNodeDatabaseOnceItEnclosesNone() {
		final String db = create(ROOT, "mydb", MASTER).databaseUri;
		append(db, MASTER, "n", "n");
		final String node = db + "/n";
		final String first = create(node, "a", MASTER).databaseUri;
		create(node, "b", MASTER);
		assertEquals(node + "/~a", first);
		assertEquals("dbroot", value(first, MASTER));

		// Deleting one of two databases under node n leaves n's mapping in place. Deleting the
		// second removes the mapping, while n keeps its value.
		assertTrue(call(new DeleteDatabase(node, "a", MASTER)) instanceof SuccessResponseData);
		assertEquals("undefined", value(first, MASTER));
		assertNotNull(databaseOf("h/mydb/n"));

		assertTrue(call(new DeleteDatabase(node, "b", MASTER)) instanceof SuccessResponseData);
		assertNull(databaseOf("h/mydb/n"));
		assertEquals("n", value(node, MASTER));

		// a node that is a database root keeps its database
		create(db, "inner", MASTER);
		assertTrue(call(new DeleteDatabase(db, "inner", MASTER)) instanceof SuccessResponseData);
		assertNotNull(databaseOf("h/mydb"));
	}

	@Test
	public void deleteAnswersUndefinedForUnknownIdAndFailsForNullId() {
		assertEquals(new UndefinedResponseData(), call(new DeleteDatabase(ROOT, "nope", MASTER)));
		try {
			// A null id gets no response; the call throws, with an IllegalArgumentException as the
			// cause.
			call(new DeleteDatabase(ROOT, null, MASTER));
			fail();
		} catch (final RuntimeException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

}
