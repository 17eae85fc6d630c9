// Stand-in for the Mdad task SDK's AsoWebViewActivity: the pages of news and novel tasks.
package com.mdad.sdk.mduisdk;

import android.app.Activity;
import android.content.Intent;

public class AsoWebViewActivity extends MdadWebActivity {

    static final String EXTRA_TYPE = "mdtec_activity_type";

    /** Opens the page at url under title; type 1 is news, 2 novels. */
    public static void open(Activity activity, String url, String title, String type) {
        Intent intent = new Intent(activity, AsoWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }
}
