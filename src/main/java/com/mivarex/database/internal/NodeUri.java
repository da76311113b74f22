/*
 * An absolute node uri with http or https protocol and no trailing slash; assertions check both
 * when enabled.
 */
package com.mivarex.database.internal;

public class NodeUri {

	public NodeUri(final String uri) {
		super();
		this.uri = uri;

		assert this.uri.startsWith("https://") || this.uri.startsWith("http://") : "Illegal uri [" + uri + "]";
		assert !this.uri.endsWith("/");
	}

	public final String uri;
}
