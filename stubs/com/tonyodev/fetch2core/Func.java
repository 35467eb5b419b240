// Replacement for Fetch2's callback type (fetch2core).
package com.tonyodev.fetch2core;

public interface Func<T> {
    void call(T result);
}
