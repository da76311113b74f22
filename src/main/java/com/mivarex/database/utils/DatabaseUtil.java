/*
 * Wraps a callback so that the database's scheduler is shut down before the wrapped callback
 * receives the original success value or failure.
 */
package com.mivarex.database.utils;

import com.mivarex.persistence.database.KeyValueDatabase;

import delight.async.AsyncCommon;
import delight.async.callbacks.ValueCallback;
import delight.functional.Closure;
import delight.functional.Success;

public class DatabaseUtil {

    public static final <T> ValueCallback<T> assureDatabaseClosed(final KeyValueDatabase database, final ValueCallback<T> callback) {
        return new ValueCallback<T>() {
            @Override
            public void onFailure(final Throwable t) {
                // The original failure is passed on only from the closure that runs after shutdown
                // reports success. embed is also given the outer callback.
                database.getScheduler().shutdown(AsyncCommon.embed(callback, new Closure<Success>() {
                    @Override
                    public void apply(Success o) {
                        callback.onFailure(t);
                    }
                }));
            }
    
            @Override
            public void onSuccess(final T value) {
                database.getScheduler().shutdown(AsyncCommon.embed(callback, new Closure<Success>() {
                    @Override
                    public void apply(Success o) {
                        callback.onSuccess(value);
                    }
                }));
            }
        };
    }
    
}
