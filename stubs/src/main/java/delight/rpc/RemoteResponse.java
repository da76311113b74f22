// Stand-in for the maker's delight rpc library: a response of a remote connection.
package delight.rpc;

public interface RemoteResponse {

}
