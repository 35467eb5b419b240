package com.tormeren.gameshell.utils;

/**
 * 图片显示的公共设置。
 */
public final class MediaStoreHelper {

    /** ImageOptions display option for images a page puts on the toolbar: nothing shown while loading. */
    public static final int DEFAULT_DISPLAY_OPTION = 0;

    /**
     * Holds only constants and is never instantiated.
     */
    private MediaStoreHelper() {
    }
}
