/*
 * Holds one native ad as a tree of Serializable objects and converts that tree to and from
 * org.json objects. NativeAdItem.fromJson reads the top-level keys and hands "admnative" to
 * AdmNative.fromJson, which passes each asset to Asset.fromJson and the link to Link.fromJson.
 * Assets in turn parse their images, link, ending and icon, and a link parses its
 * DownloadTrackers. The toJson methods walk the same tree back out under the same keys, except
 * that Link.toJson writes download trackers itself. Every converter returns null for null input
 * and catches its own exceptions by returning null, so a broken nested part becomes a null field
 * while its parent is still built.
 */
package c.l.a.model;

import c.l.a.AppBoxApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top-level ad record. Part of its state comes from the ad JSON. silence, clickId, apkName,
 * fileName, apkSize, createTime and isEffectiveShown are filled only through their setters. slotId
 * comes from the caller of fromJson, not from the JSON.
 */
public class NativeAdItem implements Serializable {

    /**
     * Read from "uuid" with optString, so a missing key leaves an empty string rather than null.
     */
    private String uuId;
    /**
     * Stays null when the JSON has no "jump_protocol" array, while an empty array gives an empty
     * list. toJson writes the key back only when this is non-null, so both cases survive a round
     * trip unchanged.
     */
    private List<String> jumpProtocol;
    private String adSystem;
    private String webPackageName;
    private String impid;
    private AdmNative admnative;
    private String crid;
    /**
     * Read with optInt, so a missing or non-numeric "action" gives 0.
     */
    private int action;

    /**
     * Neither fromJson nor toJson touches this value; only setApkSize fills it. The field is not
     * transient, so default Java serialization of the item still carries it.
     */
    private double apkSize;

    public double getApkSize() {
        return apkSize;
    }

    public void setApkSize(double apkSize) {
        this.apkSize = apkSize;
    }
    //原生的附加消息
    private String extraInfo;
    //点击阈值
    private int clickThreshold;
    /**
     * Read from "bundle" and written back under the same key; a missing key gives an empty string.
     */
    private String bundle;
    // 是否是静默广告
    private boolean silence;
    /**
     * Filled from the slot argument of fromJson, never from the JSON, even though toJson writes it
     * as "slotId". Rebuilding an item from its own toJson output therefore needs the slot passed
     * again, e.g. fromJson(json, item.getSlotId()).
     */
    private int slotId;

    /**
     * Not part of the JSON form; only setCreateTime fills it, and default Java serialization keeps
     * it.
     */
    private long createTime;

    /**
     * Not part of the JSON form. Its accessors are isEffectiveShown and setEffectiveShown, and it
     * starts false on a fresh or parsed item.
     */
    private boolean isEffectiveShown;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    /**
     * Builds an item from one ad object and tags it with the given slot. Absent string keys become
     * empty strings through optString. Absent int keys become 0, except click_threshold, which
     * falls back to 5000. Any exception is swallowed without logging and yields null, unlike the
     * nested parsers, which print the stack trace. The keys silence, clickId, apkName and fileName
     * that toJson writes are not read here, so after a round trip those fields are back at false
     * or null.
     */
    public static NativeAdItem fromJson(JSONObject jobj, int slot) {
        if (jobj == null) {
            return null;
        }
        NativeAdItem ad = new NativeAdItem();
        try {
            ad.setUuId(jobj.optString("uuid"));
            // optJSONArray gives null both for a missing key and for a value that is not an array,
            // and either case leaves jumpProtocol null.
            JSONArray jumpArray = jobj.optJSONArray("jump_protocol");
            if (jumpArray != null) {
                List<String> trackers = new ArrayList<>();
                for (int i = 0; i < jumpArray.length(); i++) {
                    // optString turns a non-string element such as a number into its text, so the
                    // list length always matches the array length.
                    trackers.add(jumpArray.optString(i));
                }
                ad.setJumpProtocol(trackers);
            }
            // Explicit empty-string fallbacks; for the plain optString calls nearby the
            // missing-key result is also an empty string.
            ad.setAdSystem(jobj.optString("ad_system", ""));
            ad.setWebPackageName(jobj.optString("web_package_name", ""));
            ad.setImpid(jobj.optString("impid"));
            // A missing or non-object "admnative" reaches AdmNative.fromJson as null, which yields
            // a null admnative without failing this item.
            ad.setAdmnative(AdmNative.fromJson(jobj.optJSONObject("admnative")));
            ad.setCrid(jobj.optString("crid"));
            ad.setAction(jobj.optInt("action"));
            ad.setExtraInfo(jobj.optString("extra_info",""));
            // A missing key yields 5000, while an explicit 0 in the JSON is kept as 0, since
            // optInt only falls back when the value is absent or not numeric.
            ad.setClickThreshold(jobj.optInt("click_threshold", 5000));
            ad.setBundle(jobj.optString("bundle"));
            // Set after all JSON fields, from the argument only; any "slotId" key in the input is
            // ignored.
            ad.setSlotId(slot);
            return ad;
        } catch (Exception e) {
            // Nothing
        }
        // Reached only after an exception in the try block, which the empty catch hides from logs.
        return null;
    }

