// Stand-in for the maker's nx client framework: a test on nodes.
package nx.client;

public interface NodePredicate {

}
