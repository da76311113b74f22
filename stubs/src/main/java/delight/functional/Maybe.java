// Stand-in for the maker's delight functional library: a value that may be absent.
package delight.functional;

public final class Maybe<T> {

	private final T value;
	private final boolean present;

	private Maybe(final T value, final boolean present) {
		this.value = value;
		this.present = present;
	}

	public static <T> Maybe<T> is(final T value) {
		return new Maybe<T>(value, true);
	}

	public static <T> Maybe<T> isNot() {
		return new Maybe<T>(null, false);
	}

	public boolean is() {
		return present;
	}

	public T value() {
		return value;
	}

}
