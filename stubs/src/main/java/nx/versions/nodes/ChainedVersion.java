// Stand-in for the maker's nx framework: a version in the chain of a node.
package nx.versions.nodes;

import nx.core.Addressable;
import nx.persistence.ModifyingStatement;

public interface ChainedVersion extends Addressable {

	public ModifyingStatement getDoStatement();

	public Addressable getHook();

}
