package IxdaLor;

/**
 * Class containing some of the resource ID's
 * used by the plugin components.
 *
 */
public final class DroidPluginResources {

    /**
     * These constants are fixed copies of generated resource IDs. They must equal the R values of
     * the build that packages the resources. Otherwise a lookup either returns a different
     * resource or throws Resources.NotFoundException. Generated IDs can shift whenever resources
     * are added or removed, so recheck every value after such a change.
     */
    public static final class StyleIds {
        /**
         * The style IDs run consecutively in name order, from 2131427550 to 2131427557. Adding a
         * style whose name sorts between two of these moves every later ID up by one.
         */
        public static final int DroidPlugin_Theme_AlertDialogActivity = 2131427550;
        public static final int DroidPlugin_Theme_DialogWhenLarge = 2131427551;
        public static final int DroidPluginLoadingActivityAnimation = 2131427552;
        public static final int DroidPluginTheme = 2131427553;
        public static final int DroidPluginThemeDialog = 2131427554;
        public static final int DroidPluginThemeDialogOld = 2131427555;
        public static final int DroidPluginThemeErrorDialog = 2131427556;
        public static final int DroidPluginThemeOld = 2131427557;
    }

    /**
     * The 71 string IDs run without gaps in name order, from 2131296356 to 2131296426. A single
     * string inserted or removed in the middle shifts every later constant, and each one would
     * then silently point at its neighbour's text.
     */
    public static final class StringIds {
        public static final int droidplugin_activity_resolver_use_always = 2131296356;
        public static final int droidplugin_activity_resolver_use_once = 2131296357;
        public static final int droidplugin_app_crash_message = 2131296358;
        public static final int droidplugin_app_name_unknown = 2131296359;
        public static final int droidplugin_app_not_found_dlg_text = 2131296360;
        public static final int droidplugin_app_not_found_dlg_title = 2131296361;
        public static final int droidplugin_appops_dialog_request_permission_cancel1 = 2131296362;
        public static final int droidplugin_appops_dialog_request_permission_cancel2 = 2131296363;
        public static final int droidplugin_appops_dialog_request_permission_message = 2131296364;
        public static final int droidplugin_appops_dialog_request_permission_ok = 2131296365;
        public static final int droidplugin_appops_dialog_request_permission_title = 2131296366;
        public static final int droidplugin_appops_request_permission_fail = 2131296367;
        public static final int droidplugin_authenticator_label = 2131296368;
        public static final int droidplugin_cancel = 2131296369;
        public static final int droidplugin_confirm = 2131296370;
        public static final int droidplugin_done = 2131296371;
        public static final int droidplugin_install = 2131296372;
        public static final int droidplugin_install_confirm_msg = 2131296373;
        public static final int droidplugin_install_done = 2131296374;
        public static final int droidplugin_install_fail = 2131296375;
        public static final int droidplugin_install_failed = 2131296376;
        public static final int droidplugin_install_failed_cpu_abi_incompatible = 2131296377;
        public static final int droidplugin_install_failed_file_not_found = 2131296378;
        public static final int droidplugin_install_failed_inconsistent_certificates = 2131296379;
        public static final int droidplugin_install_failed_invalid_apk = 2131296380;
        public static final int droidplugin_install_failed_no_requested_permission = 2131296381;
        public static final int droidplugin_install_failed_older_sdk = 2131296382;
        public static final int droidplugin_install_failed_verify_failed = 2131296383;
        public static final int droidplugin_install_failed_verify_timeout = 2131296384;
        public static final int droidplugin_install_progress_msg = 2131296385;
        public static final int droidplugin_install_success = 2131296386;
        public static final int droidplugin_launchapp_no_launchintent_msg = 2131296387;
        public static final int droidplugin_loading = 2131296388;
        public static final int droidplugin_manage_device_administrators = 2131296389;
        public static final int droidplugin_message_staging = 2131296390;
        public static final int droidplugin_noApplications = 2131296391;
        public static final int droidplugin_ok = 2131296392;
        public static final int droidplugin_open = 2131296393;
        public static final int droidplugin_service_name_plugin_manager_service = 2131296394;
        /**
         * These three stub labels are consecutive (2131296395 to 2131296397), so they move
         * together if an earlier string changes.
         */
        public static final int droidplugin_stub_name_activity = 2131296395;
        public static final int droidplugin_stub_name_povider = 2131296396;
        public static final int droidplugin_stub_name_service = 2131296397;
        public static final int droidplugin_uninstall_application_text = 2131296398;
        public static final int droidplugin_uninstall_application_title = 2131296399;
        public static final int droidplugin_uninstall_blocked_device_owner = 2131296400;
        public static final int droidplugin_uninstall_blocked_profile_owner = 2131296401;
        public static final int droidplugin_uninstall_confirm_msg = 2131296402;
        public static final int droidplugin_uninstall_done = 2131296403;
        public static final int droidplugin_uninstall_fail = 2131296404;
        public static final int droidplugin_uninstall_failed = 2131296405;
        public static final int droidplugin_uninstall_failed_device_policy_manager = 2131296406;
        public static final int droidplugin_uninstall_failed_msg = 2131296407;
        public static final int droidplugin_uninstall_progress_msg = 2131296408;
        public static final int droidplugin_uninstall_success = 2131296409;
        public static final int droidplugin_uninstall_update_title = 2131296410;
        public static final int droidplugin_uninstalling = 2131296411;
        public static final int droidplugin_upgrade_confirm_msg = 2131296412;
        public static final int droidplugin_upgrade_fail = 2131296413;
        public static final int droidplugin_upgrade_progress_msg = 2131296414;
        public static final int droidplugin_upgrade_success = 2131296415;
        public static final int droidplugin_use_a_different_app = 2131296416;
        public static final int droidplugin_whichApplication = 2131296417;
        public static final int droidplugin_whichApplicationNamed = 2131296418;
        public static final int droidplugin_whichEditApplication = 2131296419;
        public static final int droidplugin_whichEditApplicationNamed = 2131296420;
        public static final int droidplugin_whichHomeApplication = 2131296421;
        public static final int droidplugin_whichHomeApplicationNamed = 2131296422;
        public static final int droidplugin_whichSendApplication = 2131296423;
        public static final int droidplugin_whichSendApplicationNamed = 2131296424;
        public static final int droidplugin_whichViewApplication = 2131296425;
        public static final int droidplugin_whichViewApplicationNamed = 2131296426;
    }

