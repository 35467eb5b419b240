// Replacement for Fetch2's change reasons (fetch2core).
package com.tonyodev.fetch2core;

public enum Reason {
    DOWNLOAD_PROGRESS_CHANGED,
    DOWNLOAD_COMPLETED,
    DOWNLOAD_ERROR
}
