// Stand-in for the maker's client library: a client of the maker's services.
package de.mxro.client;

public interface BasicClient {

}
