// Stand-in for the maker's one engine: collection helpers.
package one.utils;

public class OneUtilsCollections {

	public interface Predicate<T> {
		boolean testElement(T element);
	}

}
