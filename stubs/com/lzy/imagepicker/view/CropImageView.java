// Stand-in for the ImagePicker library's CropImageView, as far as the app uses it: the shapes of
// its crop frame.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