    /**
     * Writes the item back under the keys fromJson reads, plus silence, clickId, apkName, fileName
     * and slotId. JSONObject.put with a null value removes the key, so null strings and null
     * sub-objects leave their key out instead of writing a JSON null. apkSize, createTime and
     * isEffectiveShown are not written. On failure the stack trace is printed and null is
     * returned.
     */
    public static JSONObject toJson(NativeAdItem ad) {
        if (ad == null) {
            return null;
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("uuid", ad.getUuId());
            // A null list leaves "jump_protocol" out, while an empty list writes an empty array,
            // matching how fromJson tells the two apart.
            if (ad.getJumpProtocol() != null) {
                JSONArray jumpArray = new JSONArray();
                for (String url : ad.getJumpProtocol()) {
                    jumpArray.put(url);
                }
                jobj.put("jump_protocol", jumpArray);
            }
            jobj.put("ad_system", ad.getAdSystem());
            jobj.put("web_package_name", ad.getWebPackageName());
            jobj.put("impid", ad.getImpid());
            // AdmNative.toJson returns null for a null admnative, and the null put then leaves the
            // "admnative" key out.
            jobj.put("admnative", AdmNative.toJson(ad.getAdmnative()));
            jobj.put("crid", ad.getCrid());
            jobj.put("action", ad.getAction());
            jobj.put("extra_info", ad.getExtraInfo());
            jobj.put("click_threshold", ad.getClickThreshold());
            jobj.put("bundle", ad.getBundle());
            // From here on the keys are written only by toJson; fromJson reads none of them back,
            // and slotId is taken from its argument instead.
            jobj.put("silence", ad.isSilence());
            jobj.put("clickId", ad.getClickId());
            jobj.put("apkName", ad.getApkName());
            jobj.put("fileName",ad.getFileName());
            jobj.put("slotId",ad.getSlotId());
            return jobj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public List<String> getJumpProtocol() {
        return jumpProtocol;
    }

    public void setJumpProtocol(List<String> jumpProtocol) {
        this.jumpProtocol = jumpProtocol;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public String getWebPackageName() {
        return webPackageName;
    }

    public void setWebPackageName(String webPackageName) {
        this.webPackageName = webPackageName;
    }

    public String getImpid() {
        return impid;
    }

    public void setImpid(String impid) {
        this.impid = impid;
    }

    public AdmNative getAdmnative() {
        return admnative;
    }

    public void setAdmnative(AdmNative admnative) {
        this.admnative = admnative;
    }

    public String getCrid() {
        return crid;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }


    /**
     * Creative body of the ad: its assets, an optional link, an ad id, "imptrackers" and "start"
     * URL lists, and an apk_ad_show value. Parsed and written by its own static fromJson and
     * toJson, which NativeAdItem calls for the "admnative" key.
     */
    public static class AdmNative implements Serializable {
        private List<Asset> assets;
        private int click_position;
        private Link link;
        private String adId;
        /**
         * URL list from "imptrackers"; null when the key is missing or not an array.
         */
        private List<String> imptrackers;
        /**
         * URL list from "start"; null when the key is missing or not an array.
         */
        private List<String> start;
        /**
         * Defaults to 1 when absent from the JSON, unlike the other int fields in this file, which
         * default to 0.
         */
        private int apk_ad_show;

        /**
         * Parses the admnative object. Each list stays null if its key is missing or not an array,
         * and click_position defaults to 0. Errors print the stack trace and return null, which
         * NativeAdItem.fromJson stores as a null admnative.
         */
        public static AdmNative fromJson(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            AdmNative an = new AdmNative();
            try {
                // assets
                JSONArray ja = jobj.optJSONArray("assets");
                if (ja != null) {
                    List<Asset> assets = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        // ja.optJSONObject(i) is null for an element that is not an object, and
                        // Asset.fromJson returns null for it. The assets list can therefore hold
                        // null entries at those positions, while its length still equals the array
                        // length.
                        assets.add(Asset.fromJson(ja.optJSONObject(i)));
                    }
                    an.setAssets(assets);
                }
                an.setClick_position(jobj.optInt("click_position"));
                // A missing or non-object "link" gives a null link here; the assets can carry
                // their own separate links.
                an.setLink(Link.fromJson(jobj.optJSONObject("link")));
                // setAdId is private, so outside NativeAdItem the ad id can only come from this
                // parser.
                an.setAdId(jobj.optString("ad_id"));
                JSONArray ja1 = jobj.optJSONArray("imptrackers");
                if (ja1 != null) {
                    List<String> assets = new ArrayList<>();
                    for (int i = 0; i < ja1.length(); i++) {
                        assets.add(ja1.optString(i));
                    }
                    an.setImptrackers(assets);
                }
                JSONArray ja2 = jobj.optJSONArray("start");
                if (ja2 != null) {
                    List<String> assets = new ArrayList<>();
                    for (int i = 0; i < ja2.length(); i++) {
                        assets.add(ja2.optString(i));
                    }
                    an.setStart(assets);
                }
                // Missing key gives 1, so an ad with no "apk_ad_show" is treated the same as one
                // that sends 1.
                an.setApk_ad_show(jobj.optInt("apk_ad_show", 1));
                return an;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reverse of fromJson. Lists are written only when non-null, and a null link drops the
         * "link" key. Each asset goes through Asset.toJson, which returns null for a null or
         * failing asset, and that null is what gets put into the array. Errors print the stack
         * trace and return null.
         */
        public static JSONObject toJson(AdmNative an) {
            if (an == null) {
                return null;
            }
            JSONObject jobj = new JSONObject();
            try {
                // assets
                if (an.getAssets() != null) {
                    JSONArray array = new JSONArray();
                    for (Asset asset : an.getAssets()) {
                        // Order is kept, so the index of each written asset matches its index in
                        // the assets list.
                        array.put(Asset.toJson(asset));
                    }
                    jobj.put("assets", array);
                }
                // click_position
                jobj.put("click_position", an.getClick_position());
                jobj.put("ad_id", an.getAdId());
                // link
                jobj.put("link", Link.toJson(an.getLink()));
                // imptrackers
                if (an.getImptrackers() != null) {
                    JSONArray array = new JSONArray();
                    for (String asset : an.getImptrackers()) {
                        array.put(asset);
                    }
                    jobj.put("imptrackers", array);
                }
                // start
                if (an.getStart() != null) {
                    JSONArray array = new JSONArray();
                    for (String asset : an.getStart()) {
                        array.put(asset);
                    }
                    jobj.put("start", array);
                }
                // Always written, so a later fromJson reads back the stored value rather than the
                // default of 1.
                jobj.put("apk_ad_show", an.getApk_ad_show());
                return jobj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public List<Asset> getAssets() {
            return assets;
        }

        public void setAssets(List<Asset> assets) {
            this.assets = assets;
        }

        public int getClick_position() {
            return click_position;
        }

        public void setClick_position(int click_position) {
            this.click_position = click_position;
        }

        public Link getLink() {
            return link;
        }

        public void setLink(Link link) {
            this.link = link;
        }

        public String getAdId() {
            return adId;
        }

        /**
         * Private, so only the JSON parser in this file sets the ad id.
         */
        private void setAdId(String s) {
            this.adId = s;
        }

        public List<String> getImptrackers() {
            return imptrackers;
        }

        public void setImptrackers(List<String> imptrackers) {
            this.imptrackers = imptrackers;
        }

        public List<String> getStart() {
            return start;
        }

        public void setStart(List<String> start) {
            this.start = start;
        }

        public int getApk_ad_show() {
            return apk_ad_show;
        }

        public void setApk_ad_show(int apk_ad_show) {
            this.apk_ad_show = apk_ad_show;
        }
    }

    /**
     * One creative element of an ad: identity and required flag, text fields, up to four images,
     * icon URL, video URL, score and comment count, timing values, a per-asset link, jump target
     * fields, an ending image and an icon. Converted by its own static fromJson and toJson.
     */
    public static class Asset implements Serializable {
        private int id;
        private int required;
        private String creative_type;
        private String html_str;
        private int commentNum;
        private ImageInfo img;
        private ImageInfo img2;
        private ImageInfo img3;
        private ImageInfo img4;
        /**
         * Filled from the JSON key "logo_url", not "icon_url", and written back under "logo_url".
         */
        private String iconUrl;
        /**
         * Raw URL as parsed. getVideoUrl does not return this field directly but passes it through
         * the application file cache.
         */
        private String videoUrl;
        private String title;
        private String data;
        private String wechat;
        private int click_position;
        private double duration;
        /**
         * Filled from the JSON key "star", defaulting to 0 when absent.
         */
        private double score;
        /**
         * Read with optLong, defaulting to 0; together with exp_timeout it is stored and written
         * back but not interpreted here.
         */
        private long exp_st;
        private long exp_timeout;
        /**
         * Filled from "pic_loc_opt" and defaulting to 2 when absent, unlike most other int fields,
         * which default to 0.
         */
        private int scaleType;
        private String desp;
        private Link link;
        //跳转信息
        private String jumPackage;
        /**
         * Filled from "jump_deeplink"; its partner jumPackage comes from "jump_package", and its
         * accessors keep that spelling.
         */
        private String jumpDeepLink;
        private String jumpTitle;
        private String ctatext;
        /**
         * Parsed from the "ending" object by Ending.fromJson; null when that key is missing or not
         * an object.
         */
        private Ending ending;
        /**
         * Parsed from the "icon" object by Icon.fromJson; separate from iconUrl, which comes from
         * "logo_url".
         */
        private Icon icon;


        /**
         * Maps JSON keys onto fields, a few under other names: "logo_url" to iconUrl, "star" to
         * score, "pic_loc_opt" to scaleType, "jump_package" to jumPackage. Defaults are 0 for
         * star, duration, exp_st and exp_timeout, and 2 for pic_loc_opt. img through img4, link,
         * ending and icon are null when their key is missing or not an object. Errors print the
         * stack trace and return null.
         */
        public static Asset fromJson(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            Asset ai = new Asset();
            try {
                ai.setId(jobj.optInt("id"));
                ai.setRequired(jobj.optInt("required"));
                ai.setCreative_type(jobj.optString("creative_type"));
                ai.setHtml_str(jobj.optString("html_str"));
                ai.setTitle(jobj.optString("title"));
                // ImageInfo uses the names fromJson2 and toJson2 for its converters, and every
                // image slot goes through them.
                ai.setImg(ImageInfo.fromJson2(jobj.optJSONObject("img")));
                ai.setImg2(ImageInfo.fromJson2(jobj.optJSONObject("img2")));
                ai.setImg3(ImageInfo.fromJson2(jobj.optJSONObject("img3")));
                ai.setImg4(ImageInfo.fromJson2(jobj.optJSONObject("img4")));
                ai.setIconUrl(jobj.optString("logo_url"));
                // optDouble with fallback 0, so a missing or non-numeric "star" gives 0.0.
                ai.setScore(jobj.optDouble("star", 0));
                ai.setCommentNum(jobj.optInt("comment_num"));
                ai.setVideoUrl(jobj.optString("video_url"));
                ai.setDuration(jobj.optDouble("duration", 0));
                ai.setData(jobj.optString("data"));
                ai.setClick_position(jobj.optInt("click_position"));
                ai.setLink(Link.fromJson(jobj.optJSONObject("link")));
                ai.setExp_st(jobj.optLong("exp_st", 0L));
                ai.setExp_timeout(jobj.optLong("exp_timeout", 0L));
                // Fallback 2 applies only when "pic_loc_opt" is absent or not numeric; an explicit
                // 0 is kept.
                ai.setScaleType(jobj.optInt("pic_loc_opt", 2));
                ai.setDesp(jobj.optString("desp"));
                ai.setWechat(jobj.optString("wechat"));
                ai.setJumPackage(jobj.optString("jump_package"));
                ai.setJumpTitle(jobj.optString("jump_title"));
                ai.setJumpDeepLink(jobj.optString("jump_deeplink"));
                ai.setCtatext(jobj.optString("ctatext"));
                ai.setEnding(Ending.fromJson(jobj.optJSONObject("ending")));
                ai.setIcon(Icon.fromJson(jobj.optJSONObject("icon")));
                return ai;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes the same keys fromJson reads. "video_url" is taken from getVideoUrl, so the
         * written value is whatever the file cache returns for the stored URL, not the raw field.
         * JSONObject.put throws for a NaN or infinite double, so such a score or duration makes
         * this method print the trace and return null.
         */
        public static JSONObject toJson(Asset ai) {
            if (ai == null) {
                return null;
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("id", ai.getId());
                jobj.put("required", ai.getRequired());
                jobj.put("creative_type", ai.getCreative_type());
                jobj.put("html_str", ai.getHtml_str());
                jobj.put("title", ai.getTitle());
                jobj.put("img", ImageInfo.toJson2(ai.getImg()));
                jobj.put("img2", ImageInfo.toJson2(ai.getImg2()));
                jobj.put("img3", ImageInfo.toJson2(ai.getImg3()));
                jobj.put("img4", ImageInfo.toJson2(ai.getImg4()));
                jobj.put("logo_url", ai.getIconUrl());
                jobj.put("star", ai.getScore());
                jobj.put("comment_num", ai.getCommentNum());
                // Goes through the cache-mapped getter, so parsing this output back stores the
                // mapped URL as the new raw value.
                jobj.put("video_url", ai.getVideoUrl());
                jobj.put("duration", ai.getDuration());
                jobj.put("data", ai.getData());
                jobj.put("click_position", ai.getClick_position());
                // A null link makes Link.toJson return null, and the "link" key is then left out
                // of the asset.
                jobj.put("link", Link.toJson(ai.getLink()));
                jobj.put("exp_st", ai.getExp_st());
                jobj.put("exp_timeout", ai.getExp_timeout());
                jobj.put("pic_loc_opt", ai.getScaleType());
                jobj.put("desp", ai.getDesp());
                jobj.put("jump_package", ai.getJumPackage());
                jobj.put("jump_title", ai.getJumpTitle());
                jobj.put("jump_deeplink", ai.getJumpDeepLink());
                jobj.put("wechat", ai.getWechat());
                jobj.put("ctatext", ai.getCtatext());
                jobj.put("ending", Ending.toJson(ai.getEnding()));
                jobj.put("icon", Icon.toJson(ai.getIcon()));
                return jobj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getJumPackage() {
            return jumPackage;
        }

        public void setJumPackage(String jumPackage) {
            this.jumPackage = jumPackage;
        }

        public String getJumpDeepLink() {
            return jumpDeepLink;
        }

        public void setJumpDeepLink(String jumpDeepLink) {
            this.jumpDeepLink = jumpDeepLink;
        }

        public String getJumpTitle() {
            return jumpTitle;
        }

        public void setJumpTitle(String jumpTitle) {
            this.jumpTitle = jumpTitle;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public String getCreative_type() {
            return creative_type;
        }

        public void setCreative_type(String creative_type) {
            this.creative_type = creative_type;
        }

        public String getHtml_str() {
            return html_str;
        }

        public void setHtml_str(String html_str) {
            this.html_str = html_str;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ImageInfo getImg() {
            return img;
        }

        public void setImg(ImageInfo img) {
            this.img = img;
        }

        public ImageInfo getImg2() {
            return img2;
        }

        public void setImg2(ImageInfo img2) {
            this.img2 = img2;
        }

        public ImageInfo getImg3() {
            return img3;
        }

        public void setImg3(ImageInfo img3) {
            this.img3 = img3;
        }

        public ImageInfo getImg4() {
            return img4;
        }

        public void setImg4(ImageInfo img4) {
            this.img4 = img4;
        }

        public String getData() {
            return data;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public String getVideoUrl() {
            // Not a plain getter: the stored URL is passed to
            // AppBoxApplication.getFileCache().getCachedUrl, so every caller, toJson included,
            // gets that lookup's result and depends on the application's file cache being
            // reachable.
            return AppBoxApplication.getFileCache().getCachedUrl(videoUrl);
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public void setData(String data) {
            this.data = data;
        }

        public int getClick_position() {
            return click_position;
        }

        public void setClick_position(int click_position) {
            this.click_position = click_position;
        }

        public Link getLink() {
            return link;
        }

        public void setLink(Link link) {
            this.link = link;
        }

        public long getExp_st() {
            return exp_st;
        }

        public void setExp_st(long exp_st) {
            this.exp_st = exp_st;
        }

        public long getExp_timeout() {
            return exp_timeout;
        }

        public void setExp_timeout(long exp_timeout) {
            this.exp_timeout = exp_timeout;
        }

        public int getScaleType() {
            return scaleType;
        }

        public void setScaleType(int scaleType) {
            this.scaleType = scaleType;
        }

        public String getDesp() {
            return desp;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getCtatext() {
            return ctatext;
        }

        public void setCtatext(String ctatext) {
            this.ctatext = ctatext;
        }

        public void setEnding(Ending ending) {
            this.ending = ending;
        }

        public Ending getEnding() {
            return ending;
        }

        public void setIcon(Icon icon) {
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }
    }

    /**
     * Image URL with height and width read from keys "h" and "w". Its converters are named
     * fromJson2 and toJson2 and its URL accessors getUrl2 and setUrl2, and Asset calls them by
     * those names.
     */
    public static class ImageInfo implements Serializable {
        private String url;
        private int height;
        private int width;


        /**
         * Reads "url", "h" and "w"; a missing h or w gives 0 and a missing url an empty string.
         * Errors print the stack trace and return null.
         */
        public static ImageInfo fromJson2(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            ImageInfo ii = new ImageInfo();
            try {
                ii.setUrl2(jobj.optString("url"));
                ii.setHeight(jobj.optInt("h"));
                ii.setWidth(jobj.optInt("w"));
                return ii;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes "url", "h" and "w", the same keys fromJson2 reads; a null url drops the "url"
         * key.
         */
        public static JSONObject toJson2(ImageInfo ii) {
            if (ii == null) {
                return null;
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("url", ii.getUrl2());
                jobj.put("h", ii.getHeight());
                jobj.put("w", ii.getWidth());
                return jobj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getUrl2() {
            return url;
        }

        public void setUrl2(String url) {
            this.url = url;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Click target of an ad or asset: package and app name, landing URL, deeplink, an action int,
     * a DownloadTrackers group, and several named lists of tracker URLs. The last five lists are
     * typed ArrayList, so their setters only take ArrayList values.
     */
    public static class Link implements Serializable {
        private String package_name;
        private String appName;
        private String url;
        private String deeplink;
        private int action;
        /**
         * Filled from "clicktrackers_my", separate from the "clicktrackers" list below; each stays
         * null when its key is missing.
         */
        private List<String> clicktrackers_my;
        private List<String> clicktrackers;
        /**
         * Parsed by DownloadTrackers.fromJson but written inline by Link.toJson, since
         * DownloadTrackers has no toJson of its own.
         */
        private DownloadTrackers downloadtrackers;

        private List<String> activetrackers;

        private List<String> actiontrackers;

        private ArrayList<String> effectiveclicktrackers;
        private ArrayList<String> exitdetailtrackers;
        private ArrayList<String> jumptrackers;
        private ArrayList<String> effectivejumptrackers;
        private ArrayList<String> finishplaytrackers;

        /**
         * Reads a link object. app_name falls back to a fixed default string when absent.
         * package_name is set twice and the second call decides the value. Each tracker list stays
         * null when its key is missing or not an array, and download trackers are parsed
         * separately and are null when absent. Errors print the stack trace and return null.
         */
        public static Link fromJson(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            Link link = new Link();
            try {
                link.setPackage_name(jobj.optString("package_name"));
                // The escaped literal is the fallback display name used when "app_name" is absent.
                link.setAppName(jobj.optString("app_name", "\u5e94\u7528"));
                link.setUrl(jobj.optString("url"));
                link.setDeeplink(jobj.optString("deeplink"));
                link.setAction(jobj.optInt("action"));
                JSONArray jumpArray = jobj.optJSONArray("clicktrackers_my");
                // Overwrites the value set at the top of the method. With the key present, both
                // calls give the same string. With it absent, package_name becomes the decimal
                // text of System.currentTimeMillis(), so a clock value of 123456789 gives
                // "123456789", and links parsed at different milliseconds get different fallback
                // names.
                link.setPackage_name(jobj.optString("package_name", String.valueOf(System.currentTimeMillis())));
                if (jumpArray != null) {
                    List<String> trackers = new ArrayList<>();
                    for (int i = 0; i < jumpArray.length(); i++) {
                        trackers.add(jumpArray.optString(i));
                    }
                    link.setClicktrackers_my(trackers);
                }
                //点击上报
                JSONArray jumpArrayClicktrackers = jobj.optJSONArray("clicktrackers");
                // optJSONArray returns null for a missing key or a non-array value, so
                // clicktrackers stays null and toJson later leaves the key out.
                if (jumpArrayClicktrackers != null) {
                    List<String> trackers = new ArrayList<>();
                    for (int i = 0; i < jumpArrayClicktrackers.length(); i++) {
                        trackers.add(jumpArrayClicktrackers.optString(i));
                    }
                    link.setClicktrackers(trackers);
                }
                //下载上报
                link.setDownloadtrackers(DownloadTrackers.fromJson(jobj.optJSONObject("downloadtrackers")));
                //激活上报
                JSONArray activate = jobj.optJSONArray("activetrackers");
                // Same pattern as the click trackers: the list is built only when the key holds an
                // array.
                if (activate != null) {
                    List<String> al = new ArrayList<>();
                    for (int i = 0; i < activate.length(); i++) {
                        al.add(activate.optString(i));
                    }
                    link.setActivetrackers(al);
                }
                // 唤醒上报
                JSONArray actionT = jobj.optJSONArray("actiontrackers");
                if (actionT != null) {
                    List<String> al = new ArrayList<>();
                    for (int i = 0; i < actionT.length(); i++) {
                        al.add(actionT.optString(i));
                    }
                    link.setActiontrackers(al);
                }
                // 有效点击
                JSONArray effectiveclicktrackers = jobj.optJSONArray("effectiveclicktrackers");
                if (effectiveclicktrackers != null) {
                    // Built as an ArrayList rather than a List, because setEffectiveclicktrackers
                    // and the four setters after it take ArrayList.
                    ArrayList<String> al = new ArrayList<>();
                    for (int i = 0; i < effectiveclicktrackers.length(); i++) {
                        al.add(effectiveclicktrackers.optString(i));
                    }
                    link.setEffectiveclicktrackers(al);
                }
                // 退出详情页面
                JSONArray exitdetailtrackers = jobj.optJSONArray("exitdetailtrackers");
                // Each of these optional arrays is read independently; a bad or missing one leaves
                // only its own list null.
                if (exitdetailtrackers != null) {
                    ArrayList<String> al = new ArrayList<>();
                    for (int i = 0; i < exitdetailtrackers.length(); i++) {
                        al.add(exitdetailtrackers.optString(i));
                    }
                    link.setExitdetailtrackers(al);
                }
                // 跳转
                JSONArray jumptrackers = jobj.optJSONArray("jumptrackers");
                if (jumptrackers != null) {
                    ArrayList<String> al = new ArrayList<>();
                    for (int i = 0; i < jumptrackers.length(); i++) {
                        al.add(jumptrackers.optString(i));
                    }
                    link.setJumptrackers(al);
                }
                // 有效跳转
                JSONArray effectivejumptrackers = jobj.optJSONArray("effectivejumptrackers");
                if (effectivejumptrackers != null) {
                    ArrayList<String> al = new ArrayList<>();
                    for (int i = 0; i < effectivejumptrackers.length(); i++) {
                        al.add(effectivejumptrackers.optString(i));
                    }
                    link.setEffectivejumptrackers(al);
                }
                // 播放完后上报
                JSONArray finishplaytrackers = jobj.optJSONArray("finishplaytrackers");
                // Last tracker group; after it the link is returned with every list either filled
                // or left null.
                if (finishplaytrackers != null) {
                    ArrayList<String> al = new ArrayList<>();
                    for (int i = 0; i < finishplaytrackers.length(); i++) {
                        al.add(finishplaytrackers.optString(i));
                    }
                    link.setFinishplaytrackers(al);
                }
                return link;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes every non-null list under the key fromJson reads, so the two round-trip by key
         * name. Download trackers are built inline here, with one new JSONArray(Collection) per
         * non-null list. A DownloadTrackers whose four lists are all null still writes an empty
         * "downloadtrackers" object. Errors print the stack trace and return null.
         */
        public static JSONObject toJson(Link link) {
            if (link == null) {
                return null;
            }
            JSONObject jobj = new JSONObject();
            try {
                // Writes whatever fromJson stored, including the time-based fallback name, so
                // reparsing keeps that exact value rather than making a new one.
                jobj.put("package_name", link.getPackage_name());
                jobj.put("app_name", link.getAppName());
                jobj.put("url", link.getUrl());
                jobj.put("deeplink", link.getDeeplink());
                jobj.put("action", link.getAction());
                if (link.getClicktrackers_my() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : link.getClicktrackers_my()) {
                        array.put(url);
                    }
                    jobj.put("clicktrackers_my", array);
                }
                if (link.getClicktrackers() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : link.getClicktrackers()) {
                        array.put(url);
                    }
                    jobj.put("clicktrackers", array);
                }
                // Only the DownloadTrackers object is checked for null here; each of its four
                // lists is checked separately below.
                DownloadTrackers dt = link.getDownloadtrackers();
                if (dt != null) {
                    //下载上报
                    JSONObject dtObj = new JSONObject();
                    if (dt.getStartdownload() != null) {
                        // new JSONArray(Collection) copies the list entries in order into a fresh
                        // array.
                        dtObj.put("startdownload", new JSONArray(dt.getStartdownload()));
                    }
                    if (dt.getStartinstall() != null) {
                        dtObj.put("startinstall", new JSONArray(dt.getStartinstall()));
                    }
                    if (dt.getFinishinstall() != null) {
                        dtObj.put("finishinstall", new JSONArray(dt.getFinishinstall()));
                    }
                    if (dt.getFinishdownload() != null) {
                        dtObj.put("finishdownload", new JSONArray(dt.getFinishdownload()));
                    }
                    // Put even when dtObj has no keys, so a non-null but empty DownloadTrackers
                    // comes back from fromJson as a non-null object with null lists.
                    jobj.put("downloadtrackers", dtObj);
                }
                if (link.getActivetrackers() != null) {
                    //激活上报
                    JSONArray array = new JSONArray();
                    for (String url : link.getActivetrackers()) {
                        array.put(url);
                    }
                    jobj.put("activetrackers", array);
                }
                // Same null check as the other lists: a null list leaves the key out and an empty
                // list writes an empty array.
                if (link.getActiontrackers() != null) {
                    //唤醒上报
                    JSONArray array = new JSONArray();
                    for (String url : link.getActiontrackers()) {
                        array.put(url);
                    }
                    jobj.put("actiontrackers", array);
                }
                if (link.getEffectiveclicktrackers() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : link.getEffectiveclicktrackers()) {
                        array.put(url);
                    }
                    jobj.put("effectiveclicktrackers", array);
                }
                if (link.getExitdetailtrackers() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : link.getExitdetailtrackers()) {
                        array.put(url);
                    }
                    jobj.put("exitdetailtrackers", array);
                }
                if (link.getJumptrackers() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : link.getJumptrackers()) {
                        array.put(url);
                    }
                    jobj.put("jumptrackers", array);
                }
                if (link.getEffectivejumptrackers() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : link.getEffectivejumptrackers()) {
                        array.put(url);
                    }
                    jobj.put("effectivejumptrackers", array);
                }
                // Last list written; the key order inside the JSON object has no effect on
                // fromJson, which reads by name.
                if (link.getFinishplaytrackers() != null) {
                    JSONArray array = new JSONArray();
                    for (String url : link.getFinishplaytrackers()) {
                        array.put(url);
                    }
                    jobj.put("finishplaytrackers", array);
                }
                return jobj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public List<String> getClicktrackers_my() {
            return clicktrackers_my;
        }

        public void setClicktrackers_my(List<String> clicktrackers_my) {
            this.clicktrackers_my = clicktrackers_my;
        }

        public List<String> getClicktrackers() {
            return clicktrackers;
        }

        public void setClicktrackers(List<String> clicktrackers) {
            this.clicktrackers = clicktrackers;
        }

        public DownloadTrackers getDownloadtrackers() {
            return downloadtrackers;
        }

        public void setDownloadtrackers(DownloadTrackers downloadtrackers) {
            this.downloadtrackers = downloadtrackers;
        }

        public List<String> getActivetrackers() {
            return activetrackers;
        }

        public void setActivetrackers(List<String> activetrackers) {
            this.activetrackers = activetrackers;
        }

        public List<String> getActiontrackers() {
            return actiontrackers;
        }

        public void setActiontrackers(List<String> actiontrackers) {
            this.actiontrackers = actiontrackers;
        }

        public ArrayList<String> getEffectiveclicktrackers() {
            return effectiveclicktrackers;
        }

        public void setEffectiveclicktrackers(ArrayList<String> effectiveclicktrackers) {
            this.effectiveclicktrackers = effectiveclicktrackers;
        }

        public ArrayList<String> getExitdetailtrackers() {
            return exitdetailtrackers;
        }

        public void setExitdetailtrackers(ArrayList<String> exitdetailtrackers) {
            this.exitdetailtrackers = exitdetailtrackers;
        }

        public ArrayList<String> getJumptrackers() {
            return jumptrackers;
        }

        public void setJumptrackers(ArrayList<String> jumptrackers) {
            this.jumptrackers = jumptrackers;
        }

        public ArrayList<String> getEffectivejumptrackers() {
            return effectivejumptrackers;
        }

        public void setEffectivejumptrackers(ArrayList<String> effectivejumptrackers) {
            this.effectivejumptrackers = effectivejumptrackers;
        }

        public ArrayList<String> getFinishplaytrackers() {
            return finishplaytrackers;
        }

        public void setFinishplaytrackers(ArrayList<String> finishplaytrackers) {
            this.finishplaytrackers = finishplaytrackers;
        }
    }

    /**
     * Four tracker URL lists for download and install stages, keyed startdownload, startinstall,
     * finishinstall and finishdownload. Only fromJson lives here; Link.toJson builds the matching
     * JSON object.
     */
    public static class DownloadTrackers implements Serializable {
        private List<String> startdownload;
        private List<String> startinstall;
        private List<String> finishinstall;
        private List<String> finishdownload;

        /**
         * Reads each of the four keys independently; a missing or non-array key leaves that list
         * null, while the others are still filled. Errors print the stack trace and return null.
         */
        public static DownloadTrackers fromJson(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            DownloadTrackers dt = new DownloadTrackers();
            try {

                JSONArray array1 = jobj.optJSONArray("startdownload");
                if (array1 != null) {
                    List<String> al1 = new ArrayList<>();
                    for (int i = 0; i < array1.length(); i++) {
                        // optString converts non-string elements to text, so each list keeps one
                        // entry per array element.
                        al1.add(array1.optString(i));
                    }
                    dt.setStartdownload(al1);
                }

                JSONArray array2 = jobj.optJSONArray("startinstall");
                if (array2 != null) {
                    List<String> al2 = new ArrayList<>();
                    for (int i = 0; i < array2.length(); i++) {
                        al2.add(array2.optString(i));
                    }
                    dt.setStartinstall(al2);
                }

                JSONArray array3 = jobj.optJSONArray("finishinstall");
                if (array3 != null) {
                    List<String> al3 = new ArrayList<>();
                    for (int i = 0; i < array3.length(); i++) {
                        al3.add(array3.optString(i));
                    }
                    dt.setFinishinstall(al3);
                }

                JSONArray array4 = jobj.optJSONArray("finishdownload");
                if (array4 != null) {
                    List<String> al4 = new ArrayList<>();
                    for (int i = 0; i < array4.length(); i++) {
                        al4.add(array4.optString(i));
                    }
                    dt.setFinishdownload(al4);
                }
                // Returned even when none of the four keys were present, giving an object whose
                // lists are all null.
                return dt;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public List<String> getStartdownload() {
            return startdownload;
        }

        public void setStartdownload(List<String> startdownload) {
            this.startdownload = startdownload;
        }

        public List<String> getStartinstall() {
            return startinstall;
        }

        public void setStartinstall(List<String> startinstall) {
            this.startinstall = startinstall;
        }

        public List<String> getFinishinstall() {
            return finishinstall;
        }

        public void setFinishinstall(List<String> finishinstall) {
            this.finishinstall = finishinstall;
        }

        public List<String> getFinishdownload() {
            return finishdownload;
        }

        public void setFinishdownload(List<String> finishdownload) {
            this.finishdownload = finishdownload;
        }
    }

    /**
     * Ending image for an asset: a URL with "h" and "w" ints, read and written with the same keys
     * as ImageInfo and Icon.
     */
    public static class Ending implements Serializable {
        private String url;
        private int h;
        private int w;

        /**
         * Missing "h" or "w" gives 0 and a missing "url" an empty string; errors print the stack
         * trace and return null.
         */
        public static Ending fromJson(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            Ending ii = new Ending();
            try {
                ii.setUrl(jobj.optString("url"));
                ii.setH(jobj.optInt("h"));
                ii.setW(jobj.optInt("w"));
                return ii;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes "url", "h" and "w"; a null url drops its key because put with null removes the
         * mapping.
         */
        public static JSONObject toJson(Ending ii) {
            if (ii == null) {
                return null;
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("url", ii.getUrl());
                jobj.put("h", ii.getH());
                jobj.put("w", ii.getW());
                return jobj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }
    }

    /**
     * Icon image for an asset, with the same url/h/w shape and converter logic as Ending; separate
     * from Asset.iconUrl, which comes from "logo_url".
     */
    public static class Icon implements Serializable {
        private String url;
        private int h;
        private int w;

        /**
         * Same reading rules as Ending.fromJson: absent ints become 0, and an exception prints its
         * trace and yields null.
         */
        public static Icon fromJson(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            Icon ii = new Icon();
            try {
                ii.setUrl(jobj.optString("url"));
                ii.setH(jobj.optInt("h"));
                ii.setW(jobj.optInt("w"));
                return ii;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes the three keys Icon.fromJson reads, so the two round-trip unchanged.
         */
        public static JSONObject toJson(Icon ii) {
            if (ii == null) {
                return null;
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("url", ii.getUrl());
                jobj.put("h", ii.getH());
                jobj.put("w", ii.getW());
                return jobj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }
    }

    //原生的附加消息
    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    //点击阈值
    public int getClickThreshold() {
        return clickThreshold;
    }

    public void setClickThreshold(int clickThreshold) {
        this.clickThreshold = clickThreshold;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    /**
     * Set only through setSilence. toJson writes it as "silence", but fromJson never reads it
     * back, so a reparsed item is always false.
     */
    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    /**
     * Set only through setClickId. toJson writes it as "clickId", which fromJson does not read.
     */
    private String clickId;//点击iD
    //广告的包名
    private String apkName;

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    /**
     * Filled only by setApkName. toJson writes it as "apkName", separate from the link's
     * package_name and the item's bundle.
     */
    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    /**
     * Set only through setFileName. toJson writes it as "fileName", but fromJson does not restore
     * it.
     */
    private String fileName;//apk文件名称

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the slot given to fromJson or set later. Pass this back to fromJson when rebuilding
     * an item from its toJson output.
     */
    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public boolean isEffectiveShown() {
        return isEffectiveShown;
    }

    /**
     * Plain flag setter; the value stays only on the object and is never put into the JSON form.
     */
    public void setEffectiveShown(boolean effectiveShown) {
        isEffectiveShown = effectiveShown;
    }
}
