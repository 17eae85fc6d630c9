// Stand-in for the ImagePicker library's ImageGridActivity: the user picks up to LIMIT_COUNT of
// the device's images; they go back with result code 1004 under "extra_result_items".
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends MediaGridActivity {

    public static final int RESULT_CODE_ITEMS = 1004;

    @Override
    Uri mediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    int limit(Intent intent) {
        return intent.getIntExtra("LIMIT_COUNT", 9);
    }

    @Override
    void deliver(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra("extra_result_items", items);
        setResult(RESULT_CODE_ITEMS, data);
    }
}
