/*
 * Read-only settings: RPC and cache sizes, quota reporting, the master secret and whether only it
 * is accepted, the root node, and rules for unauthorized database creation.
 */
package com.mivarex.database;

/**
 * Configuration for the Mivarex database.
 */
public interface DatabaseConfiguration {

	public Integer getTargetRPCSize();

	public Integer getVersionsCacheSize();

	public Integer getNodesCacheSize();

	public boolean reportQuotas();

	public String masterSecret();

	public boolean onlyAcceptsMasterSecret();

	public String rootNode();

	public boolean allowUnauthorizedDatabaseCreation();

	public String rootForUnauthorizedDatabaseCreation();

}
