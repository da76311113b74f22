// Stand-in for the maker's nx framework: decides which part of a node's tree a resolve answers.
package nx.sync;

import nx.core.Addressable;
import nx.core.domain.Tree;
import nx.versions.VersionedNetwork;

public interface ResolutionStrategy {

	public Tree<Addressable> performResolve(Addressable node, VersionedNetwork network);

}
