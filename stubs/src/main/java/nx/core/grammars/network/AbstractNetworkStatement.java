// Stand-in for the maker's nx framework: a statement that changes or reads a network.
package nx.core.grammars.network;

import java.io.Serializable;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.decorators.v01.TemporaryAddressableDecorator;

public abstract class AbstractNetworkStatement<A, B> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries the statement out on the network's entries; called by Network.processStatement.
	 */
	public abstract Object applyTo(Network network);

	public Object in(final Network network) {
		return network.processStatement(this);
	}

	/**
	 * The object kept for a node: the plain value of an identified value, else the node itself.
	 */
	protected static Object stored(final Addressable node) {
		if (node instanceof TemporaryAddressableDecorator) {
			return ((TemporaryAddressableDecorator) node).getValue();
		}
		return node;
	}

}
