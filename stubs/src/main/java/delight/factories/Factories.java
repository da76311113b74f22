// Stand-in for the maker's delight factories library.
package delight.factories;

public class Factories {

	public static Dependencies noDependencies() {
		return new Dependencies();
	}

}
