// Stand-in for the maker's nx client framework: turns a client's nodes into what is sent.
package nx.client;

public interface ClientNodeSerializer {

}
