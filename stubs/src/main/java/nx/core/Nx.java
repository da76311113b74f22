// Stand-in for the maker's nx framework: the entry point for references, queries and statements.
package nx.core;

import java.util.ArrayList;
import java.util.List;

import nx.core.domain.Tree;
import nx.core.nodes.v01.Reference;
import nx.core.statements.v01.AppendStatement;
import nx.core.statements.v01.RemoveStatement;
import nx.core.statements.v01.ReplaceStatement;
import nx.persistence.nodes.v01.PersistedNode;

public final class Nx {

	public static <T extends Addressable> Reference<T> reference(final T node) {
		return new Reference<T>(node.getURI());
	}

	public static <T extends Addressable> Reference<T> reference(final String uri) {
		return new Reference<T>(uri);
	}

	public static Network newNetwork() {
		return new MemoryNetwork();
	}

	public static AppendTo append(final Addressable node) {
		return new AppendTo(node);
	}

	public static RemoveFrom remove(final Addressable node) {
		return new RemoveFrom(node);
	}

	public static ReplaceWith replace(final Addressable node) {
		return new ReplaceWith(node);
	}

	public static NodeTest test() {
		return new NodeTest();
	}

	public static NodeGet get() {
		return new NodeGet();
	}

	public static NodeGet dereference(final Addressable node) {
		return new NodeGet().node(node);
	}

	public static ChildrenGet getChildrenReferences() {
		return new ChildrenGet();
	}

	public static TreeDefinition defineTree() {
		return new TreeDefinition();
	}

	/**
	 * The defined entry of a node, or null when undefined or removed.
	 */
	static PersistedNode defined(final Network network, final Addressable node) {
		final PersistedNode entry = network.read(node.getURI());
		return entry == null || entry.getNode() == null ? null : entry;
	}

	public static final class AppendTo {
		private final Addressable node;

		private AppendTo(final Addressable node) {
			this.node = node;
		}

		public AppendStatement to(final Addressable parent) {
			return new AppendStatement(node, parent);
		}
	}

	public static final class RemoveFrom {
		private final Addressable node;

		private RemoveFrom(final Addressable node) {
			this.node = node;
		}

		public RemoveStatement fromNode(final Addressable parent) {
			return new RemoveStatement(node, parent);
		}
	}

	public static final class ReplaceWith {
		private final Addressable node;

		private ReplaceWith(final Addressable node) {
			this.node = node;
		}

		public ReplaceStatement with(final Addressable newNode) {
			return new ReplaceStatement(node.getURI(), newNode);
		}
	}

	public static final class NodeTest {
		private Addressable node;

		public NodeTest ifNode(final Object node) {
			this.node = (Addressable) node;
			return this;
		}

		public NodeTest isDefined() {
			return this;
		}

		public boolean in(final Network network) {
			return defined(network, node) != null;
		}
	}

	public static final class NodeGet {
		private Addressable node;

		public NodeGet node(final Addressable node) {
			this.node = node;
			return this;
		}

		public Object in(final Network network) {
			final PersistedNode entry = defined(network, node);
			return entry == null ? null : entry.getNode();
		}
	}

	public static final class ChildrenGet {
		private Addressable node;

		public ChildrenGet ofNode(final Addressable node) {
			this.node = node;
			return this;
		}

		public List<String> in(final Network network) {
			final PersistedNode entry = defined(network, node);
			return entry == null ? new ArrayList<String>() : new ArrayList<String>(entry.getChildUris());
		}
	}

	public static final class TreeDefinition {
		private Addressable root;

		public TreeDefinition withRoot(final Addressable root) {
			this.root = root;
			return this;
		}

		public Tree<Addressable> inNetwork(final Network network) {
			return new Tree<Addressable>(network, root);
		}
	}

}
