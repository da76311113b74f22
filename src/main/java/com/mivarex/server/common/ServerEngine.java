package com.mivarex.server.common;

import com.mivarex.api.Client;

import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteConnection;

/**
 * The host's engine: creates clients over a connection and gives the connection to the global
 * network.
 */
public interface ServerEngine {

	public Client createClient(RemoteConnection connection);

	public DeprecatedRemoteConnection createRemoteConnection();

}
