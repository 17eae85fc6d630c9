/*
 * Handles sharing for feed detail pages. fetchFeedShareInfo posts the query parameters of an
 * item's URL as JSON and reports the parsed share info through ShareCallback. showShareDialog
 * opens a full-window share popup whose buttons start a share through the activity and log a
 * tracking event. fillPicsetContent builds HTML content for picture-set items, and showRewardGuide
 * shows a reward table next to an anchor view once, as recorded in shared preferences. The popups
 * are held in static fields that their dismiss listeners reset to null.
 */
package IxdaLor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.gson.FeedShareEntry;
import c.l.a.gson.FeedWyylDataEntry;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.AppShareBaseActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

public class FeedShareHelper {
    /**
     * Set when the reward guide popup is built and cleared by its dismiss listener. The popup's
     * button dismisses the popup through this field.
     */
    public static PopupBuilder rewardPopup;
    /**
     * At most one share popup is kept here. The field is reset to null when that popup is
     * dismissed.
     */
    private static PopupWindow shareDialog; // 分享dialog
    /**
     * True means the reward guide may still be shown. It starts true so the first call consults
     * shared preferences; once it is false, later calls return at once without reading them.
     */
    private static boolean rewardGuideShown = true;

    /**
     * Returns null when the key is absent, since Android's getQueryParameter does so. It returns
     * "" only when the lookup throws, for example on a non-hierarchical URI.
     */
    public static String getQueryParam(Uri uri, String key) {
        String value = "";
        try {
            value = uri.getQueryParameter(key);
        } catch (Exception ignored) {
        }

        return value;
    }

    /**
     * 调用获取分享信息接口
     *
     * @param item            FeedItem
     * @param shareCallback   回调
     */
    public static Call<ResponseBody> fetchFeedShareInfo(final ShareCallback shareCallback, FeedHelper.FeedItem item, final String action) {
        // A null item sends nothing and returns null, so callers must allow for a null Call.
        if (item == null) return null;

        Uri url = Uri.parse(item.url);
        String uLog = "url=" + item.url + "  host=" + url.getHost();
        JSONObject params = new JSONObject();
        String id = FeedShareHelper.getQueryParam(url, "id");
        String ak = getQueryParam(url, "ak");
        String sk = getQueryParam(url, "sk");
        String ctag = getQueryParam(url, "ctag");
        String unid = getQueryParam(url, "unid");
        String it = getQueryParam(url, "it");
        String p = getQueryParam(url, "p");
        String rid = getQueryParam(url, "rid");
        String info = getQueryParam(url, "info");
        String st = getQueryParam(url, "st");
        String dt = getQueryParam(url, "dt");
        String s = getQueryParam(url, "s");

        try {
            // JSONObject.put with a null value removes the key, so query parameters missing from
            // the URL are left out of the body rather than sent as null.
            params.put("id", id);
            params.put("ak", ak);
            params.put("sk", sk);
            params.put("ctag", ctag);
            params.put("unid", unid);
            params.put("it", it);
            params.put("p", p);
            params.put("rid", rid);
            params.put("info", info);
            params.put("st", st);
            params.put("dt", dt);
            params.put("s", s);
            // 固定为youliao
            params.put("source", "youliao");
            String host = url.getHost();
            // domain carries the host part of the item URL.
            params.put("domain", url.getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole body is one JSON object sent as UTF-8 text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
        // action is passed unchanged to the post call and also decides below whether the response
        // is read. The token comes from UserManager.
        Call<ResponseBody> call = ApiClient.getInstance().api.post(UserManager.getInstance().getToken(), requestBody, action);
        // enqueue runs the request asynchronously, so the callbacks fire after this method has
        // returned.
        call.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                // For the "share" action the response is ignored and shareCallback is never
                // called; only other actions are parsed.
                if ("share".equals(action)) {
                    return;
                }

                try {
                    Type type = new TypeReference<FeedShareEntry>() {
                    }.type;
                    // A null parse result and any exception during parsing both end in
                    // onShareEmpty.
                    FeedShareEntry shareEntry = (FeedShareEntry) JsonUtils.fromJson(result, type);
                    if (shareCallback != null) {
                        if (shareEntry != null) {
                            shareCallback.onShareLoaded(shareEntry);
                        } else {
                            shareCallback.onShareEmpty();
                        }
                    }
                } catch (Exception e) {
                    if (shareCallback != null) {
                        shareCallback.onShareEmpty();
                    }
                }
            }

            @Override
            public void OnFailed(int ret, String result) {
                // Failures of a "share" call are dropped, just like its successes.
                if ("share".equals(action)) {
                    return;
                }

                if (shareCallback != null) {
                    shareCallback.onShareEmpty();
                }
            }
        });

