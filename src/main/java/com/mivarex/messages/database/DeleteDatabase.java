/*
 * Names a database to remove by the node it was created under and its id, with a secret for that
 * node. The tests show that a null id makes the call throw rather than answer.
 */
package com.mivarex.messages.database;

import java.io.Serializable;

public class DeleteDatabase implements DatabaseMessage, Serializable {

	private static final long serialVersionUID = 1L;

	private final String nodeUri;
	private final String id;
	private final String secret;

	public DeleteDatabase(final String nodeUri, final String id, final String secret) {
		this.nodeUri = nodeUri;
		this.id = id;
		this.secret = secret;
	}

	@Override
	public String nodeUri() {
		return nodeUri;
	}

	public String id() {
		return id;
	}

	@Override
	public String secret() {
		return secret;
	}

}
