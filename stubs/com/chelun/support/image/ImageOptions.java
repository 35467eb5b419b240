// Replacement for the image library options: what to load (url), where (ImageView) and the display
// option (a drawable resource shown while loading and on failure; 0 = none).
package com.chelun.support.image;

import android.widget.ImageView;

public final class ImageOptions {

    private final String url;

    private final ImageView imageView;

    private final int displayOption;

    private ImageOptions(Builder builder) {
        this.url = builder.url;
        this.imageView = builder.imageView;
        this.displayOption = builder.displayOption;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getDisplayOption() {
        return displayOption;
    }

    public static final class Builder {

        private String url;

        private ImageView imageView;

        private int displayOption;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder into(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder displayOption(int displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
