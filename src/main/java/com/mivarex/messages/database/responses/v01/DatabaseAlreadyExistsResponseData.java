/*
 * Stateless marker response. equals holds for any instance of the class and hashCode is constant,
 * so a fresh instance compares equal to a received one.
 */
package com.mivarex.messages.database.responses.v01;

import delight.rpc.RemoteResponse;

import java.io.Serializable;

public final class DatabaseAlreadyExistsResponseData implements RemoteResponse, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(final Object o) {
		return o instanceof DatabaseAlreadyExistsResponseData;
	}

	@Override
	public int hashCode() {
		return 1;
	}

}
