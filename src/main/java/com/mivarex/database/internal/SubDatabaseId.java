/*
 * Wraps a sub-database identifier string in its own type.
 */
package com.mivarex.database.internal;

/**
 * Identifies a sub-database.
 */
public class SubDatabaseId {

	public final String id;

	public SubDatabaseId(String id) {
		super();
		this.id = id;
	}

}
