/*
 * Handles the server reply to a feed-delete request for one list position. When the JSON reply has
 * code 1, it removes that row from the fragment's data loader and notifies the adapter. Any other
 * code does nothing, parse errors are printed, and a request failure shows a long network-error
 * toast.
 */
package IxdaLor;

import android.widget.Toast;

import c.l.a.AppBoxApplication;

import org.json.JSONObject;

class FeedDeleteCallback extends ResponseCallback {

     final NewsFeedFragment fragment;
     final int position;


    FeedDeleteCallback(NewsFeedFragment fragment, int position) {
        super();
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void OnSucceed(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("code", 0);
            if (code == 1) {
                if(fragment.dataLoader != null) {
                    fragment.dataLoader.removeItem(position);
                    if(fragment.mAdapter != null) {
                        // The removal notice animates the row out, and the range call rebinds the
                        // rows after it, using the loader's count field as the item count, so they
                        // show their shifted positions.
                        fragment.mAdapter.notifyItemRemoved(position);
                        fragment.mAdapter.notifyItemRangeChanged(position, fragment.dataLoader.count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnFailed(int code, String msg) {
        ToastUtils.show(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
    }
}
