package com.dralerio.droidplugin;

public final class R {
    public static final class anim {
        public static final int droidplugin_anim_loading_activity_enter = 2130772001;
        public static final int droidplugin_anim_loading_activity_exit = 2130772002;
        public static final int droidplugin_fade_in = 2130772003;
        public static final int droidplugin_fade_out = 2130772004;
        public static final int droidplugin_slide_in_left = 2130772005;
        public static final int droidplugin_slide_in_right = 2130772006;
        public static final int droidplugin_slide_out_left = 2130772007;
        public static final int droidplugin_slide_out_right = 2130772008;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int droidplugin_activity_loading = 2131231187;
        public static final int droidplugin_activity_loading_bitmap = 2131231188;

        private drawable() {
        }
    }

    public static final class id {
        public static final int droidplugin_app_icon = 2131296830;
        public static final int droidplugin_app_name = 2131296831;
        public static final int droidplugin_app_snippet = 2131296832;
        public static final int droidplugin_buttons_panel = 2131296833;
        public static final int droidplugin_cancel_button = 2131296834;
        public static final int droidplugin_center_explanation = 2131296835;
        public static final int droidplugin_center_text = 2131296836;
        public static final int droidplugin_content = 2131296837;
        public static final int droidplugin_divider = 2131296838;
        public static final int droidplugin_done_button = 2131296839;
        public static final int droidplugin_install_confirm_panel = 2131296840;
        public static final int droidplugin_install_confirm_question = 2131296841;
        public static final int droidplugin_launch_button = 2131296842;
        public static final int droidplugin_leftSpacer = 2131296843;
        public static final int droidplugin_ok_button = 2131296844;
        public static final int droidplugin_ok_panel = 2131296845;
        public static final int droidplugin_performInstall = 2131296846;
        public static final int droidplugin_prepareInstall = 2131296847;
        public static final int droidplugin_progress_bar = 2131296848;
        public static final int droidplugin_rightSpacer = 2131296849;
        public static final int droidplugin_top_divider = 2131296850;
        public static final int droidplugin_uninstall_holder = 2131296851;
        public static final int droidplugin_uninstalling_scrollview = 2131296852;
        public static final int icon = 2131297113;
        public static final int text1 = 2131298205;
        public static final int text2 = 2131298206;

        private id() {
        }
    }

    public static final class layout {
        public static final int droidplugin_activity_installer = 2131493083;
        public static final int droidplugin_app_details = 2131493084;
        public static final int droidplugin_install_confirm = 2131493085;
        public static final int droidplugin_install_start = 2131493086;
        public static final int droidplugin_layout_activity_stub = 2131493087;
        public static final int droidplugin_op_progress = 2131493088;
        public static final int droidplugin_resolve_list_item = 2131493089;
        public static final int droidplugin_uninstall_progress = 2131493090;

        private layout() {
        }
    }

