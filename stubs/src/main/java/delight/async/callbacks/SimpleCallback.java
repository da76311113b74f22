// Stand-in for the maker's delight async library: a callback without a value.
package delight.async.callbacks;

public interface SimpleCallback {

	public void onSuccess();

	public void onFailure(Throwable t);

}
