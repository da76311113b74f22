// Stand-in for the maker's nx framework: a versioned network over a nodes and a versions network.
package nx.versions;

import java.util.ArrayList;
import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.Nx;
import nx.core.NxExt;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.core.statements.IsModifiying;
import nx.core.statements.v01.RemoveStatement;
import nx.persistence.ModifyingStatement;
import nx.persistence.nodes.v01.PersistedNode;
import nx.persistence.statements.v01.ManagedRemoveConnectionStatement;
import nx.persistence.validationmessages.ValidationMessages;
import nx.versions.nodes.v01.ChainedVersionData;

/**
 * Version n of a node is stored at root/https_/_nodeUriWithoutProtocol/n; the chain's head entry
 * (node: the last number, children: the version URIs, oldest first) at .../nodeUriWithoutProtocol/.h.
 */
final class ChainedNetwork implements VersionedNetwork {

	private final Network nodes;
	private final Network versions;
	private final String root;

	ChainedNetwork(final Network nodes, final Network versions, final String root) {
		this.nodes = nodes;
		this.versions = versions;
		this.root = root;
	}

	@Override
	public ChainedVersionData processStatement(final AbstractNetworkStatement<?, ?> statement) {
		if (!(statement instanceof ModifyingStatement)) {
			statement.applyTo(this);
			return null;
		}
		final ModifyingStatement m = (ModifyingStatement) statement;
		if (ValidationMessages.isImpossible(m.isPossible(this))) {
			return null;
		}
		final ModifyingStatement undo = undoOf(m);
		statement.applyTo(this);
		final Addressable hook = m.getHook();
		final PersistedNode head = versions.read(base(hook) + "/.h");
		final List<String> chain = head == null ? new ArrayList<String>() : new ArrayList<String>(head.getChildUris());
		final int number = head == null ? 1 : (Integer) head.getNode() + 1;
		final String previous = chain.isEmpty() ? NxVersions.initialVersion(hook).getURI() : chain.get(chain.size() - 1);
		final String uri = base(hook) + "/" + number;
		final ChainedVersionData version = new ChainedVersionData(uri, hook, m, undo, number,
				new Reference<ChainedVersionData>(previous));
		versions.write(uri, new PersistedNode(version, new ArrayList<String>()));
		chain.add(uri);
		PersistedNode.write(versions, base(hook) + "/.h", head, number, chain);
		return version;
	}

	private ModifyingStatement undoOf(final ModifyingStatement m) {
		if (m.getKind() == IsModifiying.Modification.APPEND) {
			return Nx.remove((Addressable) m.getNewNodes().get(0)).fromNode(m.getHook());
		}
		final RemoveStatement remove = m instanceof ManagedRemoveConnectionStatement ? ((ManagedRemoveConnectionStatement) m).statement
				: (RemoveStatement) m;
		final Object old = Nx.get().node(remove.getWhichNode()).in(this);
		final Addressable restored = old instanceof Addressable ? (Addressable) old
				: NxExt.identify(old).with(remove.getWhichNode().getURI());
		return Nx.append(restored).to(m.getHook());
	}

	@Override
	public ChainedVersionData getLatestVersionForNode(final Addressable node) {
		final List<String> chain = chain(node);
		if (!chain.isEmpty()) {
			return version(chain.get(chain.size() - 1));
		}
		if (Nx.test().ifNode(node).isDefined().in(this)) {
			return NxVersions.initialVersion(node);
		}
		return NxVersionsExt.undefinedVersion(node);
	}

	@Override
	public List<ChainedVersionData> pullVersionsForNode(final Addressable node, final Reference<ChainedVersionData> from,
			final Reference<ChainedVersionData> to) {
		final List<String> uris = chain(node);
		final ChainedVersionData initial = NxVersions.initialVersion(node);
		uris.add(0, initial.getURI());
		int i = uris.indexOf(to.getURI());
		if (i < 0) {
			i = uris.size() - 1;
		}
		final List<ChainedVersionData> result = new ArrayList<ChainedVersionData>();
		for (; i >= 0; i--) {
			result.add(i == 0 ? initial : version(uris.get(i)));
			if (uris.get(i).equals(from.getURI())) {
				break;
			}
		}
		return result;
	}

	@Override
	public boolean hasVersions(final Addressable node) {
		return !chain(node).isEmpty();
	}

	void clearVersions(final Addressable node, final int noOfVersionsToKeep) {
		final PersistedNode head = versions.read(base(node) + "/.h");
		if (head == null) {
			return;
		}
		final List<String> chain = new ArrayList<String>(head.getChildUris());
		while (chain.size() > noOfVersionsToKeep) {
			versions.write(chain.remove(0), null);
		}
		PersistedNode.write(versions, base(node) + "/.h", head, head.getNode(), chain);
	}

	@Override
	public PersistedNode read(final String uri) {
		return nodes.read(uri);
	}

	@Override
	public void write(final String uri, final PersistedNode entry) {
		nodes.write(uri, entry);
	}

	private String base(final Addressable node) {
		return root + "/https_/_" + node.getURI().replaceFirst("^https?://", "");
	}

	private List<String> chain(final Addressable node) {
		final PersistedNode head = versions.read(base(node) + "/.h");
		return head == null ? new ArrayList<String>() : new ArrayList<String>(head.getChildUris());
	}

	private ChainedVersionData version(final String uri) {
		return (ChainedVersionData) versions.read(uri).getNode();
	}

}
