// Stand-in for the maker's nx framework: appends a node to the children of a parent node.
package nx.core.statements.v01;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.persistence.ModifyingStatement;
import nx.persistence.nodes.v01.PersistedNode;
import nx.persistence.validationmessages.ValidationMessage;
import nx.persistence.validationmessages.ValidationMessages;

/**
 * Adds the node's URI to the parent's children (a parent missing from the network is created) and
 * stores the node, keeping the child URIs a removed node had. A reference is only linked; a removed
 * node it names gets its value back.
 */
public class AppendStatement extends AbstractNetworkStatement<Object, Object> implements ModifyingStatement {
	private static final long serialVersionUID = 1L;
	private final Addressable node;
	private final Addressable parent;

	public AppendStatement(final Addressable node, final Addressable parent) {
		this.node = node;
		this.parent = parent;
	}

	@Override
	public Object applyTo(final Network network) {
		final PersistedNode old = network.read(node.getURI());
		if (!(node instanceof Reference)) {
			PersistedNode.write(network, node.getURI(), old, stored(node), old == null ? new ArrayList<String>() : old.getChildUris());
		} else if (old != null && old.getNode() == null && old.getRemoved() != null) {
			PersistedNode.write(network, node.getURI(), old, old.getRemoved(), old.getChildUris());
		}
		final PersistedNode p = network.read(parent.getURI());
		final List<String> children = new ArrayList<String>();
		if (p != null) {
			children.addAll(p.getChildUris());
		}
		if (!children.contains(node.getURI())) {
			children.add(node.getURI());
		}
		PersistedNode.write(network, parent.getURI(), p, p == null || p.getNode() == null ? stored(parent) : p.getNode(), children);
		return null;
	}

	@Override
	public ValidationMessage isPossible(final Network network) {
		final PersistedNode p = network.read(parent.getURI());
		if (p == null || p.getNode() == null) {
			return ValidationMessages.unclassified("Parent node is not defined");
		}
		if (p.getChildUris().contains(node.getURI())) {
			return ValidationMessages.unclassified("Node is already a child of the parent");
		}
		return ValidationMessages.possible();
	}

	@Override
	public Modification getKind() {
		return Modification.APPEND;
	}

	@Override
	public List<?> getNewNodes() {
		return Collections.singletonList(node);
	}

	@Override
	public Addressable getHook() {
		return parent;
	}

	@Override
	public String toString() {
		return "append " + node.getURI() + " to " + parent.getURI();
	}

}
