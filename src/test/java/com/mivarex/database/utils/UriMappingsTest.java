/*
 * Checks how UriMappings splits a uri into a database id and an owning node, builds database uris
 * with a tilde mark, finds the database root path, and rejects a uri that has no path after the
 * protocol.
 */
package com.mivarex.database.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mivarex.database.internal.NodeUri;

import org.junit.Test;

public class UriMappingsTest {

	@Test
	public void databaseIdAndOwningNodeAreTheLastComponentAndTheRest() {
		// The id is the last path component; a uri with a single component comes back whole,
		// protocol included.
		assertEquals("b", UriMappings.getDatabaseId("https://h/a/b"));
		assertEquals("https://h", UriMappings.getDatabaseId("https://h"));
		// The owning node drops the protocol when there are several components, but a
		// single-component uri is returned unchanged.
		assertEquals("h/a", UriMappings.getOwningNodeUri("https://h/a/b"));
		assertEquals("https://h", UriMappings.getOwningNodeUri("https://h"));
	}

	@Test
	public void databaseUriMarksNestedDatabasesWithTilde() {
		assertEquals("https://h/s", UriMappings.getDatabaseUri(new NodeUri("https://h"), "s"));
		// A node with a path gets a "~" in front of the database name; a bare host gets the plain
		// name.
		assertEquals("https://h/a/~s", UriMappings.getDatabaseUri(new NodeUri("https://h/a"), "s"));
	}

	@Test
	public void databaseRootPathEndsAtTheLastTildeOrAfterTwoComponents() {
		// The root path runs up to the last "~" component; without any tilde it is the first two
		// components, or the only one.
		assertEquals("h/a/~s/~t", UriMappings.getDatabaseRootPath("https://h/a/~s/~t/c/d"));
		assertEquals("h/a", UriMappings.getDatabaseRootPath("https://h/a/b/c"));
		assertEquals("h", UriMappings.getDatabaseRootPath("https://h"));
	}

	@Test
	public void anEmptyPathIsRejected() {
		try {
			UriMappings.getDatabaseRootPath("https://");
			fail();
		} catch (final IllegalArgumentException e) {
			assertEquals("Cannot identify path [https://]", e.getMessage());
		}
		try {
			UriMappings.getOwningNodeUri("https://");
			fail();
		} catch (final IllegalArgumentException e) {
			assertEquals("Cannot identify path [https://]", e.getMessage());
		}
	}

}
