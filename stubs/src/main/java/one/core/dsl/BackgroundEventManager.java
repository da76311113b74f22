// Stand-in for the maker's one engine: keeps the exceptions of operations that failed in the background.
package one.core.dsl;

import java.util.ArrayList;
import java.util.List;

public class BackgroundEventManager {

	private final List<Throwable> exceptions = new ArrayList<>();

	public void sendBackgroundException(final Object operation, final Throwable t, final Object origin) {
		exceptions.add(t);
	}

}
