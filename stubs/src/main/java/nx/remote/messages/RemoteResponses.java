// Stand-in for the maker's nx remote library: the responses of the server.
package nx.remote.messages;

import delight.rpc.RemoteResponse;

import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.messages.v01.CommitImpossibleData;
import nx.remote.messages.v01.CommitPredecessorInvalidData;
import nx.remote.messages.v01.CommitPullVersionsFirstData;
import nx.versions.nodes.v01.ChainedVersionData;

public class RemoteResponses {

	public static class ForCommit {

		/**
		 * The commit's base is outdated: the client must pull versions first.
		 */
		public RemoteResponse pullVersionsResponse() {
			return new CommitPullVersionsFirstData();
		}

		public RemoteResponse impossibleResponse(final ChainedVersionData version, final ValidationMessage message) {
			return new CommitImpossibleData(version, String.valueOf(message));
		}

		/**
		 * An earlier commit of the same batch failed.
		 */
		public RemoteResponse predecessorInvalid() {
			return new CommitPredecessorInvalidData();
		}

	}

	public static ForCommit forCommit() {
		return new ForCommit();
	}

}
