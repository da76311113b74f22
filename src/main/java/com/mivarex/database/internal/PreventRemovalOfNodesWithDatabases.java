/*
 * Lets every message through except commits that remove a connection through a managed remove
 * statement. For those it asks the repository asynchronously whether the node being removed still
 * has databases, and answers through the callback only when that check completes. If the node has
 * databases, the commit is refused with a CannotRemoveNodeWhichHasDatabases cause. If it has none,
 * the commit is authorized for the message's own node. Repository failures are passed on unchanged
 * through callback.onFailure.
 */
package com.mivarex.database.internal;

import com.mivarex.api.Client;

import delight.async.callbacks.ValueCallback;

import nx.core.Addressable;
import nx.core.statements.v01.RemoveStatement;
import nx.persistence.ModifyingStatement;
import nx.persistence.statements.v01.ManagedRemoveConnectionStatement;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.auth.RemoteInvalidAuthorizationCause;
import nx.remote.messages.auth.v01.CannotRemoveNodeWhichHasDatabases;
import nx.remote.utils.NxRemoteUtils;
import nx.server.auth.AuthorizationPolicy;

/**
 * Authorization policy which prevents the removal of nodes which have
 * databases.
 */
public class PreventRemovalOfNodesWithDatabases implements AuthorizationPolicy {

	private static final boolean ENABLE_LOG = false;
	private final MainNodeDatabaseRepository repository;

	@Override
	public void authorize(final AuthorizedRemoteNetworkMessage message,
			final Client client, final AuthCallback callback) {

		// Messages that are not commits need no database check and are authorized at once, for the
		// node the message targets.
		if (!NxRemoteUtils.isCommitMessage(message)) {
			callback.onAuthorized(message.getNode());
			return;
		}

		ModifyingStatement statement = NxRemoteUtils
				.asCommitMessage(message).getVersion().getDoStatement();
		
		// Commits with any other kind of do-statement are authorized unchanged, so only removals
		// pay for the repository lookup below.
		if (!(statement instanceof ManagedRemoveConnectionStatement)) {
			callback.onAuthorized(message.getNode());
			return;
		}
		final ManagedRemoveConnectionStatement removeStmt = (ManagedRemoveConnectionStatement) statement;

		// The wrapped statement is cast to RemoveStatement, and the node it names is the one
		// checked; an inner statement of another type throws ClassCastException here.
		final Addressable nodeToBeDeleted = ((RemoveStatement) removeStmt.statement).getWhichNode();

		repository.doesNodeHaveDatabases(
				new NodeUri(nodeToBeDeleted.getURI()),
				new ValueCallback<Boolean>() {

					@Override
					public void onFailure(Throwable t) {
						callback.onFailure(t);
					}

					@Override
					public void onSuccess(Boolean value) {
						// A true result refuses the commit; false authorizes it, keeping the same
						// node as the early returns above.
						if (value == false) {
							callback.onAuthorized(message.getNode());
						} else {
							RemoteInvalidAuthorizationCause cause = new CannotRemoveNodeWhichHasDatabases();
							callback.onUnauthorized(cause);
						}
					}
				});

	}

	public PreventRemovalOfNodesWithDatabases(
			MainNodeDatabaseRepository repository) {
		super();
		this.repository = repository;
	}

}
