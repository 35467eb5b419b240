// Replacement for the photo library: options of picking photos; Builder.start() opens the picker
// through its CLPhotoMaster.
package com.chelun.support.photomaster;

public class CLPMPickPhotoOptions {

    private final int maxCount;

    CLPMPickPhotoOptions(Builder builder) {
        this.maxCount = builder.maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public static class Builder implements CLPMCompressOptions.Source {
        private final CLPhotoMaster master;
        private int maxCount = 1;

        Builder(CLPhotoMaster master) {
            this.master = master;
        }

        /** At most this many photos (more than one lets the picker select several). */
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** Asks for a crop: no crop screen here, the whole photo is returned. */
        public Builder crop() {
            return this;
        }

        /** Compresses the photos; start() on the returned builder opens the picker. */
        public CLPMCompressOptions.Builder compress() {
            return new CLPMCompressOptions.Builder(this);
        }

        public void start() {
            master.startPick(new CLPMPickPhotoOptions(this), null);
        }

        @Override
        public void start(CLPMCompressOptions compress) {
            master.startPick(new CLPMPickPhotoOptions(this), compress);
        }
    }
}