        // The Call is returned so the caller can cancel it.
        return call;
    }

    /**
     * For any action other than "share", each OnSucceed or OnFailed ends in exactly one of these
     * methods, provided a callback was given.
     */
    public interface ShareCallback {
        void onShareLoaded(FeedShareEntry shareInfo);
        void onShareEmpty();
    }

    public static void showShareDialog(final AppShareBaseActivity activity, final String title, final String shareUrl, final String desc, Bitmap iconBitmap, final FeedWyylDataEntry entry) {
        // Activity.isDestroyed only exists from API 17, so older devices get only the null check.
        if (activity == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && activity.isDestroyed())) {
            return;
        }

        // Only one share popup is kept, so an open one is closed before the new one replaces it.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.feed_news_share_dialog, null);

        // The popup fills the window and takes focus. The root view's click listener below closes
        // it.
        shareDialog = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        shareDialog.setOutsideTouchable(true);
        shareDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shareDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field here keeps the click handlers and the next call from touching
                // a popup that is already gone.
                shareDialog = null;
            }
        });

        View contentView = dialogView.findViewById(R.id.share_content);

        // Falls back to a bundled default icon when no bitmap is given, and is final so the click
        // listeners can use it.
        final Bitmap shareBitmap = (iconBitmap == null) ?
                BitmapFactory.decodeResource(AppBoxApplication.getAppContext().getResources(), R.drawable.share_default_icon)
                : iconBitmap;

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        });

        View shareToWx = dialogView.findViewById(R.id.share_to_wx);
        // Each share button first dismisses the popup, then starts the share through the activity,
        // then logs the event with the entry's id, source and type. For that reason, entry and its
        // data must be non-null.
        shareToWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                activity.shareToWxWithResizePic(shareUrl, title, desc, shareBitmap);

                //-----数数统计start------
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, null, null);
                params.put("info_id", entry.getData().getInfoId());
                params.put("source", entry.getData().getSource());
                params.put("info_type", entry.getData().getInfoType());
                params.put("share_url", shareUrl);
                EventTracker.onEvent("u_click_article_sharewx", params);
                //-----数数统计end-----
            }
        });
        View shareToPyq = dialogView.findViewById(R.id.share_to_pyq);
        shareToPyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                activity.shareToPyqWithPic(shareUrl, title, desc, shareBitmap);

                //-----数数统计start------
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, null, null);
                params.put("info_id", entry.getData().getInfoId());
                params.put("source", entry.getData().getSource());
                params.put("info_type", entry.getData().getInfoType());
                params.put("share_url", shareUrl);
                EventTracker.onEvent(" u_click_article_sharepyq", params);
                //-----数数统计end-----
            }
        });
        View cancle = dialogView.findViewById(R.id.cancel_btn);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取详情页稿件中图片内容
     */
    public static void fillPicsetContent(FeedWyylDataEntry entry) {
        // Only picset items with empty content and a non-null image list are changed, and the
        // entry is updated in place.
        if (entry == null || entry.getData() == null) {
            return;
        }
        // picset没有content时 用图片说明和图片地址拼出content
        if ("picset".equals(entry.getData().getInfoType())) {
            if (TextUtils.isEmpty(entry.getData().getContent())) {
                List<FeedWyylDataEntry.DataBean.ImgsBean> imgsList = entry.getData().getImgs();
                if (imgsList != null) {
                    StringBuilder sb = new StringBuilder();
                    int size = imgsList.size();
                    // Example: images [(note "A", url "u1"), (note null, url "")] give
                    // <p>A</p><p><img src="u1"></p>. An empty note still adds an empty paragraph,
                    // because only null notes are skipped, whereas empty urls are skipped.
                    for (int i = 0; i < size; i++) {
                        FeedWyylDataEntry.DataBean.ImgsBean img = imgsList.get(i);
                        if (img.getNote() != null) {
                            sb.append("<p>");
                            sb.append(img.getNote());
                            sb.append("</p>");
                        }
                        if (!TextUtils.isEmpty(img.getUrl())) {
                            sb.append("<p>");
                            sb.append("<img src=");
                            sb.append("\"");
                            sb.append(img.getUrl());
                            sb.append("\">");
                            sb.append("</p>");
                        }
                    }
                    // With an empty image list the content is set to an empty string, so the item
                    // still has no content.
                    entry.getData().setContent(sb.toString());
                }
            }
        }
    }

    /**
     * 分享奖励规则引导，只显示一次
     */
    public static void showRewardGuide(final Activity activity, final View anchor, final FeedShareEntry entry) {
        // The in-memory flag avoids a preference read on every later call in the same process.
        if (!rewardGuideShown) {
            return;
        }

        // The stored value defaults to true, so with nothing stored the guide is shown.
        rewardGuideShown = SharedPrefs.getBoolean("file_user_data", "key_feed_share_reward_rule", true);
        if (!rewardGuideShown) {
            return;
        }

        // Both the flag and the preference are cleared before any layout happens. The guide
        // therefore counts as shown even if the popup is never built, for instance when
        // extract_reward is null.
        rewardGuideShown = false;
        SharedPrefs.putBoolean("file_user_data", "key_feed_share_reward_rule", false);

        // The popup needs the anchor's position, so building waits for a layout pass in which the
        // anchor has a non-zero height. The listener then removes itself, so the popup is built
        // only once.
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (anchor.getHeight() != 0) {
                    anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // entry.getData() must be non-null here. Without extract_reward no popup is
                    // built.
                    FeedShareEntry.DataBean.ExtractRewardBean extract_reward = entry.getData().getExtract_reward();
                    if (extract_reward != null) {
                        View view = View.inflate(activity, R.layout.feed_share_guide_reward_popwindow, null);

                        TextView desc = view.findViewById(R.id.desc);
                        desc.setText(Html.fromHtml(extract_reward.getTitle()));

                        int[] location = new int[2];
                        // location[1] is the anchor's top edge in window coordinates.
                        anchor.getLocationInWindow(location);

                        DisplayMetrics dm = anchor.getContext().getResources().getDisplayMetrics();
                        int screenH = dm.heightPixels;
                        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
                        List<FeedShareEntry.DataBean.ExtractRewardBean.RewardDescBean> rewardList = extract_reward.getReward_desc();
                        if (rewardList != null) {
                            // A grey header row with a fixed label comes first. Then one row per
                            // reward entry follows, with the count on the left and the reward in
                            // orange on the right.
                            View header = View.inflate(anchor.getContext(), R.layout.feed_reward_popwindow_sub, null);
                            header.setBackgroundColor(Color.parseColor("#F6F6F6"));
                            TextView left = header.findViewById(R.id.left_text);
                            left.setText("分享被阅读次数");
                            container.addView(header);

                            int size = rewardList.size();
                            for (int i = 0; i < size; i++) {
                                View sub = View.inflate(anchor.getContext(), R.layout.feed_reward_popwindow_sub, null);
                                FeedShareEntry.DataBean.ExtractRewardBean.RewardDescBean rewardDescBean = rewardList.get(i);
                                TextView leftText = sub.findViewById(R.id.left_text);
                                TextView rightText = sub.findViewById(R.id.right_text);
                                leftText.setText(rewardDescBean.getCount());
                                rightText.setText(rewardDescBean.getReward_flash());
                                rightText.setTextColor(Color.parseColor("#FD9A38"));
                                container.addView(sub);
                            }
                        }

                        View readRewardBtn = view.findViewById(R.id.read_reward_btn);
                        readRewardBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses through the static field, which the dismiss listener
                                // nulls, before opening the reward page in a web view activity.
                                if (rewardPopup != null) {
                                    rewardPopup.dismiss();
                                }

                                X5WebViewActivity.startWebViewActivity(activity, entry.getData().getRewardurl());
                            }
                        });

                        // 根据anchor在屏幕上半部分还是下半部分选择弹窗方向
                        int pointStyle = (location[1] < screenH / 2) ? 1 : 0;
                        // pointStyle and the position are both 1 when the anchor's top is above
                        // half the display height and 0 otherwise. For example, on a 1920 px
                        // display the half is 960, so an anchor at y 400 gives 1 and one at y 1200
                        // gives 0. The new popup replaces the static reference.
                        rewardPopup = new PopupBuilder(anchor.getContext(), pointStyle)
                                .setContentView(view)
                                .setBackgroundColor(activity.getApplicationContext().getResources().getColor(R.color.white))
                                .setAnchor(anchor)
                                .setPosition(location[1] < screenH / 2 ? 1 : 0)
                                .setOutsideTouchable(true)
                                .setFocusable(false)
                                .build();
                        // Clearing the field on dismiss keeps the button handler from dismissing a
                        // popup that is already closed.
                        rewardPopup.setOnDismissListener(new PopupBuilder.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                rewardPopup = null;
                            }
                        });
                    }
                }
            }
        });
    }

}
