// Stand-in for the maker's nx framework: a statement that transforms every node of a tree.
package nx.core;

import java.util.HashSet;
import java.util.Set;

import nx.core.domain.NodeTransformation;
import nx.core.domain.Tree;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.persistence.nodes.v01.PersistedNode;

public final class ForNetwork {

	public static ForEveryNode forEveryNode() {
		return new ForEveryNode();
	}

	public static final class ForEveryNode {
		private NodeTransformation transformation;

		public ForEveryNode apply(final NodeTransformation transformation) {
			this.transformation = transformation;
			return this;
		}

		public AbstractNetworkStatement<Object, Object> startingAt(final Addressable start) {
			return new Transform(transformation, start);
		}
	}

	/**
	 * Replaces every stored node from the start node down with its transformation and returns the
	 * transformed tree.
	 */
	private static final class Transform extends AbstractNetworkStatement<Object, Object> {
		private static final long serialVersionUID = 1L;
		private final NodeTransformation transformation;
		private final Addressable start;

		private Transform(final NodeTransformation transformation, final Addressable start) {
			this.transformation = transformation;
			this.start = start;
		}

		@Override
		public Object applyTo(final Network network) {
			final PersistedNode entry = Nx.defined(network, start);
			final Object root = transform(network, start.getURI(), entry == null ? start : entry.getNode(),
					new HashSet<String>());
			return new Tree<Object>(network, root);
		}

		private Object transform(final Network network, final String uri, final Object node, final Set<String> seen) {
			seen.add(uri);
			final Object transformed = transformation.transform(network, node);
			final PersistedNode entry = network.read(uri);
			if (entry != null) {
				PersistedNode.write(network, uri, entry, transformed, entry.getChildUris());
				for (final String child : entry.getChildUris()) {
					final PersistedNode childEntry = network.read(child);
					if (!seen.contains(child) && childEntry != null && childEntry.getNode() != null) {
						transform(network, child, childEntry.getNode(), seen);
					}
				}
			}
			return transformed;
		}
	}

}
