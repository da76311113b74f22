// Stand-in for the maker's nx framework: removes a node from the children of a parent node.
package nx.core.statements.v01;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.persistence.ModifyingStatement;
import nx.persistence.nodes.v01.PersistedNode;
import nx.persistence.validationmessages.ValidationMessage;
import nx.persistence.validationmessages.ValidationMessages;

/**
 * Drops the node's URI from the parent's children and marks the node removed (its entry keeps
 * its child URIs and its value, so appending it again, also as a reference, restores them).
 */
public class RemoveStatement extends AbstractNetworkStatement<Object, Object> implements ModifyingStatement {
	private static final long serialVersionUID = 1L;
	private final Addressable node;
	private final Addressable parent;

	public RemoveStatement(final Addressable node, final Addressable parent) {
		this.node = node;
		this.parent = parent;
	}

	public Addressable getWhichNode() {
		return node;
	}

	@Override
	public Object applyTo(final Network network) {
		final PersistedNode p = network.read(parent.getURI());
		if (p != null) {
			final List<String> children = new ArrayList<String>(p.getChildUris());
			children.remove(node.getURI());
			PersistedNode.write(network, parent.getURI(), p, p.getNode(), children);
		}
		final PersistedNode old = network.read(node.getURI());
		if (old != null) {
			PersistedNode.write(network, node.getURI(), old, null, old.getChildUris());
		}
		return null;
	}

	@Override
	public ValidationMessage isPossible(final Network network) {
		final PersistedNode p = network.read(parent.getURI());
		if (p == null || p.getNode() == null || !p.getChildUris().contains(node.getURI())) {
			return ValidationMessages.unclassified("Node is not a child of the parent");
		}
		return ValidationMessages.possible();
	}

	@Override
	public Modification getKind() {
		return Modification.REMOVE;
	}

	@Override
	public List<?> getNewNodes() {
		return Collections.emptyList();
	}

	@Override
	public Addressable getHook() {
		return parent;
	}

	@Override
	public String toString() {
		return "remove " + node.getURI() + " from " + parent.getURI();
	}

}
