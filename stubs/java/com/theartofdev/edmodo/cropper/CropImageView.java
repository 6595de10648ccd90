// Stand-in for the Android Image Cropper's view (com.theartofdev.edmodo.cropper.CropImageView): only its guideline choice.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * The library also has OFF and ON_TOUCH.
         */
        ON
    }
}
