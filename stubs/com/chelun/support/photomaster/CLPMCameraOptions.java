// Replacement for chelun's photo library: options of taking a photo; Builder.start() opens the camera
// through its CLPhotoMaster.
package com.chelun.support.photomaster;

public class CLPMCameraOptions {

    private final int count;
    private final boolean crop;

    CLPMCameraOptions(Builder builder) {
        this.count = builder.count;
        this.crop = builder.crop;
    }

    public int getCount() {
        return count;
    }

    public boolean isCrop() {
        return crop;
    }

    public static class Builder implements CLPMCompressOptions.Source {
        private final CLPhotoMaster master;
        private int count = 1;
        private boolean crop;

        Builder(CLPhotoMaster master) {
            this.master = master;
        }

        /** How many photos (one photo is taken per start). */
        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        /** Asks for a crop (kept as a flag). */
        public Builder crop() {
            this.crop = true;
            return this;
        }

        /** Compresses the photo; start() on the returned builder opens the camera. */
        public CLPMCompressOptions.Builder compress() {
            return new CLPMCompressOptions.Builder(this);
        }

        public void start() {
            master.startCamera(new CLPMCameraOptions(this), null);
        }

        @Override
        public void start(CLPMCompressOptions compress) {
            master.startCamera(new CLPMCameraOptions(this), compress);
        }
    }
}
