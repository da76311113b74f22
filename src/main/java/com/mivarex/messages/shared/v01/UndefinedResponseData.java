/*
 * Stateless undefined marker. Equality is by type and the hash is constant, so tests can compare
 * against a fresh instance.
 */
package com.mivarex.messages.shared.v01;

import delight.rpc.RemoteResponse;

import java.io.Serializable;

public final class UndefinedResponseData implements RemoteResponse, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(final Object o) {
		return o instanceof UndefinedResponseData;
	}

	@Override
	public int hashCode() {
		return 2;
	}

}
