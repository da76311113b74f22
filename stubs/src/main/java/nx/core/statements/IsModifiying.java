// Stand-in for the maker's nx framework: a statement that changes a network, and its kind.
package nx.core.statements;

public interface IsModifiying {

	public Modification getKind();

	public enum Modification {
		APPEND, INSERT, NONE, PUT, REMOVE, REMOVEFROMNETWORK
	}

}
