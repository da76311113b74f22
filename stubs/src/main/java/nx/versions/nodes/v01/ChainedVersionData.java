// Stand-in for the maker's nx framework: a version with its do and undo statements.
package nx.versions.nodes.v01;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import nx.auth.NxAuth;
import nx.core.Addressable;
import nx.core.Network;
import nx.core.nodes.v01.Reference;
import nx.persistence.ModifyingStatement;
import nx.persistence.validationmessages.ValidationMessage;
import nx.persistence.validationmessages.ValidationMessages;
import nx.versions.nodes.ChainedVersion;

public class ChainedVersionData implements ChainedVersion, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The do statement of versions without one (initial, undefined, current).
	 */
	private static final ModifyingStatement NONE = new ModifyingStatement() {

		@Override
		public Modification getKind() {
			return Modification.NONE;
		}

		@Override
		public List<?> getNewNodes() {
			return Collections.emptyList();
		}

		@Override
		public ValidationMessage isPossible(final Network network) {
			return ValidationMessages.possible();
		}

		@Override
		public Addressable getHook() {
			return null;
		}
	};

	private final String uri;
	private final Reference<Addressable> hook;
	private final ModifyingStatement doStatement;
	private final ModifyingStatement undoStatement;
	private final int versionNumber;
	private final Reference<ChainedVersionData> previousVersion;

	/**
	 * A client's version; the server records its own version when it processes the statement.
	 */
	public ChainedVersionData(final Addressable hook, final ModifyingStatement doStatement, final ModifyingStatement undoStatement) {
		this(hook.getURI() + "/.v/c" + NxAuth.newRandomToken(), hook, doStatement, undoStatement, 0, null);
	}

	public ChainedVersionData(final String uri, final Addressable hook, final ModifyingStatement doStatement,
			final ModifyingStatement undoStatement, final int versionNumber, final Reference<ChainedVersionData> previousVersion) {
		this.uri = uri;
		this.hook = new Reference<Addressable>(hook.getURI());
		this.doStatement = doStatement;
		this.undoStatement = undoStatement;
		this.versionNumber = versionNumber;
		this.previousVersion = previousVersion;
	}

	@Override
	public String getURI() {
		return uri;
	}

	@Override
	public Addressable getHook() {
		return hook;
	}

	@Override
	public ModifyingStatement getDoStatement() {
		return doStatement == null ? NONE : doStatement;
	}

	public ModifyingStatement getUndoStatement() {
		return undoStatement == null ? NONE : undoStatement;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public Reference<ChainedVersionData> getPreviousVersion() {
		return previousVersion;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof ChainedVersionData && uri.equals(((ChainedVersionData) o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	@Override
	public String toString() {
		return uri + " (" + doStatement + ")";
	}

}
