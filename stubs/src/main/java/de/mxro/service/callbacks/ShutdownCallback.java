// Stand-in for the maker's service library: the callback of a shutdown.
package de.mxro.service.callbacks;

import delight.async.callbacks.SimpleCallback;

public interface ShutdownCallback extends SimpleCallback {

}
