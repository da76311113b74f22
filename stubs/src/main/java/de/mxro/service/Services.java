// Stand-in for the maker's service library: conversions between shutdown and value callbacks.
package de.mxro.service;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.callbacks.ValueCallback;
import delight.functional.Success;

public class Services {

	public static ShutdownCallback asShutdownCallback(final ValueCallback<Success> callback) {
		return new ShutdownCallback() {

			@Override
			public void onSuccess() {
				callback.onSuccess(Success.INSTANCE);
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		};
	}

	public static ValueCallback<Success> asValueCallback(final ShutdownCallback callback) {
		return AsyncCommon.asValueCallback(callback);
	}

}
