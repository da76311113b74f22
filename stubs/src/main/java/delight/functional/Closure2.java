// Stand-in for the maker's delight functional library: a closure of two arguments.
package delight.functional;

public interface Closure2<A, B> {

	public void apply(A a, B b);

}
