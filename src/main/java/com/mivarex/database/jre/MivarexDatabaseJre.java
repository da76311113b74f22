/*
 * Builds a GlobalNetworkClient over a remote connection, using a DSL from
 * OneServerClient.createDsl.
 */
package com.mivarex.database.jre;

import delight.rpc.RemoteConnection;

import nx.server.auth.GlobalNetworkClient;

public class MivarexDatabaseJre {

	public static GlobalNetworkClient createClientForGlobalNetworkAccess(RemoteConnection globalRemoteConnection) {
		return new GlobalNetworkClient(OneServerClient.createDsl(globalRemoteConnection));
	}
}
