// Replacement for Fetch2's request priority (kept on the request).
package com.tonyodev.fetch2;

public enum Priority {
    NORMAL,
    HIGH
}
