// Stand-in for the maker's nx framework: a value with an ordered list of child trees.
package nx.core.utils.lighttree;

import java.io.Serializable;
import java.util.List;

public class TreeNode<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final T value;
	private final List<TreeNode<T>> children;

	public TreeNode(final T value, final List<TreeNode<T>> children) {
		this.value = value;
		this.children = children;
	}

	public T getValue() {
		return value;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof TreeNode && value.equals(((TreeNode<?>) o).value) && children.equals(((TreeNode<?>) o).children);
	}

	@Override
	public int hashCode() {
		return value.hashCode() * 31 + children.hashCode();
	}

}
