/*
 * Response carrying only the message text of a failed database operation, so neither the
 * exception's type nor its stack is sent. Equality and hash compare the message alone, with null
 * allowed through Objects.
 */
package com.mivarex.messages.database.responses.v01;

import delight.rpc.RemoteResponse;

import java.io.Serializable;
import java.util.Objects;

/**
 * Carries the message of the exception that a database operation reported.
 */
public final class DatabaseExceptionResponseData implements RemoteResponse, Serializable {

	private static final long serialVersionUID = 1L;

	public final String message;

	public DatabaseExceptionResponseData(final String message) {
		this.message = message;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof DatabaseExceptionResponseData
				&& Objects.equals(message, ((DatabaseExceptionResponseData) o).message);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(message);
	}

	@Override
	public String toString() {
		// A null message prints as "exception[null]".
		return "exception[" + message + "]";
	}

}
