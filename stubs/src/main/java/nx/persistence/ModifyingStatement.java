// Stand-in for the maker's nx framework: a statement that changes the children of one node (its hook).
package nx.persistence;

import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.statements.IsModifiying;
import nx.persistence.validationmessages.ValidationMessage;

public interface ModifyingStatement extends IsModifiying {

	/**
	 * The nodes the statement adds (for an append: the appended node).
	 */
	public List<?> getNewNodes();

	public ValidationMessage isPossible(Network network);

	/**
	 * The node whose children change; its version chain records the statement.
	 */
	public Addressable getHook();

}
