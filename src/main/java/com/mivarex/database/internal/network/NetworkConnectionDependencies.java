/*
 * Lists what a network server connection needs from its owner: configuration, server context,
 * components to stop at shutdown, root URIs for nodes and versions, and the stores holding them.
 */
package com.mivarex.database.internal.network;

import com.mivarex.database.DatabaseConfiguration;
import com.mivarex.server.common.MivarexServerContext;

import de.mxro.server.ServerComponent;

import delight.keyvalue.Store;

import java.util.List;

public interface NetworkConnectionDependencies {

	public DatabaseConfiguration conf();

	public MivarexServerContext ctx();

	public List<ServerComponent> serversToShutdown();

	public String versionsRoot();

	public String nodesRoot();

	public Store<String, Object> nodesStore();

	public Store<String, Object> versionsStore();

}
