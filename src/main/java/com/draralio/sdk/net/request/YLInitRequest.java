/*
 * Fetches the service domains at startup. The same init request goes to a fixed default host and
 * to every host saved from an earlier response, and the first reply with data is applied: its
 * domains overwrite the static fields in Urls and are stored in Preference. The reply's list of
 * init hosts is also stored, so the next init() tries those hosts as well.
 */
package com.draralio.sdk.net.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.draralio.sdk.InitEntity;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.entity.DomainEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YLInitRequest extends Request {


    private static volatile YLInitRequest request;

    public static YLInitRequest instance() {
        if(request == null) {
            synchronized (YLInitRequest.class) {
                if(request == null) {
                    request = new YLInitRequest();
                }
            }
        }
        return request;
    }

    private YLInitRequest() {

    }


    /**
     * Instance-wide guard, separate from YLInit.hasInit. It is reset by each init() and set once a
     * reply has been applied, so replies that arrive later from other hosts are ignored.
     */
    private boolean hasInit = false;
    /**
     * 请求初始化接口
     */
    public void init() {
        hasInit = false;
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        init(params, getNSubscriber());
    }

    private void init(Map<String, String> params, NSubscriber<InitEntity> nsubscriber) {
        List<String> urls = getInitUrls();
        // All requests are enqueued at once, so the order in which they complete decides which
        // host's config wins, not the order of the list.
        for(String url : urls) {
            // The path is appended to the base string unchanged, with no slash handling.
            request(url+Path.BOOT_APPINIT.getPath(), params, nsubscriber);
        }
    }

    private List<String> getInitUrls() {
        List<String> urls = new ArrayList<>();
        // The default host is always tried first, whatever has been saved.
        urls.add("https://config.vendor.example");
        // The saved value is the JSON string array written by saveDomain. If it is missing or
        // malformed, only the default host remains, because parse errors are swallowed below.
        String config = Preference.instance().getString(Item.PREF_URL_CONFIG);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> configUrl = gson.fromJson(config, type);
            if(configUrl != null) {
                for(String url : configUrl) {
                    // Saved entries that repeat, or that match the default host, are skipped, so
                    // ["x","x"] adds one host.
                    if(!urls.contains(url)) {
                        urls.add(url);
                    }
                }
            }
        }catch (Exception ignored) {

        }

        return urls;
    }

    private NSubscriber<InitEntity> getNSubscriber() {
        return new NSubscriber<InitEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(Request.TAG, "request init config cause error ," + e.getMessage());
            }

            @Override
            public void onNext(InitEntity initEntity) {
                super.onNext(initEntity);
                if(initEntity != null && initEntity.getData() != null) {
                    // Only the first reply with non-null data is applied until the next init()
                    // resets the flag.
                    if(!hasInit) {
                        DomainEntity domainEntity = initEntity.getData();
                        saveDomain(domainEntity);
                        hasInit = true;
                    }
                }
            }
        };
    }

    /**
     * 域名从接口动态获取
     */
    private void saveDomain(DomainEntity domainEntity) {
        if(domainEntity.getService_domain() != null) {
            DomainEntity.ServiceDomain serviceDomain = domainEntity.getService_domain();
            String common = serviceDomain.getCommon();
            String core = serviceDomain.getCore();
            String comment = serviceDomain.getComment();
            String stati = serviceDomain.getStati();
            // Each domain is applied on its own, and a value that FSString.legal rejects keeps the
            // current Urls value and the stored preference.
            if(FSString.legal(common)) {
                Urls.COMMON_URL = common;
                Preference.instance().putString(Item.PREF_URL_COMMON, common);
            }
            if(FSString.legal(core)) {
                Urls.CORE_URL = core;
                Preference.instance().putString(Item.PREF_URL_CORE, core);
            }
            if(FSString.legal(comment)) {
                Urls.COMMENT_URL = comment;
                Preference.instance().putString(Item.PREF_URL_COMMENT, comment);
            }
            if(FSString.legal(stati)) {
                Urls.STATIC_URL = stati;
                Preference.instance().putString(Item.PREF_URL_STATIC, stati);
            }
        }

        String report_domain = domainEntity.getReport_domain();
        String ad_domain = domainEntity.getAd_domain();
        String[] init_domain = domainEntity.getInit_domain();

        if(FSString.legal(report_domain)) {
            Urls.REPORT_URL = report_domain;
            Preference.instance().putString(Item.PREF_URL_REPORT, report_domain);
        }
        if(FSString.legal(ad_domain)) {
            Urls.AD_URL = ad_domain;
            Preference.instance().putString(Item.PREF_URL_AD, ad_domain);
        }
        // A non-null array replaces the whole saved host list, and a null array leaves the old
        // list in place.
        if(init_domain != null) {
            Preference.instance().putString(Item.PREF_URL_CONFIG, (new Gson()).toJson(init_domain));
        }

    }
}
