// Stand-in for the maker's nx framework: a root node and the network that holds its descendants.
package nx.core.domain;

import nx.core.Network;

public class Tree<T> {

	private final Network network;
	private final T rootNode;

	public Tree(final Network network, final T rootNode) {
		this.network = network;
		this.rootNode = rootNode;
	}

	public Network getNetwork() {
		return network;
	}

	public T getRootNode() {
		return rootNode;
	}

}
