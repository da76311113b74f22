/*
 * Public mutable fields filled after the no-argument constructor: the new database's URI, id, idx
 * and the secret that opens it.
 */
package com.mivarex.messages.database.responses.v01;

import delight.rpc.RemoteResponse;

import java.io.Serializable;

public class DatabaseCreatedResponseData implements RemoteResponse, Serializable {

	private static final long serialVersionUID = 1L;

	public String databaseUri;
	public String id;
	public int idx;
	public String secret;

	public DatabaseCreatedResponseData() {
	}

}
