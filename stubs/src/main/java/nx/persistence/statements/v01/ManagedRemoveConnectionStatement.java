// Stand-in for the maker's nx framework: a managed removal of a node, carried out as its remove statement.
package nx.persistence.statements.v01;

import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.statements.v01.RemoveStatement;
import nx.persistence.ModifyingStatement;
import nx.persistence.validationmessages.ValidationMessage;

public class ManagedRemoveConnectionStatement extends AbstractNetworkStatement<Object, Object> implements ModifyingStatement {
	private static final long serialVersionUID = 1L;

	public final RemoveStatement statement;

	public ManagedRemoveConnectionStatement(final RemoveStatement statement) {
		this.statement = statement;
	}

	@Override
	public Object applyTo(final Network network) {
		return statement.applyTo(network);
	}

	@Override
	public ValidationMessage isPossible(final Network network) {
		return statement.isPossible(network);
	}

	@Override
	public Modification getKind() {
		return statement.getKind();
	}

	@Override
	public List<?> getNewNodes() {
		return statement.getNewNodes();
	}

	@Override
	public Addressable getHook() {
		return statement.getHook();
	}

	@Override
	public String toString() {
		return "managed " + statement;
	}

}
