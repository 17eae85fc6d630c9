// Stand-in for the ImagePicker library's ImageItem: one picked image or video, by its file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
