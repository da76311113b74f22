// Stand-in for the maker's one engine: the DSL's internal side.
package one.core.dsl;

public interface PrivateDsl extends CoreDsl {

	public BackgroundEventManager getBackgroundEventManager();

}
