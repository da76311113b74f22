// Stand-in for the maker's delight functional library: a closure of one argument.
package delight.functional;

public interface Closure<T> {

	public void apply(T o);

}
