// Stand-in for the maker's delight async library: a callback for a list of values.
package delight.async.callbacks;

import java.util.List;

public interface ListCallback<T> {

	public void onSuccess(List<T> value);

	public void onFailure(Throwable t);

}
