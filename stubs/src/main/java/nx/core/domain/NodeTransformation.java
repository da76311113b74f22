// Stand-in for the maker's nx framework: turns one stored node into another.
package nx.core.domain;

import nx.core.Network;

public interface NodeTransformation {

	public Object transform(Network network, Object node);

}
