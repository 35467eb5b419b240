// Replacement for Fetch2's download observer (fetch2core): told, on the main thread, of each change of
// the download it is attached to.
package com.tonyodev.fetch2core;

public interface FetchObserver<T> {
    void onChanged(T data, Reason reason);
}
