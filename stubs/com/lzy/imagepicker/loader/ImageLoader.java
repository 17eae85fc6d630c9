// Stand-in for the ImagePicker library's ImageLoader, as far as the app uses it: the listener of a
// load that ends in a file.
package com.lzy.imagepicker.loader;

import java.io.File;

public interface ImageLoader {

    interface OnLoadListener {
        /** The load has started. */
        void onStart();

        /** The load is done, into this file. */
        void onSuccess(File file);
    }
}
