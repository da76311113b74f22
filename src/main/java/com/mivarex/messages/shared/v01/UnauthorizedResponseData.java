/*
 * Response refusing a secret, carrying a message and an optional cause. Equality requires both
 * fields to be equal, with null allowed through Objects.
 */
package com.mivarex.messages.shared.v01;

import delight.rpc.RemoteResponse;

import java.io.Serializable;
import java.util.Objects;

import nx.remote.messages.auth.RemoteInvalidAuthorizationCause;

/**
 * The cause is null when a secret is simply not accepted.
 */
public final class UnauthorizedResponseData implements RemoteResponse, Serializable {

	private static final long serialVersionUID = 1L;

	public final String message;
	public final RemoteInvalidAuthorizationCause cause;

	public UnauthorizedResponseData(final String message, final RemoteInvalidAuthorizationCause cause) {
		this.message = message;
		this.cause = cause;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof UnauthorizedResponseData && Objects.equals(message, ((UnauthorizedResponseData) o).message)
				&& Objects.equals(cause, ((UnauthorizedResponseData) o).cause);
	}

	@Override
	public int hashCode() {
		return Objects.hash(message, cause);
	}

	@Override
	public String toString() {
		// The cause is left out of the text, so two responses that differ only in cause print
		// alike but are not equal.
		return "unauthorized[" + message + "]";
	}

}
