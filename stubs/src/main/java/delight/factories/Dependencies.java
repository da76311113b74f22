// Stand-in for the maker's delight factories library: the dependencies handed to a factory.
package delight.factories;

public class Dependencies {

}
