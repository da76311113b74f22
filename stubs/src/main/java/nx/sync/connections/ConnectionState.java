// Stand-in for the maker's nx framework: the state of a local network connection.
package nx.sync.connections;

import nx.core.Addressable;

public interface ConnectionState {

	public boolean commitResponsesPendingForNode(Addressable node);

}
