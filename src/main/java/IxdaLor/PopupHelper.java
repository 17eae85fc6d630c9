/*
 * Builds and shows full-screen reward dialogs: opened and result red packets, flash coin packets,
 * novice guide steps, app choice prompts and plugin task results. Two static slots hold the live
 * dialogs: `dialog` is shared by most methods, and `flashCoinDialog` is used only by the two flash
 * coin methods. Each show method returns early while its slot is occupied, and every dialog's
 * dismiss listener sets its slot back to null so the next call can show. The novice dialogs look
 * up the task of type "novice" through findNoviceTask and choose their texts from GuideManager
 * flags and the first sorted hot app.
 */
package IxdaLor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.customviews.OpenRedPacketView;
import c.l.a.views.customviews.PluginTaskRedPacketResultView;
import c.l.a.views.customviews.RedPacketViewForReSult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PopupHelper {
    /**
     * Shared slot for every dialog except the flash coin ones. A new dialog is refused only while
     * this is non-null and showing, and each dismiss listener resets it to null.
     */
    private static Dialog dialog;
    /**
     * Slot for the flash coin dialogs. It is checked only for null, not for isShowing, so it
     * blocks new flash coin dialogs until the dismiss listener clears it. It is independent of
     * `dialog`, so a flash coin dialog can open while the shared dialog is showing.
     */
    private static Dialog flashCoinDialog = null;
    /**
     * Length in milliseconds of the fade-out and fade-in animators in the novice red packet
     * dialog.
     */
    private static long animDuration = 300;

    /**
     * Returns null without showing anything when the shared dialog is already showing, and
     * otherwise returns the newly shown dialog. A critMultiple above 1 selects the crit layout and
     * fills its multiplier texts. Any value of 1 or less, including 0, uses the plain layout.
     */
    public static Dialog showOpenRedPacketDialog(Context context, final double money, final String content, String title, long critMultiple, long flashCoin, int maybeGetDiamond) {
        if (PopupHelper.dialog != null && PopupHelper.dialog.isShowing()) {
            return null;
        }
        PopupHelper.dialog = new Dialog(context, R.style.BaseDialog);
        View view;
        if (critMultiple > 1L) {
            view = LayoutInflater.from(context).inflate(R.layout.open_red_packet_window_crit, null);
            ((TextView) view.findViewById(R.id.crit_text)).setText("暴击倍率×" + critMultiple);
            TextView tv = (TextView) view.findViewById(R.id.crit_desc);
            try {
                // The base amount is recovered by dividing money by the multiplier. For example,
                // money 6.0 with critMultiple 3 gives "2.00×3倍=6.0": the quotient is rounded to
                // two places, while the total is appended through plain double concatenation.
                String moneyDecimal = String.format("%.2f", Double.valueOf(money / critMultiple)) + "×" + critMultiple + "倍=" + money;
                tv.setText(moneyDecimal);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.open_red_packet_window, null);
        }
        PopupHelper.dialog.setContentView(view);
        PopupHelper.dialog.setCanceledOnTouchOutside(false);
        // The window is stretched to fill the screen in both directions. The layout is set after
        // setContentView and before show.
        PopupHelper.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PopupHelper.dialog.show();
        TextView titleTv = (TextView) view.findViewById(R.id.open_title);
        // An empty or null title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        View topLightView = view.findViewById(R.id.redpacket_content_top_light);
        // The rotating light is started only when the inflated layout contains that view.
        if (topLightView != null) {
            topLightView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
        }

        TextView tv = (TextView) view.findViewById(R.id.money);
        // The flash coin part is appended only for positive amounts. For example, money 1.5 and
        // flashCoin 20 give the formatted money string with "1.5", then "+", then the flash coin
        // string formatted with "20".
        if (flashCoin > 0) {
            String flashcoinDisplay = String.format(context.getString(R.string.flash_coin), flashCoin + "");
            tv.setText(String.format(context.getString(R.string.money), money + "")
                    + "+" + flashcoinDisplay);
        } else {
            tv.setText(String.format(context.getString(R.string.money), money + ""));
        }

        TextView chargeDetail = (TextView) view.findViewById(R.id.red_packet_charge_detail);
        chargeDetail.setText(content);
        TextView buttonText = (TextView) view.findViewById(R.id.btn_get_money);
        buttonText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the static slot at click time. Dismissing it runs the listener below,
                // which sets the slot back to null.
                dialog.dismiss();
            }
        });
        buttonText.setText(context.getString(R.string.ok));
        TextView extraInfo = (TextView) view.findViewById(R.id.extra_info);
        // With zero or fewer diamonds, the extra info view keeps whatever visibility the layout
        // gives it.
        if (maybeGetDiamond > 0) {
            extraInfo.setVisibility(View.VISIBLE);
            extraInfo.setText(String.format(context.getString(R.string.diamond), maybeGetDiamond + ""));
        }
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The listener's parameter shadows the static field, so the class-qualified name is needed
        // to clear the slot rather than the parameter.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PopupHelper.dialog = null;
            }
        });
        return PopupHelper.dialog;
    }

    /**
     * Shows the second novice step on its own. The dialog is shown and the show event is reported
     * before the novice task is looked up. When no novice task exists, the texts stay as in the
     * layout and none of the buttons get click listeners.
     */
    public static void showNoviceGuideDialog(final Context context) {
        if ((dialog != null) && (dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(context, R.style.BaseDialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.noviciate_red_packet_window_new2, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog2) {
                dialog = null;
            }
        });
        final TextView topText = (TextView) view.findViewById(R.id.redpacket_content_2_top_text);
        final TextView actionButton = (TextView) view.findViewById(R.id.action2);
        final TextView loginButton = (TextView) view.findViewById(R.id.login);
        StatsReporter.reportLabelEvent("newbie_popup2_show",
                null, null);
        // Built once from the task list as it is now. The action button below looks the task up
        // again when it is clicked.
        RedPacketItem data = findNoviceTask();
        if (data != null) {
            String needChargeTime = data.getNeedChargeTime() + "";
            // 绑定微信的提醒逻辑
            if (GuideManager.wechatLogin) {
                topText.setText(String.format(context.getString(R.string.redpacket_weixin_guide_desc), needChargeTime));
                actionButton.setText(String.format(context.getString(R.string.redpacket_run_x), "微信"));
            } else {
                // 如果没绑定就推荐发现第一的app
                if (data.isGoChoiceOtherApp()) {
                    topText.setText(String.format(context.getString(R.string.redpacket_run_anyapp_time), needChargeTime));
                    actionButton.setText(context.getString(R.string.go_choice_other_app));
                } else {

                    ArrayList<AppItem> items = AppListManager.getInstance().getHotAppsSorted();
                    if (items != null && items.size() >= 1) {
                        String appName = items.get(0).getAppName();
                        // The first format argument is the app name followed directly by the
                        // charge time. For example, name "Foo" and time 30 give "Foo30". The
                        // second argument is the name alone.
                        topText.setText(String.format(context.getString(R.string.redpacket_run_x_time),
                                appName + needChargeTime, appName));
                        actionButton.setText(String.format(context.getString(R.string.redpacket_run_x), appName));
                    }
                }
            }
            final View topLightView = view.findViewById(R.id.redpacket_content_top_light);
            topLightView.setVisibility(View.VISIBLE);
            topLightView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
            final TextView bottomText = (TextView)view.findViewById(R.id.redpacket_content_2_bottom_text);
            // The quota text is replaced only when GuideManager holds a non-empty value.
            if (!TextUtils.isEmpty(GuideManager.noviceQuota)) {
                bottomText.setText(GuideManager.noviceQuota + "元现金");
            }
            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    StatsReporter.reportLabelEvent("newbie_popup2_click", "close_button", null);
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    context.startActivity(new Intent(context, AppBoxLoginActivity.class));
                    StatsReporter.reportLabelEvent("newbie_popup2_click", "login", null);
                }
            });
            // The task is looked up again at click time, so the branch follows the current task
            // list rather than the `data` used for the texts.
            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // 候选人 显示需要显示app的活动界面
                    RedPacketItem redPacketItem = findNoviceTask();
                    if (redPacketItem != null && redPacketItem.isGoChoiceOtherApp()) {
                        Intent intent = new Intent();
                        // Broadcast with show_window true, sent through the application's root
                        // context rather than the dialog's context.
                        intent.setAction("action_first_open_other_app");
                        intent.putExtra("show_window", true);
                        AppBoxApplication.getRootContext().sendBroadcast(intent);
                    } else {
                        AppItem appItem = null;
                        // With the login flag set, the app is looked up by a fixed package name in
                        // category 0. Otherwise the first hot app is used. If neither yields an
                        // app, a toast is shown instead of launching anything.
                        if (GuideManager.wechatLogin) {
                            appItem = AppListManager.findAppInCategory(0, "com.tencent.mm");
                        } else {
                            ArrayList<AppItem> items = AppListManager.getInstance().getHotAppsSorted();
                            if (items != null && items.size() > 0) {
                                appItem = items.get(0);
                            }
                        }
                        Map<String, String> kv = new HashMap<>();
                        if (appItem != null) {
                            kv.put("plugin", appItem.getPackageName());
                            StatsReporter.reportLabelEvent("newbie_popup2_click", "suggest_plugin", kv);
                            // No click callback is passed here, unlike the first novice dialog,
                            // which forwards its AppClickCallback.
                            ChannelManager.launchOrDownload(context, appItem, null);
                        } else {
                            Toast.makeText(context, "请运行微信来完成任务", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /** 红包结果对话框
     * @param money 红包金额
     * @param critMultiple 暴击倍率
     * @param flashCoin 闪币
     * @param diamond 钻石
     */
    public static void showRedPacketResultDialog(Context context,
                                                 final double money, final String chargeDetail, long critMultiple, long flashCoin, int diamond, int extraDiamond, String type) {
        // Does nothing while the shared dialog is showing. The custom view receives all amounts
        // and starts its open animation before show is called at the end. The close callback and
        // the dismiss listener share the same null-reset contract as the other shared-slot
        // dialogs.
        if (PopupHelper.dialog != null && PopupHelper.dialog.isShowing()) {
            return;
        }
        PopupHelper.dialog = new Dialog(context, R.style.BaseDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.red_packet_rfor_result_window, null);
        RedPacketViewForReSult openRedPacketView = (RedPacketViewForReSult) view.findViewById(R.id.openredpacket);
        PopupHelper.dialog.setContentView(view);
        PopupHelper.dialog.setCanceledOnTouchOutside(false);
        PopupHelper.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The type string is passed through unchanged. For example, showTinyRedPacketDialog passes
        // "tiny_redpacket" with zero money and diamonds.
        openRedPacketView.updateRedPacket(type, money, chargeDetail, critMultiple, flashCoin, diamond, extraDiamond);
        openRedPacketView.startOpenRedpacketAnim();

        openRedPacketView.setCloseListener(new OpenRedPacketView.CloseListener() {
            public void close() {
                // Guarded because the slot may already be null when close fires after a dismissal.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        PopupHelper.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PopupHelper.dialog = null;
            }

        });
        PopupHelper.dialog.show();
    }

    /**
     * 提取闪币,这个地方的展现方式跟红包类似
     */
    public static void showFlashCoinExtractDialog(Context context, final int flashCoin, final int selfHelpDiamond, final int baseDiamond) {
        // Builds a flash coin extraction packet from a locally created item rather than one taken
        // from the task list. The packet opens only when the user taps its image, and the view
        // stays hidden until 500 ms after the dialog is shown.
        if (flashCoinDialog != null) {
            return;
        }
        flashCoinDialog = new Dialog(context, R.style.BaseDialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.red_packet_flash_coin_window, null);
        final OpenRedPacketView openRedPacketView = ((OpenRedPacketView) view.findViewById(R.id.openredpacket));
        flashCoinDialog.setContentView(view);
        flashCoinDialog.setCanceledOnTouchOutside(false);
        flashCoinDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final RedPacketItem extract = new RedPacketItem();
        // The synthetic item carries only this type, which the view receives through both
        // updateRedPacket and startOpenRedpacketAnim.
        extract.setType("feed_flow_extract");

        openRedPacketView.findViewById(R.id.image1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The view's isClickOpenBtn flag makes the open animation start once per dialog,
                // so repeated taps are ignored.
                if (!openRedPacketView.isClickOpenBtn) {
                    openRedPacketView.isClickOpenBtn = true;
                    openRedPacketView.startOpenRedpacketAnim(extract);
                }
            }
        });
        openRedPacketView.setCloseListener(new OpenRedPacketView.CloseListener() {
            public void close() {
                flashCoinDialog.dismiss();
            }
        });

        flashCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PopupHelper.flashCoinDialog = null;
            }

        });
        // The amounts are written into the view's public fields before updateRedPacket runs. The
        // baseDiamond parameter goes into the field named yomob.
        openRedPacketView.extract_flash_coin = flashCoin;
        openRedPacketView.extract_diamond = selfHelpDiamond;
        openRedPacketView.yomob = baseDiamond;
        openRedPacketView.updateRedPacket(extract);
        flashCoinDialog.show();
        // Posted on the root view, so the packet appears 500 ms after show rather than together
        // with the dialog.
        view.postDelayed(new Runnable() {
            public void run() {
                openRedPacketView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * Delegates to the result dialog with zero money, crit and diamonds and an empty detail, so
     * only the flash coin amount and the fixed type vary.
     */
    public static void showTinyRedPacketDialog(Context context, long flashcoin) {
        showRedPacketResultDialog(context,0, "", 0, flashcoin, 0, 0,"tiny_redpacket");
    }

    public static void showFlashCoinDialog(Context context, final RedPacketItem redpacketItem, final double money) {
        // Does nothing when a flash coin dialog is still held in its slot or when no item is
        // given.
        if ((flashCoinDialog != null) || (redpacketItem == null)) {
            return;
        }
        flashCoinDialog = new Dialog(context, R.style.BaseDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.red_packet_flash_coin_window, null);
        final OpenRedPacketView openRedPacketView = ((OpenRedPacketView) view.findViewById(R.id.openredpacket));
        flashCoinDialog.setContentView(view);
        flashCoinDialog.setCanceledOnTouchOutside(false);
        flashCoinDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        openRedPacketView.findViewById(R.id.image1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!openRedPacketView.isClickOpenBtn) {
                    openRedPacketView.isClickOpenBtn = true;
                    openRedPacketView.startOpenRedpacketAnim(redpacketItem);
                }
            }
        });
        openRedPacketView.setCloseListener(new OpenRedPacketView.CloseListener() {
            public void close() {
                flashCoinDialog.dismiss();
            }
        });
        flashCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PopupHelper.flashCoinDialog = null;
            }
        });

        // The money is set on the view before updateRedPacket binds the item.
        openRedPacketView.money = money;
        openRedPacketView.updateRedPacket(redpacketItem);
        flashCoinDialog.show();
        view.postDelayed(new Runnable() {
            public void run() {
                openRedPacketView.setVisibility(View.VISIBLE);
            }
        }, 500);

        // Reported after show, using the item's type as the event label.
        StatsReporter.reportLabelEvent("show_redpacket_window", redpacketItem.getType(), null);
    }

    public static void showChooseAppDialog(final Context context, RedPacketItem redpacketItem, final String freeType) {
        // The whole body runs only when the shared slot is free or not showing and an item is
        // given. Otherwise the call does nothing.
        if (((dialog == null) || (!dialog.isShowing())) && (redpacketItem != null)) {
            dialog = new Dialog(context, R.style.BaseDialog);
            final View view = LayoutInflater.from(context).inflate(R.layout.noviciate_red_packet_window_new3, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog1) {
                    dialog = null;
                }
            });
            final TextView topText = (TextView) view.findViewById(R.id.redpacket_content_2_top_text);
            final TextView actionButton = (TextView) view.findViewById(R.id.action2);
            // The free type "choose_app" selects the choose-app label and makes the action button
            // broadcast before dismissing. Any other value, including null, shows the acknowledge
            // label and only dismisses.
            if (TextUtils.equals("choose_app", freeType)) {
                actionButton.setText(context.getString(R.string.go_choose_app));
            } else {
                actionButton.setText(context.getString(R.string.ikonw));
            }

            topText.setText(redpacketItem.getDescription());
            final View topLightView = view.findViewById(R.id.redpacket_content_top_light);
            topLightView.setVisibility(View.VISIBLE);
            topLightView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Guarded because the slot may already have been cleared by an earlier
                    // dismissal.
                    if (dialog != null) {
                        if (TextUtils.equals("choose_app", freeType)) {
                            Intent intent = new Intent();
                            intent.setAction("action_first_open_other_app");
                            // Unlike the novice dialogs, this broadcast sends show_window false.
                            intent.putExtra("show_window", false);
                            AppBoxApplication.getRootContext().sendBroadcast(intent);
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * 新手红包弹出框
     */
    public static void showNoviceRedPacketDialog(final Context context, String needChargeTime, final AppClickCallback appListener) {
        // Nothing is shown when the sorted hot app list is empty, and this check runs before the
        // shared-slot check. The dialog starts on its first step, and tapping the take button
        // switches in place to the second step.
        if (AppListManager.getInstance().getHotAppsSorted().size() == 0) {
            return;
        }
        if ((dialog != null) && (dialog.isShowing())) {
            return;
        }
        // Single-element arrays let the anonymous listeners change state, since captured locals
        // must be effectively final. The flag becomes true once the packet is taken, and after
        // that the close button reports under the second popup's event name.
        final Boolean[] hasOpendRedPacket = {false};
        dialog = new Dialog(context, R.style.BaseDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.noviciate_red_packet_window_new, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        // The shown flag is stored right after show, whatever the user does next.
        SharedPrefs.putBoolean("file_user_data", "key_has_show_novice_window", true);
        View bgButton = view.findViewById(R.id.redpacket_bg_bottom);
        final View btnContainer = view.findViewById(R.id.redpacket_btn_container);
        final View content1 = view.findViewById(R.id.redpacket_content_1);
        final View content2 = view.findViewById(R.id.redpacket_content_2);
        final TextView topText = (TextView) view.findViewById(R.id.redpacket_content_2_top_text);
        final View content3 = view.findViewById(R.id.redpacket_content_3);
        final TextView actionButton = (TextView) view.findViewById(R.id.action2);
        final TextView loginButton = (TextView) view.findViewById(R.id.login);

        StatsReporter.reportLabelEvent("newbie_popup1_show", null, null);

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (hasOpendRedPacket[0]) {
                    StatsReporter.reportLabelEvent("newbie_popup2_click", "close_button", null);
                } else {
                    StatsReporter.reportLabelEvent("newbie_popup1_click", "close_button", null);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(context, AppBoxLoginActivity.class));
                StatsReporter.reportLabelEvent("newbie_popup2_click", "login", null);
            }
        });

        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(context, AppBoxLoginActivity.class));
                StatsReporter.reportLabelEvent("newbie_popup1_click", "login", null);
            }
        });
        final TextView chargeDetail = (TextView) view.findViewById(R.id.redpacket_content_bottom_text);
        if (GuideManager.wechatLogin) {
            chargeDetail.setText(context.getString(R.string.redpacket_weixin_guide));
        }
        // Filled only by onSuccess in the hot-app branch. If the action button is tapped before
        // that, or in any other branch, appItem stays null and the toast is shown.
        final AppItem[] curAppItem = new AppItem[1];
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // 候选人 显示需要显示app的活动界面
                RedPacketItem redPacketItem = findNoviceTask();
                // As in the guide dialog, the task is looked up again at click time. The
                // go-choice-other-app case broadcasts instead of launching an app.
                if (redPacketItem != null && redPacketItem.isGoChoiceOtherApp()) {
                    Intent intent = new Intent();
                    intent.setAction("action_first_open_other_app");
                    intent.putExtra("show_window", true);
                    AppBoxApplication.getRootContext().sendBroadcast(intent);
                } else {
                    Map<String, String> kv = new HashMap<>();
                    AppItem appItem = null;
                    if (GuideManager.wechatLogin) {
                        appItem = AppListManager.findAppInCategory(0, "com.tencent.mm");
                    } else {
                        appItem = curAppItem[0];
                    }
                    if (appItem != null) {
                        kv.put("plugin", appItem.getPackageName());
                        StatsReporter.reportLabelEvent("newbie_popup2_click", "suggest_plugin", kv);
                        // The caller's AppClickCallback is forwarded to launchOrDownload.
                        ChannelManager.launchOrDownload(context, appItem, appListener);
                    } else {
                        Toast.makeText(context, "请运行微信来完成任务", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PopupHelper.dialog = null;
            }

        });
        // 动画
        final View topShape = view.findViewById(R.id.redpacket_content_top_shape);
        final View topLightView = view.findViewById(R.id.redpacket_content_top_light);
        final View redpacketCore = view.findViewById(R.id.redpacket_core);
        final TextView topText2 = (TextView) view.findViewById(R.id.redpacket_content_2_bottom_text);
        // An empty or null needChargeTime falls back to "1.0". For example, "2.5" becomes
        // "2.5元现金".
        topText2.setText(TextUtils.isEmpty(needChargeTime) ? "1.0元现金" : needChargeTime + "元现金");
        ((View) view.findViewById(R.id.take_red_packets)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hasOpendRedPacket[0] = true;
                StatsReporter.reportLabelEvent("newbie_popup1_click", "get_redpacket_button", null);
                // The application context is captured for the callbacks, which may run after the
                // dialog is gone.
                final Context applicationContext = context.getApplicationContext();
                // Completes the task whose id ChannelManager holds. Its callbacks fill in the
                // second step's texts once a result arrives, while the animations below start at
                // once.
                ChannelManager.getInstance().finishTask(ChannelManager.getInstance().getNoviceTaskId(), new ChannelManager.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // The task is looked up again after completion, and the text choice
                        // follows the same priority as in showNoviceGuideDialog.
                        RedPacketItem data = findNoviceTask();
                        if (data != null) {
                            String needChargeTime = data.getNeedChargeTime() + "";
                            if (GuideManager.wechatLogin) {
                                topText.setText(String.format(applicationContext.getString(R.string.redpacket_weixin_guide_desc), needChargeTime));
                                actionButton.setText(String.format(applicationContext.getString(R.string.redpacket_run_x), "微信"));
                            } else {
                                // 如果没绑定就推荐发现第一的app
                                if (data.isGoChoiceOtherApp()) {
                                    topText.setText(String.format(applicationContext.getString(R.string.redpacket_run_anyapp_time), needChargeTime));
                                    actionButton.setText(applicationContext.getString(R.string.go_choice_other_app));
                                } else {
                                    ArrayList<AppItem> items = AppListManager.getInstance().getHotAppsSorted();
                                    if (items != null && items.size() >= 1) {
                                        String appName = items.get(0).getAppName();
                                        // Remembers the suggested app so the action button
                                        // launches the same app the text names.
                                        curAppItem[0] = items.get(0);
                                        topText.setText(String.format(applicationContext.getString(R.string.redpacket_run_x_time),
                                                appName + needChargeTime, appName));
                                        actionButton.setText(String.format(applicationContext.getString(R.string.redpacket_run_x), appName));
                                    }
                                }
                            }
                            // The stored novice task id is set to empty only after a successful
                            // completion in which a novice task was found.
                            ChannelManager.getInstance().setNoviceTaskId("");
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        // On failure the error message replaces the texts, and the bottom amount
                        // line is hidden.
                        topText.setText("出错了：" + msg);
                        actionButton.setText("出错了");
                        view.findViewById(R.id.redpacket_content_2_bottom_text).setVisibility(View.GONE);
                    }
                });
                // The UI switches at once without waiting for finishTask, so these steps run
                // before onSuccess or onFailed updates the texts.
                btnContainer.setVisibility(View.GONE);
                // Fades the first step's content from alpha 1 to 0 over animDuration, which is 300
                // ms.
                ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1, 0F);
                fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float alpha = (Float) animation.getAnimatedValue();
                        content1.setAlpha(alpha);
                    }
                });
                fadeOutAnimator.setDuration(animDuration);
                fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
                fadeOutAnimator.start();

                Animation anim = AnimationUtils.loadAnimation(context, R.anim.translate_thank_you_tyran);
                anim.setInterpolator(new AccelerateInterpolator());
                bgButton.startAnimation(anim);
                // The second step's views are made visible before the fade-in, which animates
                // their alpha from 0 to 1 over the same 300 ms.
                content2.setVisibility(View.VISIBLE);
                content3.setVisibility(View.VISIBLE);
                topShape.setVisibility(View.VISIBLE);
                ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0, 1F);
                fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float alpha = (Float) animation.getAnimatedValue();
                        content2.setAlpha(alpha);
                        content3.setAlpha(alpha);
                        topShape.setAlpha(alpha);
                    }
                });
                fadeInAnimator.setDuration(animDuration);
                fadeInAnimator.setInterpolator(new AccelerateInterpolator());
                fadeInAnimator.start();
                topLightView.setVisibility(View.VISIBLE);
                topLightView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));

                // Slides the packet core down from 0 by the dimension resource's pixel offset over
                // 200 ms.
                int translateHeight = context.getResources().getDimensionPixelOffset(R.dimen.redpacket_core_top);
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(redpacketCore, View.TRANSLATION_Y, 0, translateHeight);
                translateAnimator.setDuration(200);
                translateAnimator.start();
                // The second popup's show event is reported here because this dialog never calls
                // showNoviceGuideDialog.
                StatsReporter.reportLabelEvent("newbie_popup2_show", null, null);
            }
        });

    }


    /**
     * 互动任务奖励结果对话框
     */
    public static void showPluginTaskResult(Context context, double money, String desc, int flashCoin) {
        // Does nothing while the shared dialog is showing. The result view is created in code
        // rather than inflated, and it gets zero for the third, fifth and sixth values passed to
        // setData.
        if (PopupHelper.dialog != null && PopupHelper.dialog.isShowing()) {
            return;
        }
        PopupHelper.dialog = new Dialog(context, R.style.BaseDialog);
        final PluginTaskRedPacketResultView resultView = new PluginTaskRedPacketResultView(context);
        PopupHelper.dialog.setContentView(resultView);
        PopupHelper.dialog.setCanceledOnTouchOutside(false);
        resultView.setData(money, desc, 0, flashCoin, 0, 0);
        resultView.setCloseListener(new PluginTaskRedPacketResultView.CloseListener() {
            public void close() {
                // Guarded because the slot may already be null when close fires after a dismissal.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        PopupHelper.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PopupHelper.dialog = null;
            }
        });
        PopupHelper.dialog.show();
        // The view is made visible only after show.
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports only the shared slot. A flash coin dialog that is showing is not counted.
     */
    public static boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first item in ChannelManager's task list whose type equals "novice". It returns
     * null when the list is null or has no such item.
     */
    private static RedPacketItem findNoviceTask() {
        ArrayList<RedPacketItem> items = ChannelManager.getInstance().getTaskList();
        if (items != null) {
            for (RedPacketItem item : items) {
                if (StringUtils.isEqual(item.getType(), "novice")) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Passed by showNoviceRedPacketDialog to ChannelManager.launchOrDownload when the user taps
     * the suggested app.
     */
    public interface AppClickCallback {
        void onAppClickStart(String str);
    }

    /**
     * Told which app or step the user picked in a guide dialog.
     */
    public interface AppClickStartCallback {
        void onAppClickStart(String packageName, String title, String startType, String type);
    }
}
