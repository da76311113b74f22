// Stand-in for the maker's one engine: receives the exceptions of operations that failed in the background; the plain stand-in drops them.
package one.core.dsl;

public class BackgroundEventManager {

	public void sendBackgroundException(final Object operation, final Throwable t, final Object origin) {
	}

}
