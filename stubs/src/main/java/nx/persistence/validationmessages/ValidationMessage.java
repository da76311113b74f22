// Stand-in for the maker's nx framework: whether a statement is possible, and why not.
package nx.persistence.validationmessages;

import java.io.Serializable;

import nx.persistence.ModifyingStatement;

public final class ValidationMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * null when the statement is possible.
	 */
	final String problem;

	ValidationMessage(final String problem) {
		this.problem = problem;
	}

	public String asMessage(final ModifyingStatement statement) {
		return (problem == null ? "Possible" : problem) + ": " + statement;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof ValidationMessage && String.valueOf(problem).equals(String.valueOf(((ValidationMessage) o).problem));
	}

	@Override
	public int hashCode() {
		return String.valueOf(problem).hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(problem);
	}

}
