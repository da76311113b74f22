/*
 * Builds an authorizing wrapper around a connection from the configured master secret. Unless the
 * configuration accepts only the master secret, the default policies get one extra rule backed by
 * the node-to-database repository. Otherwise only master-secret policies apply. The networks
 * connection and the repository are fixed at construction and shared by every wrapper this manager
 * creates.
 */
package com.mivarex.database.internal;

import com.mivarex.database.internal.network.NetworkConnectionDependencies;

import delight.rpc.RemoteConnection;

import java.util.List;

import nx.server.auth.AuthorizationPolicy;
import nx.server.auth.NxServerAuth;

public class DefaultAuthorizationManager implements AuthorizationManager {

	private final RemoteConnection networksConnection;
	private final MainNodeDatabaseRepository repository;

	@Override
	public RemoteConnection createAuthorizingConnection(final NetworkConnectionDependencies deps,
			final RemoteConnection decorated) {
		assert networksConnection != null;

		final String masterSecret = deps.conf().masterSecret();
		final boolean onlyAcceptsMasterSecret = deps.conf().onlyAcceptsMasterSecret();

		final List<AuthorizationPolicy> policies;

		if (!onlyAcceptsMasterSecret) {
			policies = NxServerAuth.createDefaultAuthorizationPolicies(masterSecret);
			// This add needs the list returned by createDefaultAuthorizationPolicies to be
			// mutable.
			policies.add(new PreventRemovalOfNodesWithDatabases(repository));
		} else {
			policies = NxServerAuth.createOnlyMasterSecretAuthorizationPolicies(masterSecret);
		}

		// The networks connection, the server engine and the master secret are passed to the
		// policy connection along with the policies.
		return NxServerAuth.newAuthorizationPolicyConnection(decorated, policies, networksConnection, deps.ctx()
				.engine(), deps.conf().masterSecret());
	}

	public DefaultAuthorizationManager(final RemoteConnection networksConnection,
			final MainNodeDatabaseRepository repository) {
		super();
		this.networksConnection = networksConnection;
		this.repository = repository;
	}

}
