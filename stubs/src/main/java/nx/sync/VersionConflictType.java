// Stand-in for the maker's nx framework: how a client's base version relates to the server's chain.
package nx.sync;

public enum VersionConflictType {
	NO_CONFLICT, WRONG_VERSION_ON_SERVER, TOO_OLD_VERSION_ON_SERVER
}
