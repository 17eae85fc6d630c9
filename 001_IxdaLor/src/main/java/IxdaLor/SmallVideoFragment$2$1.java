package IxdaLor;

import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a like or unlike request. The entity is changed only when code is 0.
 */
class SmallVideoFragment$2$1 extends ResponseCallback {

final int position;
final int adapterPosition;
    final   SmallVideoEntity entity;
    final SmallVideoFragment$2 parent;

    /**
     * position goes to the like report, and adapterPosition to the row notify.
     */
    SmallVideoFragment$2$1(SmallVideoFragment$2 parent, SmallVideoEntity entity, int position, int adapterPosition) {
        this.parent = parent;
        this.entity = entity;
        this.position = position;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void OnSucceed(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("code");
            String msg = object.optString("msg");
            // The count is adjusted from the current is_like before the flag is flipped; flipping
            // first would reverse the +1/-1. A liked item with 10 likes becomes 9 with is_like
            // false.
            if (code == 0) {
                int like_count = this.entity.getLike_count();
                if (this.entity.isIs_like()) {
                    like_count--;
                    ToastUtils.showToast(AppBoxApplication.getAppContext(), "取消成功", Toast.LENGTH_SHORT);
                } else {
                    like_count++;
                    ToastUtils.showToast(AppBoxApplication.getAppContext(), "点赞成功", Toast.LENGTH_SHORT);
                }
                String like_count_str = like_count + "";
                this.entity.setLike_count(like_count);
                this.entity.setIs_like(!this.entity.isIs_like());
            } else {
                ToastUtils.showToast(AppBoxApplication.getAppContext(), "请重试", Toast.LENGTH_SHORT);
            }
            // The report and the refresh also run for a non-zero code, with the entity unchanged.
            VideoDataReporter.reportLike(this.position, this.entity);
            this.parent.fragment.adapter.refreshVideoItems();
            // Payload 1 asks for a partial rebind of the row rather than a full one.
            this.parent.fragment.recyclerView.getAdapter().notifyItemChanged(this.adapterPosition, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnFailed(int i, String s) {

    }
}
