package c.l.a.views;

import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.AppFilter;
import IxdaLor.AdBannerUtil;
import IxdaLor.BannerAction;
import IxdaLor.ImageLoader2;
import IxdaLor.MassSendHelper;
import IxdaLor.StatsReporter;
import IxdaLor.UserManager;
import IxdaLor.WeChatManager;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.mall.util.LiteMallImageLoader;
import c.l.a.views.customviews.DialogHelper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppShareActivity extends AppBoxBaseActivity implements View.OnClickListener {
    private Tencent mTencent = null;
    private TextView invite_code;
    private ImageView rule_img;
    /**
     * Every share field starts empty, so tapping a share button before the config arrives shares
     * empty titles and urls.
     */
    private String group_send_window_desc = "";
    private String copy_title = "";
    private String copy_url = "";

    private String wx_title = "";
    private String wx_url = "";

    private String qq_title = "";
    private String qq_url = "";

    private String sms_group_send_desc = "";
    private String wx_group_send_desc = "";

    private View share_content,networkTag;

    private Banner banner;
    private boolean activityDestoryed = false;
    private ArrayList<BannerAction> bannerList = new ArrayList<BannerAction>();
    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_share_activity);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("分享赚钱");
        findViewById(R.id.share_to_wx).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_pyq).setOnClickListener(this);
        View fastShare = findViewById(R.id.fast_share);
        // Fast share is hidden whenever AppFilter.remoteUseFlag is true.
        fastShare.setVisibility(AppFilter.remoteUseFlag ? View.GONE : View.VISIBLE);
        fastShare.setOnClickListener(this);
        findViewById(R.id.share_to_url).setOnClickListener(this);
        findViewById(R.id.qa).setOnClickListener(this);
        invite_code = (TextView) findViewById(R.id.invite_code);
        rule_img = (ImageView) findViewById(R.id.rule_img);
        share_content = findViewById(R.id.share_content);
        networkTag = findViewById(R.id.network_view);
        // The retry view reloads both the share config and the banners.
        networkTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareConfig();
                getBannerList();
            }
        });
        banner = (Banner) findViewById(R.id.banner);
 //设置图片加载器
        banner.setImageLoader(new LiteMallImageLoader());

        getBannerList();
        getShareConfig();
    }

    /**
     * Only called with true when bannerList holds at least one entry. With several images, the
     * banner's position callback picks the entry. With a single image, a plain view click always
     * opens entry 0.
     */
    private void refreshBanner(boolean show) {
        if (!show) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            List<String> images = new ArrayList<>();
            for (int i = 0; i < bannerList.size(); i++) {
                images.add(bannerList.get(i).getImgUrl());
            }
            banner.setImages(images);
            banner.setDelayTime(3000);
            banner.setIndicatorGravity(6);
            banner.start();
            if (images.size() > 1) {
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        AdBannerUtil.handleBannerClick(AppShareActivity.this, bannerList.get(position));
                    }
                });
            } else {
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdBannerUtil.handleBannerClick(AppShareActivity.this, bannerList.get(0));
                    }
                });
            }
        }
    }

    private void getBannerList() {
        ApiClient.getInstance().api
                .getBanners(UserManager.getInstance().getYid(), "share_page")
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnFailed(int errorCode, String message) {
                        refreshBanner(false);
                    }

                    @Override
                    public void OnSucceed(String string) {
                        // Replaced before parsing. Entries for which fromJson returns null are
                        // skipped, and any parse error hides the banner.
                        bannerList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            JSONArray arr = jsonObject.getJSONArray("data");
                            for (int i = 0;i< arr.length();i++){
                                JSONObject obj = arr.getJSONObject(i);
                                BannerAction bannerAction = BannerAction.fromJson(obj);
                                if (bannerAction!=null) bannerList.add(bannerAction);
                            }
                            refreshBanner(bannerList.size()>0);
                        } catch (Exception e) {
                            refreshBanner(false);
                        }
                    }
                });
    }

    /**
     * Login state is read when the response arrives and decides between the "_login" and plain
     * keys. Only group_send_window_desc is optional. A missing required key throws and shows the
     * retry view, but fields assigned before it keep their new values.
     */
    private void getShareConfig() {
        ApiClient.getInstance().api
                .getShareInfo(UserManager.getInstance().getUserId())
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnFailed(int errorCode, String message) {
                        refreshUi(false);
                    }

                    @Override
                    public void OnSucceed(String string) {
                        try {
                            boolean weixinLoggedIn = MassSendHelper.isWeixinLoggedIn();
                            boolean isQQInstalled = MassSendHelper.isQqLoggedIn();
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject content = jsonObject.getJSONObject("data");
                            group_send_window_desc = content.optString("group_send_window_desc", "");
                            copy_title = content.getString("copy_title");
                            copy_url = content.getString("copy_url");
                            wx_title = content.getString("wx_title");
                            wx_url = content.getString(weixinLoggedIn ? "wx_url_login" : "wx_url");
                            qq_title = content.getString("qq_title");
                            qq_url = content.getString(isQQInstalled ? "qq_url_login" : "qq_url");
                            sms_group_send_desc = content.getString("sms_group_send_desc");
                            wx_group_send_desc = content.getString(weixinLoggedIn?"wx_group_send_desc_login":"wx_group_send_desc");
                            refreshUi(true);
                        } catch (Exception  e) {
                            refreshUi(false);
                        }
                    }
                });
    }

    private void refreshUi(boolean loaded) {
        // Network callbacks can arrive after onDestroy, so views are left untouched once the
        // activity is destroyed.
        if (activityDestoryed) return;
        // The invite code and rule image are filled even when the config failed; only the share
        // panel and retry view depend on loaded.
        invite_code.setTextIsSelectable(true);
        invite_code.setText("您的邀请红包口令：" + UserManager.getInstance().getUserId());
        ImageLoader2.loadUrlImage(rule_img,"http://img.share.example/file/appbox_image/master_reward.png", R.drawable.feed_default_bg);
        share_content.setVisibility(loaded?View.VISIBLE:View.GONE);
        networkTag.setVisibility(loaded?View.GONE:View.VISIBLE);
    }

    /**
     * Every result is passed to the Tencent SDK. For request 10100 with one of the listed result
     * codes, the data is also handed to handleResultData. Errors are swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQCallBack());
            if (requestCode == 10100) {
                if (resultCode == 10103
                        || resultCode == 10104
                        || resultCode == 11103) {
                    Tencent.handleResultData(data, new QQCallBack());
                }
            }
        } catch (Exception e) {
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qa:
                DialogHelper.cashRule(this,"当你的徒弟完成两个日常红包时，算作当天的有效徒弟，所以如果你收了徒弟，但没有收到奖励，这时候师父就要督促徒弟，好好使用闪电盒子了。",R.drawable.valid_rule_img,"什么是有效徒弟?");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.share_to_wx:
                WeChatManager.getInstance(this).sendLink(65538, wx_url, wx_title);
                StatsReporter.reportCrash("share_to_wx", null);
                break;
            case R.id.share_to_pyq:
                WeChatManager.getInstance(this).sendLink(65537, wx_url, wx_title);
                StatsReporter.reportCrash("share_to_pyq", null);
                break;

            case R.id.share_to_qq:
                try {
                    // Created on first QQ share and reused afterwards, so it stays null if QQ
                    // sharing is never used.
                    if (mTencent == null) {
                        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",  AppBoxApplication.getAppContext());
                    }
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", qq_title);
                    params.putString("summary", "分享给你一个红包，一起来赚钱呗");
                    params.putString("targetUrl", qq_url);
                    params.putInt("cflag", 0);
                    params.putString("imageUrl", "http://static.share.example/image/ic_launcher_108.png");
                    params.putString("appName", "闪电盒子");
                    mTencent.shareToQQ(this, params, new QQCallBack());
                    StatsReporter.reportCrash("share_to_qq", null);
                } catch (Exception e) {
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fast_share:
                StatsReporter.reportEventAll("share_btn_group_sending","c.l.a","",null);
                DialogHelper.selectGroupSendingType(this, true, "你的朋友会收到：\n" + group_send_window_desc, new DialogHelper.DoubleBtnVerticalClickListener() {
                    @Override
                    public void clickTopBtn() {
                        Map<String,String> param = new HashMap<String, String>();
                        param.put("wx_login",MassSendHelper.isWeixinLoggedIn()+"");
                        StatsReporter.reportEventAll("share_group_sending_wx_normal","c.l.a","",param);
                        // The mass-send screen is launched before the text is copied to the
                        // clipboard, so the user can paste it there. Without a WeChat login, the
                        // tutorial page receives the text instead.
                        if (MassSendHelper.isWeixinLoggedIn()) {
                            MassSendHelper.resetSenderStatus();
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.masssend.ui.MassSendSelectContactUI"));
                            startActivityForResult(intent, 0);
                            ClipboardManager myClipboard = (ClipboardManager) getSystemService("clipboard");
                            myClipboard.setText(wx_group_send_desc);
                            Toast.makeText(AppShareActivity.this,"群发文案"+getString(R.string.copy_to_clip), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(AppShareActivity.this, WXGroupSendingTutorialActivity.class);
                            intent.putExtra("wx_group_send_desc",wx_group_send_desc);
                            startActivity(intent);                        }
                    }

                    @Override
                    public void clickBottomBtn() {
                        StatsReporter.reportEventAll("share_group_sending_sms_normal","c.l.a","",null);
                        // Goes through the permission dispatcher, which leads to readContacts.
                        AppShareActivityPermissionsDispatcher.readContactsWithCheck(AppShareActivity.this);
    }
});
                break;
            case R.id.share_to_url:
                copyShareUrl();
                break;
        }
    }

    private void copyShareUrl() {
        ClipboardManager myClipboard = (ClipboardManager) getSystemService("clipboard");
        // Title and url are joined with no separator.
        myClipboard.setText(copy_title + copy_url);
        Toast.makeText(this, getString(R.string.copy_to_clip), Toast.LENGTH_SHORT).show();
        StatsReporter.reportCrash("click_copy_share_url", "c.l.a");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityDestoryed = true;
        // mTencent is null unless QQ sharing was used. The NullPointerException that follows is
        // caught here.
        try {
            mTencent.releaseResource();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.startAutoPlay();}

    private PhoneNumAsyncQueryHandler asyncQueryHandler;
    private String uriStr = "smsto:";
    /**
     * Checks the permission again before querying. Rows are sorted by sort_key in locale order,
     * and the result arrives in onQueryComplete.
     */
    void readContacts() {
        int hasContactPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if(hasContactPermission == PackageManager.PERMISSION_GRANTED) {
            Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DATA1, "sort_key",
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};

            asyncQueryHandler = new PhoneNumAsyncQueryHandler(getContentResolver());
            asyncQueryHandler.startQuery(0, null, phoneUri,
                    projection, null, null, "sort_key COLLATE LOCALIZED asc");
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppShareActivity.this,"无读取通讯录权限，请开启后再试",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    class PhoneNumAsyncQueryHandler extends AsyncQueryHandler {

        public PhoneNumAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Reset on every query so a repeated group send does not append to the previous
            // recipient list.
            uriStr = "smsto:";
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int indexDisplayName = 1;
                    String name = cursor.getString(indexDisplayName);
                    int indexPhoneNum = 2;
                    String number = cursor.getString(indexPhoneNum);
                    // Keeps only numbers of at least 11 characters that start with neither "0" nor
                    // "10". Each kept number is appended with a trailing ";", giving
                    // "smsto:<n1>;<n2>;".
                    if (number.length() >= 11
                            && !number.startsWith("0")
                            && !number.startsWith("10")) {
                        uriStr = uriStr + number + ";";
                        int indexSortKey = 3;
                        String sortKey = cursor.getString(indexSortKey);
                        int indexContactId = 4;
                        int contactId = cursor.getInt(indexContactId);
                        int indexPhotoId = 5;
                        Long photoId = cursor.getLong(indexPhotoId);
                        int indexLookUp = 6;
                        String lookUpKey = cursor.getString(indexLookUp);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No qualifying number leaves the bare prefix, and the same toast as for a
                    // missing permission is shown.
                    if (TextUtils.equals("smsto:",uriStr)) {
                        Toast.makeText(AppShareActivity.this,"无读取通讯录权限，请开启后再试",Toast.LENGTH_SHORT).show();
                    } else {
                        Uri uri = Uri.parse(uriStr);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("sms_body", sms_group_send_desc);
                        startActivity(intent);
                    }
                }
            });
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Proceeds straight away without showing a rationale; denial and never-ask-again do nothing.
     */
    void readContactsShowRationale(AppShareActivityPermissionsDispatcher.PermissionRequest request) {
        request.proceed();
    }

    void readContactsOnPermissionDenied() {
    }

    void readContactsOnNeverAskAgain() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppShareActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * All three callbacks post empty runnables, so QQ share results are ignored.
     */
    class QQCallBack implements IUiListener {
        @Override
        public void onError(UiError uiError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onComplete(Object o) {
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

    /**
     * Same tagging as the withdraw page, but without checking that the WeChat package is
     * installed.
     */
    @Override
    public void startActivity(Intent intent) {
        try{
            boolean weixinLogin = MassSendHelper.isWeixinLoggedIn();
            if (intent != null
                    && intent.getComponent() != null
                    && "com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(
                            intent.getComponent().getClassName())
                    && !weixinLogin) {
                intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
            }
        }catch (Exception ignore){

        }

        super.startActivity(intent);
    }

    /**
     * For the QQ assist activity, when MassSendHelper reports no QQ login, the nested intent
     * stored under the openSDK key is tagged and stored back. If that nested intent is absent, the
     * exception is swallowed and the launch proceeds unchanged.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try{
            boolean qqInstalled = MassSendHelper.isQqLoggedIn();
            if (intent != null
                    && intent.getComponent() != null
                    && "com.tencent.connect.common.AssistActivity".equals(
                    intent.getComponent().getClassName())
                    && !qqInstalled) {
                Intent innerIntent = intent.getParcelableExtra("openSDK_LOG.AssistActivity.ExtraIntent");
                innerIntent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
                intent.putExtra("openSDK_LOG.AssistActivity.ExtraIntent",innerIntent);
            }
        }catch (Exception ignore){

        }
        super.startActivityForResult(intent, requestCode);
    }

}
