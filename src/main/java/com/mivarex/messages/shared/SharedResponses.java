/*
 * Factory for responses shared across message kinds: undefined and success markers, plus an
 * unauthorized response with a message and a cause. Each call returns a new instance. The markers
 * compare equal by type, so any instance serves.
 */
package com.mivarex.messages.shared;

import com.mivarex.messages.shared.v01.SuccessResponseData;
import com.mivarex.messages.shared.v01.UnauthorizedResponseData;
import com.mivarex.messages.shared.v01.UndefinedResponseData;

import delight.rpc.RemoteResponse;

import nx.remote.messages.auth.RemoteInvalidAuthorizationCause;

public final class SharedResponses {

	public static RemoteResponse undefined() {
		return new UndefinedResponseData();
	}

	public static RemoteResponse success() {
		return new SuccessResponseData();
	}

	public static RemoteResponse unauthorized(final String message, final RemoteInvalidAuthorizationCause cause) {
		return new UnauthorizedResponseData(message, cause);
	}

	private SharedResponses() {
	}

}