    /**
     * Each class sits in its own numeric range because generated IDs encode the resource type. A
     * value moved into the wrong class refers to a resource of another type.
     */
    public static final class LayoutIds {
        /**
         * Eight layouts with consecutive IDs from 2130968662 to 2130968669, in name order.
         */
        public static final int droidplugin_activity_installer = 2130968662;
        public static final int droidplugin_app_details = 2130968663;
        public static final int droidplugin_install_confirm = 2130968664;
        public static final int droidplugin_install_start = 2130968665;
        public static final int droidplugin_layout_activity_stub = 2130968666;
        public static final int droidplugin_op_progress = 2130968667;
        public static final int droidplugin_resolve_list_item = 2130968668;
        public static final int droidplugin_uninstall_progress = 2130968669;
    }

    /**
     * Unlike the other groups, the view IDs are not declared in numeric order. Do not infer one
     * value from its neighbour; check each one on its own.
     */
    public static final class ViewIds {
        public static final int droidplugin_app_snippet = 2131689782;
        /**
         * prepareInstall (2131689780) and performInstall (2131689781) are numerically below
         * app_snippet (2131689782), even though they are declared after it.
         */
        public static final int droidplugin_prepareInstall = 2131689780;
        public static final int droidplugin_performInstall = 2131689781;
        /**
         * text2 (2131689499) and icon (2131689608) lie well below the droidplugin_ block, while
         * text1 (2131689799) lies inside it.
         */
        public static final int text2 = 2131689499;
        public static final int droidplugin_app_icon = 2131689783;
        public static final int icon = 2131689608;
        public static final int droidplugin_app_name = 2131689784;
        public static final int droidplugin_top_divider = 2131689785;
        public static final int droidplugin_progress_bar = 2131689786;
        public static final int droidplugin_install_confirm_question = 2131689787;
        public static final int droidplugin_divider = 2131689788;
        public static final int droidplugin_leftSpacer = 2131689789;
        public static final int droidplugin_cancel_button = 2131689790;
        public static final int droidplugin_ok_button = 2131689791;
        public static final int droidplugin_rightSpacer = 2131689792;
        public static final int droidplugin_install_confirm_panel = 2131689793;
        public static final int droidplugin_buttons_panel = 2131689794;
        public static final int droidplugin_done_button = 2131689795;
        public static final int droidplugin_launch_button = 2131689796;
        public static final int droidplugin_center_text = 2131689797;
        public static final int droidplugin_center_explanation = 2131689798;
        public static final int text1 = 2131689799;
        public static final int droidplugin_ok_panel = 2131689800;
        public static final int droidplugin_uninstall_holder = 2131689801;
        public static final int droidplugin_uninstalling_scrollview = 2131689802;
    }

    /**
     * Eight animations with consecutive IDs from 2131034126 to 2131034133, in name order.
     */
    public static final class AnimIds {
        public static final int droidplugin_anim_loading_activity_enter = 2131034126;
        public static final int droidplugin_anim_loading_activity_exit = 2131034127;
        public static final int droidplugin_fade_in = 2131034128;
        public static final int droidplugin_fade_out = 2131034129;
        public static final int droidplugin_slide_in_left = 2131034130;
        public static final int droidplugin_slide_in_right = 2131034131;
        public static final int droidplugin_slide_out_left = 2131034132;
        public static final int droidplugin_slide_out_right = 2131034133;
    }
}
