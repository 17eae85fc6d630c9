/*
 * Collects Android setting key names for the System, Secure and Global tables so callers can test
 * whether a string is one of them. The static initializer fills one set per table. It reflects
 * over the static final String constants of each Settings class and a few named collection or
 * array fields, adds literal names, then merges everything into allSettingNames. loadSettingNames
 * later adds the names actually stored in the Secure and Global providers and sets a flag so later
 * calls return at once. Per-table writes happen under lock, while the merged set is only touched
 * while synchronized on itself.
 */
package IxdaLor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * 系统设置
 * */
public class SettingsNames {

    /**
     * These are the per-table sets. The system set is filled only by the static initializer, while
     * the secure and global sets also grow in loadSettingNames.
     */
    private static final Set<String> systemSettingNames = new HashSet<String>();
    private static final Set<String> secureSettingNames = new HashSet<String>();
    private static final Set<String> globalSettingNames = new HashSet<String>();
    /**
     * Holds the union that isSettingName checks. Every access synchronizes on this set, so a
     * lookup never overlaps an addAll in progress.
     */
    private static final Set<String> allSettingNames = new HashSet<String>();
    private static final Object lock = new Object();
    /**
     * Becomes true when loadSettingNames ends, even after a failure, so the providers are not
     * queried again. It is read before lock is taken, so two callers arriving together may both
     * query, which only re-adds the same names.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static final String TAG = SettingsNames.class.getSimpleName();

    static {
        long startTime = System.currentTimeMillis();
        try {
            // Taking lock keeps these writes under the same monitor that loadSettingNames uses for
            // the same sets.
            synchronized (lock) {
                // 系统部分
                collectStringConstants(Settings.System.class, systemSettingNames);
                // A named field is read only if it exists on the running platform and is static
                // final. A missing or unreadable field is skipped silently, so this list can name
                // fields that some API levels lack.
                collectSettingsFromField(Settings.System.class, "MOVED_TO_SECURE", systemSettingNames);
                collectSettingsFromField(Settings.System.class, "MOVED_TO_GLOBAL", systemSettingNames);
                collectSettingsFromField(Settings.System.class, "MOVED_TO_SECURE_THEN_GLOBAL", systemSettingNames);
                collectSettingsFromField(Settings.System.class, "PUBLIC_SETTINGS", systemSettingNames);
                collectSettingsFromField(Settings.System.class, "PRIVATE_SETTINGS", systemSettingNames);
                collectSettingsFromField(Settings.System.class, "VALIDATORS", systemSettingNames);
                collectSettingsFromField(Settings.System.class, "CLONE_TO_MANAGED_PROFILE", systemSettingNames);
                // Literal names go straight into the system set, so they are recognised whether or
                // not reflection found them.
                systemSettingNames.add("volume_ring_earpiece");
                systemSettingNames.add("volume_music_earpiece");
                systemSettingNames.add("volume_music_speaker");
                systemSettingNames.add("volume_music_bt_sco_hs");
                systemSettingNames.add("volume_alarm_headset");
                systemSettingNames.add("volume_ring_bt_a2dp");
                systemSettingNames.add("volume_ring_headphone");
                systemSettingNames.add("volume_alarm_earpiece");
                systemSettingNames.add("radio.data.stall.recovery.action");
                systemSettingNames.add("alarm_alert_set");
                systemSettingNames.add("volume_alarm_bt_sco_hs");
                systemSettingNames.add("ringtone_set");
                systemSettingNames.add("volume_ring_headset");
                systemSettingNames.add("volume_voice_headphone");
                systemSettingNames.add("volume_voice_bt_a2dp");
                systemSettingNames.add("volume_voice_earpiece");
                systemSettingNames.add("volume_ring_bt_sco_hs");
                systemSettingNames.add("volume_alarm_speaker");
                systemSettingNames.add("volume_voice_headset");
                systemSettingNames.add("volume_music_bt_a2dp");
                systemSettingNames.add("volume_bluetooth_sco_earpiece");
                systemSettingNames.add("volume_ring_speaker");
                systemSettingNames.add("volume_music_headset");
                systemSettingNames.add("volume_bluetooth_sco_bt_sco_hs");
                systemSettingNames.add("volume_music_headphone");
                systemSettingNames.add("volume_voice_speaker");
                systemSettingNames.add("volume_music_usb_device");
                systemSettingNames.add("com.sonymobile.touch.glove_mode");
                systemSettingNames.add("somc.call_recording_beeptones");
                systemSettingNames.add("volume_music_usb_accessory");
                systemSettingNames.add("somc.google_analytics_enabled");
                systemSettingNames.add("notification_sound_set");
                systemSettingNames.add("somc.call_recording");
                systemSettingNames.add("volume_music_bt_a2dp_hp");
                systemSettingNames.add("somc.show_battery_percent");
                systemSettingNames.add("status_bar_show_battery_percent");
                systemSettingNames.add("wlan_switch_on");
                systemSettingNames.add("auto_download_mms_card1_roaming");
                systemSettingNames.add("theme_alarm_alert_path");
                systemSettingNames.add("wifipro_manual_connect_ap");
                systemSettingNames.add("message_path");
                systemSettingNames.add("device_is_bootComplete");
                systemSettingNames.add("oppo_unlock_change_class");
                systemSettingNames.add("keyguard_notification_setting_switch_enable");

                // 安全部分
                collectStringConstants(Settings.Secure.class, secureSettingNames);
                collectSettingsFromField(Settings.Secure.class, "MOVED_TO_LOCK_SETTINGS", secureSettingNames);
                collectSettingsFromField(Settings.Secure.class, "MOVED_TO_GLOBAL", secureSettingNames);
                secureSettingNames.add("accessibility_script_injection");
                secureSettingNames.add("accessibility_script_injection_url");
                secureSettingNames.add("user_full_data_backup_aware");
                secureSettingNames.add("config_update_certificate");
                secureSettingNames.add("package_verifier_last_scan_time_ms");
                secureSettingNames.add("masterLocationPackagePrefixBlacklist");
                secureSettingNames.add("accessibility_web_content_key_bindings");
                secureSettingNames.add("has_enabled_photos_backup_before");
                secureSettingNames.add("facelock_liveliness_recognition_threshold");
                secureSettingNames.add("backup_enabled:com.android.calllogbackup");
                secureSettingNames.add("serial_blacklist");
                secureSettingNames.add("sysui_tuner_version");
                secureSettingNames.add("masterLocationPackagePrefixWhitelist");
                secureSettingNames.add("bluetooth_addr_valid");
                secureSettingNames.add("volume_controller_service_component");
                secureSettingNames.add("lockscreen.options");
                secureSettingNames.add("systemui.google.opa_enabled");
                secureSettingNames.add("bluetooth_name");
                secureSettingNames.add("snoozed_schedule_condition_provider");
                secureSettingNames.add("suggested.completed_category.null");
                secureSettingNames.add("web_autofill_query_url");
                secureSettingNames.add("backup_enabled:com.android.providers.telephony");
                secureSettingNames.add("facelock_max_center_movement");
                secureSettingNames.add("facelock_detection_threshold");
                secureSettingNames.add("pubkey_blacklist");
                secureSettingNames.add("ssl_session_cache");
                secureSettingNames.add("dropbox:data_app_anr");
                secureSettingNames.add("dropbox:data_app_wtf");
                secureSettingNames.add("dropbox:data_app_crash");

                // 全局部分
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    collectStringConstants(Settings.Global.class, globalSettingNames);
                    collectSettingsFromField(Settings.Global.class, "MOVED_TO_SECURE", globalSettingNames);

                    globalSettingNames.add("mobile_data0");
                    globalSettingNames.add("mobile_data1");
                    globalSettingNames.add("qti.ims.call_deflect");
                }
            }
            // The merge runs after lock is released, under the union's own monitor, matching
            // isSettingName and loadSettingNames.
            synchronized (allSettingNames) {
                allSettingNames.addAll(systemSettingNames);
                allSettingNames.addAll(secureSettingNames);
                allSettingNames.addAll(globalSettingNames);
            }
        } finally {
            Object[] timing = {System.currentTimeMillis() - startTime, Thread.currentThread()};
        }
    }

    /**
     * Adds the names stored in the Secure provider, and on API 17 and above the Global provider,
     * to the matching sets and then to the union; System is not queried. A failure anywhere, such
     * as a null context, is printed rather than thrown, and the flag is still set, so the load is
     * not retried.
     */
    public static void loadSettingNames(Context context) {
        long startTime = System.currentTimeMillis();
        try {
            if (initialized.get()) {
                return;
            }
            synchronized (lock) {

                ContentResolver cr = context.getContentResolver();
                // The projection holds only the NAME column and the selection is null, so each row
                // yields one stored name at index 0.
                Cursor secure = cr.query(Settings.Secure.CONTENT_URI, new String[]{Settings.Secure.NAME}, null, null, null);
                if (secure != null) {
                    // An exception while reading rows ends the loop but keeps the names already
                    // added. Because it is caught here, the close below still runs.
                    try {
                        while (secure.moveToNext()) {
                            secureSettingNames.add(secure.getString(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    secure.close();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Cursor global = cr.query(Settings.Global.CONTENT_URI, new String[]{Settings.Global.NAME}, null, null, null);
                    if (global != null) {
                        try {
                            while (global.moveToNext()) {
                                globalSettingNames.add(global.getString(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        global.close();
                    }
                }

            }
            // Only the two sets this method changes are merged again, because the system names
            // already reached the union during static initialization.
            synchronized (allSettingNames) {
                allSettingNames.addAll(secureSettingNames);
                allSettingNames.addAll(globalSettingNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            initialized.set(true);
            Object[] timing = {System.currentTimeMillis() - startTime, Thread.currentThread()};
        }
    }

    /**
     * Reads one named static final field of clazz and copies its String contents into setting.
     * Only a declared type of exactly Set, HashSet or String[] is used, and any other type adds
     * nothing. setAccessible runs first so non-public fields can be read, and any exception, such
     * as NoSuchFieldException, leaves setting unchanged.
     */
    private static void collectSettingsFromField(Class clazz, String fieldName, Set<String> setting) {
        try {
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            int modifier = f.getModifiers();
            if (!Modifier.isStatic(modifier) || !Modifier.isFinal(modifier))
                return;
            if (f.getType() == Set.class) {
                Object obj = f.get(null);
                if (obj != null) {
                    // Non-String elements are skipped, so a set of mixed types contributes only
                    // its strings.
                    for (Object item : (Set) obj) {
                        if (item instanceof String) {
                            setting.add((String) item);

                        }
                    }
                }
            } else if (f.getType() == HashSet.class) {

                Object obj = f.get(null);
                if (obj != null) {
                    for (Object item : (Set) obj) {
                        if (item instanceof String) {
                            setting.add((String) item);

                        }
                    }
                }
            } else if (f.getType() == String[].class) {
                Object obj = f.get(null);
                if (obj != null) {
                    // The whole array is added, and a null element would enter the set as null,
                    // which HashSet accepts.
                    setting.addAll(Arrays.asList((String[]) obj));
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * Adds the value of every static final String field declared directly on clazz, private ones
     * included. Inherited fields are not seen, and any string constant is taken whether or not it
     * names a setting.
     */
    private static void collectStringConstants(Class clazz, Set<String> setting) {
        Field[] fields = clazz.getDeclaredFields();
        if (fields == null || fields.length <= 0)
            return;
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            int modifier = f.getModifiers();
            if (!Modifier.isStatic(modifier) || !Modifier.isFinal(modifier))
                continue;
            // Only fields of exact type String count. A field that cannot be read is skipped by
            // the empty catch without stopping the loop.
            if (f.getType() == String.class) {
                try {
                    f.setAccessible(true);
                    Object obj = f.get(null);
                    if (obj != null)
                        setting.add((String) obj);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Does an exact, case-sensitive lookup in the union. Before loadSettingNames runs, a key found
     * only in the Secure provider's rows returns false.
     */
    public static boolean isSettingName(String name) {
        synchronized (allSettingNames) {
            return allSettingNames.contains(name);
        }
    }


}
