// Stand-in for the maker's delight functional library: the value of a successful operation.
package delight.functional;

public final class Success {

	public static final Success INSTANCE = new Success();

	private Success() {
	}

}