    public static final class string {
        public static final int droidplugin_activity_resolver_use_always = 2131755238;
        public static final int droidplugin_activity_resolver_use_once = 2131755239;
        public static final int droidplugin_app_crash_message = 2131755240;
        public static final int droidplugin_app_name_unknown = 2131755241;
        public static final int droidplugin_app_not_found_dlg_text = 2131755242;
        public static final int droidplugin_app_not_found_dlg_title = 2131755243;
        public static final int droidplugin_appops_dialog_request_permission_cancel1 = 2131755244;
        public static final int droidplugin_appops_dialog_request_permission_cancel2 = 2131755245;
        public static final int droidplugin_appops_dialog_request_permission_message = 2131755246;
        public static final int droidplugin_appops_dialog_request_permission_ok = 2131755247;
        public static final int droidplugin_appops_dialog_request_permission_title = 2131755248;
        public static final int droidplugin_appops_request_permission_fail = 2131755249;
        public static final int droidplugin_authenticator_label = 2131755250;
        public static final int droidplugin_cancel = 2131755251;
        public static final int droidplugin_confirm = 2131755252;
        public static final int droidplugin_done = 2131755253;
        public static final int droidplugin_install = 2131755254;
        public static final int droidplugin_install_confirm_msg = 2131755255;
        public static final int droidplugin_install_done = 2131755256;
        public static final int droidplugin_install_fail = 2131755257;
        public static final int droidplugin_install_failed = 2131755258;
        public static final int droidplugin_install_failed_cpu_abi_incompatible = 2131755259;
        public static final int droidplugin_install_failed_file_not_found = 2131755260;
        public static final int droidplugin_install_failed_inconsistent_certificates = 2131755261;
        public static final int droidplugin_install_failed_invalid_apk = 2131755262;
        public static final int droidplugin_install_failed_no_requested_permission = 2131755263;
        public static final int droidplugin_install_failed_older_sdk = 2131755264;
        public static final int droidplugin_install_failed_verify_failed = 2131755265;
        public static final int droidplugin_install_failed_verify_timeout = 2131755266;
        public static final int droidplugin_install_progress_msg = 2131755267;
        public static final int droidplugin_install_success = 2131755268;
        public static final int droidplugin_launchapp_no_launchintent_msg = 2131755269;
        public static final int droidplugin_loading = 2131755270;
        public static final int droidplugin_manage_device_administrators = 2131755271;
        public static final int droidplugin_message_staging = 2131755272;
        public static final int droidplugin_noApplications = 2131755273;
        public static final int droidplugin_ok = 2131755274;
        public static final int droidplugin_open = 2131755275;
        public static final int droidplugin_service_name_plugin_manager_service = 2131755276;
        public static final int droidplugin_service_name_plugin_regulators_service = 2131755277;
        public static final int droidplugin_stub_name_activity = 2131755278;
        public static final int droidplugin_stub_name_povider = 2131755279;
        public static final int droidplugin_stub_name_service = 2131755280;
        public static final int droidplugin_uninstall_application_text = 2131755281;
        public static final int droidplugin_uninstall_application_title = 2131755282;
        public static final int droidplugin_uninstall_blocked_device_owner = 2131755283;
        public static final int droidplugin_uninstall_blocked_profile_owner = 2131755284;
        public static final int droidplugin_uninstall_confirm_msg = 2131755285;
        public static final int droidplugin_uninstall_done = 2131755286;
        public static final int droidplugin_uninstall_fail = 2131755287;
        public static final int droidplugin_uninstall_failed = 2131755288;
        public static final int droidplugin_uninstall_failed_device_policy_manager = 2131755289;
        public static final int droidplugin_uninstall_failed_msg = 2131755290;
        public static final int droidplugin_uninstall_progress_msg = 2131755291;
        public static final int droidplugin_uninstall_success = 2131755292;
        public static final int droidplugin_uninstall_update_title = 2131755293;
        public static final int droidplugin_uninstalling = 2131755294;
        public static final int droidplugin_upgrade_confirm_msg = 2131755295;
        public static final int droidplugin_upgrade_fail = 2131755296;
        public static final int droidplugin_upgrade_progress_msg = 2131755297;
        public static final int droidplugin_upgrade_success = 2131755298;
        public static final int droidplugin_use_a_different_app = 2131755299;
        public static final int droidplugin_whichApplication = 2131755300;
        public static final int droidplugin_whichApplicationNamed = 2131755301;
        public static final int droidplugin_whichEditApplication = 2131755302;
        public static final int droidplugin_whichEditApplicationNamed = 2131755303;
        public static final int droidplugin_whichHomeApplication = 2131755304;
        public static final int droidplugin_whichHomeApplicationNamed = 2131755305;
        public static final int droidplugin_whichSendApplication = 2131755306;
        public static final int droidplugin_whichSendApplicationNamed = 2131755307;
        public static final int droidplugin_whichViewApplication = 2131755308;
        public static final int droidplugin_whichViewApplicationNamed = 2131755309;

        private string() {
        }
    }

    public static final class style {
        public static final int DroidPlugin_Theme_AlertDialogActivity = 2131820762;
        public static final int DroidPlugin_Theme_DialogWhenLarge = 2131820763;
        public static final int DroidPluginLoadingActivityAnimation = 2131820764;
        public static final int DroidPluginTheme = 2131820765;
        public static final int DroidPluginThemeDialog = 2131820766;
        public static final int DroidPluginThemeDialogOld = 2131820767;
        public static final int DroidPluginThemeErrorDialog = 2131820768;
        public static final int DroidPluginThemeOld = 2131820769;

        private style() {
        }
    }
}
