// Replacement for the photo library: compression of taken/picked photos (JPEG; max size in KB,
// 0 = no bound); Builder.start() starts the take or pick it was made from.
package com.chelun.support.photomaster;

public class CLPMCompressOptions {

    /** What a compress builder starts: the camera or picker builder it came from. */
    interface Source {
        void start(CLPMCompressOptions compress);
    }

    private final int maxSize;

    CLPMCompressOptions(Builder builder) {
        this.maxSize = builder.maxSize;
    }

    /** The max size in KB; 0 = no bound. */
    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final Source source;
        private int maxSize;

        Builder(Source source) {
            this.source = source;
        }

        /** The max size in KB. */
        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public void start() {
            source.start(new CLPMCompressOptions(this));
        }
    }
}
