// Stand-in for the maker's delight rpc library: a message sent to a remote connection.
package delight.rpc;

public interface RemoteMessage {

}
