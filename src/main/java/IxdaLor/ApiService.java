/*
 * Declares the app's HTTP endpoints as a Retrofit interface: Retrofit.create builds an
 * implementation whose methods each return an unexecuted Call<ResponseBody>, which the caller runs
 * with execute or enqueue and whose raw body it parses itself. Every fixed path here is an
 * absolute URL, so those requests ignore the Retrofit base URL; only the @Url methods take their
 * address at call time. The calls spread over a main api host plus feed, shopping, log, big-log
 * and conf hosts. Several methods share one path and differ only in which form fields or query
 * keys they send.
 */
package IxdaLor;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    //工具
    @Multipart
    @POST("https://biglog.appserver.example/upload/report.gif")
    public Call<ResponseBody> uploadReport(@Part MultipartBody.Part file);

    // 信息流

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/feed_flow_extract")
    Call<ResponseBody> extractFeedFlowRedEnvelope(@Field("yid") String yid, @Field("feed_flow_time") String feed_flow_time, @Field("package_name") String package_name, @Field("yomob") int yomob);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/finish_feed_flow_task")
    Call<ResponseBody> finishFeedFlowTask(@Field("yid") String yid);

    /**
     * Takes no parameters; it differs from getTestFeedConfig only by path on the feed host, while
     * getConfig and getTestConfig further down go to the api host.
     */
    @GET("https://feed.api.appserver.example/config")
    Call<ResponseBody> getFeedConfig();

    @GET("https://feed.api.appserver.example/test_config")
    Call<ResponseBody> getTestFeedConfig();

    /**
     * Retrofit turns the long into its decimal text, e.g. 45000L becomes duration=45000; a
     * primitive can never be null, so this key is always present.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/feed_flow_reward_info")
    Call<ResponseBody> getFeedRewardInfo(@Field("duration") long duration);

    /**
     * Uses the same duration encoding as getFeedRewardInfo, plus a reward string that is sent only
     * when non-null.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/feed_flow_reward")
    Call<ResponseBody> reportFeedReward(@Field("duration") long duration, @Field("reward") String reward);

    /**
     * Identifies the feed item by info_id, the same key that collectInfo and likeInfo send.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/feed/delete")
    Call<ResponseBody> deleteFeed(@Field("info_id") String infoId);

    @GET("https://api.appserver.example/user/feed/collect_list")
    Call<ResponseBody> getCollectFeeds(@Query("page") int page);

    /**
     * Paged the same way as getCollectFeeds.
     */
    @GET("https://api.appserver.example/user/feed/like_list")
    Call<ResponseBody> getLikeFeeds(@Query("page") int page);

    /**
     * Fixed address with no parameters; getHotSearchByUrl is the variant whose address the caller
     * chooses.
     */
    @GET("https://api.appserver.example/search/hot_words")
    Call<ResponseBody> getBaiduHotSearch();

    @GET
    Call<ResponseBody> getHotSearchByUrl(@Url String url);

    /**
     * One of three post overloads, chosen by Java from the argument types: post(String) reaches
     * the caller's URL, post(RequestBody) reaches user/plugin/info, and this three-argument form
     * reaches user/feed/share_info with yid and action as query keys. The RequestBody is sent
     * unchanged with its own media type, and a null body throws.
     */
    @POST("https://api.appserver.example/user/feed/share_info")
    Call<ResponseBody> post(@Query("yid") String yid, @Body RequestBody body, @Query("action") String action);

    /**
     * The same config request as getTestConfig, minus the test flag.
     */
    @GET("https://api.appserver.example/feed/config")
    Call<ResponseBody> getConfig();

    /**
     * The test=1 query is fixed in the annotation, so every call carries it without needing a
     * parameter.
     */
    @GET("https://api.appserver.example/feed/config?test=1")
    Call<ResponseBody> getTestConfig();

    /**
     * Four methods hit app/search/apkinfo: this one and searchApkInfoByName send the same pkgName,
     * storeName and from keys, fetchAppInfo sends pkgName alone, and searchApkInfoById swaps in
     * pkgId and url; any key whose value is null is left off the URL.
     */
    @GET("https://api.appserver.example/app/search/apkinfo")
    Call<ResponseBody> findSearchApk(@Query("pkgName") String packageName, @Query("storeName") String storeName,
                                     @Query("from") String from);

    /**
     * Raw RequestBody calls bypass Retrofit's converters, so the caller fixes both the body's
     * encoding and its content type.
     */
    @POST("https://api.appserver.example/feed/detail")
    Call<ResponseBody> fetchDetail(@Body RequestBody body);

    @POST("https://api.appserver.example/feed/recommend")
    Call<ResponseBody> postRecommend(@Body RequestBody body);

    /**
     * The int flag is sent as decimal text, e.g. 1 becomes is_collect=1; likeInfo follows the same
     * pattern with is_like.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/feed/collect")
    Call<ResponseBody> collectInfo(@Field("info_id") String infoId, @Field("is_collect") int isCollect);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/feed/like")
    Call<ResponseBody> likeInfo(@Field("info_id") String infoId, @Field("is_like") int isLike);

    /**
     * Unlike most calls here, which send yid, this GET names the user with a user_id query key.
     */
    @GET("https://api.appserver.example/feed/mixing_flow")
    Call<ResponseBody> getMixingFlowList(@Query("user_id") String userId);

    /**
     * Takes all of its input from the caller-built body; no field or query key is added, and
     * getFollowList works the same way.
     */
    @POST("https://api.appserver.example/user/favorite/list")
    Call<ResponseBody> getUserFavoriteList(@Body RequestBody body);

    @POST("https://api.appserver.example/user/follow/list")
    Call<ResponseBody> getFollowList(@Body RequestBody body);

    /**
     * Five form fields: seconds is a primitive and is always sent, while any of the four strings
     * that is null is dropped from the body.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/event")
    Call<ResponseBody> postEvent(@Field("event") String event, @Field("seconds") int seconds, @Field("state") String state,
                                 @Field("nonce") String nonce, @Field("room_id") String roomId);

    // 视频

    @POST("https://api.appserver.example/video/small_video/list")
    Call<ResponseBody> getSmallVideoList(@Body RequestBody body);

    /**
     * Video calls from here on mostly take a caller-built body or string query keys rather than
     * form fields.
     */
    @POST("https://api.appserver.example/video/small_video/like")
    Call<ResponseBody> likeSmallVideo(@Body RequestBody body);

    /**
     * The only method whose body is not a RequestBody: the HashMap must be serialized by a
     * converter factory registered on the Retrofit instance, and if none accepts HashMap, Retrofit
     * throws when this method is first used.
     */
    @POST("https://api.appserver.example/video/small_video/admire")
    Call<ResponseBody> admireVideo(@Body HashMap<String, Integer> body);

    /**
     * Names the video by news_id and the user by yid; each is dropped when null.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/small_video_reward")
    Call<ResponseBody> reportFlashReward(@Field("news_id") String newsId, @Field("yid") String yid);

    @POST("https://api.appserver.example/user/behaviors/small_limit")
    Call<ResponseBody> querySmallLimit();

    @GET("https://api.appserver.example/video/youku/tab_list")
    Call<ResponseBody> getTabList();

    @GET("https://api.appserver.example/video/youku/detail")
    Call<ResponseBody> getYoukuVideoDetail(@Query("video_id") String videoId);

    /**
     * page and count are strings, so the caller formats them, e.g. String.valueOf(1) and "20";
     * requestVideoList and the filter and search calls page with strings too.
     */
    @GET("https://api.appserver.example/video/youku/list")
    Call<ResponseBody> getYoukuVideoList(@Query("page") String page, @Query("count") String count, @Query("video_type") String videoType);

    @POST("https://api.appserver.example/video/youku/feed")
    Call<ResponseBody> postRequest(@Body RequestBody body);

    /**
     * Combines a body with a yid query key, so the user id travels in the URL while the body
     * carries the rest.
     */
    @POST("https://api.appserver.example/video/history/list")
    Call<ResponseBody> getVideoHistory(@Body RequestBody body, @Query("yid") String yid);

    /**
     * Plain GET with two query keys; a null video_id leaves only yid in the URL.
     */
    @GET("https://api.appserver.example/video/history/last_watch")
    Call<ResponseBody> requestLastWatch(@Query("yid") String yid, @Query("video_id") String videoId);

    @GET("https://api.appserver.example/video/filter_info")
    Call<ResponseBody> getVideoFilterInfo(@Query("video_type") String videoType, @Query("topic_name") String topicName);

    /**
     * Has the same body-plus-yid shape as getVideoHistory and adds an action query key chosen by
     * the caller.
     */
    @POST("https://api.appserver.example/video/history/update")
    Call<ResponseBody> removeVideoHistory(@Body RequestBody body, @Query("yid") String yid, @Query("action") String action);

    @POST("https://api.appserver.example/video/list")
    Call<ResponseBody> requestVideoList(@Body RequestBody body, @Query("yid") String yid, @Query("page") String page,
                                        @Query("count") String count, @Query("video_type") String videoType);

    /**
     * Adds topic_name and next_start_index to requestVideoList's keys; the start index is a string
     * that the caller passes through unchanged.
     */
    @POST("https://api.appserver.example/video/filter_list")
    Call<ResponseBody> requestFilterVideoList(@Body RequestBody body, @Query("yid") String yid, @Query("page") String page,
                                              @Query("count") String count, @Query("video_type") String videoType,
                                              @Query("topic_name") String topicName, @Query("next_start_index") String nextStartIndex);

    /**
     * Names the user by uid rather than the yid the other video list calls use, and sends keyword
     * as a query key, which Retrofit percent-encodes.
     */
    @POST("https://api.appserver.example/video/search")
    Call<ResponseBody> searchVideos(@Body RequestBody body, @Query("uid") String uid, @Query("page") String page,
                                    @Query("count") String count, @Query("video_type") String videoType,
                                    @Query("next_start_index") String nextStartIndex, @Query("keyword") String keyword);


    //  登陆/注册  /bind_getui_cid


    @FormUrlEncoded
    @POST("https://api.appserver.example/user/bind_getui_cid")
    Call<ResponseBody> bindGetuiCid(@Field("yid") String yid, @Field("getui_cid") String getuiCid, @Field("device_id") String deviceId);

    /**
     * Pairs with submitRegistration, which sends the same phone_number with an sms_validate_code,
     * a password and a master_code; a null master_code is omitted.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/register/sms_validate_code")
    Call<ResponseBody> sendRegisterSmsCode(@Field("phone_number") String phoneNumber);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/register/submit")
    Call<ResponseBody> submitRegistration(@Field("phone_number") String phoneNumber, @Field("sms_validate_code") String smsValidateCode, @Field("password") String password, @Field("master_code") String masterCode);

    /**
     * Login offers three routes: this code request followed by submitLoginSms, loginWithPassword,
     * and autoLogin, which sends only yid.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/login/sms_validate_code")
    Call<ResponseBody> sendLoginSmsCode(
            @Field("phone_number") String phoneNumber);


    @FormUrlEncoded
    @POST("https://api.appserver.example/user/login/password_submit")
    Call<ResponseBody> loginWithPassword(@Field("phone_number") String phoneNumber, @Field("password") String password);


    @FormUrlEncoded
    @POST("https://api.appserver.example/user/login/auto_submit")
    Call<ResponseBody> autoLogin(
            @Field("yid") String yid);

    /**
     * The second step of SMS login, which sends the phone number back with its sms_validate_code.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/login/sms_submit")
    Call<ResponseBody> submitLoginSms(
            @Field("phone_number") String phoneNumber,
            @Field("sms_validate_code") String smsValidateCode
    );


    //红包

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/list")
    Call<ResponseBody> listRedEnvelopes(@Field("yid") String yid, @Field("screen_height") int screenHeight, @Field("rect_bottom") int rectBottom);

    // the same packets as two tab lists, "tab_1_list" and "tab_2_list" (ChannelManager)
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/tab_list")
    Call<ResponseBody> getTasksWithRect(@Field("yid") String yid, @Field("screen_height") int screenHeight, @Field("rect_bottom") int rectBottom);

    /**
     * All four values are strings, app_used_time included, so the caller chooses its unit and
     * format.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/app_charge")
    Call<ResponseBody> reportAppCharge(@Field("yid") String yid, @Field("red_envelope_id") String redEnvelopeId,
                              @Field("package_name") String packageName, @Field("app_used_time") String appUsedTime);

    /**
     * Keyed by yid plus red_envelope_id, like openDirect and extractRedEnvelope.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/start")
    Call<ResponseBody> startRedEnvelope(@Field("yid") String yid, @Field("red_envelope_id") String redEnvelopeId);

    /**
     * Posts a caller-built body to report.gif on the big-log host; uploadReport at the top sends a
     * multipart file to that host's upload/report.gif instead, and reportLog targets the log host.
     */
    @POST("https://biglog.appserver.example/report.gif")
    Call<ResponseBody> reportBigLog(@Body RequestBody requestBody);


    /**
     * A different path from submitMarketScore, which posts to user/behaviors/market_score with a
     * type field instead of support.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/market_score")
    Call<ResponseBody> getMarketScore(@Field("yid") String yid, @Field("support") String support);

    /**
     * The shopping host calls from here through receiveCoupon each take only a caller-built
     * RequestBody.
     */
    @POST("https://api.shopping.appserver.example/litemall/config")
    Call<ResponseBody> getLiteMallConfig(@Body RequestBody body);

    @POST("https://api.shopping.appserver.example/litemall/live/list")
    Call<ResponseBody> getLivePrefectureList(@Body RequestBody body);

    @POST("https://api.shopping.appserver.example/litemall/area/goods")
    Call<ResponseBody> getBusnessAreaGoods(@Body RequestBody body);

    @POST("https://api.shopping.appserver.example/litemall/comment/list")
    Call<ResponseBody> requestComments(@Body RequestBody body);

    @POST("https://api.shopping.appserver.example/litemall/comment/submit")
    Call<ResponseBody> uploadComment(@Body RequestBody body);

    @POST("https://api.shopping.appserver.example/litemall/coupon/receive")
    Call<ResponseBody> receiveCoupon(@Body RequestBody body);

    @FormUrlEncoded
    @POST("https://api.appserver.example/game/report_data")
    Call<ResponseBody> reportData(@Field("url") String url, @Field("package_name") String packageName);

    /**
     * url is sent as a query value, so Retrofit percent-encodes its reserved characters, e.g. &
     * becomes %26, and the address cannot split into extra keys.
     */
    @GET("https://api.appserver.example/app/download_info")
    Call<ResponseBody> getDownloadInfo(@Query("docid") String docid, @Query("source") String source, @Query("url") String url);

    @GET("https://api.appserver.example/app/feed_info")
    Call<ResponseBody> getFeedInfo(@Query("package_name") String packageName, @Query("source") String source, @Query("from") String from);

    /**
     * Home tab, tab index and navigation configs are plain GETs; only getNavigationConfig takes a
     * parameter.
     */
    @GET("https://feed.api.appserver.example/home_tab_config")
    Call<ResponseBody> getHomeTabConfig();

    @GET("https://api.appserver.example/app/tab_index_config")
    Call<ResponseBody> getRequestApi();

    @GET("https://feed.api.appserver.example/navigation_config")
    Call<ResponseBody> getNavigationConfig(@Query("from") String from);

    /**
     * The conf host is reached on explicit port 8080; review_status, boxupdate, hot_newest and
     * devboot/control all use it.
     */
    @GET("https://conf.appserver.example:8080/review_status")
    Call<ResponseBody> getReviewStatus(@Query("channel") String channel, @Query("version_name") String versionName);

    /**
     * getBoxUpdate and checkVersion request the same boxupdate URL; one sends channel and the
     * other sends version_code and app_name, so the query keys alone tell them apart.
     */
    @GET("https://conf.appserver.example:8080/boxupdate")
    Call<ResponseBody> getBoxUpdate(@Query("channel") String channel);

    @GET("https://conf.appserver.example:8080/boxupdate")
    Call<ResponseBody> checkVersion(@Query("version_code") String versionCode, @Query("app_name") String appName);

    @GET
    Call<ResponseBody> getUpdateInfo(@Url String url);

    /**
     * The Java names differ from the keys: userKey is sent as key_name.
     */
    @GET("https://conf.appserver.example:8080/hot_newest")
    Call<ResponseBody> getHotNewest(@Query("key_name") String userKey, @Query("box_version") String boxVersion,
                           @Query("key_version") String keyVersion);


    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/activate_wx_login_task")
    Call<ResponseBody> activateWxLoginTask(@Field("yid") String yid);


    /**
     * The one call to a public third-party host, the WeChat OAuth access_token endpoint; Retrofit
     * sends appid, secret, code and grant_type as query keys in the URL.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Call<ResponseBody> getWeixinAccessToken(@Query("appid") String appId, @Query("secret") String secret,
                                   @Query("code") String code, @Query("grant_type") String grantType);


    //提现

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/extract_cash")
    Call<ResponseBody> extractCash(
            @Field("yid") String yid,
            @Field("amount") String amount,
            @Field("alipay_account") String alipayAccount,
            @Field("real_name") String realName,
            @Field("ticket_type") String ticketType
    );

    /**
     * extractCash and the three overloads here all post to user/behaviors/extract_cash and differ
     * in the destination fields they send: alipay_account with real_name, wechat_open_id, qq or
     * phone_number, each alongside yid, amount and ticket_type.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/extract_cash")
    Call<ResponseBody> extractCashToWechat(@Field("yid") String yid, @Field("amount") String amount,
                                  @Field("wechat_open_id") String wechatOpenId, @Field("ticket_type") String ticketType);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/extract_cash")
    Call<ResponseBody> extractCashToQq(@Field("yid") String yid, @Field("amount") String amount,
                              @Field("qq") String qq, @Field("ticket_type") String ticketType);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/extract_cash")
    Call<ResponseBody> extractCashToPhone(@Field("yid") String yid, @Field("amount") String amount,
                                 @Field("phone_number") String phoneNumber, @Field("ticket_type") String ticketType);

    /**
     * A separate extract_cash_copy path that takes only yid and ticket_type.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/extract_cash_copy")
    Call<ResponseBody> extractCashCopy(@Field("yid") String yid, @Field("ticket_type") String ticketType);

    @FormUrlEncoded()
    @POST("https://api.appserver.example/user/behaviors/info")
    Call<ResponseBody> getBehaviorInfo(@Field("yid") String yid);


    /**
     * Sends pkgId and url rather than the pkgName used by findSearchApk and fetchAppInfo; url is
     * percent-encoded as a query value.
     */
    @GET("https://api.appserver.example/app/search/apkinfo")
    Call<ResponseBody> searchApkInfoById(@Query("pkgId") String pkgId,
                                @Query("storeName") String storeName,
                                @Query("url") String url);

    /**
     * The appId argument is sent under the pkgName key, and no other key is added.
     */
    @GET("https://api.appserver.example/app/search/apkinfo")
    Call<ResponseBody> fetchAppInfo(@Query("pkgName") String appId);

    @GET("https://api.appserver.example/app/search/apkinfo")
    Call<ResponseBody> searchApkInfoByName(@Query("pkgName") String pkgName,
                                  @Query("storeName") String storeName,
                                  @Query("from") String from);

    @POST("https://api.appserver.example/app/list/main")
    Call<ResponseBody> getMainAppList(@Body RequestBody requestBody);

    /**
     * getAllClassifies and getSubClassifies share one URL; passing a null category to
     * getSubClassifies drops the key and gives the same request as getAllClassifies.
     */
    @GET("https://api.appserver.example/app/classify/list")
    Call<ResponseBody> getAllClassifies();

    @GET("https://api.appserver.example/app/classify/list")
    Call<ResponseBody> getSubClassifies(@Query("category") String category);

    /**
     * Posts a caller-built body to the conf host on port 8080.
     */
    @POST("https://conf.appserver.example:8080/devboot/control")
    Call<ResponseBody> sendDevBootControl(@Body RequestBody body);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/traffic_query")
    Call<ResponseBody> queryTraffic(@Field("yid") String yid);


    /**
     * Sends master_code with yid alone; submitRegistration and getUserConfig also send a
     * master_code field, alongside other data.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/social_contact/master_verify")
    Call<ResponseBody> verifyMasterCode(
            @Field("yid") String yid,
            @Field("master_code") String masterCode
    );

    /**
     * friend_list is one form field, so the caller serializes the whole list into a single string
     * before the call; Retrofit then form-encodes it, escaping characters such as quotes and
     * commas.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/social_contact/address_book")
    Call<ResponseBody> uploadAddressBook(@Field("friend_list") String friendJsonArray,
                                @Field("yid") String yid,
                                @Field("phone_number") String phoneNumber);

    /**
     * The three balance detail calls share one path and differ only in the flag fixed in the URL
     * (cash, diamond or flash_coin set to 1), which rides in the query while yid, count, page and
     * coin_type go in the form body. The pagesize argument is sent under the count key.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/balance_detail_list?cash=1")
    Call<ResponseBody> getCashBalanceDetails(@Field("yid") String yid,
                                    @Field("count") String pagesize,

                                    @Field("page") String page,
                                    @Field("coin_type") String col);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/balance_detail_list?diamond=1")
    Call<ResponseBody> getDiamondBalanceDetails(@Field("yid") String yid,
                                       @Field("count") String pagesize,

                                       @Field("page") String page,
                                       @Field("coin_type") String col);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/balance_detail_list?flash_coin=1")
    Call<ResponseBody> getFlashCoinBalanceDetails(@Field("yid") String yid,
                                         @Field("count") String pagesize,

                                         @Field("page") String page,
                                         @Field("coin_type") String col);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/small_list")
    Call<ResponseBody> getSmallRedEnvelopeList(@Field("yid") String yid);

    /**
     * Pairs with getSmallRedEnvelopeList; the envelope argument is sent under envelope_id.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/small_extract")
    Call<ResponseBody> extractSmallRedEnvelope(@Field("yid") String yid, @Field("envelope_id") String envelope);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/social_contact/share_copy")
    Call<ResponseBody> copyShareContent(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/market_score")
    Call<ResponseBody> submitMarketScore(@Field("yid") String yid, @Field("type") String type);

    /**
     * Sends four string fields, and any that is null is left out of the body.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/activate_free_flow")
    Call<ResponseBody> activateFreeFlow(
            @Field("yid") String yid,
            @Field("device_id") String deviceId,
            @Field("phone_number") String phoneNumber,
            @Field("sms_validate_code") String smsCode
    );

    /**
     * The yomobOff int is sent under the yomob key; extractFeedFlowRedEnvelope, feedReward and
     * pluginReward also send a yomob int.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/extract")
    Call<ResponseBody> extractRedEnvelope(@Field("yid") String yid, @Field("red_envelope_id") String redEnvelopeId, @Field("yomob") int yomobOff);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/config")
    Call<ResponseBody> getUserConfig(@Field("yid") String yid, @Field("master_code") String masterCode);

    /**
     * Three methods post to this sms_validate_code path: this one, an overload that adds a type
     * field, and sendBehaviorSmsCode2, whose request is identical to this one's.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/sms_validate_code")
    Call<ResponseBody> sendBehaviorSmsCode(@Field("phone_number") String phoneNumber);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/sms_validate_code")
    Call<ResponseBody> sendBehaviorSmsCode(@Field("phone_number") String phoneNumber, @Field("type") String type);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/sms_validate_code")
    Call<ResponseBody> sendBehaviorSmsCode2(@Field("phone_number") String phoneNumber);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/buy_prop")
    Call<ResponseBody> buyProp(@Field("yid") String yid, @Field("prop") String prop, @Field("amount") String amount);

    /**
     * Two overloads on one path: one with an amount field, and one with yid alone, whose body has
     * no amount key.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/flash_coin_exchange")
    Call<ResponseBody> exchangeFlashCoin(@Field("yid") String yid, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/flash_coin_exchange")
    Call<ResponseBody> exchangeFlashCoin(@Field("yid") String yid);

    @POST
    Call<ResponseBody> uploadFile(@Url String url, @Body MultipartBody body);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/banner")
    Call<ResponseBody> getBanners(@Field("yid") String yid, @Field("page") String page);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/config")
    Call<ResponseBody> getBehaviorConfig(@Field("yid") String yid);

    /**
     * The channleName argument is sent as channel_name.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/block_config")
    Call<ResponseBody> getBlockConfig(@Field("channel_name") String channleName, @Field("version_name") String version);

    /**
     * Fetches from a fixed IP address rather than a named host, with no parameters.
     */
    @GET("https://10.0.10.252/feedconfig.json")
    Call<ResponseBody> getFeedConfigJson();

    /**
     * The log host counterpart of reportBigLog, with the same raw-body shape.
     */
    @POST("https://log.appserver.example/report.gif")
    Call<ResponseBody> reportLog(@Body RequestBody body);

    /**
     * wx_login is an int, so it is always present and sent as decimal text.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/task_pop")
    Call<ResponseBody> popTask(@Field("yid") String yid, @Field("wx_login") int wxLoginStatus);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/activate_hot_seat_icon_task")
    Call<ResponseBody> activateHotSeatIconTask(@Field("yid") String yid, @Field("device_id") String deviceId);

    /**
     * resetPassword, bindPhone and updatePhone each send an sms_validate_code field alongside the
     * phone number; only bindPhone adds a type.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/password_reset")
    Call<ResponseBody> resetPassword(
            @Field("phone_number") String phoneNumber,
            @Field("sms_validate_code") String smsCode,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/bind_phone")
    Call<ResponseBody> bindPhone(@Field("yid") String yid, @Field("phone_number") String phoneNumber, @Field("sms_validate_code") String smsCode, @Field("type") String type);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/update_phone")
    Call<ResponseBody> updatePhone(@Field("yid") String yid, @Field("phone_number") String phoneNumber, @Field("sms_validate_code") String smsCode);

    /**
     * Pages with count and step, unlike getShareIncomeList, which uses count and offset, and
     * getIncomeList, which uses page and count.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/read_income_list")
    Call<ResponseBody> fetchBalanceDetails(@Field("yid") String yid, @Field("count") String count, @Field("step") String step);

    /**
     * getIncomeList is overloaded across two paths: this four-argument form posts to
     * channel_income_list, while the one-argument form near the end posts to
     * red_envelope/recent_income, so the argument count alone picks the endpoint.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/channel_income_list")
    Call<ResponseBody> getIncomeList(@Field("yid") String yid, @Field("page") String page, @Field("count") String count, @Field("channel_type") String channelType);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/plugin_read_reward")
    Call<ResponseBody> fetchRewardInfo(@Field("yid") String yid);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/social_contact/share_income_list")
    Call<ResponseBody> getShareIncomeList(@Field("yid") String yid, @Field("count") String count, @Field("offset") String offset);

    /**
     * Keyed by a bare id field, with no yid.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/withdraw_detail")
    Call<ResponseBody> getWithdrawDetail(@Field("id") String id);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/exchange")
    Call<ResponseBody> requestExchange(@Field("yid") String yid);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/bind_wechat")
    Call<ResponseBody> bindWechat(@Field("yid") String yid, @Field("wechat_open_id") String wechatOpenId);

    /**
     * The longest form call: yomob is an int and always sent, while each of the eight string
     * fields is dropped when null, so the body carries anywhere from one to nine keys.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/feed_reward")
    Call<ResponseBody> feedReward(@Field("yid") String yid, @Field("id") String id, @Field("read_source") String readSource, @Field("yomob") int yomob,
                                  @Field("current_position") String currentPosition, @Field("status") String status,
                                  @Field("activity_position") String activityPosition, @Field("ad_position") String adPosition, @Field("task_id") String taskId);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/task_balance")
    Call<ResponseBody> getBalance(@Field("task_id") String taskId);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/open_direct")
    Call<ResponseBody> openDirect(@Field("yid") String yid, @Field("red_envelope_id") String redEnvelopeId);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/refresh_tasks")
    Call<ResponseBody> refreshTasks(@Field("yid") String yid);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/extract_plugin_task")
    Call<ResponseBody> extractPlugin(@Field("yid") String yid, @Field("task_id") String taskId);

    /**
     * Sends task_id without yid, as getBalance does, whereas extractPlugin sends both.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/submit_task_result")
    Call<ResponseBody> submitResult(@Field("task_id") String taskId, @Field("start_state") String startState);

    /**
     * Another always-sent yomob int; each of the seven string fields is omitted when null.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/plugin_reward")
    Call<ResponseBody> pluginReward(@Field("yid") String yid, @Field("task_id") String taskId, @Field("current_id") String currentId, @Field("yomob") int yomob,
                                    @Field("status") String status, @Field("read_source") String readSource, @Field("entrance_type") String entranceType,
                                    @Field("channel_type") String channelType);

    /**
     * getRewardInfo is overloaded across paths: this yid-only form posts to feed_reward_info, and
     * the three-string form posts to download_reward.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/feed_reward_info")
    Call<ResponseBody> getRewardInfo(@Field("yid") String yid);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/read_time")
    Call<ResponseBody> getReadTime(@Field("channel_type") String channelType, @Field("read_time") String readTime, @Field("finish_type") String finishType);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/download_reward")
    Call<ResponseBody> getRewardInfo(@Field("package_name") String packageName, @Field("reward_flash") String rewardFlash, @Field("finished") String finished);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/active_task_time")
    Call<ResponseBody> addActiveTaskTime(@Field("yid") String yid, @Field("package_name") String packageName, @Field("add_time") String addTime);

    @POST("https://api.appserver.example/user/coin/info")
    Call<ResponseBody> getCoinInfo();

    /**
     * All five countdowns are primitives, so every call sends all five keys as decimal text, e.g.
     * 30 becomes coin_countdown_1=30.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/coin/refresh_time")
    Call<ResponseBody> refreshCoinTime(@Field("coin_countdown_1") int coinCountdown1, @Field("coin_countdown_2") int coinCountdown2,
                                       @Field("coin_countdown_3") int coinCountdown3, @Field("coin_countdown_4") int coinCountdown4,
                                       @Field("clock_countdown") int clockCountdown);

    /**
     * reward_flash is an int here but a String in getRewardInfo and requestWithoutVideo; Retrofit
     * sends both as plain text.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/coin/receive")
    Call<ResponseBody> receiveCoin(@Field("type") String type, @Field("reward_flash") int rewardFlash);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/pop_message")
    Call<ResponseBody> fetchPopMessage(@Field("uid") String uid, @Field("state") String state);

    @POST("https://api.appserver.example/user/behaviors/session_record")
    Call<ResponseBody> postSessionRecord(@Body RequestBody body);

    /**
     * POSTs an empty body to whatever URL the caller passes.
     */
    @POST
    Call<ResponseBody> post(@Url String url);

    /**
     * Shares its name with the other post overloads; a lone RequestBody argument selects this
     * plugin/info endpoint.
     */
    @POST("https://api.appserver.example/user/plugin/info")
    Call<ResponseBody> post(@Body RequestBody body);

    /**
     * Four calls share box_reward and differ only in which of stamp and is_extract they send:
     * both, is_extract only, stamp only, or, for getReward, neither, with an empty body.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/box_reward")
    Call<ResponseBody> getRewardByTimeAndExtract(@Field("stamp") String stamp, @Field("is_extract") String isExtract);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/box_reward")
    Call<ResponseBody> getRewardByExtract(@Field("is_extract") String isExtract);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/box_reward")
    Call<ResponseBody> getRewardByTime(@Field("stamp") String stamp);

    @POST("https://api.appserver.example/user/behaviors/box_reward")
    Call<ResponseBody> getReward();

    @POST("https://api.appserver.example/user/behaviors/force_show_video")
    Call<ResponseBody> getForceShowStatus();

    /**
     * getVideoReward has two overloads on one path: scene alone, or scene with is_extract and
     * version.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/video_reward")
    Call<ResponseBody> getVideoReward(@Field("scene") String scene);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/video_reward")
    Call<ResponseBody> getVideoReward(@Field("scene") String scene, @Field("is_extract") String isExtract, @Field("version") String version);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/read_video_reward")
    Call<ResponseBody> submitVideoReward(@Field("channel_type") String channelType, @Field("video_flash") String videoFlash, @Field("type") String type);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/watch_video")
    Call<ResponseBody> requestWatchVideo(@Field("slot_id") String slotId, @Field("scene") String scene);

    /**
     * Five string fields, each omitted when null; total_time is text, so the caller picks its
     * format.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/live_questions")
    Call<ResponseBody> getLiveQuestions(@Field("package_name") String packageName, @Field("intraction") String intraction, @Field("room_goods_type") String roomGoodsType,
                                        @Field("page_source") String pageSource, @Field("total_time") String totalTime);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/answer_live_question")
    Call<ResponseBody> answerLiveQuestion(@Field("problem_record_id") String problemRecordId, @Field("room_id") String roomId, @Field("referer") String referer,
                                          @Field("select_option") String selectOption);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/read_reward_without_video")
    Call<ResponseBody> requestWithoutVideo(@Field("channel_type") String channelType, @Field("reward_flash") String rewardFlash);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/red_packet_info")
    Call<ResponseBody> getRedPacketInfo(@Field("package_name") String packageName, @Field("channel_type") String channelType);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/popup_reward")
    Call<ResponseBody> getPopupReward(@Field("scene") String scene);

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/social_contact/share_info")
    Call<ResponseBody> getShareInfo(@Field("uid") String uid);

    /**
     * ts and token are plain strings produced by the caller; this interface sends them as given.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/plugin_read_report")
    Call<ResponseBody> getPluginRewardCall(@Field("yid") String yid, @Field("ts") String ts, @Field("package_name") String packageName,
                                           @Field("behavior") String behavior, @Field("resume_time") String resumeTime, @Field("token") String token);

    /**
     * Parameterless POST, sent with an empty body, as is getRecallApi.
     */
    @POST("https://api.appserver.example/user/behaviors/feed_read_reward_info")
    Call<ResponseBody> requestRewardInfo();

    @POST("https://api.appserver.example/user/social_contact/recall_list")
    Call<ResponseBody> getRecallApi();

    @FormUrlEncoded
    @POST("https://api.appserver.example/user/social_contact/recall_activate")
    Call<ResponseBody> activateRecall(@Field("apprentice_id") String apprenticeId);

    /**
     * The game calls from here through postJson each take only a caller-built body.
     */
    @POST("https://api.appserver.example/game/match/config")
    Call<ResponseBody> getMatchConfig(@Body RequestBody requestBody);

    @POST("https://api.appserver.example/game/match/start")
    Call<ResponseBody> startMatch(@Body RequestBody requestBody);

    @POST("https://api.appserver.example/game/match/rank_list")
    Call<ResponseBody> getMatchRankList(@Body RequestBody requestBody);

    @POST("https://api.appserver.example/game/match/score_addition")
    Call<ResponseBody> matchScoreAddition(@Body RequestBody requestBody);

    @POST("https://api.appserver.example/game/match/coin_addition")
    Call<ResponseBody> postMatchCoin(@Body RequestBody requestBody);

    @POST("https://api.appserver.example/game/match/game_list")
    Call<ResponseBody> getChooseGameList(@Body RequestBody requestBody);

    @POST("https://api.appserver.example/game/red_packet_game/list")
    Call<ResponseBody> postJson(@Body RequestBody requestBody);

    @Multipart
    @POST("https://log.appserver.example/upload/crash")
    Call<ResponseBody> uploadCrash(@Part MultipartBody.Part file, @Query("type") String type);

    /**
     * Same shape as uploadCrash, aimed at upload/log with a service query key.
     */
    @Multipart
    @POST("https://log.appserver.example/upload/log")
    Call<ResponseBody> uploadLog(@Part MultipartBody.Part file, @Query("service") String service);

    /**
     * The one-argument getIncomeList; the four-argument overload goes to channel_income_list
     * instead.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/red_envelope/recent_income")
    Call<ResponseBody> getIncomeList(@Field("yid") String yid);
    /**
     * Uses uid rather than yid; is_from_dialog is a string flag supplied by the caller.
     */
    @FormUrlEncoded
    @POST("https://api.appserver.example/user/behaviors/withdraw_list")
    Call<ResponseBody> getWithdrawList(@Field("uid") String uid, @Field("is_from_dialog") String isFromDialog);

    /**
     * Parameterless POST, sent with an empty body.
     */
    @POST("https://api.appserver.example/user/behaviors/cash_draw")
    Call<ResponseBody> requestCashDraw();

}
