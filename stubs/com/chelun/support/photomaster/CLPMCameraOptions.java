// Replacement for the photo library: options of taking a photo; the compress() builder's start() opens
// the camera through its CLPhotoMaster.
package com.chelun.support.photomaster;

public class CLPMCameraOptions {

    public static class Builder implements CLPMCompressOptions.Source {
        private final CLPhotoMaster master;

        Builder(CLPhotoMaster master) {
            this.master = master;
        }

        /** How many photos (one photo is taken per start). */
        public Builder setCount(int count) {
            return this;
        }

        /** Asks for a crop: no crop screen here, the whole photo is returned. */
        public Builder crop() {
            return this;
        }

        /** Compresses the photo; start() on the returned builder opens the camera. */
        public CLPMCompressOptions.Builder compress() {
            return new CLPMCompressOptions.Builder(this);
        }

        @Override
        public void start(CLPMCompressOptions compress) {
            master.startCamera(compress);
        }
    }
}
