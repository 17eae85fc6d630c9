package backend;

/*
 * The in-memory state and the endpoints of the backend stand-in (see Backend). Answers use the
 * client's envelope {"code": 1 on success, "message", "data"}.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

    static final class User {
        String id;
        String yid;
        String phone;
        String name;
        String passHash = "";
        String inviteCode;
        String master = "";
        String cid = "";
        double cash;
        long flashCoin;
        long diamond;
        long cashTicket;
        long vipCashTicket;
        String alipay = "";
        String realName = "";
        String wechatOpenId = "";
        String qq = "";
        int trafficBalance;
        int monthTrafficCharge;
        long feedSecondsToday;
        String lastExchangeDay = "";
        // the record id of the live-room question last broadcast to this user and not yet answered
        String liveQuestion = "";
        final List<JsonObject> cashDetails = new ArrayList<>();
        final List<JsonObject> coinDetails = new ArrayList<>();
        final List<JsonObject> diamondDetails = new ArrayList<>();
        final Map<String, Packet> packets = new LinkedHashMap<>();
        final Map<String, Long> smallReadyAt = new HashMap<>();
        final Set<String> tasksDone = new HashSet<>();
        final Map<String, Integer> props = new HashMap<>();
        final List<String> friends = new ArrayList<>();
        // daily counters (reads, video and popup rewards, recalls, session rounds), keyed by day
        final Map<String, Integer> daily = new HashMap<>();
        final Map<String, Long> readyAt = new HashMap<>();
        final Map<String, Long> readSeconds = new HashMap<>();
        final Set<String> downloadRewarded = new HashSet<>();
        long boxProgress;
        final Set<String> liked = new HashSet<>();
        final List<String> history = new ArrayList<>();
        final Set<String> deletedFeeds = new HashSet<>();
        final Set<String> collected = new HashSet<>();
        // the mall: comments by order id, and the coupons claimed
        final Map<String, JsonObject> mallComments = new LinkedHashMap<>();
        final Set<String> coupons = new HashSet<>();
        // the task list's check-in: the last day counted and the days in a row up to it
        final String joined = Backend.today();
        String checkinDay = "";
        int checkins;
    }

    static final class Packet {
        JsonObject tpl;
        String status = "initial";
        long left;
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, User> byYid = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final List<JsonObject> withdrawals = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    // ICG proxy members: token -> mobile, and the KB each mobile used through the gateway
    final Map<String, String> icgTokens = new HashMap<>();
    final Map<String, Long> icgUsedKb = new HashMap<>();
    final Map<String, Integer> feedCursor = new HashMap<>();
    final Map<String, Integer> likes = new HashMap<>();
    private int nextUserId = 10001;

    State(JsonObject data) {
        this.data = data;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Backend.Reply json(JsonObject o) {
        return Backend.Reply.json(o);
    }

    private JsonObject cfg(String name) {
        return data.getAsJsonObject(name);
    }

    private double reward(String name) {
        return cfg("rewards").get(name).getAsDouble();
    }

    Backend.Reply route(Backend.Req r) {
        if (r.query.containsKey("x_app_host")) {
            return icgGateway(r);
        }
        String p = r.path;
        if (p.matches(".*\\.(png|jpe?g|gif|webp)") && !p.endsWith("/report.gif")) {
            return picture(p);
        }
        if (r.host.endsWith("vendor.example") && !p.startsWith("/Fe_page/")) {
            JsonObject answer = ylApi(r);
            return answer == null ? null : json(answer);
        }
        if (p.endsWith(".apk")) {
            return apk(r);
        }
        if (p.endsWith(".wxapkg")) {
            JsonObject applet = applet("apkUrl", "http://" + r.host + p);
            return applet == null ? null : new Backend.Reply("application/octet-stream", wxapkg(applet));
        }
        if (p.startsWith("/api-server/api/v1/") || p.startsWith("/data/api/v1/") || p.startsWith("/h5/detail")) {
            return feedApi(r);
        }
        switch (p) {
            // accounts
            case "/user/register/sms_validate_code":
                return json(sendSms(r.p("phone_number"), "register"));
            case "/user/login/sms_validate_code":
                return json(sendSms(r.p("phone_number"), "login"));
            case "/user/behaviors/sms_validate_code":
                return json(sendSms(r.p("phone_number"), r.params.containsKey("type") ? r.p("type") : "behaviors"));
            case "/user/register/submit":
                return json(register(r));
            case "/user/login/sms_submit":
                return json(smsLogin(r));
            case "/user/login/password_submit":
                return json(passwordLogin(r));
            case "/user/login/auto_submit":
                return json(autoLogin(r));
            case "/user/behaviors/password_reset":
                return json(resetPassword(r));
            case "/user/behaviors/bind_phone":
                return json(bindPhone(r));
            case "/user/behaviors/update_phone":
                return json(changePhone(r));
            case "/user/behaviors/bind_wechat":
                return json(bindWechat(r));
            case "/user/behaviors/info":
                return json(info(r));
            case "/user/behaviors/traffic_query":
                return json(traffic(r));
            case "/user/bind_getui_cid":
                return json(bindCid(r));
            // red packets and tasks
            case "/user/red_envelope/list":
                return json(packetList(r));
            case "/user/red_envelope/tab_list":
                return json(tabLists(r));
            case "/user/red_envelope/start":
                return json(startPacket(r));
            case "/user/red_envelope/app_charge":
                return json(chargePacket(r));
            case "/user/red_envelope/extract":
                return json(extractPacket(r));
            case "/user/red_envelope/recent_income":
                return json(recentIncome());
            case "/user/red_envelope/small_list":
                return json(smallList(r));
            case "/user/red_envelope/small_extract":
                return json(smallExtract(r));
            case "/user/red_envelope/feed_flow_extract":
                return json(feedFlowExtract(r));
            case "/user/behaviors/finish_feed_flow_task":
                return json(task(r, "feed_flow"));
            case "/user/behaviors/activate_wx_login_task":
                return json(task(r, "wx_login"));
            case "/user/behaviors/activate_hot_seat_icon_task":
                return json(hotSeat(r));
            case "/user/behaviors/activate_free_flow":
                return json(freeFlow(r));
            case "/user/behaviors/market_score":
                return json(marketScore(r));
            case "/user/behaviors/task_pop":
                return json(taskPop(r));
            // wallet
            case "/user/behaviors/extract_cash":
                return json(extractCash(r));
            case "/user/behaviors/withdraw_list":
                return json(withdrawList(r));
            case "/user/behaviors/cash_draw":
                return json(cashDraw(r));
            case "/user/behaviors/extract_cash_copy":
                return json(cashInfo(r));
            case "/user/behaviors/balance_detail_list":
                return json(balanceDetails(r));
            case "/user/behaviors/read_income_list":
                return json(income(r, "feed_flow", (Math.max(parseInt(r.p("step"), 1), 1) - 1) * parseInt(r.p("count"), 20)));
            case "/user/behaviors/channel_income_list":
                return json(income(r, null, (Math.max(parseInt(r.p("page"), 1), 1) - 1) * parseInt(r.p("count"), 20)));
            case "/user/social_contact/share_income_list":
                return json(income(r, "invite", parseInt(r.p("offset"), 0)));
            case "/user/behaviors/plugin_read_reward":
                return json(pluginReadReward(r));
            case "/user/behaviors/withdraw_detail":
                return json(withdrawDetail(r));
            case "/user/behaviors/exchange":
                return json(exchangeAll(r));
            // interactive tasks: app-use tasks listed with the red packets
            case "/user/behaviors/submit_task_result":
                return json(startTask(r));
            case "/user/behaviors/active_task_time":
                return json(taskTime(r));
            case "/user/behaviors/extract_plugin_task":
                return json(extractTask(r));
            // the task SDK's state query and its award posts: a task queried with its signature is open
            case "/api/ads/appismy":
            case "/api/ads/appinit":
            case "/api/ads/monitor":
                return json(adTaskState(r));
            case "/user/behaviors/refresh_tasks":
                return json(packetList(r));
            case "/user/behaviors/task_balance":
                return json(balance(r));
            case "/user/red_envelope/open_direct":
                return json(openDirect(r));
            // reading rewards
            case "/user/red_envelope/feed_reward":
            case "/user/behaviors/plugin_reward":
                return json(readReward(r, "feed_read"));
            case "/user/behaviors/plugin_read_report":
                return json(pluginReadReport(r));
            case "/user/behaviors/red_packet_info":
                return json(redPacketInfo(r));
            case "/user/behaviors/read_reward_without_video":
                return json(readReward(r, "feed_read"));
            case "/user/behaviors/read_video_reward":
                return json(dailyReward(r, "read_video_" + r.p("channel_type"), "video_reward", "video_reward", "阅读后看视频奖励"));
            case "/user/behaviors/watch_video":
                return json(watchVideo(r));
            case "/user/behaviors/feed_reward_info":
                return json(readRewardInfo(r));
            case "/user/behaviors/feed_read_reward_info":
                return json(pluginReadReward(r));
            case "/user/behaviors/session_record":
                return json(sessionRecord(r));
            // coins, boxes, videos and popups
            case "/user/coin/info":
                return json(coinInfo(r));
            case "/user/coin/refresh_time":
                return json(balance(r));
            case "/user/coin/receive":
                return json(receiveCoin(r));
            case "/user/behaviors/box_reward":
                return json(boxReward(r));
            case "/user/behaviors/video_reward":
                return json(dailyReward(r, "video_" + r.p("scene"), "video_reward", "incentive_flash", "观看视频奖励"));
            case "/user/behaviors/popup_reward":
                return json(dailyReward(r, "popup_" + r.p("scene"), "popup_reward", "flash_amount", "弹窗奖励"));
            case "/user/behaviors/force_show_video": {
                JsonObject d = new JsonObject();
                d.addProperty("status", cfg("behavior_config").get("force_show_video").getAsInt());
                return json(ok("success", d));
            }
            case "/user/behaviors/download_reward":
                return json(downloadReward(r));
            case "/user/behaviors/pop_message":
                return json(popMessage(r));
            // invitations
            case "/user/social_contact/share_info":
                return json(shareInfo(r));
            case "/user/social_contact/recall_list":
                return json(recallList(r));
            case "/user/social_contact/recall_activate":
                return json(recallActivate(r));
            case "/user/behaviors/flash_coin_exchange":
                return json(exchange(r));
            case "/user/behaviors/buy_prop":
                return json(buyProp(r));
            // invitations
            case "/user/social_contact/master_verify":
                return json(masterVerify(r));
            case "/user/social_contact/address_book":
                return json(addressBook(r));
            case "/user/social_contact/share_copy":
                return json(shareCopy(r));
            // config and lists
            case "/user/config":
                return json(ok("success", withUser(cfg("config"), r)));
            case "/user/behaviors/config": {
                // the wallet's rule and exchange dialogs read the exchange rate and limits here
                JsonObject d = withUser(cfg("config"), r);
                for (Map.Entry<String, JsonElement> e : cfg("behavior_config").entrySet()) {
                    d.add(e.getKey(), e.getValue());
                }
                return json(ok("success", d));
            }
            case "/user/block_config":
                return json(ok("success", cfg("block_config")));
            case "/user/banner":
                return json(banners(r));
            case "/config":
            case "/feedconfig.json":
                return json(ok("success", cfg("feed_config")));
            case "/boxupdate":
                return json(boxUpdate(r));
            // the agreement pages of the first run's dialog and of Settings, and Settings' account
            // cancellation, whose button asks the app's bridge whether the account may go and logs out
            case "/useragreement.html":
            case "/privacy.html":
            case "/Fe_page/log_out/index.html": {
                boolean cancel = p.startsWith("/Fe_page");
                String title = p.startsWith("/privacy") ? "隐私政策" : cancel ? "账户注销" : "用户协议";
                return new Backend.Reply(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1>" + (cancel ? "<button onclick=\"if (android.canDelAccount()) android.logout()\">注销账户</button>" : "")
                        + "</body></html>");
            }
            // a feed item's 纠错 page, which its detail names as reportUrl
            case "/h5/report/": {
                JsonObject item = feedItem(r.p("id"));
                return new Backend.Reply(item == null ? 404 : 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>纠错</title></head><body><h1>纠错</h1><p>"
                        + (item == null ? "内容不存在" : item.get("title").getAsString()) + "</p></body></html>");
            }
            // the reading income page that the reading replies name: the user's reading rewards and their total
            case "/read_income.html": {
                User u = user(r);
                long total = 0;
                StringBuilder rows = new StringBuilder();
                for (JsonObject d : u == null ? new ArrayList<JsonObject>() : u.coinDetails) {
                    if ("feed_flow".equals(d.get("b_type").getAsString())) {
                        total += d.get("amount").getAsLong();
                        rows.append("<li>").append(d.get("desc").getAsString()).append(" +").append(d.get("amount").getAsLong())
                                .append("金币 ").append(d.get("operate_time").getAsString()).append("</li>");
                    }
                }
                return new Backend.Reply(u == null ? 404 : 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>阅读收益</title></head><body><h1>阅读收益</h1><p>"
                        + (u == null ? "请先登录" : "累计" + total + "金币") + "</p><ul>" + rows + "</ul></body></html>");
            }
            case "/hot_newest":
                return json(hotNewest(r));
            case "/app/list/main":
                return json(appList(r));
            case "/app/classify/list":
                return Backend.Reply.json(classifies(r));
            case "/app/download_info":
            case "/app/feed_info":
                return json(appInfo(r));
            case "/app/tab_index_config":
                return json(ok("success", data.getAsJsonArray("tabs")));
            case "/search/hot_words":
                return json(ok("success", data.getAsJsonArray("hot_words")));
            case "/user/plugin/info":
                // FeedCache posts the installed plugins (a JSON array) and takes the feed, each item alone in its group
                return json(r.json == null ? ok("success", feedGroups()) : report(r));
            case "/navigation_config":
                return json(navigation());
            case "/app/search/apkinfo":
                return json(apkInfo(r));
            case "/review_status": {
                JsonObject d = new JsonObject();
                JsonElement st = cfg("review_status").get(r.p("channel"));
                d.addProperty("review_status", st == null ? cfg("review_status").get("default").getAsString() : st.getAsString());
                return json(ok("success", d));
            }
            // games: the match game's server is a plain stand-in that moves no coins
            case "/game/red_packet_game/list":
                return json(ok("success", data.getAsJsonArray("games")));
            case "/game/match/game_list": {
                // the match game's list names each game by its _id
                JsonArray games = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("games")) {
                    JsonObject g = Backend.copyOf(e.getAsJsonObject());
                    g.add("_id", g.get("game_id"));
                    games.add(g);
                }
                return json(ok("success", games));
            }
            case "/game/match/config":
                return json(matchConfig(r));
            case "/game/match/start":
                return json(matchStart(r));
            case "/game/match/rank_list":
                return json(matchRank(r));
            case "/game/match/score_addition":
            case "/game/match/coin_addition":
                return json(user(r) == null ? fail(-8, "请先登录") : ok("success", null));
            case "/home_tab_config":
                return json(homeTabs(r));
            case "/test_config":
                return json(ok("success", cfg("feed_config")));
            case "/litemall/config": {
                JsonObject d = Backend.copyOf(cfg("litemall"));
                return json(ok("success", d));
            }
            case "/litemall/live/list":
                return json(mallList(r, "live_rooms", 1010, "litemall_live"));
            case "/litemall/area/goods":
                return json(mallList(r, "goods", 1005, "hot_goods"));
            case "/litemall/comment/list":
                return json(mallComments(r));
            case "/litemall/comment/submit": {
                // the comment screen shows a refusal's "msg"
                JsonObject o = mallComment(r);
                o.add("msg", o.get("message"));
                return json(o);
            }
            case "/litemall/coupon/receive":
                return json(mallCoupon(r));
            case "/user/market_score":
                return json(marketScore(r));
            case "/game/report_data":
                return json(report(r));
            // feed reading rewards and the user's feed lists
            case "/user/behaviors/feed_flow_reward_info":
                return json(feedFlowInfo(r));
            case "/user/behaviors/feed_flow_reward":
                return json(feedFlowReward(r));
            case "/feed/config": {
                JsonObject d = Backend.copyOf(cfg("config"));
                for (Map.Entry<String, JsonElement> e : cfg("feed_config").entrySet()) {
                    d.add(e.getKey(), e.getValue());
                }
                return json(ok("success", d));
            }
            case "/feed/detail": {
                JsonObject item = feedItem(r.p("infoId"));
                if (item == null) {
                    return json(fail(-40, "内容不存在"));
                }
                // the likes of the page (its base count and the users') and this user's marks
                JsonObject d = detailOf(item);
                User u = user(r);
                String id = r.p("infoId");
                d.addProperty("like_count", (item.has("like_count") ? item.get("like_count").getAsInt() : 0) + likes.getOrDefault(id, 0));
                d.addProperty("is_like", u != null && u.liked.contains(id) ? 1 : 0);
                d.addProperty("is_store", u != null && u.collected.contains(id) ? 1 : 0);
                return json(ok("success", d));
            }
            case "/feed/recommend":
                return json(ok("success", related(r.p("infoId"))));
            case "/feed/mixing_flow": {
                JsonObject o = new JsonObject();
                o.addProperty("code", "success");
                o.add("data", mixingFlow(r));
                return json(o);
            }
            case "/user/feed/collect":
                return json(toggle(r, "is_collect"));
            case "/user/feed/like":
                return json(toggle(r, "is_like"));
            case "/user/feed/share_info": {
                User u = user(r);
                report(r);
                return json(u == null ? fail(-8, "请先登录") : ok("success", shareTexts(u)));
            }
            case "/user/favorite/list": {
                // the mall is a stand-in: every user has the data file's favourite goods, each
                // offer ending at midnight
                JsonObject d = new JsonObject();
                JsonArray goods = page(data.getAsJsonArray("favorite_goods"), parseInt(r.p("page"), 1), parseInt(r.p("count"), 20));
                int left = (int) (java.time.Duration.between(java.time.LocalDateTime.now(),
                        java.time.LocalDate.now().plusDays(1).atStartOfDay()).getSeconds());
                for (JsonElement e : goods) {
                    e.getAsJsonObject().addProperty("remaining_time", left);
                    e.getAsJsonObject().addProperty("remaining_time_desc", "距结束");
                }
                d.add("goods_list", goods);
                return json(user(r) == null ? fail(-8, "请先登录") : ok("success", d));
            }
            case "/user/follow/list": {
                // live rooms are a stand-in: every user follows the data file's rooms
                JsonObject d = new JsonObject();
                d.add("room_list", page(data.getAsJsonArray("followed_rooms"), parseInt(r.p("page"), 1), 10));
                d.addProperty("type", "follow");
                d.addProperty("trace_id", Backend.newId());
                return json(user(r) == null ? fail(-8, "请先登录") : ok("success", d));
            }
            case "/user/behaviors/event":
                return json(report(r));
            case "/user/behaviors/read_time":
                return json(readTime(r));
            case "/user/behaviors/live_questions":
                return json(liveQuestions(r));
            case "/user/behaviors/answer_live_question":
                return json(answerLiveQuestion(r));
            case "/video/youku/feed": {
                // the Youku list reads code 1, and each row's id and full show (正片)
                JsonObject o = videoList(r);
                o.addProperty("code", 1);
                for (JsonElement e : o.getAsJsonArray("data")) {
                    JsonObject row = e.getAsJsonObject();
                    row.add("vid", row.get("video_id"));
                    row.add("show", fullShow(video(row.get("video_id").getAsString())));
                }
                return json(o);
            }
            case "/user/feed/delete":
                return json(deleteFeed(r));
            case "/user/feed/collect_list":
            case "/user/feed/like_list":
                return json(likedFeeds(r));
            // videos
            case "/video/small_video/list":
                return json(ok("success", smallVideos(r)));
            case "/video/small_video/like":
                return json(likeVideo(r));
            case "/video/small_video/admire": {
                // the player shows a refusal's "msg"
                JsonObject o = admireVideo(r);
                o.add("msg", o.get("message"));
                return json(o);
            }
            case "/user/behaviors/small_limit":
                return json(smallLimit(r));
            case "/user/behaviors/small_video_reward":
                return json(smallVideoReward(r));
            case "/video/youku/tab_list":
                return json(videoTabs());
            case "/video/youku/list":
            case "/video/list":
                return json(youkuTopics(r));
            case "/video/filter_list":
            case "/video/search":
                return json(videoList(r));
            case "/video/youku/detail":
                return json(videoDetail(r));
            case "/video/filter_info": {
                // the filters of a video type or topic are 精选 (all of them), then its authors
                JsonArray names = new JsonArray();
                Set<String> seen = new HashSet<>();
                JsonObject all = new JsonObject();
                all.addProperty("name", "精选");
                names.add(all);
                for (JsonElement e : data.getAsJsonArray("videos")) {
                    JsonObject v = e.getAsJsonObject();
                    if ((r.p("video_type").isEmpty() || v.get("video_type").getAsString().equals(r.p("video_type")))
                            && inTopic(v, r.p("topic_name")) && seen.add(v.get("author").getAsString())) {
                        JsonObject n = new JsonObject();
                        n.addProperty("name", v.get("author").getAsString());
                        names.add(n);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("code", "success");
                o.add("data", names);
                return json(o);
            }
            case "/video/history/last_watch": {
                User u = user(r);
                JsonObject o = new JsonObject();
                o.addProperty("code", u == null ? "fail" : "success");
                o.addProperty("watch_episode_num", u != null && u.history.contains(r.p("video_id")) ? "1" : "");
                return json(o);
            }
            case "/video/history/list":
                return json(historyList(r));
            case "/video/history/update":
                return json(historyUpdate(r));
            // reports
            case "/proxy/agent":
                return json(icgAgent(r));
            case "/proxy/remind":
                return json(icgRemind(r));
            case "/upload/crash":
            case "/upload/log":
            case "/upload/file":
            case "/report.gif":
            case "/upload/report.gif":
            case "/devboot/control":
                return json(report(r));
            // WeChat sign-in stand-in: never grants a token
            case "/sns/oauth2/access_token": {
                JsonObject o = new JsonObject();
                o.addProperty("errcode", 40029);
                o.addProperty("errmsg", "invalid code");
                return json(o);
            }
            default:
                return p.endsWith(".html") ? page(r) : null;
        }
    }

    /**
     * The web pages that banners, the first page's rows and games link to, each titled where
     * data.json links it; the task page lists the tasks, the invitation page the user's invitation.
     */
    private Backend.Reply page(Backend.Req r) {
        String url = "http://" + r.host + r.path;
        JsonArray linked = new JsonArray();
        linked.addAll(data.getAsJsonArray("banners"));
        linked.addAll(cfg("navigation").getAsJsonArray("items"));
        linked.addAll(data.getAsJsonArray("games"));
        String title = null;
        StringBuilder body = new StringBuilder();
        for (JsonElement e : linked) {
            JsonObject o = e.getAsJsonObject();
            if (url.equals(o.get(o.has("game_url") ? "game_url" : "url").getAsString())) {
                title = o.get(o.has("game_name") ? "game_name" : o.has("title") ? "title" : "name").getAsString();
                body.append(o.has("desc") ? "<p>" + o.get("desc").getAsString() + "</p>" : "");
            }
        }
        User u = user(r);
        if ("/task.html".equals(r.path)) {
            for (Map.Entry<String, JsonElement> e : cfg("tasks").entrySet()) {
                JsonObject t = e.getValue().getAsJsonObject();
                body.append("<li>").append(t.get("name").getAsString()).append("：").append(t.get("reward_cash").getAsDouble() > 0
                        ? t.get("reward_cash").getAsString() + "元" : t.get("reward_flash_coin").getAsString() + "金币")
                        .append(u != null && u.tasksDone.contains(e.getKey()) ? "（已完成）" : "").append("</li>");
            }
        } else if ("/invite.html".equals(r.path) && u != null) {
            body.append("<p>").append(shareTexts(u).get("copy_title").getAsString()).append("</p>");
        }
        return title == null ? null : new Backend.Reply(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    /** Missing art: every picture answers a plain PNG of one colour, which its path picks. */
    private static Backend.Reply picture(String path) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(240, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[240 * 160];
        java.util.Arrays.fill(pixels, java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.45f, 0.85f));
        img.setRGB(0, 0, 240, 160, pixels, 0, 240);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            return null;
        }
        return new Backend.Reply("image/png", out.toByteArray());
    }

    // ---- accounts

    // the mall: lists of live rooms and goods, order comments and coupons

    private JsonObject mallList(Backend.Req r, String name, int viewType, String field) {
        JsonObject params = r.json != null && r.json.has("params") && r.json.get("params").isJsonObject()
                ? r.json.getAsJsonObject("params") : new JsonObject();
        String area = params.has("prefecture_id") ? params.get("prefecture_id").getAsString() : "";
        JsonArray list = new JsonArray();
        // a classify entry names its area by its product name; the mall home (no area) leads to
        // the areas by a classify row and broadcast cards
        for (JsonElement e : cfg("litemall").getAsJsonArray("areas")) {
            area = e.getAsJsonObject().get("product_name").getAsString().equals(r.p("product_name"))
                    ? e.getAsJsonObject().get("area").getAsString() : area;
        }
        if ("goods".equals(name) && area.isEmpty()) {
            JsonObject classify = new JsonObject();
            classify.addProperty("view_type", 1004);
            classify.add("classify_list", cfg("litemall").get("areas"));
            list.add(classify);
            for (JsonElement e : cfg("litemall").getAsJsonArray("cast_cards")) {
                JsonObject card = new JsonObject();
                card.addProperty("view_type", 1011);
                card.add("cast_card", e);
                list.add(card);
            }
        }
        for (JsonElement e : cfg("litemall").getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject();
            if (!area.isEmpty() && o.has("area") && !area.equals(o.get("area").getAsString())) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("view_type", viewType);
            item.addProperty("product_name", r.p("product_name"));
            item.add(field, o);
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("trace_id", Backend.newId());
        d.add("list", list);
        return ok("success", d);
    }

    private JsonObject mallOrder(String orderId) {
        for (JsonElement e : cfg("litemall").getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject mallComments(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
        int count = r.p("count").isEmpty() ? 20 : Integer.parseInt(r.p("count"));
        List<JsonObject> all = new ArrayList<>(u.mallComments.values());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
            list.add(all.get(i));
        }
        JsonObject d = new JsonObject();
        d.add("comment_list", list);
        return ok("success", d);
    }

    private JsonObject mallComment(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject order = mallOrder(r.p("order_id"));
        if (order == null) {
            return fail(-60, "订单不存在");
        }
        if (order.get("can_comment").getAsInt() != 1 || u.mallComments.containsKey(r.p("order_id"))) {
            return fail(-61, "该订单不能评价");
        }
        if (r.p("content").trim().isEmpty()) {
            return fail(-62, "请输入评价内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("nick_name", u.name);
        c.addProperty("avatar_image", "");
        c.addProperty("dt", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        c.add("order_amount", order.get("order_amount"));
        c.addProperty("comment_status_desc", "评价可得¥" + order.get("rebate_count").getAsString());
        c.addProperty("content", r.p("content"));
        c.add("img_list", new JsonArray());
        c.add("goods_thumbnail_url", order.get("goods_thumbnail_url"));
        c.add("goods_name", order.get("goods_name"));
        c.add("price", order.get("price"));
        u.mallComments.put(r.p("order_id"), c);
        return ok("success", null);
    }

    private JsonObject mallCoupon(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject o = null;
        for (JsonElement e : cfg("litemall").getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(r.p("coupon_id"))) {
                o = e.getAsJsonObject();
            }
        }
        // the coupon screen reads the reason of a refusal from "msg"
        JsonObject refused = o == null ? fail(-63, "优惠券不存在")
                : !u.coupons.add(r.p("coupon_id")) ? fail(-64, "已领取过该优惠券") : null;
        if (refused != null) {
            refused.add("msg", refused.get("message"));
            return refused;
        }
        return ok("success", null);
    }

    private User user(Backend.Req r) {
        // the client's common parameters ride in the Cookie header, the signed-in yid among them
        for (String yid : new String[]{r.p("yid"), r.p("uid"), r.p("token"), r.cookies.get("yid")}) {
            if (yid != null && byYid.containsKey(yid)) {
                return byYid.get(yid);
            }
            // some calls name the account by its user id
            for (User u : byPhone.values()) {
                if (u.id.equals(yid)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private JsonObject sendSms(String phone, String purpose) {
        if (!validPhone(phone)) {
            return fail(-1, "请输入正确的手机号");
        }
        if ("register".equals(purpose) && byPhone.containsKey(phone)) {
            return fail(-2, "该手机号已注册，请直接登录");
        }
        String[] last = sms.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - Long.parseLong(last[1]) < 1000L * cfg("config").get("sms_interval").getAsInt()) {
            return fail(-3, "验证码发送太频繁，请稍后再试");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new String[]{code, String.valueOf(now)});
        Backend.log("SMS to " + phone + " (" + purpose + "): 验证码 " + code);
        return ok("验证码已发送", null);
    }

    /** A code is good for five minutes and for one use. */
    private boolean checkSms(String phone, String code) {
        String[] last = sms.get(phone);
        if (last == null || !last[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(last[1]) > 5 * 60 * 1000L) {
            return false;
        }
        sms.remove(phone);
        return true;
    }

    private User newUser(String phone) {
        User u = new User();
        // the share screen shows the user id as the invitation code, so the two are one number
        u.id = String.valueOf(nextUserId++);
        u.yid = Backend.newId();
        u.phone = phone;
        u.name = "用户" + phone.substring(phone.length() - 4);
        u.inviteCode = u.id;
        u.monthTrafficCharge = cfg("config").get("month_traffic_charge").getAsInt();
        for (JsonElement e : data.getAsJsonArray("red_envelopes")) {
            Packet p = new Packet();
            p.tpl = e.getAsJsonObject();
            p.left = p.tpl.get("need_charge_time").getAsLong();
            u.packets.put(p.tpl.get("_id").getAsString(), p);
        }
        byPhone.put(phone, u);
        byYid.put(u.yid, u);
        grantCash(u, reward("register_cash"), "register", "注册奖励");
        return u;
    }

    /** The yid is the account's session token: it stays the same across logins and devices. */
    private JsonObject session(User u, String message) {
        return ok(message, sessionData(u));
    }

    private static JsonObject sessionData(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("yid", u.yid);
        d.addProperty("user_name", u.name);
        d.addProperty("user_id", u.id);
        d.addProperty("phone_number", u.phone);
        return d;
    }

    private JsonObject register(Backend.Req r) {
        String phone = r.p("phone_number");
        String password = r.p("password");
        if (!validPhone(phone)) {
            return fail(-1, "请输入正确的手机号");
        }
        if (byPhone.containsKey(phone)) {
            return fail(-2, "该手机号已注册，请直接登录");
        }
        if (password.length() < 6) {
            return fail(-4, "密码至少6位");
        }
        if (!checkSms(phone, r.p("sms_validate_code"))) {
            return fail(-5, "验证码错误或已过期");
        }
        User u = newUser(phone);
        u.passHash = Backend.md5(u.id + ":" + password);
        if (!r.p("master_code").isEmpty()) {
            bindMaster(u, r.p("master_code"));
        }
        return session(u, "注册成功");
    }

    /** Logging in with an SMS code opens an account for a new number. */
    private JsonObject smsLogin(Backend.Req r) {
        String phone = r.p("phone_number");
        if (!validPhone(phone)) {
            return fail(-1, "请输入正确的手机号");
        }
        if (!checkSms(phone, r.p("sms_validate_code"))) {
            return fail(-5, "验证码错误或已过期");
        }
        User u = byPhone.get(phone);
        if (u == null) {
            u = newUser(phone);
        }
        return session(u, "登录成功");
    }

    private JsonObject passwordLogin(Backend.Req r) {
        String phone = r.p("phone_number");
        User u = byPhone.get(phone);
        if (u == null) {
            return fail(-6, "该手机号未注册");
        }
        if (u.passHash.isEmpty() || !u.passHash.equals(Backend.md5(u.id + ":" + r.p("password")))) {
            return fail(-7, "手机号或密码错误");
        }
        return session(u, "登录成功");
    }

    private JsonObject autoLogin(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "登录已失效，请重新登录");
        }
        return ok("登录成功", sessionData(u));
    }

    private JsonObject resetPassword(Backend.Req r) {
        String phone = r.p("phone_number");
        User u = byPhone.get(phone);
        if (u == null) {
            return fail(-6, "该手机号未注册");
        }
        if (r.p("password").length() < 6) {
            return fail(-4, "密码至少6位");
        }
        if (!checkSms(phone, r.p("sms_validate_code"))) {
            return fail(-5, "验证码错误或已过期");
        }
        u.passHash = Backend.md5(u.id + ":" + r.p("password"));
        return ok("密码设置成功", null);
    }

    private static JsonObject accountJson(User u) {
        JsonObject a = new JsonObject();
        a.addProperty("nickname", u.name);
        a.addProperty("head_url", "");
        a.addProperty("cash_balance", round(u.cash));
        a.addProperty("flash_coin_balance", u.flashCoin);
        return a;
    }

    /** type "2": the number or WeChat belongs to another account; both are described for a merge. */
    private static JsonObject mergePreview(User phoneAccount, User wechatAccount) {
        JsonObject d = new JsonObject();
        d.addProperty("type", "2");
        d.add("phone_account", accountJson(phoneAccount));
        d.add("wechat_account", accountJson(wechatAccount));
        d.addProperty("total_balance", round(phoneAccount.cash + wechatAccount.cash));
        return d;
    }

    /** The other account's money and number move into u; its yid goes on reaching u. */
    private void merge(User u, User other) {
        u.cash = round(u.cash + other.cash);
        u.flashCoin += other.flashCoin;
        u.diamond += other.diamond;
        u.cashDetails.addAll(other.cashDetails);
        u.coinDetails.addAll(other.coinDetails);
        if (u.passHash.isEmpty()) {
            // the password is salted with the account id, so the id comes along
            u.passHash = other.passHash;
            u.id = other.id;
            u.inviteCode = other.inviteCode;
        }
        byPhone.remove(other.phone);
        byYid.put(other.yid, u);
    }

    /**
     * Binds a number to the signed-in account. With type "0" a number that has its own account
     * only gets the merge preview (the code stays valid); type "1" merges that account in.
     */
    private JsonObject bindPhone(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String phone = r.p("phone_number");
        if (!validPhone(phone)) {
            return fail(-1, "请输入正确的手机号");
        }
        String[] last = sms.get(phone);
        if (last == null || !last[0].equals(r.p("sms_validate_code"))) {
            return fail(-5, "验证码错误或已过期");
        }
        User other = byPhone.get(phone);
        if (other != null && other != u) {
            if (!"1".equals(r.p("type"))) {
                return ok("该手机号已注册", mergePreview(other, u));
            }
            merge(u, other);
        }
        checkSms(phone, r.p("sms_validate_code"));
        if (u.phone != null) {
            byPhone.remove(u.phone);
        }
        u.phone = phone;
        byPhone.put(phone, u);
        JsonObject d = new JsonObject();
        d.addProperty("type", "1");
        d.addProperty("phone_number", phone);
        return ok("绑定成功", d);
    }

    /** WeChat sign-in is a stand-in: an open id only binds what the client already holds. */
    private JsonObject bindWechat(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String openId = r.p("wechat_open_id");
        if (openId.isEmpty()) {
            return fail(-30, "微信授权失败，请重试");
        }
        for (User other : byPhone.values()) {
            if (other != u && openId.equals(other.wechatOpenId)) {
                return ok("该微信已绑定其他账号", mergePreview(u, other));
            }
        }
        u.wechatOpenId = openId;
        JsonObject d = new JsonObject();
        d.addProperty("type", "1");
        return ok("绑定成功", d);
    }

    /** Moves the account to a number proved by its SMS code; a number has one account. */
    private JsonObject changePhone(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String phone = r.p("phone_number");
        if (!validPhone(phone)) {
            return fail(-1, "请输入正确的手机号");
        }
        User other = byPhone.get(phone);
        if (other != null && other != u) {
            return fail(-9, "该手机号已绑定其他账号");
        }
        if (!checkSms(phone, r.p("sms_validate_code"))) {
            return fail(-5, "验证码错误或已过期");
        }
        byPhone.remove(u.phone);
        u.phone = phone;
        byPhone.put(phone, u);
        JsonObject d = new JsonObject();
        d.addProperty("type", "1");
        d.addProperty("phone_number", phone);
        return ok("绑定成功", d);
    }

    private JsonObject info(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject i = new JsonObject();
        i.addProperty("_id", u.id);
        i.addProperty("user_name", u.name);
        i.addProperty("phone_number", u.phone);
        i.addProperty("cash_balance", round(u.cash));
        i.addProperty("flash_coin_balance", u.flashCoin);
        i.addProperty("diamond_balance", u.diamond);
        i.addProperty("cash_ticket", u.cashTicket);
        i.addProperty("vip_cash_ticket", u.vipCashTicket);
        i.addProperty("alipay_account", u.alipay);
        i.addProperty("real_name", u.realName);
        i.addProperty("wechat_open_id", u.wechatOpenId);
        i.addProperty("qq", u.qq);
        i.addProperty("has_password", !u.passHash.isEmpty());
        i.addProperty("traffic_balance", u.trafficBalance);
        i.addProperty("month_traffic_charge", u.monthTrafficCharge);
        i.addProperty("type", u.tasksDone.contains("free_flow") ? "free_flow" : "normal");
        i.addProperty("invite_code", u.inviteCode);
        i.addProperty("account_normal", true);
        long rate = cfg("config").get("flash_coin_rate").getAsLong();
        boolean exchanged = Backend.today().equals(u.lastExchangeDay);
        i.addProperty("exchange_limit_reached", exchanged);
        i.addProperty("exchange_tip", u.flashCoin < rate ? ""
                : "是否将" + (u.flashCoin / rate * rate) + "金币兑换为" + (u.flashCoin / rate) + "元？每天可兑换一次");
        i.addProperty("master_code", u.master);
        // how reading time is counted and paid: the reading timers count only in this plan
        i.add("read_time_plan", cfg("reading").get("plan"));
        JsonObject d = new JsonObject();
        d.add("user_info", i);
        return ok("success", d);
    }

    private JsonObject traffic(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject d = new JsonObject();
        d.addProperty("traffic_balance", u.trafficBalance);
        d.addProperty("month_traffic_charge", u.monthTrafficCharge);
        // the flow center: the MB this number used through the free-flow gateway (what the free
        // flow saved it), and the share of the other users who used less
        long used = icgUsedKb.getOrDefault(u.phone, 0L);
        long beaten = byPhone.values().stream().filter(o -> o != u && icgUsedKb.getOrDefault(o.phone, 0L) < used).count();
        d.addProperty("total_traffic_use", round(used / 1024.0));
        d.addProperty("beat_percent", byPhone.size() > 1 ? round(100.0 * beaten / (byPhone.size() - 1)) : 0);
        d.addProperty("beat_amount", round(used / 1024.0));
        return ok("success", d);
    }

    private JsonObject bindCid(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        u.cid = r.p("getui_cid");
        return ok("success", null);
    }

    // ---- balances

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static JsonObject detail(String type, double amount, String desc, int status) {
        JsonObject d = new JsonObject();
        d.addProperty("eid", Backend.newId());
        d.addProperty("type", desc);
        d.addProperty("b_type", type);
        d.addProperty("amount", amount);
        d.addProperty("desc", desc);
        d.addProperty("status", status);
        d.addProperty("operate_time", Backend.now());
        return d;
    }

    private JsonObject grantCash(User u, double amount, String type, String desc) {
        JsonObject d = detail(type, amount, desc, 1);
        if (amount > 0) {
            u.cash = round(u.cash + amount);
            u.cashDetails.add(0, d);
        }
        return d;
    }

    private JsonObject grantCoin(User u, long amount, String type, String desc) {
        JsonObject d = detail(type, amount, desc, 1);
        if (amount > 0) {
            u.flashCoin += amount;
            u.coinDetails.add(0, d);
        }
        return d;
    }

    // ---- red packets

    private JsonObject packetJson(Packet p) {
        JsonObject o = Backend.copyOf(p.tpl);
        o.addProperty("status", p.status);
        o.addProperty("need_charge_time", Math.max(0, p.left));
        // the detail row of an opened packet: what it pays and what is left to do
        String pays = p.tpl.get("reward_cash").getAsString() + "元+" + p.tpl.get("reward_flash_coin").getAsString() + "金币";
        o.addProperty("description_extra", paid(p) ? "已领取" + pays
                : "finished".equals(p.status) ? "已完成，可领取" + pays : "还需" + Math.max(0, p.left) + "秒，可得" + pays);
        if ("hot_seat_icon_task".equals(p.tpl.get("type").getAsString())) {
            // the hot-seat check has passed once the task is finished
            o.addProperty("display", "finished".equals(p.status) ? "task_success" : "no_display");
        }
        return o;
    }

    /** A finished hot-seat packet is done: it is paid when its task completes. */
    private static boolean paid(Packet p) {
        return "extracted".equals(p.status) || "finished".equals(p.status) && "hot_seat_icon_task".equals(p.tpl.get("type").getAsString());
    }

    private JsonObject packetList(Backend.Req r) {
        User u = user(r);
        JsonArray list = new JsonArray();
        if (u == null) {
            for (JsonElement e : data.getAsJsonArray("red_envelopes")) {
                list.add(e);
            }
        } else {
            for (Packet p : u.packets.values()) {
                list.add(packetJson(p));
            }
            taskGroups(u, list);
        }
        return ok("success", list);
    }

    /**
     * The same packets for the task tabs (ChannelManager): the packets in "tab_1_list"; the
     * hot-seat packet and the feed and WeChat tasks in "tab_2_list".
     */
    private JsonObject tabLists(Backend.Req r) {
        User u = user(r);
        JsonArray first = new JsonArray();
        JsonArray second = new JsonArray();
        List<JsonObject> packets = new ArrayList<>();
        if (u == null) {
            for (JsonElement e : data.getAsJsonArray("red_envelopes")) {
                packets.add(e.getAsJsonObject());
            }
        } else {
            for (Packet p : u.packets.values()) {
                packets.add(packetJson(p));
            }
        }
        for (JsonObject o : packets) {
            ("hot_seat_icon_task".equals(o.get("type").getAsString()) ? second : first).add(o);
        }
        for (String key : new String[]{"feed_flow", "wx_login"}) {
            JsonObject t = cfg("tasks").getAsJsonObject(key);
            JsonObject o = new JsonObject();
            o.addProperty("_id", key);
            o.addProperty("type", key + "_task");
            o.addProperty("name", t.get("name").getAsString());
            o.addProperty("description", t.get("reward_cash").getAsDouble() > 0 ? "可得" + t.get("reward_cash").getAsDouble() + "元"
                    : "可得" + t.get("reward_flash_coin").getAsLong() + "金币");
            o.addProperty("status", u != null && u.tasksDone.contains(key) ? "finished" : "initial");
            second.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("tab_1_list", first);
        d.add("tab_2_list", second);
        return ok("success", d);
    }

    /**
     * The check-in row (a day counts once its list is fetched), the day's tasks from the day's
     * counters, and the novice tasks with the novice packets still to open until a week after joining.
     */
    private void taskGroups(User u, JsonArray list) {
        if (!Backend.today().equals(u.checkinDay)) {
            u.checkins = java.time.LocalDate.now().minusDays(1).toString().equals(u.checkinDay) ? u.checkins + 1 : 1;
            u.checkinDay = Backend.today();
        }
        JsonArray rewards = data.getAsJsonArray("checkin_rewards");
        int rank = (u.checkins - 1) % rewards.size();
        JsonArray days = new JsonArray();
        for (int k = 0; k < rewards.size(); k++) {
            JsonObject day = new JsonObject();
            day.addProperty("reward", rewards.get(k).getAsInt());
            day.addProperty("type", "flash_coin");
            day.addProperty("status", k <= rank ? "signed" : "unsigned");
            days.add(day);
        }
        JsonObject checkin = new JsonObject();
        checkin.addProperty("show_type", "daily_checkin");
        checkin.addProperty("status", "signed");
        checkin.addProperty("rank", rank);
        checkin.add("reward_list", days);
        list.add(checkin);

        JsonArray daily = new JsonArray();
        int earned = 0;
        boolean done = true;
        for (JsonElement e : data.getAsJsonArray("daily_tasks")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject rules = cfg(t.get("rules").getAsString());
            int total = rules.get(t.get("count").getAsString()).getAsInt();
            int coin = rules.get(t.get("coin").getAsString()).getAsInt();
            int count = Math.min(total, daily(u, t.get("counter").getAsString()));
            JsonObject o = new JsonObject();
            o.addProperty("name", t.get("name").getAsString());
            o.addProperty("description", "今日已完成" + count + "/" + total);
            o.addProperty("status", count == total ? "finished" : "ongoing");
            o.addProperty("reward_flash_coin", String.valueOf(coin * total));
            for (String key : new String[]{"btn_text", "url", "dest_key"}) {
                // a finished task has no button left
                if (t.has(key) && !(count == total && "btn_text".equals(key))) {
                    o.add(key, t.get(key));
                }
            }
            daily.add(o);
            earned += coin * count;
            done &= count == total;
        }
        JsonObject everyday = new JsonObject();
        everyday.addProperty("show_type", "groupview");
        everyday.addProperty("type", "everyday_group");
        everyday.addProperty("name", "每日任务");
        everyday.addProperty("status", done ? "finished" : "ongoing");
        everyday.addProperty("extract", done);
        everyday.addProperty("reward_flash", earned);
        everyday.add("data", daily);
        list.add(everyday);

        JsonArray novice = new JsonArray();
        for (Map.Entry<String, JsonElement> e : cfg("tasks").entrySet()) {
            JsonObject o = Backend.copyOf(e.getValue().getAsJsonObject());
            o.addProperty("type", e.getKey());
            o.addProperty("status", u.tasksDone.contains(e.getKey()) ? "finished" : "ongoing");
            if (u.tasksDone.contains(e.getKey())) {
                o.remove("btn_text");
            }
            novice.add(o);
        }
        JsonArray welfare = new JsonArray();
        String expire = java.time.LocalDate.parse(u.joined).plusDays(7).toString();
        for (Packet p : u.packets.values()) {
            if ("novice".equals(p.tpl.get("type").getAsString()) && !"extracted".equals(p.status) && Backend.today().compareTo(expire) < 0) {
                JsonObject o = new JsonObject();
                for (String key : new String[]{"name", "type", "show_type", "btn_text"}) {
                    o.addProperty(key, p.tpl.get(key).getAsString());
                }
                o.addProperty("img_url", "");
                o.addProperty("expire_time", expire);
                welfare.add(o);
            }
        }
        JsonObject lead = new JsonObject();
        lead.addProperty("show_type", "groupview");
        lead.addProperty("type", "novice_lead");
        lead.addProperty("name", "新手任务");
        lead.addProperty("remark", "完成新手任务领取奖励");
        lead.add("data", novice);
        lead.add("novice_list", welfare);
        list.add(lead);
    }

    private Packet packet(User u, Backend.Req r) {
        return taskOf(u, r);
    }

    /** initial -> ongoing: the packet then needs its app-use time before it can be opened. */
    private JsonObject startPacket(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        Packet p = packet(u, r);
        if (p == null) {
            return fail(-10, "红包不存在");
        }
        if (!"initial".equals(p.status)) {
            return fail(-11, "红包已开始");
        }
        p.status = p.left <= 0 ? "finished" : "ongoing";
        return ok("success", packetJson(p));
    }

    /** Reported app-use time counts down an ongoing packet; at zero it is finished. */
    private JsonObject chargePacket(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        Packet p = packet(u, r);
        if (p == null) {
            return fail(-10, "红包不存在");
        }
        if (!"ongoing".equals(p.status)) {
            return fail(-12, "红包未在进行中");
        }
        long used;
        try {
            used = Long.parseLong(r.p("app_used_time"));
        } catch (NumberFormatException e) {
            return fail(-13, "参数错误");
        }
        p.left -= Math.max(0, used);
        if (p.left <= 0) {
            p.left = 0;
            p.status = "finished";
        }
        JsonObject d = packetJson(p);
        d.addProperty("need_charged_time", p.left);
        d.addProperty("optimize_flag", true);
        return ok("success", d);
    }

    private JsonObject extractPacket(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        Packet p = packet(u, r);
        if (p == null) {
            return fail(-10, "红包不存在");
        }
        if (paid(p)) {
            return fail(-14, "红包已领取");
        }
        if (!"finished".equals(p.status)) {
            return fail(-15, "还需使用" + p.left + "秒才能拆开");
        }
        p.status = "extracted";
        double cash = p.tpl.get("reward_cash").getAsDouble();
        long coin = p.tpl.get("reward_flash_coin").getAsLong();
        String name = p.tpl.get("name").getAsString();
        String channel = p.tpl.has("channel_type") ? p.tpl.get("channel_type").getAsString() : "";
        long diamond = p.tpl.has("reward_diamond") ? p.tpl.get("reward_diamond").getAsLong() : 0;
        grantCash(u, cash, "red_envelope", name).addProperty("channel_type", channel);
        grantCoin(u, coin, "red_envelope", name).addProperty("channel_type", channel);
        if (diamond > 0) {
            u.diamond += diamond;
            u.diamondDetails.add(0, detail("red_envelope", diamond, name, 1));
        }
        JsonObject d = new JsonObject();
        d.addProperty("extract_cash", cash);
        d.addProperty("extract_flash_coin", coin);
        d.addProperty("extract_crit", 0);
        d.addProperty("extract_diamond", diamond);
        d.addProperty("yomob", 0);
        d.addProperty("cash_flash_coin", u.flashCoin);
        d.addProperty("cash_balance", round(u.cash));
        d.addProperty("guide_to_cash", u.cash >= cfg("config").get("extract_cash_low_value").getAsDouble());
        JsonArray details = new JsonArray();
        details.add(new JsonPrimitive(name + "：" + cash + "元"));
        if (coin > 0) {
            details.add(new JsonPrimitive("金币：" + coin));
        }
        if (diamond > 0) {
            details.add(new JsonPrimitive("钻石：" + diamond));
        }
        d.add("details", details);
        return ok("领取成功", d);
    }

    /** The latest red packet incomes of all users, as ticker lines. */
    private JsonObject recentIncome() {
        List<JsonObject> all = new ArrayList<>();
        Map<JsonObject, User> owner = new HashMap<>();
        for (User u : new HashSet<>(byPhone.values())) {
            for (JsonObject d : u.cashDetails) {
                if ("red_envelope".equals(d.get("b_type").getAsString())) {
                    all.add(d);
                    owner.put(d, u);
                }
            }
        }
        all.sort((a, b) -> b.get("operate_time").getAsString().compareTo(a.get("operate_time").getAsString()));
        JsonArray lines = new JsonArray();
        for (JsonObject d : all.subList(0, Math.min(10, all.size()))) {
            String phone = owner.get(d).phone;
            lines.add(new JsonPrimitive(phone.substring(0, 3) + "****" + phone.substring(7) + " 领取了"
                    + d.get("desc").getAsString() + " " + d.get("amount").getAsDouble() + "元"));
        }
        JsonObject data = new JsonObject();
        data.add("content_list", lines);
        return ok("success", data);
    }

    private JsonObject smallList(Backend.Req r) {
        User u = user(r);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("small_red_envelopes")) {
            JsonObject o = Backend.copyOf(e.getAsJsonObject());
            Long ready = u == null ? null : u.smallReadyAt.get(o.get("id").getAsString());
            o.addProperty("need_time", ready == null ? 0 : Math.max(0, (ready - now) / 1000));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("red_envelope_list", list);
        return ok("success", d);
    }

    /** A small red packet can be opened again once its interval has passed. */
    private JsonObject smallExtract(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String id = r.p("envelope_id");
        for (JsonElement e : data.getAsJsonArray("small_red_envelopes")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("id").getAsString().equals(id)) {
                continue;
            }
            long now = System.currentTimeMillis();
            Long ready = u.smallReadyAt.get(id);
            if (ready != null && ready > now) {
                return fail(-16, "还需等待" + ((ready - now) / 1000) + "秒");
            }
            long coin = o.get("flash_coin").getAsLong();
            u.smallReadyAt.put(id, now + 1000L * o.get("interval").getAsLong());
            grantCoin(u, coin, "small_red_envelope", o.get("name").getAsString());
            JsonObject d = new JsonObject();
            d.addProperty("flash_coin", coin);
            return ok("领取成功", d);
        }
        return fail(-10, "红包不存在");
    }

    /** Reading time in the feed earns coins by the minute, up to a daily cap. */
    private JsonObject feedFlowExtract(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        long seconds;
        try {
            seconds = Long.parseLong(r.p("feed_flow_time"));
        } catch (NumberFormatException e) {
            return fail(-13, "参数错误");
        }
        long cap = (long) reward("feed_flow_daily_seconds");
        long counted = Math.max(0, Math.min(seconds, cap - u.feedSecondsToday));
        u.feedSecondsToday += counted;
        long coin = (long) (counted / 60.0 * reward("feed_flow_coin_per_minute"));
        if (coin <= 0) {
            return fail(-17, counted == 0 ? "今日阅读奖励已领完" : "阅读时间不足");
        }
        grantCoin(u, coin, "feed_flow", "阅读奖励");
        JsonObject d = new JsonObject();
        d.addProperty("flash_coin", coin);
        d.addProperty("extract_flash_coin", coin);
        d.addProperty("flash_coin_balance", u.flashCoin);
        return ok("领取成功", d);
    }

    /** One-off tasks: each pays its reward once per user. */
    private JsonObject task(Backend.Req r, String name) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (!u.tasksDone.add(name)) {
            return fail(-18, "任务已完成");
        }
        JsonObject t = cfg("tasks").getAsJsonObject(name);
        grantCash(u, t.get("reward_cash").getAsDouble(), "task", t.get("name").getAsString());
        grantCoin(u, t.get("reward_flash_coin").getAsLong(), "task", t.get("name").getAsString());
        JsonObject d = Backend.copyOf(t);
        d.addProperty("status", "finished");
        return ok("任务完成", d);
    }

    /**
     * The client reports the icon in the hot seat (the stand-in can't look at the device): the
     * task pays once and its red packet can be opened.
     */
    private JsonObject hotSeat(Backend.Req r) {
        JsonObject done = task(r, "hot_seat_icon");
        if (done.get("code").getAsInt() == 1) {
            for (Packet p : user(r).packets.values()) {
                if ("hot_seat_icon_task".equals(p.tpl.get("type").getAsString()) && !"extracted".equals(p.status)) {
                    p.status = "finished";
                    p.left = 0;
                    grantCash(user(r), p.tpl.get("reward_cash").getAsDouble(), "red_envelope", p.tpl.get("name").getAsString());
                    grantCoin(user(r), p.tpl.get("reward_flash_coin").getAsLong(), "red_envelope", p.tpl.get("name").getAsString());
                }
            }
        }
        return done;
    }

    private JsonObject freeFlow(Backend.Req r) {
        if (user(r) == null) {
            return fail(-8, "请先登录");
        }
        if (!checkSms(r.p("phone_number"), r.p("sms_validate_code"))) {
            return fail(-5, "验证码错误或已过期");
        }
        JsonObject done = task(r, "free_flow");
        if (done.get("code").getAsInt() != 1) {
            return done;
        }
        // the month's free traffic is granted; near the month's end it starts with the next month
        User u = user(r);
        boolean endOfMonth = cfg("config").get("end_of_month").getAsBoolean();
        if (!endOfMonth) {
            u.trafficBalance += u.monthTrafficCharge;
        }
        JsonObject d = done.getAsJsonObject("data");
        d.addProperty("end_of_month", endOfMonth);
        d.addProperty("traffic_balance", u.trafficBalance);
        d.addProperty("month_traffic_charge", u.monthTrafficCharge);
        d.addProperty("yid", u.yid);
        return done;
    }

    /**
     * "get" asks whether to guide the user to rate the app; "set" (support, sent once the market
     * opened) records the rating.
     */
    private JsonObject marketScore(Backend.Req r) {
        User u = user(r);
        JsonObject d = new JsonObject();
        if ("set".equals(r.p("support")) && u != null) {
            JsonObject done = task(r, "market_score");
            d.addProperty("market_score_guide", false);
            return ok(done.get("message").getAsString(), d);
        }
        d.addProperty("market_score_guide", u != null && !u.tasksDone.contains("market_score"));
        return ok("success", d);
    }

    private JsonObject taskPop(Backend.Req r) {
        User u = user(r);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : cfg("tasks").entrySet()) {
            if ("wx_login".equals(e.getKey()) && "1".equals(r.p("wx_login"))) {
                continue;
            }
            if (u == null || !u.tasksDone.contains(e.getKey())) {
                JsonObject t = Backend.copyOf(e.getValue().getAsJsonObject());
                t.addProperty("type", e.getKey());
                t.addProperty("status", "ongoing");
                list.add(t);
            }
        }
        JsonObject d = new JsonObject();
        d.add("tasks", list);
        return ok("success", d);
    }

    // ---- interactive tasks and direct packets

    private Packet taskOf(User u, Backend.Req r) {
        String id = r.params.containsKey("task_id") ? r.p("task_id") : r.p("red_envelope_id");
        return u == null ? null : u.packets.get(id);
    }

    private JsonObject startTask(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        Packet p = taskOf(u, r);
        if (p == null) {
            return fail(-10, "任务不存在");
        }
        if ("initial".equals(p.status)) {
            p.status = p.left <= 0 ? "finished" : "ongoing";
        }
        JsonObject d = packetJson(p);
        d.addProperty("toast", "ongoing".equals(p.status) ? "任务已开始，试玩" + p.left + "秒即可领取奖励" : "");
        return ok("success", d);
    }

    /** App-use time of a package charges the user's ongoing packets and tasks for that package. */
    private JsonObject taskTime(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        long add = parseInt(r.p("add_time"), 0);
        Packet charged = null;
        for (Packet p : u.packets.values()) {
            if ("ongoing".equals(p.status) && p.tpl.has("package_name")
                    && p.tpl.get("package_name").getAsString().equals(r.p("package_name"))) {
                p.left = Math.max(0, p.left - Math.max(0, add));
                if (p.left == 0) {
                    p.status = "finished";
                }
                charged = p;
            }
        }
        if (charged == null) {
            return fail(-12, "没有进行中的任务");
        }
        return ok("success", packetJson(charged));
    }

    private JsonObject extractTask(Backend.Req r) {
        return extractPacket(r);
    }

    /** The query carries only the SDK's token and the signature (md5) of the task's fields. */
    private JsonObject adTaskState(Backend.Req r) {
        JsonObject o = new JsonObject();
        boolean signed = r.p("sign").matches("[0-9a-f]{32}");
        o.addProperty("code", signed ? 1 : 0);
        o.addProperty("msg", signed ? "任务可领取" : "签名错误");
        return o;
    }

    private JsonObject balance(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject d = new JsonObject();
        d.addProperty("cash_balance", round(u.cash));
        d.addProperty("flash_coin_balance", u.flashCoin);
        return ok("success", d);
    }

    /** A new user's novice packet opens at once, without app use. */
    private JsonObject openDirect(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String code = r.p("red_envelope_id");
        // an invitation code that this server handed out opens its invitation red packet, once a user
        if (!code.isEmpty() && byPhone.values().stream().anyMatch(m -> code.equals(m.inviteCode))) {
            if (!u.master.isEmpty()) {
                return fail(-26, "已领取过邀请红包");
            }
            if (!bindMaster(u, code)) {
                return fail(-27, "邀请码无效");
            }
            double cash = reward("invite_red_packet_cash");
            grantCash(u, cash, "invite", "邀请红包");
            JsonObject d = new JsonObject();
            d.addProperty("extract_cash", cash);
            d.addProperty("extract_flash_coin", (long) reward("invite_apprentice_coin"));
            return ok("领取成功", d);
        }
        Packet p = taskOf(u, r);
        if (p == null || !"novice".equals(p.tpl.get("type").getAsString())) {
            return fail(-10, "红包不存在");
        }
        if ("initial".equals(p.status)) {
            p.status = "finished";
            p.left = 0;
        }
        return extractPacket(r);
    }

    // ---- reading, coins, boxes, videos

    private int daily(User u, String key) {
        return u.daily.getOrDefault(Backend.today() + "/" + key, 0);
    }

    private void countDaily(User u, String key) {
        u.daily.merge(Backend.today() + "/" + key, 1, Integer::sum);
    }

    private JsonObject readState(User u, long coin) {
        JsonObject rules = cfg("reading");
        int total = rules.get("daily_count").getAsInt();
        int count = daily(u, "feed_read");
        JsonObject d = new JsonObject();
        d.addProperty("extract_flash_coin", String.valueOf(coin));
        d.addProperty("need_read_time", rules.get("need_read_time").getAsInt());
        d.addProperty("total_time", rules.get("need_read_time").getAsInt());
        d.addProperty("read_count", count);
        d.addProperty("total_count", total);
        d.addProperty("yomob", 0);
        d.addProperty("need_click", 1);
        // the address of the reading income page, which the provider opens for a channel's reading
        d.addProperty("common_balances", "http://static.appbox.example/read_income.html?yid=" + u.yid);
        JsonObject next = new JsonObject();
        next.addProperty("reward_info", "已阅读" + count + "/" + total + "篇");
        next.addProperty("next_reward_info", count < total ? "再读1篇得" + rules.get("coin").getAsInt() + "金币" : "今日阅读奖励已领完");
        next.addProperty("video_button", "");
        next.addProperty("video_flash", 0);
        next.addProperty("reward_flash", rules.get("coin").getAsInt());
        d.add("read_count_reward", next);
        return d;
    }

    /** Each article read pays coins, up to a daily count. */
    private JsonObject readReward(Backend.Req r, String key) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (!"reading".equals(r.p("status"))) {
            // entering and leaving a feed pay nothing; only a reported full read time does
            return ok("success", readState(u, 0));
        }
        JsonObject rules = cfg("reading");
        if (daily(u, key) >= rules.get("daily_count").getAsInt()) {
            return fail(-33, "今日阅读奖励已领完");
        }
        countDaily(u, key);
        long coin = rules.get("coin").getAsLong();
        grantCoin(u, coin, "feed_flow", "阅读奖励").addProperty("channel_type", r.p("channel_type"));
        return ok("领取成功", readState(u, coin));
    }

    /** Reading time inside a plugin app: every full read time counts as one read. */
    private JsonObject pluginReadReport(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("reading");
        String pkg = r.p("package_name");
        long seconds = u.readSeconds.getOrDefault(pkg, 0L) + Math.max(0, parseInt(r.p("resume_time"), 0));
        long need = rules.get("need_read_time").getAsLong();
        long coin = 0;
        while (seconds >= need && daily(u, "feed_read") < rules.get("daily_count").getAsInt()) {
            seconds -= need;
            countDaily(u, "feed_read");
            countDaily(u, "read:" + pkg);
            coin += rules.get("coin").getAsLong();
        }
        u.readSeconds.put(pkg, seconds);
        grantCoin(u, coin, "feed_flow", "阅读奖励");
        JsonObject d = readState(u, coin);
        d.addProperty("package_name", pkg);
        d.addProperty("status", coin > 0 ? "rewarded" : "reading");
        d.addProperty("circle_times", (int) seconds);
        return ok("success", d);
    }

    private JsonObject readRewardInfo(Backend.Req r) {
        User u = user(r);
        JsonObject rules = cfg("reading");
        int total = rules.get("daily_count").getAsInt();
        int count = u == null ? 0 : daily(u, "feed_read");
        JsonObject d = new JsonObject();
        d.addProperty("read_count", count);
        d.addProperty("remain_count", total - count);
        d.addProperty("total_count", total);
        d.addProperty("desc", "每读1篇文章得" + rules.get("coin").getAsInt() + "金币，每天" + total + "篇");
        d.addProperty("action_url", "");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= total; i++) {
            JsonObject step = new JsonObject();
            step.addProperty("count", String.valueOf(i));
            step.addProperty("reward_flash", rules.get("coin").getAsString());
            step.addProperty("middle_desc", i <= count ? "已领取" : "未领取");
            list.add(step);
        }
        d.add("reward_list", list);
        return ok("success", d);
    }

    /** The reading red packet of a channel: how many reads are left today and what one pays. */
    private JsonObject redPacketInfo(Backend.Req r) {
        User u = user(r);
        JsonObject rules = cfg("reading");
        int count = u == null ? 0 : daily(u, "feed_read");
        JsonObject d = new JsonObject();
        d.addProperty("read_count", String.valueOf(count));
        d.addProperty("can_click_num", Math.max(0, rules.get("daily_count").getAsInt() - count));
        d.addProperty("need_show_ad", 0);
        d.addProperty("extract_flash_coin", rules.get("coin").getAsString());
        return ok("success", d);
    }

    private JsonObject watchVideo(Backend.Req r) {
        JsonObject reply = dailyReward(r, "watch_" + r.p("scene"), "video_reward", "reward_flash", "观看视频奖励");
        if (reply.has("data")) {
            JsonObject d = reply.getAsJsonObject("data");
            d.addProperty("type", 1);
            d.addProperty("channel_type", r.p("scene"));
            d.addProperty("toast", "观看视频奖励+" + d.get("reward_flash").getAsLong() + "金币");
        }
        return reply;
    }

    /** Reading time of a channel: every full read time is one read and pays, up to a daily count. */
    private JsonObject readTime(Backend.Req r) {
        Backend.Req as = new Backend.Req();
        as.params.putAll(r.params);
        as.cookies.putAll(r.cookies);
        as.params.put("package_name", "channel:" + r.p("channel_type"));
        as.params.put("resume_time", r.p("read_time"));
        JsonObject reply = pluginReadReport(as);
        if (reply.has("data")) {
            JsonObject d = reply.getAsJsonObject("data");
            JsonObject rules = cfg("reading");
            d.addProperty("reward_flash", rules.get("coin").getAsInt());
            d.addProperty("reward_count", d.get("read_count").getAsInt());
            d.addProperty("reward_num", rules.get("daily_count").getAsInt());
            d.addProperty("show_reward", "rewarded".equals(d.get("status").getAsString()) ? 1 : 0);
            d.addProperty("video_flash", 0);
        }
        return reply;
    }

    private JsonObject liveQuizState(User u) {
        JsonObject rules = cfg("live_questions");
        JsonObject d = new JsonObject();
        d.addProperty("need_read_time", rules.get("total_time").getAsInt());
        d.addProperty("total_time", rules.get("total_time").getAsInt());
        d.addProperty("read_count", daily(u, "live_answer"));
        d.addProperty("total_count", rules.get("daily_count").getAsInt());
        return d;
    }

    /** A live room's quiz: each time the room's ring runs out (total_time > 0) a question is broadcast, while answers are left today. */
    private JsonObject liveQuestions(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("live_questions");
        JsonObject d = liveQuizState(u);
        JsonObject problem = new JsonObject();
        int answered = daily(u, "live_answer");
        if (parseInt(r.p("total_time"), -1) > 0 && answered < rules.get("daily_count").getAsInt()) {
            JsonArray questions = rules.getAsJsonArray("questions");
            problem = Backend.copyOf(questions.get(answered % questions.size()).getAsJsonObject());
            u.liveQuestion = Backend.newId();
            problem.addProperty("problem_record_id", u.liveQuestion);
            problem.addProperty("reward_text", "答题得" + rules.get("coin").getAsInt() + "闪电币");
            problem.addProperty("close_seconds", rules.get("close_seconds").getAsInt());
        }
        d.add("broadcast_problem", problem);
        d.addProperty("is_time_draw", false);
        return ok("success", d);
    }

    /** Any option answers the question last broadcast, once; the day's last answer offers the video reward. */
    private JsonObject answerLiveQuestion(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (u.liveQuestion.isEmpty() || !u.liveQuestion.equals(r.p("problem_record_id"))) {
            return fail(-42, "题目已过期");
        }
        u.liveQuestion = "";
        countDaily(u, "live_answer");
        JsonObject rules = cfg("live_questions");
        long coin = rules.get("coin").getAsLong();
        grantCoin(u, coin, "live_question", "直播答题奖励");
        JsonObject d = liveQuizState(u);
        d.addProperty("extract_flash_coin", coin);
        if (daily(u, "live_answer") == rules.get("daily_count").getAsInt() && daily(u, "read_video_gyg_live") == 0) {
            JsonObject reward = new JsonObject();
            reward.addProperty("video_button", "看视频再领" + cfg("rewards").get("video_reward").getAsInt() + "闪电币");
            d.add("read_count_reward", reward);
        }
        return ok("答题成功", d);
    }

    /** Game sessions: need_add=1 closes a round and pays for it, up to the rounds of a day. */
    private JsonObject sessionRecord(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("session_rounds");
        int all = rules.get("daily_rounds").getAsInt();
        if ("1".equals(r.p("need_add"))) {
            if (daily(u, "session") >= all) {
                return fail(-34, "今日奖励已领完");
            }
            countDaily(u, "session");
            grantCoin(u, rules.get("coin").getAsLong(), "game", "游戏时长奖励");
        }
        JsonObject d = new JsonObject();
        d.addProperty("all_quan", all);
        d.addProperty("now_quan", daily(u, "session"));
        d.addProperty("quan_time", rules.get("seconds").getAsInt());
        d.addProperty("reward_coin", rules.get("coin").getAsInt());
        d.addProperty("balance_url", "");
        return ok("success", d);
    }

    private long secondsUntil(User u, String key) {
        Long at = u == null ? null : u.readyAt.get(key);
        return at == null ? 0 : Math.max(0, (at - System.currentTimeMillis() + 999) / 1000);
    }

    /** Four coin slots that refill on their own timers, and a daily clock-in. */
    private JsonObject coinInfo(Backend.Req r) {
        User u = user(r);
        JsonObject rules = cfg("coin_clock");
        JsonArray slots = new JsonArray();
        for (JsonElement e : rules.getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("type", slot.get("type").getAsString());
            o.addProperty("coin_flash", slot.get("coin").getAsInt());
            o.addProperty("coin_time", secondsUntil(u, slot.get("type").getAsString()));
            slots.add(o);
        }
        int clockIns = u == null ? 0 : daily(u, "clock_in");
        int all = rules.get("clock_in_count").getAsInt();
        JsonObject d = new JsonObject();
        d.add("coin_info", slots);
        d.addProperty("clock_all_cnt", all);
        d.addProperty("clock_in_cnt", clockIns);
        d.addProperty("upper_limit", clockIns >= all);
        d.addProperty("clock_in_flash", rules.get("clock_in_coin").getAsInt());
        d.addProperty("need_time", secondsUntil(u, "clock_in"));
        d.addProperty("clock_in_cnt_text", "今日已打卡" + clockIns + "/" + all + "次");
        return ok("success", d);
    }

    private JsonObject receiveCoin(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("coin_clock");
        String type = r.p("type");
        long coin = -1;
        long wait = 0;
        if ("clock_in".equals(type)) {
            if (daily(u, "clock_in") >= rules.get("clock_in_count").getAsInt()) {
                return fail(-35, "今日打卡次数已用完");
            }
            coin = rules.get("clock_in_coin").getAsLong();
            wait = rules.get("clock_in_interval").getAsLong();
        } else {
            for (JsonElement e : rules.getAsJsonArray("slots")) {
                if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                    coin = e.getAsJsonObject().get("coin").getAsLong();
                    wait = e.getAsJsonObject().get("interval").getAsLong();
                }
            }
        }
        if (coin < 0) {
            return fail(-13, "参数错误");
        }
        if (secondsUntil(u, type) > 0) {
            return fail(-16, "还需等待" + secondsUntil(u, type) + "秒");
        }
        if ("clock_in".equals(type)) {
            countDaily(u, "clock_in");
        }
        u.readyAt.put(type, System.currentTimeMillis() + wait * 1000);
        grantCoin(u, coin, "coin_clock", "领取金币");
        return balance(r);
    }

    /**
     * The treasure box fills with time, a few boxes a day; the stamp names the box (its number that
     * day), and a full box opened by its stamp pays its coins once.
     */
    private JsonObject boxReward(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("box");
        long coin = rules.get("coin").getAsLong();
        int opened = daily(u, "box");
        boolean full = secondsUntil(u, "box") == 0 && opened < rules.get("daily").getAsInt();
        if ("1".equals(r.p("is_extract"))) {
            if (!full || !String.valueOf(opened + 1).equals(r.p("stamp"))) {
                return fail(-16, "宝箱还未开启");
            }
            grantCoin(u, coin, "box", "开宝箱");
            countDaily(u, "box");
            u.readyAt.put("box", System.currentTimeMillis() + rules.get("seconds").getAsLong() * 1000);
            opened++;
            full = false;
        }
        JsonObject d = new JsonObject();
        d.addProperty("status", full ? "可开启" : "0");
        d.addProperty("current_stamp", opened + 1);
        d.addProperty("extract_flash", coin);
        d.addProperty("is_forbid", opened >= rules.get("daily").getAsInt());
        return ok("success", d);
    }

    /** A reward a user can take once a day per key (a video watched, a popup shown). */
    private JsonObject dailyReward(Backend.Req r, String key, String rule, String field, String desc) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (daily(u, key) >= 1) {
            return fail(-36, "今日奖励已领取");
        }
        countDaily(u, key);
        long coin = cfg("rewards").get(rule).getAsLong();
        grantCoin(u, coin, rule, desc);
        JsonObject d = new JsonObject();
        d.addProperty(field, coin);
        d.addProperty("video_reward", coin);
        return ok("领取成功", d);
    }

    /** Trying a downloaded app pays once per package; the answer gives the app's counting rules and when it was paid. */
    private JsonObject downloadReward(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("download_reward");
        String pkg = r.p("package_name");
        // the page counts coins up while the app installs and sends the count when it closes
        int max = rules.get("reward_flash_max").getAsInt();
        if ("true".equals(r.p("finished")) && appById(pkg) != null && u.downloadRewarded.add(pkg)) {
            grantCoin(u, Math.min(parseInt(r.p("reward_flash"), 0), max), "download", "试玩" + pkg);
        }
        JsonArray infos = new JsonArray();
        if (appById(pkg) != null) {
            JsonObject o = new JsonObject();
            o.addProperty("package_name", pkg);
            o.addProperty("reward_flash", rules.get("reward_flash").getAsInt());
            o.addProperty("random_max", rules.get("random_max").getAsInt());
            o.addProperty("reward_flash_max", max);
            o.addProperty("finised_time", u.downloadRewarded.contains(pkg) ? Backend.today() : "");
            infos.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("infos", infos);
        return ok("success", d);
    }

    /** The pop message for a state, shown once per user. */
    private JsonObject popMessage(Backend.Req r) {
        User u = user(r);
        JsonElement msg = cfg("pop_messages").get(r.p("state"));
        if (msg == null || (u != null && daily(u, "pop_" + r.p("state")) > 0)) {
            return fail(0, "no message");
        }
        if (u != null) {
            countDaily(u, "pop_" + r.p("state"));
        }
        return ok("success", msg);
    }

    // ---- home tabs, feed rewards and videos

    private JsonArray homeNews(int n) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("feed")) {
            JsonObject f = e.getAsJsonObject();
            if (list.size() >= n || "video".equals(f.get("channelTag").getAsString())) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("infoId", f.get("infoId").getAsString());
            o.addProperty("infoType", f.get("infoType").getAsString());
            o.addProperty("info_type", "news");
            o.addProperty("title", f.get("title").getAsString());
            o.addProperty("text", f.get("summary").getAsString());
            o.addProperty("source", f.get("source").getAsString());
            o.addProperty("url", "https://yiyouliao.com/h5/detail/?&id=" + f.get("infoId").getAsString());
            o.addProperty("readCount", 0);
            JsonObject img = new JsonObject();
            img.addProperty("url", f.getAsJsonArray("thumbnails").get(0).getAsJsonObject().get("url").getAsString());
            img.addProperty("width", 320);
            img.addProperty("height", 180);
            o.add("imgs", img);
            list.add(o);
        }
        return list;
    }

    /** The mixed flow's cards ({"type", "data": {"title", "image"}}): the news, games and small videos. */
    private JsonArray mixingFlow(Backend.Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : homeNews(Integer.MAX_VALUE)) {
            JsonObject n = e.getAsJsonObject();
            list.add(mixCard("news", n.get("title"), n.getAsJsonObject("imgs").get("url")));
        }
        for (JsonElement e : homeGames()) {
            list.add(mixCard("game", e.getAsJsonObject().get("name"), e.getAsJsonObject().get("cover")));
        }
        for (JsonElement e : smallVideos(r)) {
            list.add(mixCard("video", e.getAsJsonObject().get("title"), e.getAsJsonObject().get("cover_img")));
        }
        return list;
    }

    private static JsonObject mixCard(String type, JsonElement title, JsonElement image) {
        JsonObject d = new JsonObject();
        d.add("title", title);
        d.add("image", image);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("data", d);
        return o;
    }

    private JsonArray homeGames() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("game_id", g.get("game_id").getAsString());
            o.addProperty("name", g.get("game_name").getAsString());
            o.addProperty("cover", g.get("game_cover").getAsString());
            o.addProperty("desc", g.get("desc").getAsString());
            o.addProperty("url", g.get("game_url").getAsString());
            o.addProperty("open_type", g.get("open_type").getAsString());
            o.addProperty("info_type", "game");
            o.addProperty("number", 0);
            list.add(o);
        }
        return list;
    }

    /** The mall's live rooms as the home page's "buys" cards. */
    private JsonArray homeLives() {
        JsonArray list = new JsonArray();
        for (JsonElement e : cfg("litemall").getAsJsonArray("live_rooms")) {
            JsonObject room = e.getAsJsonObject();
            JsonObject o = Backend.copyOf(room);
            o.addProperty("award_desc", "看直播得金币");
            o.addProperty("info_type", "live");
            JsonObject owner = new JsonObject();
            owner.add("avatar_image", room.get("avatar_image"));
            owner.add("nick_name", room.get("nick_name"));
            o.add("owner_info", owner);
            list.add(o);
        }
        return list;
    }

    /** The home page's sections ("code": "success"), filled from the news, games, live rooms and videos. */
    private JsonObject homeTabs(Backend.Req r) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("home_sections")) {
            JsonObject sec = Backend.copyOf(e.getAsJsonObject());
            String type = sec.get("type").getAsString();
            sec.add("data", "news".equals(type) ? homeNews(sec.get("need_count").getAsInt())
                    : "games".equals(type) ? homeGames() : "buys".equals(type) ? homeLives() : smallVideos(r));
            sections.add(sec);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "success");
        o.add("data", sections);
        return o;
    }

    /** Feed reading time pays a reward each full interval, a limited number of times a day. */
    private JsonObject feedFlowInfo(Backend.Req r) {
        User u = user(r);
        JsonObject rules = cfg("feed_flow_reward");
        int total = rules.get("times").getAsInt();
        int done = u == null ? 0 : daily(u, "feed_flow_reward");
        long duration = parseInt(r.p("duration"), 0);
        JsonObject info = new JsonObject();
        info.addProperty("receive_times", String.valueOf(done));
        info.addProperty("total_times", String.valueOf(total));
        info.addProperty("last_times", String.valueOf(total - done));
        info.addProperty("next_interval_time", String.valueOf(Math.max(0, rules.get("interval").getAsLong() - duration)));
        JsonObject d = new JsonObject();
        d.addProperty("reward", done < total ? rules.get("coin").getAsInt() : 0);
        d.add("reward_info", info);
        return ok("success", d);
    }

    private JsonObject feedFlowReward(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("feed_flow_reward");
        if (parseInt(r.p("duration"), 0) < rules.get("interval").getAsLong()) {
            return fail(-17, "阅读时间不足");
        }
        if (daily(u, "feed_flow_reward") >= rules.get("times").getAsInt()) {
            return fail(-33, "今日阅读奖励已领完");
        }
        countDaily(u, "feed_flow_reward");
        long coin = rules.get("coin").getAsLong();
        grantCoin(u, coin, "feed_flow", "阅读奖励");
        JsonObject d = new JsonObject();
        d.addProperty("receive_times", daily(u, "feed_flow_reward"));
        d.addProperty("reward", coin);
        return ok("领取成功", d);
    }

    private JsonObject deleteFeed(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (feedItem(r.p("info_id")) == null) {
            return fail(-40, "内容不存在");
        }
        u.deletedFeeds.add(r.p("info_id"));
        return ok("将减少此类内容推荐", null);
    }

    /** Likes and collections of feed items, which the like and collect lists show. */
    private JsonObject toggle(Backend.Req r, String field) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String id = r.p("info_id");
        if (feedItem(id) == null) {
            return fail(-40, "内容不存在");
        }
        Set<String> set = "is_like".equals(field) ? u.liked : u.collected;
        boolean on = "1".equals(r.p(field));
        if ((on ? set.add(id) : set.remove(id)) && set == u.liked) {
            likes.merge(id, on ? 1 : -1, Integer::sum);
        }
        return ok(on ? "已收藏" : "已取消", null);
    }

    private JsonObject related(String infoId) {
        JsonObject item = feedItem(infoId);
        JsonArray infos = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("feed")) {
            JsonObject o = e.getAsJsonObject();
            if (item != null && o != item && o.get("channelTag").equals(item.get("channelTag"))) {
                // the recommendation rows bind the feed app's package and the picture URLs as "pics"
                JsonObject rec = Backend.copyOf(o);
                rec.addProperty("package_name", "com.wyyl.cla");
                JsonArray pics = new JsonArray();
                for (JsonElement t : o.getAsJsonArray("thumbnails")) {
                    pics.add(t.getAsJsonObject().get("url"));
                }
                rec.add("pics", pics);
                infos.add(rec);
            }
        }
        JsonObject d = new JsonObject();
        d.add("infos", infos);
        return d;
    }

    private JsonObject likedFeeds(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonArray list = new JsonArray();
        Set<String> wanted = r.path.endsWith("collect_list") ? u.collected : u.liked;
        for (JsonElement e : data.getAsJsonArray("feed")) {
            if (wanted.contains(e.getAsJsonObject().get("infoId").getAsString())) {
                // the list's rows also read the item's source app and its pictures as plain URLs
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonArray pics = new JsonArray();
                for (JsonElement t : item.getAsJsonArray("thumbnails")) {
                    pics.add(t.getAsJsonObject().get("url"));
                }
                item.add("pics", pics);
                item.addProperty("package_name", "");
                list.add(item);
            }
        }
        return ok("success", list);
    }

    private JsonObject smallVideo(JsonObject v, User u) {
        String id = v.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        o.addProperty("title", v.get("title").getAsString());
        o.addProperty("text", v.get("text").getAsString());
        o.addProperty("cover_img", v.get("cover").getAsString());
        o.addProperty("head", "");
        o.addProperty("nick", v.get("author").getAsString());
        JsonArray urls = new JsonArray();
        urls.add(new JsonPrimitive(v.get("url").getAsString()));
        o.add("video_url", urls);
        o.addProperty("like_count", likes.getOrDefault(id, 0));
        o.addProperty("is_like", u != null && u.liked.contains(id));
        o.addProperty("admire_cost", v.get("admire_cost").getAsInt());
        o.addProperty("admire_cost_id", 1);
        o.addProperty("info_type", "video");
        o.addProperty("red_text", "");
        o.addProperty("tab_option", v.get("video_type").getAsString());
        return o;
    }

    private JsonObject video(String id) {
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray smallVideos(Backend.Req r) {
        User u = user(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            list.add(smallVideo(e.getAsJsonObject(), u));
        }
        return list;
    }

    private JsonObject likeVideo(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String id = r.p("video_id");
        if (video(id) == null && feedItem(id) == null) {
            return fail(-40, "内容不存在");
        }
        boolean like = !"0".equals(r.p("is_like")) && !"false".equals(r.p("is_like"));
        if (like ? u.liked.add(id) : u.liked.remove(id)) {
            likes.merge(id, like ? 1 : -1, Integer::sum);
        }
        JsonObject o = ok("success", null);
        o.addProperty("code", 0); // the small video service answers code 0 on success
        o.addProperty("msg", like ? "已点赞" : "已取消");
        return o;
    }

    /** Admiring a video costs its price in coins. */
    private JsonObject admireVideo(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject v = video(r.p("video_id"));
        if (v == null) {
            return fail(-40, "内容不存在");
        }
        long cost = v.get("admire_cost").getAsLong();
        if (cost > u.flashCoin) {
            return fail(-22, "金币不足");
        }
        u.flashCoin -= cost;
        u.coinDetails.add(0, detail("admire", -cost, "赞赏视频", 1));
        JsonObject o = ok("赞赏成功", balance(r).get("data"));
        o.addProperty("code", 0);
        return o;
    }

    private JsonObject smallLimit(Backend.Req r) {
        User u = user(r);
        JsonObject d = new JsonObject();
        d.addProperty("small_limit_flag", u != null && daily(u, "small_video") >= cfg("rewards").get("small_video_times").getAsInt() ? 1 : 0);
        return ok("success", d);
    }

    /** Watching a small video pays coins, a limited number of times a day and once a video. */
    private JsonObject smallVideoReward(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String id = r.p("news_id");
        if (daily(u, "small_video") >= cfg("rewards").get("small_video_times").getAsInt()) {
            return fail(-33, "今日视频奖励已领完");
        }
        if (daily(u, "small_video_" + id) > 0) {
            return fail(-36, "该视频奖励已领取");
        }
        countDaily(u, "small_video");
        countDaily(u, "small_video_" + id);
        long coin = cfg("rewards").get("small_video_coin").getAsLong();
        grantCoin(u, coin, "small_video", "看视频奖励");
        JsonObject d = new JsonObject();
        d.addProperty("reward_flash", coin);
        d.addProperty("toast", "看视频奖励+" + coin + "金币");
        return ok("领取成功", d);
    }

    private JsonObject videoTabs() {
        JsonArray tabs = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("video_types")) {
            tabs.add(e);
        }
        return ok("success", tabs);
    }

    /** The Youku and topic lists come as topics, one a video type, each with its videos; paged by topic. */
    private JsonObject youkuTopics(Backend.Req r) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("video_types")) {
            String type = e.getAsJsonObject().get("video_type").getAsString();
            if (!r.p("video_type").isEmpty() && !type.equals(r.p("video_type"))) {
                continue;
            }
            JsonArray videos = new JsonArray();
            for (JsonElement v : data.getAsJsonArray("videos")) {
                if (type.equals(v.getAsJsonObject().get("video_type").getAsString())) {
                    videos.add(longVideo(v.getAsJsonObject()));
                }
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("topic_name", e.getAsJsonObject().get("video_title").getAsString());
            topic.addProperty("channel", type);
            topic.addProperty("show_mode", "grid");
            topic.addProperty("show_more", true);
            topic.add("video_list", videos);
            topics.add(topic);
        }
        int count = Math.max(1, parseInt(r.p("count"), 10));
        int from = Math.min((Math.max(parseInt(r.p("page"), 1), 1) - 1) * count, topics.size());
        int to = Math.min(from + count, topics.size());
        JsonObject o = new JsonObject();
        o.addProperty("code", "success");
        o.add("data", Backend.array(topics.subList(from, to)));
        o.addProperty("has_more", to < topics.size());
        o.addProperty("pagesize", count);
        o.addProperty("return_count", to - from);
        return o;
    }

    private JsonObject longVideo(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("short_id", v.get("id").getAsString());
        o.addProperty("video_id", v.get("id").getAsString());
        o.addProperty("title", v.get("title").getAsString());
        o.addProperty("name", v.get("title").getAsString());
        o.addProperty("description", v.get("text").getAsString());
        o.addProperty("author", v.get("author").getAsString());
        o.addProperty("thumbnail", v.get("cover").getAsString());
        o.addProperty("duration", v.get("duration").getAsInt());
        o.addProperty("video_url", v.get("url").getAsString());
        o.addProperty("video_channel", v.get("video_type").getAsString());
        JsonObject pic = new JsonObject();
        pic.addProperty("img", v.get("cover").getAsString());
        pic.addProperty("pic_width", 320);
        pic.addProperty("pic_height", 180);
        JsonArray pics = new JsonArray();
        pics.add(pic);
        o.add("multi_pics", pics);
        o.addProperty("show_source_num", 2);
        JsonArray sources = new JsonArray();
        sources.add(videoSource(v, "网页播放", "c.l.a.webview", "web_x5", 1));
        sources.add(videoSource(v, "影视大全", "com.sample.player", "deeplink", 2));
        o.add("source_list", sources);
        return o;
    }

    /** A source of a video: its episodes are the videos of the same type, in list order. */
    private JsonObject videoSource(JsonObject v, String appName, String pkg, String protocol, int sortNo) {
        JsonArray episodes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject ep = e.getAsJsonObject();
            if (ep.get("video_type").equals(v.get("video_type"))) {
                JsonObject info = new JsonObject();
                info.addProperty("episode_num", String.valueOf(episodes.size() + 1));
                info.addProperty("feed_id", ep.get("id").getAsString());
                info.addProperty("start_protocol", protocol);
                info.addProperty("start_uri", "web_x5".equals(protocol) ? ep.get("url").getAsString() : "sampleplayer://play?id=" + ep.get("id").getAsString());
                info.addProperty("sub_description", ep.get("title").getAsString());
                episodes.add(info);
            }
        }
        JsonObject src = new JsonObject();
        src.addProperty("app_name", appName);
        src.addProperty("package_name", pkg);
        src.addProperty("start_protocol", protocol);
        src.addProperty("start_uri", episodes.get(0).getAsJsonObject().get("start_uri").getAsString());
        src.addProperty("sort_no", sortNo);
        src.addProperty("uninstall_sort_no", sortNo + 1);
        // the source picker's line under the name: both play free, the app without ads
        src.addProperty("free_tag", "免费");
        src.addProperty("skip_ad", "web_x5".equals(protocol) ? "" : "免广告");
        src.add("episode_info", episodes);
        return src;
    }

    /**
     * Videos of a type ("video_type"), of a topic ("topic_name", a type's title) or matching a
     * search ("keyword", in the title or text), count at a time from "page" or "next_start_index";
     * answered with "code": "success" and has_more.
     */
    /**
     * The app's update check reads "mode" ("force", "suggest", anything else for none), "desc",
     * "url" and "fileName" at the top level; a version_code below the configured one gets an offer.
     */
    private JsonObject boxUpdate(Backend.Req r) {
        JsonObject u = cfg("update");
        boolean newer = parseInt(r.p("version_code"), 0) < u.get("version_code").getAsInt();
        String url = u.get("url").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("mode", !newer ? "none" : u.get("force").getAsBoolean() ? "force" : "suggest");
        o.addProperty("desc", u.get("desc").getAsString());
        o.addProperty("url", url);
        o.addProperty("fileName", url.substring(url.lastIndexOf('/') + 1));
        return o;
    }

    private JsonObject videoList(Backend.Req r) {
        List<JsonObject> all = new ArrayList<>();
        String words = r.p("keyword");
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            boolean typeOk = r.p("video_type").isEmpty() || v.get("video_type").getAsString().equals(r.p("video_type"));
            boolean wordsOk = words.isEmpty() || v.get("title").getAsString().contains(words)
                    || v.get("text").getAsString().contains(words);
            // a filter names an author (see /video/filter_info); the app's first body asks for 精选, all of the type
            boolean filterOk = r.p("filter").isEmpty() || "精选".equals(r.p("filter")) || v.get("author").getAsString().equals(r.p("filter"));
            if (typeOk && wordsOk && filterOk && inTopic(v, r.p("topic_name"))) {
                all.add(longVideo(v));
            }
        }
        int count = Math.max(1, parseInt(r.p("count"), 10));
        int from = r.params.containsKey("next_start_index") ? parseInt(r.p("next_start_index"), 0)
                : (Math.max(parseInt(r.p("page"), 1), 1) - 1) * count;
        from = Math.min(Math.max(from, 0), all.size());
        int to = Math.min(from + count, all.size());
        JsonObject o = new JsonObject();
        o.addProperty("code", "success");
        o.add("data", Backend.array(all.subList(from, to)));
        o.addProperty("has_more", to < all.size());
        o.addProperty("pagesize", count);
        o.addProperty("return_count", to - from);
        o.addProperty("next_start_index", to);
        return o;
    }

    /** Each topic of the video lists is a video type, named by its title (see youkuTopics). */
    private boolean inTopic(JsonObject v, String topic) {
        if (topic.isEmpty()) {
            return true;
        }
        for (JsonElement e : data.getAsJsonArray("video_types")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("video_title").getAsString().equals(topic)) {
                return t.get("video_type").equals(v.get("video_type"));
            }
        }
        return false;
    }

    private JsonObject videoDetail(Backend.Req r) {
        JsonObject v = video(r.p("video_id"));
        if (v == null) {
            return fail(-40, "视频不存在");
        }
        JsonObject d = longVideo(v);
        for (Map.Entry<String, JsonElement> e : fullShow(v).entrySet()) {
            d.add(e.getKey(), e.getValue());
        }
        JsonArray related = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            if (o != v && o.get("video_type").equals(v.get("video_type"))) {
                related.add(longVideo(o));
            }
        }
        d.add("related", related);
        return ok("success", d);
    }

    /** The full show (正片) of a video plays in the player app: its download and its deep link. */
    private JsonObject fullShow(JsonObject v) {
        JsonObject player = appById("com.sample.player");
        JsonObject show = new JsonObject();
        show.addProperty("l_cover", v.get("cover").getAsString());
        show.addProperty("l_title", v.get("title").getAsString());
        show.add("android_url", player.get("apkUrl"));
        show.addProperty("l_url_android", "sampleplayer://play?id=" + v.get("id").getAsString());
        show.add("package_name", player.get("packageName"));
        return show;
    }

    private JsonObject historyList(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonArray list = new JsonArray();
        for (String id : u.history) {
            JsonObject v = video(id);
            if (v != null) {
                JsonObject o = longVideo(v);
                o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                list.add(o);
            }
        }
        return ok("success", list);
    }

    /** The body is an array of videos (video_id, video_channel): action "add" records them, anything else removes them. */
    private JsonObject historyUpdate(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonArray items = r.array == null ? new JsonArray() : r.array;
        for (JsonElement e : items) {
            String id = e.getAsJsonObject().get("video_id").getAsString();
            u.history.remove(id);
            if ("add".equals(r.p("action")) && video(id) != null) {
                u.history.add(0, id);
            }
        }
        return ok("success", null);
    }

    // ---- games

    private JsonObject game(Backend.Req r) {
        for (JsonElement e : data.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("game_id").getAsString().equals(r.p("game_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject matchConfig(Backend.Req r) {
        User u = user(r);
        JsonObject g = game(r);
        if (g == null) {
            return fail(-39, "游戏不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("game_id", g.get("game_id").getAsString());
        d.addProperty("game_name", g.get("game_name").getAsString());
        d.addProperty("headimg", "");
        d.addProperty("nick_name", u == null ? "游客" : u.name);
        d.addProperty("screen", "portrait");
        d.addProperty("need_coin", "0");
        d.addProperty("start_match_tips", "比赛服务暂不可用，可直接试玩");
        d.addProperty("score_addition_video", 0);
        d.addProperty("score_addition_video_text", "");
        d.addProperty("coin_addition_video", 0);
        d.addProperty("coin_addition_video_text", "");
        d.add("rank_reward", new JsonArray());
        return ok("success", d);
    }

    private JsonObject matchStart(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject g = game(r);
        if (g == null) {
            return fail(-39, "游戏不存在");
        }
        JsonObject player = new JsonObject();
        player.addProperty("headimg", "");
        player.addProperty("nick_name", u.name);
        player.addProperty("score", 0);
        player.addProperty("status", "playing");
        JsonArray players = new JsonArray();
        players.add(player);
        JsonObject d = new JsonObject();
        d.addProperty("room_id", u.id + "-" + g.get("game_id").getAsString());
        d.addProperty("game_name", g.get("game_name").getAsString());
        d.addProperty("game_url", g.get("game_url").getAsString());
        d.addProperty("game_cover", g.get("game_cover").getAsString());
        d.addProperty("lq_token_id", u.yid);
        d.addProperty("type", "match");
        d.add("players", players);
        return ok("success", d);
    }

    private JsonObject matchRank(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject me = new JsonObject();
        me.addProperty("rank", "1");
        me.addProperty("headimg", "");
        me.addProperty("nick_name", u.name);
        me.addProperty("ev_reward_coin", "0");
        me.addProperty("score", 0);
        me.addProperty("status", "finished");
        JsonArray ranks = new JsonArray();
        ranks.add(me);
        JsonObject d = new JsonObject();
        d.addProperty("player_rank", "1");
        d.addProperty("player_score", "0");
        d.addProperty("player_reward", 0);
        d.add("ranks", ranks);
        return ok("success", d);
    }

    // ---- wallet

    private JsonObject extractCash(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        double amount;
        try {
            amount = Double.parseDouble(r.p("amount"));
        } catch (NumberFormatException e) {
            return fail(-13, "请输入提现金额");
        }
        String channel;
        String account;
        if (!r.p("alipay_account").isEmpty()) {
            channel = "alipay";
            account = r.p("alipay_account");
        } else if (!r.p("wechat_open_id").isEmpty()) {
            channel = "wechat";
            account = r.p("wechat_open_id");
        } else if (!r.p("qq").isEmpty()) {
            channel = "qq";
            account = r.p("qq");
        } else if (!r.p("phone_number").isEmpty()) {
            channel = "phone";
            account = r.p("phone_number");
        } else {
            return fail(-19, "请填写提现账号");
        }
        double low = cfg("config").get("extract_cash_low_value").getAsDouble();
        if (amount < low) {
            return fail(-20, "提现金额不能低于" + low + "元");
        }
        if (amount > u.cash + 1e-9) {
            return fail(-21, "余额不足");
        }
        u.cash = round(u.cash - amount);
        if ("alipay".equals(channel)) {
            u.alipay = account;
            if (!r.p("real_name").isEmpty()) {
                u.realName = r.p("real_name");
            }
        } else if ("qq".equals(channel)) {
            u.qq = account;
        }
        // a new withdrawal waits for review: status 1 (审核中) of the 1..8 the account details know
        JsonObject rec = detail("extract_cash", -amount, "提现到" + channel + "：" + account, 1);
        rec.addProperty("channel", channel);
        rec.addProperty("account", account);
        rec.addProperty("ticket_type", r.p("ticket_type"));
        rec.addProperty("user_id", u.id);
        u.cashDetails.add(0, rec);
        withdrawals.add(rec);
        Backend.log("withdraw " + amount + " by " + u.phone + " to " + channel + " " + account);
        JsonObject d = new JsonObject();
        d.addProperty("cash_balance", u.cash);
        d.addProperty("eid", rec.get("eid").getAsString());
        d.addProperty("sub_content", "提现" + amount + "元已提交，预计1-3个工作日到账");
        d.addProperty("content_img_url", "");
        return ok("提现申请已提交", d);
    }

    private boolean hasWithdrawn(User u, double amount) {
        for (JsonObject w : withdrawals) {
            if (w.get("user_id").getAsString().equals(u.id) && (amount < 0 || -w.get("amount").getAsDouble() == amount)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject drawState(User u) {
        JsonObject c = new JsonObject();
        c.addProperty("amount", daily(u, "cash_draw_coin"));
        c.addProperty("can_extract", daily(u, "cash_draw") == 0);
        c.addProperty("is_extract", daily(u, "cash_draw") > 0);
        c.addProperty("coin_type", "flash_coin");
        c.addProperty("prompt", "每天可抽奖一次");
        c.addProperty("type", "lucky_draw");
        return c;
    }

    /** The withdrawal amounts on offer, each open while the balance covers it. */
    private JsonObject withdrawList(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : cfg("withdraw").getAsJsonArray("amounts")) {
            JsonObject a = e.getAsJsonObject();
            double amount = a.get("denomination").getAsDouble();
            boolean once = a.has("once") && a.get("once").getAsBoolean();
            boolean used = once && hasWithdrawn(u, amount);
            JsonObject o = Backend.copyOf(a);
            o.addProperty("status", !used && u.cash >= amount ? "open" : "close");
            o.addProperty("reject_desc", used ? "新人专享，仅可提现一次" : u.cash >= amount ? "" : "余额不足");
            o.addProperty("is_extract", used);
            o.addProperty("type", "normal");
            o.add("need_fields", new JsonArray());
            if (a.has("cash_back_desc")) {
                // the daily draw's amount carries the wheel's prizes, and its draw once made today
                JsonArray prizes = new JsonArray();
                JsonArray coins = cfg("withdraw").getAsJsonArray("draw_prizes");
                for (int i = 0; i < coins.size(); i++) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", i);
                    p.addProperty("name", coins.get(i).getAsLong() + "金币");
                    p.addProperty("icon", "");
                    prizes.add(p);
                }
                o.add("reward_list", prizes);
                o.addProperty("center_icon", "");
                if (daily(u, "cash_draw") > 0) {
                    o.add("cash_draw", drawState(u));
                }
            }
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("extract_cashs", list);
        d.addProperty("notice", cfg("withdraw").get("notice").getAsString());
        // the amounts of withdrawals still under review (status 1) stay frozen until paid
        double frozen = round(withdrawals.stream().filter(w -> w.get("user_id").getAsString().equals(u.id)
                && w.get("status").getAsInt() == 1).mapToDouble(w -> -w.get("amount").getAsDouble()).sum());
        d.addProperty("freeze_amount", frozen > 0 ? "冻结金额：<font color=#7363ff>" + frozen + "元</font>" : "");
        d.addProperty("freeze_desc", frozen > 0 ? "审核中的提现金额，到账前暂时冻结" : "");
        return ok("success", d);
    }

    /** The withdraw screen's lucky wheel: once a day, the server picks the prize. */
    private JsonObject cashDraw(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (!drawState(u).get("can_extract").getAsBoolean()) {
            return fail(-41, "今天已经抽过奖了");
        }
        countDaily(u, "cash_draw");
        JsonArray prizes = cfg("withdraw").getAsJsonArray("draw_prizes");
        int id = random.nextInt(prizes.size());
        long coin = prizes.get(id).getAsLong();
        u.daily.put(Backend.today() + "/cash_draw_coin", (int) coin);
        grantCoin(u, coin, "cash_draw", "提现抽奖");
        JsonObject c = drawState(u);
        c.addProperty("id", id);
        c.addProperty("amount", coin);
        JsonObject d = new JsonObject();
        d.add("cash_draw", c);
        return ok("抽中" + coin + "金币", d);
    }

    private JsonObject cashInfo(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject d = Backend.copyOf(cfg("cash_copy"));
        d.addProperty("cash_balance", round(u.cash));
        d.addProperty("cash_ticket", u.cashTicket);
        d.addProperty("vip_cash_ticket", u.vipCashTicket);
        d.addProperty("diamond_balance", u.diamond);
        d.addProperty("flash_coin_balance", u.flashCoin);
        d.addProperty("max_extract_cash", round(u.cash));
        d.addProperty("extract_detail", withdrawals.stream().filter(w -> w.get("user_id").getAsString().equals(u.id)).count() + "笔提现记录");
        return ok("success", d);
    }

    private JsonObject balanceDetails(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        List<JsonObject> all = r.query.containsKey("diamond") ? u.diamondDetails
                : r.query.containsKey("flash_coin") ? u.coinDetails : u.cashDetails;
        int count = parseInt(r.p("count"), 20);
        int page = Math.max(parseInt(r.p("page"), 1), 1);
        int from = Math.min((page - 1) * count, all.size());
        int to = Math.min(from + count, all.size());
        JsonObject d = new JsonObject();
        d.add("balance_detail_list", Backend.array(all.subList(from, to)));
        d.addProperty("total", all.size());
        d.addProperty("has_more", to < all.size());
        return ok("success", d);
    }

    /** Copies of the items on page (from 1) of size count. */
    private static JsonArray page(JsonArray all, int page, int count) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * count); i < all.size() && i < page * count; i++) {
            list.add(Backend.copyOf(all.get(i).getAsJsonObject()));
        }
        return list;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Flash coins turn into cash at the configured rate (coins per yuan). */
    private JsonObject exchange(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        // without an amount (the customer-service page) the balance goes in whole yuan, as the wallet offers it
        long rate = cfg("config").get("flash_coin_rate").getAsLong();
        long amount = r.params.containsKey("amount") ? parseInt(r.p("amount"), -1) : u.flashCoin / rate * rate;
        if (amount <= 0 && r.params.containsKey("amount")) {
            return fail(-13, "请输入兑换数量");
        }
        if (amount <= 0 || amount > u.flashCoin) {
            return fail(-22, "金币不足");
        }
        double cash = round(amount / cfg("config").get("flash_coin_rate").getAsDouble());
        if (cash <= 0) {
            return fail(-23, "兑换数量太少");
        }
        u.flashCoin -= amount;
        u.coinDetails.add(0, detail("flash_coin_exchange", -amount, "兑换现金", 1));
        grantCash(u, cash, "flash_coin_exchange", "金币兑换");
        JsonObject d = new JsonObject();
        d.addProperty("cash", cash);
        d.addProperty("cash_balance", u.cash);
        d.addProperty("flash_coin_balance", u.flashCoin);
        d.addProperty("flash_coin", u.flashCoin);
        return ok("兑换成功", d);
    }

    /** Exchanges all whole yuan of flash coins, once a day. */
    private JsonObject exchangeAll(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (Backend.today().equals(u.lastExchangeDay)) {
            return fail(-31, "兑换次数已达到今日上限");
        }
        long rate = cfg("config").get("flash_coin_rate").getAsLong();
        long yuan = u.flashCoin / rate;
        if (yuan <= 0) {
            return fail(-22, "金币不足" + rate + "，无法兑换");
        }
        u.lastExchangeDay = Backend.today();
        u.flashCoin -= yuan * rate;
        u.coinDetails.add(0, detail("flash_coin_exchange", -yuan * rate, "兑换现金", 1));
        grantCash(u, yuan, "flash_coin_exchange", "金币兑换");
        return ok("成功兑换" + yuan + "元", null);
    }

    /** The income lists: the user's records of one kind (any, for null), from an offset, with their total. */
    private JsonObject income(Backend.Req r, String type, int offset) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        List<JsonObject> all = new ArrayList<>();
        double total = 0;
        for (List<JsonObject> list : java.util.Arrays.asList(u.cashDetails, u.coinDetails)) {
            for (JsonObject d : list) {
                String channel = r.p("channel_type");
                if ((type == null || d.get("b_type").getAsString().equals(type))
                        && (channel.isEmpty() || channel.equals(d.has("channel_type") ? d.get("channel_type").getAsString() : ""))) {
                    all.add(d);
                    total += d.get("amount").getAsDouble();
                }
            }
        }
        int count = parseInt(r.p("count"), 20);
        int from = Math.min(Math.max(offset, 0), all.size());
        JsonObject d = new JsonObject();
        d.add("balance_detail_list", Backend.array(all.subList(from, Math.min(from + count, all.size()))));
        d.addProperty("total_reward", String.valueOf(round(total)));
        return ok("success", d);
    }

    /**
     * The day's reading in the apps the stand-in offers, as the plugin reading page shows it: each
     * app's paid reads out of the day's, and what they paid.
     */
    private JsonObject pluginReadReward(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject rules = cfg("reading");
        int total = rules.get("daily_count").getAsInt();
        int finished = daily(u, "feed_read");
        long flash = 0;
        JsonArray apps = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String pkg = app.get("packageName").getAsString();
            int reads = daily(u, "read:" + pkg);
            flash += reads * rules.get("coin").getAsLong();
            JsonObject a = new JsonObject();
            a.addProperty("app_name", app.get("appName").getAsString());
            a.addProperty("package_name", pkg);
            a.addProperty("downloadUrl", app.get("apkUrl").getAsString());
            a.addProperty("need_time", rules.get("need_read_time").getAsLong() - u.readSeconds.getOrDefault(pkg, 0L));
            a.addProperty("status", finished >= total ? "finished" : "reading");
            a.addProperty("finished_count", reads);
            a.addProperty("total_count", total);
            apps.add(a);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_count", total);
        d.addProperty("finished_count", finished);
        d.addProperty("total_reward_flash", flash);
        d.addProperty("report_interval", 60);
        d.addProperty("extract_require_count", total);
        d.addProperty("extract_desc", "每读满" + rules.get("need_read_time").getAsInt() + "秒得" + rules.get("coin").getAsInt() + "金币，每天" + total + "次");
        d.add("app_used_distribution", apps);
        return ok("success", d);
    }

    private JsonObject withdrawDetail(Backend.Req r) {
        for (JsonObject w : withdrawals) {
            if (w.get("eid").getAsString().equals(r.p("id"))) {
                JsonObject d = new JsonObject();
                d.addProperty("amount", -w.get("amount").getAsDouble());
                d.addProperty("channel", w.get("channel").getAsString());
                d.addProperty("l_status", w.get("status").getAsInt());
                d.addProperty("l_status_message", w.get("status").getAsInt() == 1 ? "审核中" : "已到账");
                d.addProperty("extract_time", w.get("operate_time").getAsString());
                d.addProperty("finished_time", "");
                d.addProperty("error_msg", "");
                return ok("success", d);
            }
        }
        return fail(-32, "提现记录不存在");
    }

    /** Props are paid for in diamonds, or in cash tickets where the prop is priced in them. */
    private JsonObject buyProp(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject prop = cfg("props").getAsJsonObject(r.p("prop"));
        if (prop == null) {
            return fail(-24, "道具不存在");
        }
        int n = parseInt(r.p("amount"), 1);
        if (n <= 0) {
            return fail(-13, "数量错误");
        }
        long cost = n * prop.get("diamond").getAsLong();
        if (cost > u.diamond) {
            return fail(-25, "钻石不足");
        }
        u.diamond -= cost;
        u.diamondDetails.add(0, detail("buy_prop", -cost, prop.get("name").getAsString(), 1));
        u.props.merge(r.p("prop"), n, Integer::sum);
        // withdraw tickets are counted where the user info reports them
        if ("cash_ticket".equals(r.p("prop"))) {
            u.cashTicket += n;
        } else if ("vip_cash_ticket".equals(r.p("prop"))) {
            u.vipCashTicket += n;
        }
        JsonObject d = new JsonObject();
        d.addProperty("diamond_balance", u.diamond);
        d.addProperty("prop_count", u.props.get(r.p("prop")));
        return ok("购买成功", d);
    }

    // ---- invitations

    private boolean bindMaster(User u, String code) {
        User master = null;
        for (User m : byPhone.values()) {
            if (m.inviteCode.equals(code)) {
                master = m;
            }
        }
        if (master == null || master == u || !u.master.isEmpty()) {
            return false;
        }
        u.master = code;
        grantCoin(master, (long) reward("invite_master_coin"), "invite", "邀请好友" + u.name);
        grantCoin(u, (long) reward("invite_apprentice_coin"), "invite", "填写邀请码");
        return true;
    }

    private JsonObject masterVerify(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        if (!u.master.isEmpty()) {
            return fail(-26, "已填写过邀请码");
        }
        if (!bindMaster(u, r.p("master_code"))) {
            return fail(-27, "邀请码无效");
        }
        JsonObject d = new JsonObject();
        d.addProperty("flash_coin", (long) reward("invite_apprentice_coin"));
        return ok("邀请码填写成功", d);
    }

    private JsonObject addressBook(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        String list = r.p("friend_list");
        if (!list.isEmpty()) {
            u.friends.add(list);
        }
        report(r);
        JsonObject d = new JsonObject();
        d.addProperty("uploaded", u.friends.size());
        return ok("success", d);
    }

    private JsonObject shareTexts(User u) {
        String link = cfg("config").get("share_url").getAsString() + "?code=" + u.inviteCode;
        String text = cfg("config").get("share_copy").getAsString().replace("{code}", u.inviteCode);
        JsonObject d = new JsonObject();
        d.addProperty("copy_title", text);
        d.addProperty("copy_url", link);
        d.addProperty("qq_title", text);
        d.addProperty("qq_url", link);
        d.addProperty("wx_title", text);
        d.addProperty("wx_url", link);
        d.addProperty("qq_url_login", link);
        d.addProperty("wx_url_login", link);
        d.addProperty("sms_group_send_desc", text + " " + link);
        d.addProperty("wx_group_send_desc", text + " " + link);
        d.addProperty("wx_group_send_desc_login", text + " " + link);
        d.addProperty("group_send_window_desc", "把邀请发给通讯录好友");
        return d;
    }

    private JsonObject shareInfo(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        return ok("success", shareTexts(u));
    }

    /** The users this one invited, to be reminded ("woken") once a day each. */
    private JsonObject recallList(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonArray list = new JsonArray();
        for (User a : byPhone.values()) {
            if (u.inviteCode.equals(a.master) && daily(u, "recall_" + a.id) == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("apprentice_id", a.id);
                o.addProperty("phone_number", a.phone.substring(0, 3) + "****" + a.phone.substring(7));
                o.addProperty("wechat_nickname", a.name);
                list.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.add("apprentice_list", list);
        d.add("share_url", shareTexts(u));
        return ok("success", d);
    }

    private JsonObject recallActivate(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        for (User a : byPhone.values()) {
            if (a.id.equals(r.p("apprentice_id")) && u.inviteCode.equals(a.master)) {
                if (daily(u, "recall_" + a.id) > 0) {
                    return fail(-37, "今天已经提醒过了");
                }
                countDaily(u, "recall_" + a.id);
                Backend.log("SMS to " + a.phone + ": 你的好友" + u.name + "提醒你回来领红包");
                return ok("已提醒", null);
            }
        }
        return fail(-38, "不是你的徒弟");
    }

    private JsonObject shareCopy(Backend.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(-8, "请先登录");
        }
        JsonObject d = new JsonObject();
        String text = cfg("config").get("share_copy").getAsString().replace("{code}", u.inviteCode);
        d.addProperty("share_copy", text);
        d.addProperty("invite_code", u.inviteCode);
        d.addProperty("url", cfg("config").get("share_url").getAsString() + "?code=" + u.inviteCode);
        return ok("success", d);
    }

    // ---- config and lists

    private JsonObject withUser(JsonObject config, Backend.Req r) {
        JsonObject d = Backend.copyOf(config);
        User u = user(r);
        d.addProperty("is_login", u != null);
        d.addProperty("show_apprentice", u != null && u.master.isEmpty());
        return d;
    }

    private JsonObject banners(Backend.Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (r.p("page").isEmpty() || b.get("page").getAsString().equals(r.p("page"))) {
                list.add(b);
            }
        }
        return ok("success", list);
    }

    private JsonObject hotNewest(Backend.Req r) {
        JsonObject hot = cfg("hot");
        JsonElement e = hot.get(r.p("key_name"));
        if (e == null) {
            return fail(-28, "no such key");
        }
        JsonObject d = Backend.copyOf(e.getAsJsonObject());
        // only a newer version than the client's is handed out
        if (d.get("key_version").getAsString().equals(r.p("key_version"))) {
            return ok("no update", new JsonObject());
        }
        return ok("success", d);
    }

    private JsonObject appById(String pkg) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("packageName").getAsString().equals(pkg)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The main app page: the categories of data.json, each with its apps; "category" picks one. */
    private JsonObject appList(Backend.Req r) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!r.p("category").isEmpty() && !r.p("category").equals(c.get("id").getAsString())) {
                continue;
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", c.get("id").getAsString());
            g.addProperty("name", c.get("name").getAsString());
            g.add("apps", appsOf(c.getAsJsonArray("apps")));
            groups.add(g);
        }
        return ok("success", groups);
    }

    private JsonArray appsOf(JsonArray packages) {
        JsonArray apps = new JsonArray();
        for (JsonElement pkg : packages) {
            JsonObject a = appById(pkg.getAsString());
            if (a != null) {
                apps.add(a);
            }
        }
        return apps;
    }

    private static JsonObject group(String name, JsonArray apps) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.add("apps", apps);
        return g;
    }

    /**
     * A bare array of groups {name, apps}: every category, or with "category" the sub-groups of
     * that one (the whole category when it has none).
     */
    private JsonArray classifies(Backend.Req r) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            String category = r.p("category");
            if (category.isEmpty()) {
                groups.add(group(c.get("name").getAsString(), appsOf(c.getAsJsonArray("apps"))));
            } else if (category.equals(c.get("id").getAsString())) {
                if (!c.has("subs")) {
                    groups.add(group(c.get("name").getAsString(), appsOf(c.getAsJsonArray("apps"))));
                    continue;
                }
                for (JsonElement sub : c.getAsJsonArray("subs")) {
                    JsonObject g = sub.getAsJsonObject();
                    groups.add(group(g.get("name").getAsString(), appsOf(g.getAsJsonArray("apps"))));
                }
            }
        }
        return groups;
    }

    /**
     * The download of one of data.json's apps: an APK packed with aapt from its package, version
     * and name, with the system's default icon and a launcher activity, which takes the links of the
     * app's scheme where it has one.
     */
    private Backend.Reply apk(Backend.Req r) {
        // the apps, and the app's own update, packed the same way
        JsonObject update = cfg("update");
        JsonObject self = new JsonObject();
        self.add("apkUrl", update.get("url"));
        self.add("packageName", update.get("package_name"));
        self.add("versionCode", update.get("version_code"));
        self.add("versionName", update.get("version_name"));
        self.add("appName", update.get("app_name"));
        JsonArray packed = new JsonArray();
        packed.addAll(data.getAsJsonArray("apps"));
        packed.add(self);
        for (JsonElement e : packed) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("apkUrl").getAsString().endsWith("//" + r.host + r.path)) {
                continue;
            }
            String pkg = a.get("packageName").getAsString();
            try {
                File dir = Files.createTempDirectory("backend-apk").toFile();
                File manifest = new File(dir, "AndroidManifest.xml");
                // the label is a string resource, as installers read it (labelRes)
                File values = new File(dir, "res/values");
                values.mkdirs();
                try (OutputStream out = new FileOutputStream(new File(values, "strings.xml"))) {
                    out.write(("<resources><string name=\"app_name\">" + a.get("appName").getAsString()
                            + "</string></resources>").getBytes(StandardCharsets.UTF_8));
                }
                try (OutputStream out = new FileOutputStream(manifest)) {
                    out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                            + "\" android:versionCode=\"" + a.get("versionCode").getAsString()
                            + "\" android:versionName=\"" + a.get("versionName").getAsString() + "\">"
                            + "<application android:label=\"@string/app_name"
                            + "\" android:icon=\"@android:drawable/sym_def_app_icon\">"
                            + "<activity android:name=\".MainActivity\"><intent-filter>"
                            + "<action android:name=\"android.intent.action.MAIN\" />"
                            + "<category android:name=\"android.intent.category.LAUNCHER\" />"
                            + "</intent-filter>" + (a.has("scheme") ? "<intent-filter>"
                            + "<action android:name=\"android.intent.action.VIEW\" />"
                            + "<category android:name=\"android.intent.category.DEFAULT\" />"
                            + "<category android:name=\"android.intent.category.BROWSABLE\" />"
                            + "<data android:scheme=\"" + a.get("scheme").getAsString() + "\" /></intent-filter>" : "")
                            + "</activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
                }
                File apk = new File(dir, pkg + ".apk");
                Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S", values.getParent(),
                        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                        .redirectErrorStream(true).start();
                Backend.readAll(aapt.getInputStream());
                if (aapt.waitFor() != 0) {
                    return null;
                }
                byte[] bytes;
                try (InputStream in = new FileInputStream(apk)) {
                    bytes = Backend.readAll(in);
                }
                manifest.delete();
                apk.delete();
                new File(values, "strings.xml").delete();
                values.delete();
                values.getParentFile().delete();
                dir.delete();
                return new Backend.Reply("application/vnd.android.package-archive", bytes);
            } catch (Exception ex) {
                Backend.log("apk " + pkg + ": " + ex);
                return null;
            }
        }
        return null;
    }

    /** A bare app object for a package, or for the download link of one of data.json's apps. */
    private JsonObject appInfo(Backend.Req r) {
        JsonObject app = appById(r.p("package_name"));
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (app == null && !r.p("url").isEmpty() && a.get("apkUrl").getAsString().equals(r.p("url"))) {
                app = a;
            }
        }
        return app == null ? fail(-29, "未找到应用") : app;
    }

    private JsonObject navigation() {
        JsonObject nav = cfg("navigation");
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        JsonObject d = new JsonObject();
        d.addProperty("need_count", nav.get("need_count").getAsInt());
        d.add("data", nav.getAsJsonArray("items"));
        o.add("data", d);
        o.add("items", nav.getAsJsonArray("items"));
        return o;
    }

    /** Looks an app up by package (pkgName or pkgId); failing that, by a part of its name. */
    private JsonObject apkInfo(Backend.Req r) {
        String key = !r.p("pkgName").isEmpty() ? r.p("pkgName") : r.p("pkgId");
        JsonObject exact = appById(key);
        JsonObject applet = applet("packageName", key);
        if (exact == null && applet != null) {
            // a mini app's info: its package's address and the md5 of the package served there
            exact = Backend.copyOf(applet);
            exact.remove("files");
            exact.addProperty("md5", md5Hex(wxapkg(applet)));
        }
        if (exact != null) {
            // the lookups by package name read the app at the top level, the app-info ones in "data"
            JsonObject o = ok("success", exact);
            for (Map.Entry<String, JsonElement> e : exact.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return o;
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (!key.isEmpty() && e.getAsJsonObject().get("appName").getAsString().contains(key)) {
                found.add(e);
            }
        }
        if (found.size() == 0) {
            return fail(-29, "未找到应用");
        }
        return ok("success", found);
    }

    /** One of data.json's mini apps, by the value of one of its fields. */
    private JsonObject applet(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("applets")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A mini app's package of its files in data.json: an index (entry count at 14, then each name, offset and size), then the files. */
    private static byte[] wxapkg(JsonObject applet) {
        Map<byte[], byte[]> files = new LinkedHashMap<>();
        int offset = 18;
        for (Map.Entry<String, JsonElement> e : applet.getAsJsonObject("files").entrySet()) {
            byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8);
            files.put(name, e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            offset += 12 + name.length;
        }
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(offset + files.values().stream().mapToInt(f -> f.length).sum());
        out.position(14);
        out.putInt(files.size());
        for (Map.Entry<byte[], byte[]> f : files.entrySet()) {
            out.putInt(f.getKey().length).put(f.getKey()).putInt(offset).putInt(f.getValue().length);
            offset += f.getValue().length;
        }
        for (byte[] f : files.values()) {
            out.put(f);
        }
        return out.array();
    }

    /** The md5 as the client writes it: hex without leading zeros. */
    private static String md5Hex(byte[] bytes) {
        try {
            return new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject report(Backend.Req r) {
        JsonObject rec = new JsonObject();
        rec.addProperty("host", r.host);
        rec.addProperty("path", r.path);
        rec.addProperty("time", Backend.now());
        rec.addProperty("size", r.bodySize);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            rec.addProperty(e.getKey(), e.getValue());
        }
        reports.add(rec);
        JsonObject d = new JsonObject();
        d.addProperty("received", reports.size());
        return ok("success", d);
    }

    // ---- the video SDK's servers (com.draralio.sdk): init hands out the service domains

    final Set<String> ylTokens = new HashSet<>();

    private static JsonObject ylEnvelope(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        if (d != null) {
            o.add("data", d);
        }
        return o;
    }

    private JsonObject ylVideo(JsonObject item) {
        JsonObject v = new JsonObject();
        v.addProperty("video_id", item.get("infoId").getAsString());
        v.addProperty("title", item.get("title").getAsString());
        v.addProperty("duration", item.has("duration") ? item.get("duration").getAsInt() : 0);
        v.addProperty("cover", item.getAsJsonArray("thumbnails").get(0).getAsJsonObject().get("url").getAsString());
        v.addProperty("source", item.get("source").getAsString());
        v.addProperty("log_id", Backend.newId());
        v.addProperty("prid", "16");
        return v;
    }

    private JsonArray ylVideos(String except) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("feed")) {
            JsonObject o = e.getAsJsonObject();
            if ("video".equals(o.get("channelTag").getAsString()) && !o.get("infoId").getAsString().equals(except)) {
                list.add(ylVideo(o));
            }
        }
        return list;
    }

    private JsonObject ylApi(Backend.Req r) {
        switch (r.path) {
            case "/boot/appinit": {
                JsonObject domains = new JsonObject();
                domains.addProperty("common", "http://common.vendor.example");
                domains.addProperty("core", "http://core.vendor.example");
                domains.addProperty("comment", "http://comment.vendor.example");
                domains.addProperty("stati", "http://static.vendor.example");
                JsonObject d = new JsonObject();
                d.add("service_domain", domains);
                d.addProperty("report_domain", "http://report.vendor.example");
                d.addProperty("ad_domain", "");
                JsonArray init = new JsonArray();
                init.add(new JsonPrimitive("http://config.vendor.example"));
                d.add("init_domain", init);
                return ylEnvelope(d);
            }
            case "/video/channels": {
                JsonArray list = new JsonArray();
                JsonObject c = new JsonObject();
                c.addProperty("channel_id", "video");
                c.addProperty("channel_name", "视频");
                list.add(c);
                return ylEnvelope(list);
            }
            case "/video/feed":
            case "/video/subfeed":
            case "/video/ugcfeed":
            case "/video/detailfeed":
                return ylEnvelope(ylVideos(""));
            case "/video/relate":
                return ylEnvelope(ylVideos(r.p("id")));
            case "/video/detail":
            case "/video/play":
            case "/video/preplay": {
                JsonObject item = feedItem(r.p("id"));
                if (item == null || !"video".equals(item.get("channelTag").getAsString())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", 404);
                    o.addProperty("msg", "video not found");
                    return o;
                }
                JsonObject v = ylVideo(item);
                JsonArray urls = new JsonArray();
                JsonObject u = new JsonObject();
                u.addProperty("url", item.get("content").getAsString());
                u.addProperty("definition", "normal");
                urls.add(u);
                v.add("play_url", urls);
                return ylEnvelope(v);
            }
            case "/user/login": {
                if (r.p("uid").isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", 400);
                    o.addProperty("msg", "uid required");
                    return o;
                }
                String token = Backend.newId();
                ylTokens.add(token);
                JsonObject d = new JsonObject();
                d.addProperty("yltoken", token);
                d.addProperty("user_hash", Integer.toHexString(("yl:" + r.p("uid")).hashCode()));
                d.addProperty("valid", true);
                return ylEnvelope(d);
            }
            case "/user/checktoken": {
                // the SDK reads "valid" beside "code"
                JsonObject o = ylEnvelope(null);
                o.addProperty("valid", ylTokens.contains(r.p("token")));
                return o;
            }
            case "/log":
                report(r);
                return ylEnvelope(null);
            default:
                return null;
        }
    }

    // ---- the feed API (ApiUrls): signed with md5(secret + sorted key/value pairs)

    private boolean signed(Backend.Req r) {
        StringBuilder sb = new StringBuilder(data.get("feed_secret").getAsString());
        for (Map.Entry<String, String> e : Backend.sorted(r.query).entrySet()) {
            if (!e.getKey().isEmpty() && !"signature".equals(e.getKey()) && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        return Backend.md5(sb.toString()).equals(r.query.get("signature"));
    }

    private static JsonObject feedEnvelope(int code, String message, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (d != null) {
            o.add("data", d);
        }
        return o;
    }

    private Backend.Reply feedApi(Backend.Req r) {
        if (r.path.startsWith("/h5/detail")) {
            JsonObject item = feedItem(r.p("id"));
            String title = item == null ? "内容不存在" : item.get("title").getAsString();
            String body = item == null ? "" : item.get("content").getAsString();
            return new Backend.Reply(item == null ? 404 : 200, "text/html",
                    "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><p>" + body + "</p></body></html>");
        }
        if (!signed(r)) {
            return json(feedEnvelope(1001, "signature error", null));
        }
        switch (r.path) {
            case "/api-server/api/v1/channel/list": {
                JsonObject d = new JsonObject();
                d.add("channels", data.getAsJsonArray("channels"));
                return json(feedEnvelope(200, "success", d));
            }
            case "/api-server/api/v1/info/raw/list":
                return json(feedEnvelope(200, "success", feedList(r)));
            case "/api-server/api/v1/info/raw/detail": {
                JsonObject item = feedItem(r.p("infoId"));
                return json(item == null ? feedEnvelope(404, "not found", null) : feedEnvelope(200, "success", detailOf(item)));
            }
            case "/api-server/api/v1/info/raw/related":
                return json(feedEnvelope(200, "success", related(r.p("infoId"))));
            case "/api-server/api/v1/app/info":
                return json(feedEnvelope(200, "success", cfg("feed_config")));
            case "/data/api/v1/dataupload/action":
                report(r);
                return json(feedEnvelope(200, "success", null));
            default:
                return null;
        }
    }

    private static JsonObject detailOf(JsonObject item) {
        item = item.deepCopy();
        if ("video".equals(item.get("infoType").getAsString())) {
            // a video's detail names its player URL, 16:9
            JsonObject video = new JsonObject();
            video.addProperty("videoPlayerUrl", item.get("content").getAsString());
            video.addProperty("heightWidthRatio", 0.5625);
            JsonArray videos = new JsonArray();
            videos.add(video);
            item.add("videos", videos);
        }
        item.addProperty("reportUrl", "https://yiyouliao.com/h5/report/?id=" + item.get("infoId").getAsString());
        return item;
    }

    private JsonArray feedGroups() {
        JsonArray groups = new JsonArray();
        // the news items, then the items of an app in the box (named by package, opened by its deep link)
        JsonArray rows = data.getAsJsonArray("feed").deepCopy();
        rows.addAll(data.getAsJsonArray("plugin_feed"));
        for (JsonElement e : rows) {
            // the feed rows also read the item's package, its text and its pictures as plain URLs
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (!item.has("package_name")) {
                item.addProperty("package_name", "com.wyyl.cla");
            }
            item.add("content", item.get("summary"));
            JsonArray pics = new JsonArray();
            for (JsonElement t : item.getAsJsonArray("thumbnails")) {
                pics.add(t.getAsJsonObject().get("url"));
            }
            item.add("pics", pics);
            JsonArray group = new JsonArray();
            group.add(item);
            groups.add(group);
        }
        return groups;
    }

    private JsonObject feedItem(String id) {
        for (JsonElement e : data.getAsJsonArray("feed")) {
            if (e.getAsJsonObject().get("infoId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The items of a channel, num at a time; each device reads on from where its last page ended
     * and starts over at the end. Items marked top come as "tops".
     */
    private JsonObject feedList(Backend.Req r) {
        String tag = r.p("channelTag");
        List<JsonObject> items = new ArrayList<>();
        JsonArray tops = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("feed")) {
            JsonObject o = e.getAsJsonObject();
            if (tag.isEmpty() || o.get("channelTag").getAsString().equals(tag)) {
                if (o.has("top") && o.get("top").getAsBoolean()) {
                    tops.add(o);
                } else {
                    items.add(o);
                }
            }
        }
        int num = Math.max(1, parseInt(r.p("num"), 10));
        String key = r.p("deviceId") + "/" + tag;
        int at = feedCursor.getOrDefault(key, 0);
        JsonArray infos = new JsonArray();
        for (int i = 0; i < Math.min(num, items.size()); i++) {
            infos.add(items.get((at + i) % items.size()));
        }
        if (!items.isEmpty()) {
            feedCursor.put(key, (at + num) % items.size());
        }
        JsonObject d = new JsonObject();
        d.add("infos", infos);
        d.add("tops", tops);
        d.addProperty("hasMore", !items.isEmpty());
        return d;
    }

    // ---- ICG proxy: the agent service hands out a token and this server as the proxy; requests
    // forwarded with x_app_host/x_app_token are answered as the named host would answer them

    private static final long ICG_LIMIT_KB = 1024 * 1024;

    private JsonObject icgAgent(Backend.Req r) {
        JsonObject o = new JsonObject();
        if (r.p("partyId").isEmpty() || r.p("appId").isEmpty() || r.p("sign").isEmpty()) {
            o.addProperty("resultCode", 10014);
            o.addProperty("resultDesc", "参数错误");
            return o;
        }
        String token = Backend.md5(r.p("mobile") + r.p("time") + random.nextLong());
        icgTokens.put(token, r.p("mobile"));
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("xAppId", "icg" + Backend.md5(r.p("appId")).substring(0, 12));
        d.addProperty("mobile", r.p("mobile"));
        d.addProperty("proxyIp", "127.0.0.1");
        d.addProperty("proxyPort", Backend.port());
        d.addProperty("proxySslPort", Backend.port());
        d.addProperty("proxyType", 1);
        d.addProperty("needProxyUrl", "http://api.appserver.example/");
        o.addProperty("resultCode", 0);
        o.addProperty("resultDesc", "成功");
        o.add("data", d);
        return o;
    }

    private JsonObject icgRemind(Backend.Req r) {
        long balance = Math.max(0, ICG_LIMIT_KB - icgUsedKb.getOrDefault(r.p("mobile"), 0L));
        JsonObject d = new JsonObject();
        d.addProperty("status", icgTokens.containsValue(r.p("mobile")) ? "0" : "10013");
        d.addProperty("remindType", balance > 0 ? 0 : 10);
        d.addProperty("currTrafficBalance", balance);
        d.addProperty("currTrafficLimit", ICG_LIMIT_KB);
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", 0);
        o.addProperty("resultDesc", "成功");
        o.add("data", d);
        return o;
    }

    private Backend.Reply icgGateway(Backend.Req r) {
        String mobile = icgTokens.get(r.query.get("x_app_token"));
        if (mobile == null) {
            return new Backend.Reply(403, "text/plain", "bad token");
        }
        String host = r.query.remove("x_app_host");
        r.params.remove("x_app_host");
        r.query.remove("x_app_token");
        r.params.remove("x_app_token");
        r.query.remove("x_app_id");
        r.params.remove("x_app_id");
        r.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        Backend.Reply reply = route(r);
        if (reply != null) {
            long bytes = r.bodySize + (reply.bytes != null ? reply.bytes.length : reply.body.length());
            icgUsedKb.put(mobile, icgUsedKb.getOrDefault(mobile, 0L) + (bytes + 1023) / 1024);
        }
        return reply;
    }
}
