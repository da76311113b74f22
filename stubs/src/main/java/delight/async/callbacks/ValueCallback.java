// Stand-in for the maker's delight async library: a callback for one value.
package delight.async.callbacks;

public interface ValueCallback<T> {

	public void onSuccess(T value);

	public void onFailure(Throwable t);

}
