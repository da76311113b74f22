// Stand-in for the maker's nx framework: makes and tests validation messages.
package nx.persistence.validationmessages;

public final class ValidationMessages {

	public static ValidationMessage possible() {
		return new ValidationMessage(null);
	}

	public static ValidationMessage unclassified(final String problem) {
		return new ValidationMessage(problem == null ? "Impossible" : problem);
	}

	public static boolean isImpossible(final ValidationMessage message) {
		return message != null && message.problem != null;
	}

}
