/*
 * A node path without protocol and without trailing slash; assertions check both when enabled.
 */
package com.mivarex.database.internal;

public class DatabasePath {

	public DatabasePath(final String path) {
		super();
		this.path = path;

		assert !this.path.startsWith("http://");
		assert !this.path.startsWith("https://");
		assert !this.path.endsWith("/");
	}

	public String path;

}
