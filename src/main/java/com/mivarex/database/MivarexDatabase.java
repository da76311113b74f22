/*
 * Entry point that builds the database as a DatabaseConnection from its configuration and
 * dependencies.
 */
package com.mivarex.database;

import com.mivarex.database.internal.connections.DatabaseConnection;

public class MivarexDatabase {

	/**
	 * Shared prefix constant; no code shown here reads it.
	 */
	public static final String DB_PREFIX = "~";

	public static DatabaseRemoteConnection create(final DatabaseConfiguration conf, final DatabaseDependencies deps) {
		return new DatabaseConnection(conf, deps);
	}
}
