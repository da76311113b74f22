// Stand-in for the maker's delight functional library: a function.
package delight.functional;

public interface Function<I, O> {

	public O apply(I input);

}
