/*
 * Applies no checks: the given connection is returned unchanged and deps is never read.
 */
package com.mivarex.database.internal;

import com.mivarex.database.internal.network.NetworkConnectionDependencies;

import delight.rpc.RemoteConnection;

public class DummyAuthorizationManager implements AuthorizationManager {

	@Override
	public RemoteConnection createAuthorizingConnection(final NetworkConnectionDependencies deps,
			final RemoteConnection decorated) {
		return decorated;
	}

}
