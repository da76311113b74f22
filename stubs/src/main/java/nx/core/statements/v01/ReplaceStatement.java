// Stand-in for the maker's nx framework: replaces the node stored at a URI, keeping its children.
package nx.core.statements.v01;

import java.util.ArrayList;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.persistence.nodes.v01.PersistedNode;

public class ReplaceStatement extends AbstractNetworkStatement<Object, Object> {
	private static final long serialVersionUID = 1L;
	private final String uri;
	private final Addressable newNode;

	public ReplaceStatement(final String uri, final Addressable newNode) {
		this.uri = uri;
		this.newNode = newNode;
	}

	@Override
	public Object applyTo(final Network network) {
		final PersistedNode old = network.read(uri);
		PersistedNode.write(network, uri, old, stored(newNode), old == null ? new ArrayList<String>() : old.getChildUris());
		return null;
	}

}
