// Stand-in for the maker's nx framework: decorates statements for sync.
package nx.sync.utils;

import nx.core.Network;
import nx.core.grammars.network.AbstractNetworkStatement;

public final class SyncUtils {

	/**
	 * The decorated statement is not a modifying statement, so a versioned network applies it
	 * without recording a version.
	 */
	public static <A, B> AbstractNetworkStatement<A, B> decorateWithDontCommitVersion(final AbstractNetworkStatement<A, B> statement) {
		return new AbstractNetworkStatement<A, B>() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object applyTo(final Network network) {
				return statement.applyTo(network);
			}

			@Override
			public String toString() {
				return "uncommitted " + statement;
			}
		};
	}

}
