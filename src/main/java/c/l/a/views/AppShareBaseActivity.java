/*
 * Provides an abstract activity base that shares links and images to WeChat, QQ and the clipboard,
 * either through a bottom popup menu or through string-typed entry points. When
 * AdFlags.shareImageEnabled is set, WeChat shares first try ShareImageUtils.shareWithImage and
 * fall back to WeChatManager only when that returns false; otherwise they go to WeChatManager
 * directly. Most share methods report a StatisticsReporter event afterwards. The string-typed
 * entry points first check that the target app is known to InstalledPackages or PluginManager2,
 * and some of them download an image on a background AsyncTask before sharing it. The resume/pause
 * state decides whether a finished download is shared, and onActivityResult forwards QQ results to
 * the Tencent SDK.
 */
package c.l.a.views;

import IxdaLor.StatisticsReporter;
import IxdaLor.AdFlags;
import IxdaLor.ShareImageUtils;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.DeviceUtils;
import IxdaLor.InstalledPackages;
import IxdaLor.IntentShareUtils;
import IxdaLor.WeChatManager;
import IxdaLor.PluginManager2;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class AppShareBaseActivity extends AppBoxBaseActivity {

    /**
     * Created lazily by getWxUtils on first use; the share methods read it only through that
     * getter, so they never see it null.
     */
    private WeChatManager wxUtils;
    /**
     * Holds the latest big-picture share helper so it can be released when it is replaced or in
     * onDestroy. It is null until shareBigPicToWxPYQ runs, and again after onDestroy.
     */
    private IntentShareUtils intentShareUtils;
    /**
     * Created on the first shareToQQ call and reused afterwards; it stays null if QQ sharing never
     * happens, and onDestroy tolerates that through its catch.
     */
    private Tencent mTencent = null;
    /**
     * Non-null while an image download runs. downloadImageFile starts a new task only when this is
     * null, and the task clears it when it finishes or is cancelled.
     */
    private HandleImgTask imgTask;
    /**
     * Set true in onDestroy and never set back; it is protected so subclasses can check it.
     */
    protected boolean activityDestoried = false;
    /**
     * True between onResume and onPause. A finished image download shares only while this is true,
     * so a download that completes while the activity is paused is dropped without a toast.
     */
    private boolean pageActive = false;
    /**
     * Points at the popup made by the latest share call; animationHide dismisses whichever window
     * this holds when its animation ends.
     */
    private PopupWindow guideWindow;
    /**
     * Shared by animationShow and animationHide. While either animation runs, both return at once,
     * so a tap during the slide-in does not start the hide.
     */
    private boolean isAniming = false;
    /**
     * 分享到朋友圈
     */
    public static final int SHARE_TO_TIMELINE = 0;
    /**
     * 分享给好友
     */
    public static final int SHARE_TO_FRIEND = 1;

    /**
     * 微信分享util
     */
    public WeChatManager getWxUtils() {
        if (wxUtils == null) {
            wxUtils = WeChatManager.getInstance(this);
        }
        return wxUtils;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        pageActive = false;
    }

    /**
     * Before any launch, if com.tencent.mobileqq is in InstalledPackages and the target is the
     * SDK's AssistActivity, the wrapped intent gets an extra string unless DeviceUtils.isBlocked()
     * is true. Any exception here, including a missing wrapped intent, is swallowed, so
     * super.startActivityForResult always runs.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // A true result skips the extra below, even when QQ is present.
            boolean canShake = DeviceUtils.isBlocked();
            // The extra is added only when the QQ package is listed; otherwise the intent passes
            // through unchanged.
            PackageInfo pi = InstalledPackages.getInstance().getPackageInfo("com.tencent.mobileqq");
            if (pi != null) {
                ComponentName componentName = intent != null && intent.getComponent() != null ? intent.getComponent()
                        : null;
                if (componentName != null) {
                    String assistActivityName = "com.tencent.connect.common.AssistActivity";
                    if (assistActivityName.equals(componentName.getClassName()) && !canShake) {
                        // The wrapped intent is read, given the extra and written back under the
                        // same key, so the outer intent carries the changed version when the SDK's
                        // activity starts.
                        Intent realIntent = intent.getParcelableExtra("openSDK_LOG.AssistActivity.ExtraIntent");
                        realIntent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
                        intent.putExtra("openSDK_LOG.AssistActivity.ExtraIntent", realIntent);
                    }

                }
            }
        } catch (Exception e) {
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 分享qq回调
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQCallBack());
            // For request 10100 with result 10103, 10104 or 11103, the data is also passed to
            // handleResultData; other codes get only the call above. Any SDK exception is
            // swallowed so the result flow of the activity continues.
            if (requestCode == 10100
                    && (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103)) {
                Tencent.handleResultData(data, new QQCallBack());
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityDestoried = true;
        try {
            // When shareToQQ never ran, mTencent is null and this throws; the catch lets the rest
            // of onDestroy run.
            mTencent.releaseResource();
        } catch (Exception ex) {
        }
        // Releases the big-picture helper and clears the field so it is not released a second
        // time.
        if (intentShareUtils != null) {
            intentShareUtils.release();
            intentShareUtils = null;
        }
    }

    /**
     * 分享链接
     *
     * @param uri 需要分享的内容
     */
    public void copyShareUrl(final String uri) {
        // setText replaces whatever the clipboard held. Callers pass the title and URL joined with
        // no separator, so "abc" and "xyz" give "abcxyz".
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将分享内容存放到剪贴板中，之后就可以直接粘贴了
        clip.setText(uri);
        ToastUtils.show(this, getString(R.string.copy_to_clip), Toast.LENGTH_SHORT);
        StatisticsReporter.onEvent("click_copy_share_url", "c.l.a");
    }

    /**
     * 分享链接到微信
     *
     * @param url   分享连接
     * @param title 分享标题
     */
    public void shareToWx(String url, String title) {
        // With the flag on, shareWithImage is tried first with a fixed description and the
        // share_img_red_pack drawable, which is decoded again on every call. Only a false return
        // falls back to a plain link share with 65538. With the flag off, the link goes out
        // directly.
        if( AdFlags.shareImageEnabled ) {
            if (!ShareImageUtils.shareWithImage(this, title, "分享给你，一起来瓜分奖励吧!", url, SHARE_TO_TIMELINE, BitmapFactory.decodeResource(AppBoxApplication.getAppContext().getResources(), R.drawable.share_img_red_pack))) {
                getWxUtils().sendLink(65538, url, title);
            }
        }else{
            getWxUtils().sendLink(65538, url, title);
        }
        // Reported after either path, whatever shareWithImage or sendLink did.
        StatisticsReporter.onEvent("share_to_wx", null);

    }

    /**
     * 分享图片和内容到微信好友
     * @param url    分享连接
     * @param title  分享标题
     * @param desc 分享内容
     * @param bitmap 分享图片
     */
    public void shareToWxWithResizePic(String url, String title, String desc, Bitmap bitmap) {
        // Uses the same fallback as shareToWx, but with the caller's description and bitmap, and
        // sendImage instead of sendLink.
        if( AdFlags.shareImageEnabled ) {
            if (!ShareImageUtils.shareWithImage(this, title, desc, url, SHARE_TO_TIMELINE, bitmap)) {
                getWxUtils().sendImage(65538, url, title, desc, bitmap);
            }
        }else{
            getWxUtils().sendImage(65538, url, title, desc, bitmap);
        }

        StatisticsReporter.onEvent("share_to_wx", null);

    }

    /**
     * 分享都微信朋友圈
     */
    public void shareBigPicToWxPYQ(String imgUrl,String imgTitle){
        // Kept in a field so onDestroy can release it. Each call releases the previous instance
        // before replacing it.
        if (intentShareUtils != null) {
            intentShareUtils.release();
        }
        intentShareUtils = IntentShareUtils.create(this);
        intentShareUtils.shareBigPic(imgUrl,imgTitle,"other");
        StatisticsReporter.onEvent("share_to_pyq", null);
    }

    /**
     * 分享链接到微信朋友圈
     *
     * @param url   分享连接
     * @param title 分享标题
     */
    public void shareToPyq(String url, String title) {
        // Mirrors shareToWx with the pairing reversed: SHARE_TO_FRIEND goes to shareWithImage and
        // 65537 to the fallback.
        if( AdFlags.shareImageEnabled ) {
            if (!ShareImageUtils.shareWithImage(this, title, "分享给你，一起来瓜分奖励吧!", url, SHARE_TO_FRIEND, BitmapFactory.decodeResource(AppBoxApplication.getAppContext().getResources(), R.drawable.share_img_red_pack))) {
                getWxUtils().sendLink(65537, url, title);
            }
        }else{
            getWxUtils().sendLink(65537, url, title);
        }
        StatisticsReporter.onEvent("share_to_pyq", null);

    }

    /**
     * 分享图片内容到微信朋友圈
     *
     * @param url   分享连接
     * @param title 分享标题
     */
    public void shareToPyqWithPic(String url, String title, String desc, Bitmap bitmap) {
        // Uses the same pairing as shareToPyq, with the caller's description and bitmap.
        if( AdFlags.shareImageEnabled ) {
            if (!ShareImageUtils.shareWithImage(this, title, desc, url, SHARE_TO_FRIEND, bitmap)) {
                getWxUtils().sendImage(65537, url, title, desc, bitmap);
            }
        }else {
            getWxUtils().sendImage(65537, url, title, desc, bitmap);
        }
        StatisticsReporter.onEvent("share_to_pyq", null);

    }

    /**
     * 微信分享图片
     */
    public void shareToPyqWithDescAndPic(int type, String url, String title, String desc, Bitmap bitmap) {
        // type picks both the shareWithImage target and the fallback: 65537 pairs with
        // SHARE_TO_FRIEND, and 65538 with SHARE_TO_TIMELINE. With the flag on, any other type
        // sends nothing, yet the event below is still reported. With the flag off, type goes to
        // sendImage unchanged.
        if( AdFlags.shareImageEnabled ) {
            if (type == 65537) {
                if (!ShareImageUtils.shareWithImage(this, title, desc, url, SHARE_TO_FRIEND, bitmap)) {
                    getWxUtils().sendImage(type, url, title, desc, bitmap);
                }
            } else if (type == 65538) {
                if (!ShareImageUtils.shareWithImage(this, title, desc, url, SHARE_TO_TIMELINE, bitmap)) {
                    getWxUtils().sendImage(type, url, title, desc, bitmap);
                }
            }
        }else {
            getWxUtils().sendImage(type, url, title, desc, bitmap);
        }
        StatisticsReporter.onEvent("share_to_pyq", null);

    }

    /**
     * 分享到qq
     *
     * @param url     分享连接
     * @param title   分享标题
     * @param summary 分享摘要
     */
    public void shareToQQ(String url, String title, String summary) {
        // Any exception from creating the SDK instance or from sharing shows a failure toast, and
        // the statistics event is then not reported.
        try {
            if (mTencent == null) {
                // Built once per activity from the application context; the share call below still
                // passes this activity.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppBoxApplication.getAppContext());
            }
            // The caller supplies only the title, summary and target URL; the image URL, app name
            // and the two int parameters are fixed.
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", url);
            params.putInt("cflag", 0);
            String imgUrl = "http://img.share-assets.example/file/appbox_image/red_envelope_icon.png";
            params.putString("imageUrl", imgUrl);
            params.putString("appName", "闪电盒子");

            mTencent.shareToQQ(this, params, new QQCallBack());
            StatisticsReporter.onEvent("share_to_qq", null);

        } catch (Exception e) {
            ToastUtils.show(this, "分享失败", Toast.LENGTH_SHORT);
        }

    }

    /**
     * 显示分享对话框
     */
    public void share(final String title, final String url, final String summary) {
        // Each call inflates a fresh layout and replaces guideWindow with a new popup.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.share_dialog, null);
        // 这里如果不设置，PopupWindow的content是获取不到触摸事件的
        guideWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup is full-screen, focusable and anchored at the bottom of the decor view. The
        // window appears at once; only the content view slides in.
        guideWindow.setOutsideTouchable(true);
        guideWindow.showAtLocation(
                getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        final View animView = popView.findViewById(R.id.share_content);
        animationShow(animView);
        // A tap on the backdrop outside the buttons runs only the hide animation, which dismisses
        // the window when it ends.
        popView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(animView);
            }
        });
        // Each button starts the hide and the share together, and the share does not wait for the
        // animation. If an animation is already running, the hide is skipped while the share still
        // runs.
        popView.findViewById(R.id.share_to_wx).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(animView);
                shareToWx(url, title);
            }
        });
        popView.findViewById(R.id.share_to_qq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(animView);
                shareToQQ(url, title, summary);
            }
        });
        popView.findViewById(R.id.share_to_pyq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(animView);
                shareToPyq(url, title);
            }
        });
        popView.findViewById(R.id.share_to_url).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(animView);
                // The copied text is the title and URL joined directly.
                copyShareUrl(title + url);
            }
        });
    }

    /**
     * 显示动画
     */
    private void animationShow(final View view) {
        // Returning here leaves the view without the slide-in.
        if (isAniming) {
            return;
        }
        Animation translateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.tranlate_dialog_in);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Clearing the flag here is what lets a later hide run.
                view.clearAnimation();
                isAniming = false;
            }
        });
        isAniming = true;
        view.startAnimation(translateAnimation);
    }

    /**
     * 隐藏动画
     */
    private void animationHide(final View ani) {
        // A hide requested while the show animation runs is dropped, so the popup stays open until
        // the next tap.
        if (isAniming) {
            return;
        }
        Animation translateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.tranlate_dialog_out);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override

            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Dismisses whichever popup share() created last.
                isAniming = false;
                ani.clearAnimation();
                if (guideWindow != null) {
                    guideWindow.dismiss();
                }
            }
        });
        isAniming = true;
        ani.startAnimation(translateAnimation);
    }

    /**
     * Handles "wx", "pyq", "qq" and "copy", and ignores any other type. An app counts as present
     * if either InstalledPackages or PluginManager2 knows the package. Exceptions are
     * swallowed.
     */
    public void shareInH5(String type, String share_text, String share_url, String share_img_desc, String share_img_url) {

        try {
            //微信
            if (StringUtils.isEqual(type, "wx")) {
                // For "wx" and "pyq" the WeChat package must be known, and for "qq" the QQ
                // package. On a miss a toast is shown and nothing is shared.
                PackageInfo wxPackageInfo = InstalledPackages.getInstance().getPackageInfo("com.tencent.mm");
                if (wxPackageInfo == null && !PluginManager2.getInstance().isInstalled("com.tencent.mm")) {
                    ToastUtils.show(AppShareBaseActivity.this, "微信未安装,请安装后再试", Toast.LENGTH_SHORT);
                    return;
                }
                shareToWx(share_url, share_text);
            } else if (StringUtils.isEqual(type, "pyq")) {
                PackageInfo wxPackageInfo = InstalledPackages.getInstance().getPackageInfo("com.tencent.mm");
                if (wxPackageInfo == null && !PluginManager2.getInstance().isInstalled("com.tencent.mm")) {
                    ToastUtils.show(AppShareBaseActivity.this, "微信未安装,请安装后再试", Toast.LENGTH_SHORT);
                    return;
                }
                //如果分享大图
                if (StringUtils.isNotBlank(share_url)) {
                    shareBigPicToWxPYQ(share_url, share_text);
                } else {//如果分享的是小图
                    shareToPyq(share_img_url, share_img_desc);
                }
            } else if (StringUtils.isEqual(type, "qq")) {
                PackageInfo wxPackageInfo = InstalledPackages.getInstance().getPackageInfo("com.tencent.mobileqq");
                if (wxPackageInfo == null && !PluginManager2.getInstance().isInstalled("com.tencent.mobileqq")) {
                    ToastUtils.show(AppShareBaseActivity.this, "QQ未安装,请安装后再试", Toast.LENGTH_SHORT);
                    return;
                }
                shareToQQ(share_url, share_text, "分享给你，一起来瓜分奖励呗");
            } else if (StringUtils.isEqual(type, "copy")) {
                copyShareUrl(share_text + share_url);

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Unlike shareInH5, "wx" and "pyq" first download imgUrl, so the share happens later on the UI
     * thread. "pyq_bigPic" shares imgUrl itself as a big picture and returns when it is blank.
     * Unknown types and all exceptions are ignored.
     */
    public void shareToPyqWithDescAndPic(String type, String title, String url, String desc, String imgUrl) {

        try {
            //微信
            if (StringUtils.isEqual(type, "wx")) {
                PackageInfo wxPackageInfo = InstalledPackages.getInstance().getPackageInfo("com.tencent.mm");
                if (wxPackageInfo == null && !PluginManager2.getInstance().isInstalled("com.tencent.mm")) {
                    ToastUtils.show(AppShareBaseActivity.this, "微信未安装,请安装后再试", Toast.LENGTH_SHORT);
                    return;
                }
                // 1 equals SHARE_TO_FRIEND. After the download, onPostExecute maps it to 65538,
                // which shareToPyqWithDescAndPic pairs with SHARE_TO_TIMELINE.
                downloadImageFile(1,title, url, desc, imgUrl);

            } else if (StringUtils.isEqual(type, "pyq")) {
                PackageInfo wxPackageInfo = InstalledPackages.getInstance().getPackageInfo("com.tencent.mm");
                if (wxPackageInfo == null && !PluginManager2.getInstance().isInstalled("com.tencent.mm")) {
                    ToastUtils.show(AppShareBaseActivity.this, "微信未安装,请安装后再试", Toast.LENGTH_SHORT);
                    return;
                }
                // 0 equals SHARE_TO_TIMELINE. It becomes 65537 after the download, which then
                // pairs with SHARE_TO_FRIEND.
                downloadImageFile(0,title, url, desc, imgUrl);

            }else if (StringUtils.isEqual(type, "pyq_bigPic")) {
                PackageInfo wxPackageInfo = InstalledPackages.getInstance().getPackageInfo("com.tencent.mm");
                if (wxPackageInfo == null && !PluginManager2.getInstance().isInstalled("com.tencent.mm")) {
                    ToastUtils.show(AppShareBaseActivity.this, "微信未安装,请安装后再试", Toast.LENGTH_SHORT);
                    return;
                }
                if(StringUtils.isBlank(imgUrl))return;
                shareBigPicToWxPYQ(imgUrl,title);

            }
            else if (StringUtils.isEqual(type, "qq")) {
                PackageInfo wxPackageInfo = InstalledPackages.getInstance().getPackageInfo("com.tencent.mobileqq");
                if (wxPackageInfo == null && !PluginManager2.getInstance().isInstalled("com.tencent.mobileqq")) {
                    ToastUtils.show(AppShareBaseActivity.this, "QQ未安装,请安装后再试", Toast.LENGTH_SHORT);
                    return;
                }
                shareToQQ(url, title, "分享给你，一起来瓜分奖励呗");
            } else if (StringUtils.isEqual(type, "copy")) {
                copyShareUrl(title + url);

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Only one download runs at a time. While imgTask is set, a further request is ignored with no
     * toast, and its arguments are lost.
     */
    private void downloadImageFile(int type,String title, String url, String desc, String imgUrl) {
        if (imgTask == null) {
            imgTask = new HandleImgTask(type, title, url, desc);
            imgTask.execute(new String[] {imgUrl});
            ToastUtils.show(this, "请稍后", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fetches one image on a background thread, then on the UI thread hands it, with the stored
     * title, URL and description, to the int-typed shareToPyqWithDescAndPic. As an inner class it
     * reads pageActive and clears imgTask on the activity.
     */
    public class HandleImgTask extends AsyncTask<String, Void, Bitmap> {

        private String wx_origin_title;
        private String wx_origin_url;
        private String wx_desc;
        private int type;

        public HandleImgTask(int type,String wx_origin_title, String wx_origin_url, String wx_desc) {
            this.wx_origin_title = wx_origin_title;
            this.wx_origin_url = wx_origin_url;
            this.wx_desc = wx_desc;
            this.type = type;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            URL url = null;
            Bitmap bitmap;
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            try {
                // Only the first argument is used. A malformed URL, a network failure or any other
                // exception leads to the null return at the end.
                url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url
                        .openConnection();
                inputStream = httpURLConnection.getInputStream();
                // decodeStream returns null for data it cannot decode, and onPostExecute reports
                // that like a failed download.
                bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // Runs on every path, including the successful return, so the stream and
                // connection are closed before the bitmap reaches onPostExecute.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // While the activity is paused, the result is neither shared nor reported, but imgTask
            // is still cleared below.
            if (pageActive) {
                if (result == null || result.isRecycled()) {
                    ToastUtils.show(AppShareBaseActivity.this, "分享资源获取失败",
                            Toast.LENGTH_SHORT);
                } else {
                   // Only types 0 and 1 are mapped; any other type drops the bitmap.
                   if(type==SHARE_TO_TIMELINE) {
                      shareToPyqWithDescAndPic(65537,wx_origin_url,wx_origin_title,wx_desc,result);
                   }else if(type==SHARE_TO_FRIEND) {
                       shareToPyqWithDescAndPic(65538,wx_origin_url,wx_origin_title,wx_desc,result);
                   }
                }
            }
            // Cleared on every completion so downloadImageFile can start the next task.
            imgTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            imgTask = null;
            ToastUtils.show(AppShareBaseActivity.this, "分享资源获取失败", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Passed to every QQ share and result call. Each handler posts an empty Runnable to the UI
     * thread, so completion, error and cancel all leave the activity unchanged.
     */
    class QQCallBack implements IUiListener {

        @Override
        public void onComplete(Object o) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onError(final UiError uiError) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }
    }

}
