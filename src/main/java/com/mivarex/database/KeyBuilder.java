/*
 * Returns fixed one-letter names under which stores are connected; no name depends on any input.
 */
package com.mivarex.database;

public class KeyBuilder {

	public String rootUriToDatabaseIdMappingDb() {
		return "r";
	}

	public String databasesDb() {
		return "d";
	}

	public String nodesStore() {
		return "n";
	}

	public String versionsStore() {
		return "v";
	}
	
	public String enclosedDatabases() {
		return "d";
	}

}
