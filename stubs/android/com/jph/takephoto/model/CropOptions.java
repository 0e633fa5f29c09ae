// Stand-in for com.jph.takephoto.model.CropOptions (TakePhoto), which no registry serves. Only what
// the app calls.
package com.jph.takephoto.model;

/** Size of the cropped image in px (0 = keep the picked size). */
public class CropOptions {
    /**
     * Only the output size is kept; the library's CropOptions also holds aspect ratios.
     */
    private int outputX, outputY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        /** The stand-in always crops by itself (centre crop), so this changes nothing. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
