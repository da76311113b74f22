// Stand-in for the maker's one engine: a client of the engine.
package one.core.domain;

public interface OneClient {

}
