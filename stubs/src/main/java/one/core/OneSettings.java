// Stand-in for the maker's one engine: the settings of an engine.
package one.core;

import java.util.List;

public interface OneSettings {

	public List<Class<?>> getServerNodeTypes();

}
