package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.model.SuperApk;
import c.l.a.views.ApkDownloadManagerActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Opens one play source of a video without the episode picker: web sources in the web view, an
 * installed plugin by its protocol, and a missing plugin is downloaded first.
 */
public class VideoSourceOpener {

    private final Context context;

    public VideoSourceOpener(Context context) {
        this.context = context;
    }

    /**
     * Opens the first of the bean's visible sources, in the order VideoClickHelper sorts them.
     */
    public void open(VideoListBean videoListBean, String videoType, String from, String channelType) {
        List<VideoListBean.SourceListBean> sources = VideoClickHelper.getVisibleSources(videoListBean);
        if (sources.isEmpty()) {
            ToastUtils.show(context, context.getString(R.string.video_source_empty), Toast.LENGTH_SHORT);
            return;
        }
        openSource(context, sources.get(0), videoListBean, from, channelType);
    }

    public static void openSource(final Context context, final VideoListBean.SourceListBean bean,
                                  final VideoListBean videoListBean, final String from, final String channelType) {
        final String startProtocol = bean.getStart_protocol();
        final String startUri = bean.getStart_uri();
        final String fromTag = RequestParams.buildFromTag(from, videoListBean.getVideo_id(), bean.getFeed_id(),
                videoListBean.position);
        boolean web = "web".equals(startProtocol) || "web_x5".equals(startProtocol);
        boolean installed = false;
        if (!web) {
            try {
                installed = PluginManager2.getInstance().isInstalled(bean.getPackage_name());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        PageTag.currentType = channelType;

        if (web || installed) {
            HashMap<String, String> params = StatParamsBuilder.buildStatParams(
                    "m_feed_entertainment_source", web ? "p_webview" : "p_plugin",
                    null, "i_entertainment_confirm", null);
            params.put("feed_id", videoListBean.getVideo_id());
            params.put("section", videoListBean.getVideo_channel());
            params.put("package_name", bean.getPackage_name());
            params.put("plugin_package_name", web ? "c.l.a.webview" : bean.getPackage_name());
            params.put("source", TextUtils.isEmpty(bean.getFeed_id()) ? "video" : bean.getFeed_id());
            params.put("local_click_from", fromTag);
            EventTracker.onEvent("u_click_start_launch_plugin", params);
            VideoPlayTracker.trackPlay(videoListBean.getVideo_id(), videoListBean.getVideo_channel(), bean.getFeed_id(),
                    bean.getPackage_name(), startProtocol, null);
        }

        if (web) {
            X5WebViewActivity.startWebViewActivity(context, startUri, new X5WebViewActivity.StartPreCall() {
                @Override
                public void callIntent(Intent intent) {
                    intent.putExtra("downloadTag", AppConfig2.downloadTag);
                    intent.putExtra("schemeSupport", true);
                    intent.putExtra("packageName", bean.getPackage_name());
                    intent.putExtra("channel_type", channelType);
                    intent.putExtra("from", fromTag);
                }
            });
        } else if (installed) {
            PluginLaunchManager.startByProtocol(context, startProtocol, startUri);
            VideoClickHelper.enabled = true;
        } else {
            final String pkg = bean.getPackage_name();
            ApiClient.getInstance().api.searchApkInfoByName(pkg, null, null).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String result) {
                    try {
                        SuperApk apk = SuperApk.fromJson(new JSONObject(result));
                        if (apk != null) {
                            DownloadManager.getInstance().downloadFile(context, apk.getPackageName(), apk.getAppName(),
                                    apk.getApkUrl(), apk.getPackageName() + ".apk", false);
                            ApkDownloadManagerActivity.startDownalodActivity(context, false, pkg, apk.getAppName(),
                                    apk.getIconUrlOrDefault(), false, 0.0, startUri);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    OnFailed(0, null);
                }

                @Override
                public void OnFailed(int errCode, String errMsg) {
                    ToastUtils.show(AppBoxApplication.getAppContext(),
                            context.getString(R.string.get_apk_failed_notify), Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
