/*
 * Serves a local connection straight from a VersionedNetwork. Commits apply a client's statement
 * to the network, pulls return the versions a client has not yet received, and resolves return a
 * node's tree with version data. A ResolutionStrategy picks the nodes that make up each returned
 * tree. This covers a resolved node and the nodes newly appended or inserted by pulled versions.
 * InternalSyncUtils then turns that tree into VersionedNode form. Commit answers its callback
 * before returning.
 */
package com.mivarex.database.network.internal;

import java.util.ArrayList;
import java.util.List;

import mx.gwtutils.MxroGWTUtils;

import nx.core.Addressable;
import nx.core.Nx;
import nx.core.NxExt;
import nx.core.domain.Tree;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.core.statements.IsModifiying;
import nx.core.utils.lighttree.TreeNode;
import nx.persistence.validationmessages.ValidationMessages;
import nx.sync.ResolutionStrategy;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.ConnectionClearVersionsCallback;
import nx.sync.connections.ConnectionState;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.internal.InternalSyncUtils;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.NxVersions;
import nx.versions.NxVersionsExt;
import nx.versions.VersionedNetwork;
import nx.versions.nodes.ChainedVersion;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class VersionedNetworkConnection implements LocalNetworkConnection {

	private final static boolean ENABLE_LOG = false;

	private final VersionedNetwork vNet;

	private final ResolutionStrategy resolutionStrategy;

	private final CommitValidator commitValidator;

	@Override
	public ConnectionState getState() {
		// Reports no pending commit responses for any node, since commit answers its callback
		// before it returns.
		return new ConnectionState() {

			@Override
			public boolean commitResponsesPendingForNode(final Addressable node) {

				return false;
			}
		};
	}

	@Override
	public void validate(final List<ValidationStep> steps, final ValidateCallback callback) {

		// Each call starts its own PreCommitValidationProcess over the network, which is then
		// responsible for answering the callback.
		new PreCommitValidationProcess(steps, callback, this.vNet).start();
	}

	@Override
	public void commit(final ChainedVersionData versionFromClient, final RelativeVersionData clientsLastReceivedVersionFromServer,
			final CommitCallback callback) {
		// When CommitValidator rejects the call, the client's statement is never applied to the
		// network.
		if (!this.commitValidator.verifyCommitCall(versionFromClient, clientsLastReceivedVersionFromServer, callback)) {

			return;
		}

		// The client's do-statement is applied to the server network, which yields the new chained
		// version; the cast requires it to be a network statement.
		final ChainedVersionData v = this.vNet.processStatement((AbstractNetworkStatement) versionFromClient.getDoStatement());

		if (v == null) {

			callback.onImpossible(versionFromClient,
					ValidationMessages.unclassified("Processing statement on server network returns <null>"));
			return;
		}

		// The client receives a reference to the new version, together with its version number and
		// its predecessor.
		callback.onSuccess(Nx.reference(v), v.getVersionNumber(), v.getPreviousVersion());

	}

	@Override
	public void pullVersions(final Addressable forNode, final Reference<ChainedVersionData> lastReceivedVersion,
			final PullVersionsCallback callback) {

		ChainedVersionData mostRecentVersion = this.vNet.getLatestVersionForNode(forNode);

		// A node with no version, or whose latest version is the undefined marker, falls back to
		// its current version from NxVersions, so there is a version to compare against.
		if (mostRecentVersion == null) {
			mostRecentVersion = NxVersions.currentVersion(Nx.reference(forNode));
		}

		if (NxVersionsExt.isUndefinedVersion(Nx.reference(mostRecentVersion))) {
			mostRecentVersion = NxVersions.currentVersion(Nx.reference(forNode));
		}

		assert mostRecentVersion != null : "No latest version could be obtained for node [" + forNode + "]";

		// simple optimisation: check if versions have changed before evaluating
		// any further
		if (!lastReceivedVersion.getURI().equals(mostRecentVersion.getURI())) {

			// Fetches the versions between the client's last received one and the latest; the list
			// then goes through flip and its entry at index 0 is dropped before sending.
			List<ChainedVersionData> newVersions = this.vNet.pullVersionsForNode(forNode, lastReceivedVersion,
					Nx.reference(mostRecentVersion));

			newVersions = MxroGWTUtils.flip(newVersions);

			newVersions.remove(0);

			// Nodes created by these versions are resolved so their trees travel with the
			// versions.
			List<TreeNode<VersionedNode>> resolvedChildren = collectResolvedChildren(newVersions);

			callback.onNewVersions(newVersions, resolvedChildren);

		} else {
			// Equal URIs mean the client already holds the latest version, so nothing is fetched.
			callback.onUnchanged();
		}

	}

	/**
	 * Walks each pulled version; only APPEND and INSERT statements are searched for new nodes, and
	 * of those only Addressable ones are used. A node is resolved only if its own latest statement
	 * is of a kind other than NONE, PUT, REMOVE or REMOVEFROMNETWORK. Example: a version appends
	 * node A whose latest statement is an APPEND, so A's tree is added; had A since been removed
	 * with REMOVE, it would be skipped. Output order follows the versions and their new nodes.
	 */
	private final List<TreeNode<VersionedNode>> collectResolvedChildren(final List<ChainedVersionData> newVersions) {
		final List<TreeNode<VersionedNode>> resolvedChildren;
		final int numberOfVersions = newVersions.size();

		resolvedChildren = new ArrayList<TreeNode<VersionedNode>>(numberOfVersions);

		for (final ChainedVersion v : newVersions) {

			if ((v.getDoStatement().getKind() == IsModifiying.Modification.APPEND) || (v.getDoStatement().getKind() == IsModifiying.Modification.INSERT)) {

				for (final Object newNode : v.getDoStatement().getNewNodes()) {

					if (newNode instanceof Addressable) {

						final Addressable addressable = (Addressable) newNode;
						final IsModifiying.Modification mostRecentKind = this.vNet.getLatestVersionForNode(addressable).getDoStatement().getKind();

						if ((mostRecentKind != IsModifiying.Modification.NONE) && (mostRecentKind != IsModifiying.Modification.PUT) &&
								(mostRecentKind != IsModifiying.Modification.REMOVE) && (mostRecentKind != IsModifiying.Modification.REMOVEFROMNETWORK)) {
							final Tree<Addressable> extractedNodes = this.resolutionStrategy.performResolve(addressable, this.vNet);

							resolvedChildren.add(InternalSyncUtils.translateTreeIntoVersionedTree(extractedNodes, this.vNet));
						}

					}
				}

			}
		}

		return resolvedChildren;
	}

	@Override
	public <GPType extends Addressable> void resolve(final Reference<GPType> node, final VersionedResolveCallback<Addressable> callback) {

		// A node the network does not define, or whose latest version is the undefined marker,
		// goes to onUndefined; a defined node with no version at all is reported as a failure.
		if (!Nx.test().ifNode(node).isDefined().in(this.vNet)) {
			callback.onUndefined(node);
			return;
		}

		final ChainedVersion latestVersionForNode = this.vNet.getLatestVersionForNode(node);

		if (latestVersionForNode == null) {
			callback.onFailure(new Exception("No version was defined for defined node [" + node + "]"));
			return;
		}

		if (latestVersionForNode.getURI().equals(NxVersionsExt.undefinedVersion(node).getURI())) {
			callback.onUndefined(node);
			return;
		}

		final Object resolvedNode = Nx.get().node(node).in(this.vNet);

		// The fetched node is bound to the requested URI so the resolution strategy works on an
		// addressable node.
		final Addressable identifiedNode = NxExt.identify(resolvedNode).with(node.getURI());

		final Tree<Addressable> area = this.resolutionStrategy.performResolve(identifiedNode, this.vNet);

		final TreeNode<VersionedNode> versionedTree = InternalSyncUtils.translateTreeIntoVersionedTree(area, this.vNet);

		callback.onResolve(versionedTree);

	}

	@Override
	public void clearVersions(final Addressable forNode, final int noOfVersionsToKeep, final ConnectionClearVersionsCallback callback) {

		// Pruning is delegated to NxVersions, which receives the callback directly.
		NxVersions.clearVersions(this.vNet, forNode, noOfVersionsToKeep, callback);
	}

	public VersionedNetworkConnection(final VersionedNetwork vNet, final ResolutionStrategy resolutionStrategy) {
		super();
		this.vNet = vNet;
		this.resolutionStrategy = resolutionStrategy;

		// The validator is built over the same network that commits change.
		this.commitValidator = new CommitValidator(this.vNet);
	}

}
