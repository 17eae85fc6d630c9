// Stand-in for the ImagePicker library's VideoGridActivity: the user picks one of the device's
// videos; it goes back under "SELECT_PICKERS".
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class VideoGridActivity extends MediaGridActivity {

    @Override
    Uri mediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    int limit(Intent intent) {
        return 1;
    }

    @Override
    void deliver(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra("SELECT_PICKERS", items);
        setResult(RESULT_OK, data);
    }
}
