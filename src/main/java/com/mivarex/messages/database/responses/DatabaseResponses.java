/*
 * Builds the database-specific responses. The exception response keeps only the exception's
 * message, which may be null; the other is the already-exists marker.
 */
package com.mivarex.messages.database.responses;

import com.mivarex.messages.database.responses.v01.DatabaseAlreadyExistsResponseData;
import com.mivarex.messages.database.responses.v01.DatabaseExceptionResponseData;

import delight.rpc.RemoteResponse;

public final class DatabaseResponses {

	public static RemoteResponse exception(final Exception e) {
		return new DatabaseExceptionResponseData(e.getMessage());
	}

	public static RemoteResponse alreadyExists() {
		return new DatabaseAlreadyExistsResponseData();
	}

	private DatabaseResponses() {
	}

}
