// Stand-in for the maker's one engine: the DSL of an engine.
package one.core.dsl;

public interface CoreDsl {

}
