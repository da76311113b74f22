// Stand-in for the maker's nx framework: anything that has a node URI.
package nx.core;

public interface Addressable {

	public String getURI();

}
