/*
 * Strategy for turning a connection into one that applies authorization; an implementation may
 * wrap it or return it unchanged.
 */
package com.mivarex.database.internal;

import com.mivarex.database.internal.network.NetworkConnectionDependencies;

import delight.rpc.RemoteConnection;

public interface AuthorizationManager {

	public RemoteConnection createAuthorizingConnection(final NetworkConnectionDependencies deps,
			RemoteConnection decorated);

}
