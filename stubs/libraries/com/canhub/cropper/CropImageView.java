// Stands in for com.canhub.cropper's CropImageView (not downloadable here): only the option
// constants the callers pass to CropImage's builder.
package com.canhub.cropper;

public class CropImageView {

    public enum ScaleType {
        FIT_CENTER
    }

    public enum Guidelines {
        ON
    }
}
