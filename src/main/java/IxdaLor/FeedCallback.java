/*
 * Three-way result callback: error with type and text, success with image list, completion.
 */
package IxdaLor;

import c.l.a.gson.FeedWyylDataEntry;

import java.util.List;

public interface FeedCallback {
    void onError(int type, String str);

    void onSuccess(int type, String str, List<FeedWyylDataEntry.DataBean.ImgsBean> data);

    void onComplete();
}
