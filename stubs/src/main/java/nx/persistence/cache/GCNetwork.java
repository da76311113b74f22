// Stand-in for the maker's nx framework: a persisted network whose cache can be trimmed.
package nx.persistence.cache;

import nx.core.Network;

public interface GCNetwork extends Network {

	public void gc();

}
