package com.galvitro;

public final class R {
  private R() {}

  public static final class anim {
    public static final int fadein_play_button = 2130771996;

    public static final int fadeout_play_button = 2130771997;

    public static final int flashing = 2130771998;

    public static final int slidein_appbar = 2130772007;

    public static final int slidein_control = 2130772008;

    public static final int slideout_appbar = 2130772009;

    public static final int slideout_control = 2130772010;

    private anim() {}
  }

  public static final class array {
    public static final int initial_slider_values = 2130903040;

    private array() {}
  }

  public static final class attr {
    public static final int fullscreenBackgroundColor = 2130969084;

    public static final int fullscreenTextColor = 2130969085;

    private attr() {}
  }

  public static final class color {
    public static final int alpha_white = 2131099675;

    public static final int black_overlay = 2131099682;

    public static final int colorOnPrimary = 2131099700;

    public static final int colorOnSecondary = 2131099701;

    public static final int colorPrimary = 2131099702;

    public static final int colorPrimaryVariant = 2131099703;

    public static final int colorSecondary = 2131099704;

    public static final int colorSecondaryVariant = 2131099705;

    public static final int dim_gray = 2131099776;

    public static final int ghost = 2131099781;

    public static final int grey_80 = 2131099782;

    public static final int light_gray = 2131099785;

    public static final int mahogany = 2131100104;

    public static final int nightColorOnSecondary = 2131100260;

    public static final int nightColorSecondary = 2131100261;

    public static final int nightColorSecondaryVariant = 2131100262;

    public static final int night_rider = 2131100263;

    public static final int red_error = 2131100277;

    public static final int sliderInactive = 2131100284;

    public static final int whisper = 2131100296;

    public static final int white_smoke = 2131100297;

    private color() {}
  }

  public static final class dimen {
    public static final int app_version_margin = 2131165266;

    public static final int camera_common_text_size = 2131165270;

    public static final int camera_thumbnail_height = 2131165271;

    public static final int camera_thumbnail_width = 2131165272;

    public static final int common_padding = 2131165293;

    public static final int fab_margin = 2131165353;

    public static final int fab_padding_bottom = 2131165354;

    public static final int firmup_bottom_margin = 2131165358;

    public static final int firmup_img_left_margin = 2131165359;

    public static final int firmup_img_right_margin = 2131165360;

    public static final int firmup_left_margin = 2131165361;

    public static final int firmup_progress_width = 2131165362;

    public static final int firmup_right_margin = 2131165363;

    public static final int firmup_top_margin = 2131165364;

    public static final int list_item_white_balance_width = 2131165375;

    public static final int margin_capture_mode = 2131165535;

    public static final int menu_item_height = 2131165576;

    public static final int menu_item_width = 2131165577;

    public static final int minimum_button_size = 2131165578;

    public static final int text_margin = 2131165813;

    public static final int thumbnail_header_margin_bottom = 2131165814;

    public static final int thumbnail_header_margin_start = 2131165815;

    public static final int thumbnail_header_margin_top = 2131165816;

    public static final int thumbnail_item_margin_edge = 2131165817;

    public static final int timeline_checkbox_height = 2131165818;

    public static final int timeline_checkbox_width = 2131165819;

    public static final int timeline_header_margin_bottom = 2131165820;

    public static final int timeline_header_margin_start = 2131165821;

    public static final int timeline_header_margin_top = 2131165822;

    public static final int timeline_item_margin_edge = 2131165823;

    private dimen() {}
  }

  public static final class drawable {
    public static final int bluetooth_button = 2131230809;

    public static final int btn_border = 2131230810;

    public static final int default_dot = 2131230861;

    public static final int divider_all_1dp = 2131230867;

    public static final int divider_bracket = 2131230868;

    public static final int divider_horizontal = 2131230869;

    public static final int exif_gradation = 2131230870;

    public static final int general = 2131230871;

    public static final int general_small = 2131230872;

    public static final int gold = 2131230873;

    public static final int gold_small = 2131230874;

    public static final int ic_add_object_black_disable = 2131230877;

    public static final int ic_add_object_black_normal = 2131230878;

    public static final int ic_add_object_normal = 2131230879;

    public static final int ic_appicon_fb = 2131230880;

    public static final int ic_appicon_theta_360 = 2131230881;

    public static final int ic_appicon_tw = 2131230882;

    public static final int ic_appicon_wb = 2131230883;

    public static final int ic_base_farmup_arrow_normal = 2131230885;

    public static final int ic_base_timeline_btn_export_white_normal = 2131230886;

    public static final int ic_base_timeline_btn_favorite_white_normal = 2131230887;

    public static final int ic_base_timeline_icon_video_white = 2131230888;

    public static final int ic_baseline_arrow_forward_ios_24 = 2131230889;

    public static final int ic_baseline_dehaze_24 = 2131230890;

    public static final int ic_baseline_dehaze_white_24 = 2131230891;

    public static final int ic_battery_usb_gray = 2131230892;

    public static final int ic_battery_usb_white = 2131230893;

    public static final int ic_btn_360_on = 2131230894;

    public static final int ic_btn_3_d_on = 2131230895;

    public static final int ic_btn_arrow_l = 2131230896;

    public static final int ic_btn_arrow_l_off = 2131230897;

    public static final int ic_btn_arrow_r = 2131230898;

    public static final int ic_btn_arrow_r_off = 2131230899;

    public static final int ic_btn_camera_image_white_disable = 2131230900;

    public static final int ic_btn_camera_image_white_down = 2131230901;

    public static final int ic_btn_camera_image_white_normal = 2131230902;

    public static final int ic_btn_camerasetting_disable = 2131230903;

    public static final int ic_btn_camerasetting_down = 2131230904;

    public static final int ic_btn_camerasetting_normal = 2131230905;

    public static final int ic_btn_goal_on = 2131230906;

    public static final int ic_btn_mode_auto_disable = 2131230908;

    public static final int ic_btn_mode_auto_down = 2131230909;

    public static final int ic_btn_mode_auto_normal = 2131230910;

    public static final int ic_btn_mode_my_auto_changed_disable = 2131230917;

    public static final int ic_btn_mode_my_auto_changed_down = 2131230918;

    public static final int ic_btn_mode_my_auto_changed_normal = 2131230919;

    public static final int ic_btn_mode_my_auto_disable = 2131230920;

    public static final int ic_btn_mode_my_auto_down = 2131230921;

    public static final int ic_btn_mode_my_auto_normal = 2131230922;

    public static final int ic_btn_mode_my_iso_changed_disable = 2131230923;

    public static final int ic_btn_mode_my_iso_changed_down = 2131230924;

    public static final int ic_btn_mode_my_iso_changed_normal = 2131230925;

    public static final int ic_btn_mode_my_iso_disable = 2131230926;

    public static final int ic_btn_mode_my_iso_down = 2131230927;

    public static final int ic_btn_mode_my_iso_normal = 2131230928;

    public static final int ic_btn_mode_my_manual_changed_disable = 2131230929;

    public static final int ic_btn_mode_my_manual_changed_down = 2131230930;

    public static final int ic_btn_mode_my_manual_changed_normal = 2131230931;

    public static final int ic_btn_mode_my_manual_disable = 2131230932;

    public static final int ic_btn_mode_my_manual_down = 2131230933;

    public static final int ic_btn_mode_my_manual_normal = 2131230934;

    public static final int ic_btn_mode_my_priority_changed_disable = 2131230935;

    public static final int ic_btn_mode_my_priority_changed_down = 2131230936;

    public static final int ic_btn_mode_my_priority_changed_normal = 2131230937;

    public static final int ic_btn_mode_my_priority_disable = 2131230938;

    public static final int ic_btn_mode_my_priority_down = 2131230939;

    public static final int ic_btn_mode_my_priority_normal = 2131230940;

    public static final int ic_btn_mode_my_shutter_changed_disable = 2131230941;

    public static final int ic_btn_mode_my_shutter_changed_down = 2131230942;

    public static final int ic_btn_mode_my_shutter_changed_normal = 2131230943;

    public static final int ic_btn_mode_my_shutter_disable = 2131230944;

    public static final int ic_btn_mode_my_shutter_down = 2131230945;

    public static final int ic_btn_mode_my_shutter_normal = 2131230946;

    public static final int ic_btn_modecamera_off_disable = 2131230953;

    public static final int ic_btn_modecamera_off_down = 2131230954;

    public static final int ic_btn_modecamera_off_normal = 2131230955;

    public static final int ic_btn_modecamera_on_disable = 2131230956;

    public static final int ic_btn_modecamera_on_down = 2131230957;

    public static final int ic_btn_modecamera_on_normal = 2131230958;

    public static final int ic_btn_modenight_off_disable = 2131230959;

    public static final int ic_btn_modenight_off_down = 2131230960;

    public static final int ic_btn_modenight_off_normal = 2131230961;

    public static final int ic_btn_modenight_on_disable = 2131230962;

    public static final int ic_btn_modenight_on_down = 2131230963;

    public static final int ic_btn_modenight_on_normal = 2131230964;

    public static final int ic_btn_modeportrait_off_disable = 2131230965;

    public static final int ic_btn_modeportrait_off_down = 2131230966;

    public static final int ic_btn_modeportrait_off_normal = 2131230967;

    public static final int ic_btn_modeportrait_on_disable = 2131230968;

    public static final int ic_btn_modeportrait_on_down = 2131230969;

    public static final int ic_btn_modeportrait_on_normal = 2131230970;

    public static final int ic_btn_moderoom_off_disable = 2131230971;

    public static final int ic_btn_moderoom_off_down = 2131230972;

    public static final int ic_btn_moderoom_off_normal = 2131230973;

    public static final int ic_btn_moderoom_on_disable = 2131230974;

    public static final int ic_btn_moderoom_on_down = 2131230975;

    public static final int ic_btn_moderoom_on_normal = 2131230976;

    public static final int ic_btn_modevideo_off_disable = 2131230977;

    public static final int ic_btn_modevideo_off_down = 2131230978;

    public static final int ic_btn_modevideo_off_normal = 2131230979;

    public static final int ic_btn_modevideo_on_disable = 2131230980;

    public static final int ic_btn_modevideo_on_down = 2131230981;

    public static final int ic_btn_modevideo_on_normal = 2131230982;

    public static final int ic_btn_modewindow_off_disable = 2131230983;

    public static final int ic_btn_modewindow_off_down = 2131230984;

    public static final int ic_btn_modewindow_off_normal = 2131230985;

    public static final int ic_btn_modewindow_on_disable = 2131230986;

    public static final int ic_btn_modewindow_on_down = 2131230987;

    public static final int ic_btn_modewindow_on_normal = 2131230988;

    public static final int ic_btn_pause_on = 2131230989;

    public static final int ic_btn_play_down = 2131230990;

    public static final int ic_btn_play_normal = 2131230991;

    public static final int ic_btn_play_on = 2131230992;

    public static final int ic_btn_repeat_off = 2131230993;

    public static final int ic_btn_repeat_on = 2131230994;

    public static final int ic_btn_reset_on = 2131230995;

    public static final int ic_btn_screen_off = 2131230996;

    public static final int ic_btn_screen_on = 2131230997;

    public static final int ic_btn_share_play = 2131230998;

    public static final int ic_btn_share_stop = 2131230999;

    public static final int ic_btn_shutter_disable = 2131231000;

    public static final int ic_btn_shutter_down = 2131231001;

    public static final int ic_btn_shutter_normal = 2131231002;

    public static final int ic_btn_shutter_recording_disable = 2131231003;

    public static final int ic_btn_shutter_recording_down = 2131231004;

    public static final int ic_btn_shutter_recording_normal = 2131231005;

    public static final int ic_btn_shutter_recording_video_disable = 2131231006;

    public static final int ic_btn_shutter_recording_video_down = 2131231007;

    public static final int ic_btn_shutter_recording_video_normal = 2131231008;

    public static final int ic_btn_shutter_video_disable = 2131231009;

    public static final int ic_btn_shutter_video_down = 2131231010;

    public static final int ic_btn_shutter_video_normal = 2131231011;

    public static final int ic_btn_start_on = 2131231012;

    public static final int ic_camera_favorite = 2131231013;

    public static final int ic_check_done = 2131231014;

    public static final int ic_check_first_step = 2131231015;

    public static final int ic_check_second_step = 2131231016;

    public static final int ic_choice_movies_folder = 2131231017;

    public static final int ic_choice_pictures_folder = 2131231018;

    public static final int ic_clmode_illust = 2131231019;

    public static final int ic_connect_guide_img_02_highlighting = 2131231021;

    public static final int ic_connect_guide_img_03_blur = 2131231022;

    public static final int ic_fab = 2131231023;

    public static final int ic_farmup_server_normal = 2131231024;

    public static final int ic_firmup_arrow_current = 2131231025;

    public static final int ic_firmup_arrow_disable = 2131231026;

    public static final int ic_firmup_server_current = 2131231027;

    public static final int ic_firmup_server_disable = 2131231028;

    public static final int ic_firmup_smartphone_current = 2131231029;

    public static final int ic_firmup_theta_current = 2131231030;

    public static final int ic_firmup_theta_disable = 2131231031;

    public static final int ic_icon_material_error_outline = 2131231096;

    public static final int ic_icon_setting_camera = 2131231097;

    public static final int ic_icon_setting_share = 2131231098;

    public static final int ic_icon_view_btn_360_disable = 2131231099;

    public static final int ic_icon_view_btn_360_down = 2131231100;

    public static final int ic_icon_view_btn_360_normal = 2131231101;

    public static final int ic_icon_view_btn_no_disable = 2131231102;

    public static final int ic_icon_view_btn_no_down = 2131231103;

    public static final int ic_icon_view_btn_no_normal = 2131231104;

    public static final int ic_icon_view_btn_pano_disable = 2131231105;

    public static final int ic_icon_view_btn_pano_down = 2131231106;

    public static final int ic_icon_view_btn_pano_normal = 2131231107;

    public static final int ic_launcher_background = 2131231122;

    public static final int ic_launcher_foreground = 2131231123;

    public static final int ic_logo = 2131231124;

    public static final int ic_movies_permission_button = 2131231128;

    public static final int ic_navigation_btn_change_thumbnail_normal = 2131231133;

    public static final int ic_navigation_btn_change_timeline_normal = 2131231134;

    public static final int ic_navigation_btn_filter_normal = 2131231135;

    public static final int ic_navigation_btn_filter_off = 2131231136;

    public static final int ic_navigation_btn_selectall_normal = 2131231137;

    public static final int ic_navigation_btn_selectmode_img_normal = 2131231138;

    public static final int ic_navigation_btn_zenith_off_normal = 2131231139;

    public static final int ic_navigation_btn_zenith_on_normal = 2131231140;

    public static final int ic_no_preview_logo = 2131231141;

    public static final int ic_open_in_browser = 2131231142;

    public static final int ic_parts_camera_album_raw_ae = 2131231143;

    public static final int ic_parts_iconwb_underwater_normal = 2131231164;

    public static final int ic_pictures_permission_button = 2131231165;

    public static final int ic_prohibition = 2131231166;

    public static final int ic_select_check_black_off = 2131231167;

    public static final int ic_select_check_on = 2131231168;

    public static final int ic_select_transfer_black_normal = 2131231169;

    public static final int ic_selftimer_icon_white = 2131231170;

    public static final int ic_splashscreen = 2131231171;

    public static final int ic_stat_name = 2131231172;

    public static final int ic_storage_guidance = 2131231173;

    public static final int ic_tab_camera_image_current = 2131231174;

    public static final int ic_tab_device_image_current = 2131231175;

    public static final int ic_tab_setting_current = 2131231176;

    public static final int ic_tab_theta_360_current = 2131231177;

    public static final int ic_timeline_btn_export_white_normal = 2131231178;

    public static final int ic_timeline_btn_favorite_white_normal_off = 2131231179;

    public static final int ic_timeline_btn_favorite_white_normal_on = 2131231180;

    public static final int ic_timeline_btn_trash_black_normal = 2131231181;

    public static final int ic_timeline_btn_trash_white_normal = 2131231182;

    public static final int ic_timeline_icon_video_white = 2131231183;

    public static final int ic_transfer_sp = 2131231184;

    public static final int ic_upgrade = 2131231185;

    public static final int ic_wechat = 2131231186;

    public static final int ic_wechat_moments = 2131231187;

    public static final int iconcameraregistration = 2131231188;

    public static final int iconlist = 2131231189;

    public static final int layer_shooting_control_center = 2131231190;

    public static final int layer_shooting_control_top = 2131231191;

    public static final int layer_shooting_info = 2131231192;

    public static final int m_15_blue = 2131231201;

    public static final int m_15_blue_small = 2131231202;

    public static final int m_15_pink = 2131231203;

    public static final int m_15_pink_small = 2131231204;

    public static final int m_15_white = 2131231205;

    public static final int m_15_white_small = 2131231206;

    public static final int m_15_yellow = 2131231207;

    public static final int m_15_yellow_small = 2131231208;

    public static final int miku = 2131231228;

    public static final int miku_small = 2131231229;

    public static final int plugin_warning_dialog_notice_de = 2131231253;

    public static final int plugin_warning_dialog_notice_en = 2131231254;

    public static final int plugin_warning_dialog_notice_fr = 2131231255;

    public static final int plugin_warning_dialog_notice_it = 2131231256;

    public static final int plugin_warning_dialog_notice_ja = 2131231257;

    public static final int plugin_warning_dialog_notice_ko = 2131231258;

    public static final int plugin_warning_dialog_notice_zh = 2131231259;

    public static final int plugin_warning_dialog_notice_zh_tw = 2131231260;

    public static final int plugin_warning_dialog_popup_de = 2131231261;

    public static final int plugin_warning_dialog_popup_en = 2131231262;

    public static final int plugin_warning_dialog_popup_fr = 2131231263;

    public static final int plugin_warning_dialog_popup_it = 2131231264;

    public static final int plugin_warning_dialog_popup_ja = 2131231265;

    public static final int plugin_warning_dialog_popup_ko = 2131231266;

    public static final int plugin_warning_dialog_popup_zh = 2131231267;

    public static final int plugin_warning_dialog_popup_zh_tw = 2131231268;

    public static final int round_bg = 2131231270;

    public static final int s = 2131231271;

    public static final int s_small = 2131231272;

    public static final int sc_2_beige = 2131231273;

    public static final int sc_2_beige_small = 2131231274;

    public static final int sc_2_blue = 2131231275;

    public static final int sc_2_blue_small = 2131231276;

    public static final int sc_2_forbiz = 2131231277;

    public static final int sc_2_forbiz_small = 2131231278;

    public static final int sc_2_pink = 2131231279;

    public static final int sc_2_pink_small = 2131231280;

    public static final int sc_2_white = 2131231281;

    public static final int sc_2_white_small = 2131231282;

    public static final int sc_beige = 2131231283;

    public static final int sc_beige_small = 2131231284;

    public static final int sc_blue = 2131231285;

    public static final int sc_blue_small = 2131231286;

    public static final int sc_pink = 2131231287;

    public static final int sc_pink_small = 2131231288;

    public static final int sc_white = 2131231289;

    public static final int sc_white_small = 2131231290;

    public static final int seekbar_progress = 2131231291;

    public static final int seekbar_thumb = 2131231292;

    public static final int seekbar_tick_mark = 2131231293;

    public static final int selected_dot = 2131231294;

    public static final int selector_btn_360 = 2131231295;

    public static final int selector_btn_add_access_point_object = 2131231296;

    public static final int selector_btn_add_bracket_object = 2131231297;

    public static final int selector_btn_arrow_l = 2131231298;

    public static final int selector_btn_arrow_r = 2131231299;

    public static final int selector_btn_camera_image_white = 2131231300;

    public static final int selector_btn_mode_auto = 2131231301;

    public static final int selector_btn_mode_my_auto = 2131231304;

    public static final int selector_btn_mode_my_auto_changed = 2131231305;

    public static final int selector_btn_mode_my_iso = 2131231306;

    public static final int selector_btn_mode_my_iso_changed = 2131231307;

    public static final int selector_btn_mode_my_manual = 2131231308;

    public static final int selector_btn_mode_my_manual_changed = 2131231309;

    public static final int selector_btn_mode_my_priority = 2131231310;

    public static final int selector_btn_mode_my_priority_changed = 2131231311;

    public static final int selector_btn_mode_my_shutter = 2131231312;

    public static final int selector_btn_mode_my_shutter_changed = 2131231313;

    public static final int selector_btn_modecamera_off = 2131231316;

    public static final int selector_btn_modecamera_on = 2131231317;

    public static final int selector_btn_modenight_off = 2131231318;

    public static final int selector_btn_modenight_on = 2131231319;

    public static final int selector_btn_modeportrait_off = 2131231320;

    public static final int selector_btn_modeportrait_on = 2131231321;

    public static final int selector_btn_moderoom_off = 2131231322;

    public static final int selector_btn_moderoom_on = 2131231323;

    public static final int selector_btn_modevideo_off = 2131231324;

    public static final int selector_btn_modevideo_on = 2131231325;

    public static final int selector_btn_modewindow_off = 2131231326;

    public static final int selector_btn_modewindow_on = 2131231327;

    public static final int selector_btn_nopreview = 2131231328;

    public static final int selector_btn_pano = 2131231329;

    public static final int selector_btn_play = 2131231330;

    public static final int selector_btn_screen = 2131231331;

    public static final int selector_btn_shutter = 2131231332;

    public static final int selector_btn_shutter_recording_image = 2131231333;

    public static final int selector_btn_shutter_recording_video = 2131231334;

    public static final int selector_btn_shutter_video = 2131231335;

    public static final int selector_camera_settings = 2131231336;

    public static final int selector_checkbox = 2131231337;

    public static final int selector_fab = 2131231338;

    public static final int selector_item_color = 2131231339;

    public static final int selector_navigation_btn_thumbnail = 2131231340;

    public static final int selector_navigation_btn_zenith = 2131231341;

    public static final int selector_text_color = 2131231364;

    public static final int tab_selector_dot = 2131231365;

    public static final int theta_2013 = 2131231368;

    public static final int theta_2013_small = 2131231369;

    public static final int v = 2131231375;

    public static final int v_4 = 2131231376;

    public static final int v_4_small = 2131231377;

    public static final int v_small = 2131231378;

    public static final int wificlient_button = 2131231379;

    public static final int wifidirect_button = 2131231380;

    public static final int z_1 = 2131231381;

    public static final int z_1_small = 2131231382;

    private drawable() {}
  }

  public static final class id {
    public static final int accountNameEdit = 2131296310;

    public static final int action_PlugRunningFragment_to_setting = 2131296315;

    public static final int action_PluginFragment_to_add_setting = 2131296316;

    public static final int action_PluginFragment_to_pluginRunningFragment = 2131296317;

    public static final int action_PluginFragment_to_sort_setting = 2131296318;

    public static final int action_PluginListFragment_to_pluginRunningFragment = 2131296319;

    public static final int action_album = 2131296320;

    public static final int action_appVersionFragment_to_appLicenseFragment = 2131296321;

    public static final int action_bracket_complete = 2131296329;

    public static final int action_cameraClientModeFragment_to_cameraAccessPointFragment = 2131296330;

    public static final int action_cameraClientModeFragment_to_cameraDigestFragment = 2131296331;

    public static final int action_convert = 2131296334;

    public static final int action_create_account = 2131296335;

    public static final int action_delete = 2131296336;

    public static final int action_done = 2131296338;

    public static final int action_download = 2131296339;

    public static final int action_edit = 2131296340;

    public static final int action_exif = 2131296341;

    public static final int action_filter = 2131296342;

    public static final int action_filter_3d = 2131296343;

    public static final int action_filter_all = 2131296344;

    public static final int action_filter_favorite = 2131296345;

    public static final int action_filter_image = 2131296346;

    public static final int action_filter_video = 2131296347;

    public static final int action_firmwareInfoFragment_to_firmwareDownloadFragment = 2131296348;

    public static final int action_firmwareInfoFragment_to_webFragment = 2131296349;

    public static final int action_import = 2131296351;

    public static final int action_licenseFragment_to_CameraLicenseFragment = 2131296352;

    public static final int action_licenseFragment_to_PluginLicenseFragment = 2131296353;

    public static final int action_list_to_pager = 2131296354;

    public static final int action_list_to_select_register = 2131296355;

    public static final int action_nav_cameraAlbum_to_settingCameraFragment = 2131296361;

    public static final int action_nav_mainFragment_to_settingCameraFragment = 2131296362;

    public static final int action_nav_settings_to_appVersionFragment = 2131296363;

    public static final int action_nav_settings_to_newsFragment = 2131296364;

    public static final int action_nav_settings_to_settingsCameraFragment = 2131296365;

    public static final int action_nav_settings_to_webFragment = 2131296366;

    public static final int action_newsFragment_to_webFragment = 2131296367;

    public static final int action_pager_to_list = 2131296368;

    public static final int action_pager_to_register = 2131296369;

    public static final int action_pager_to_select_register = 2131296370;

    public static final int action_pause_viewing = 2131296371;

    public static final int action_post = 2131296372;

    public static final int action_post_image = 2131296373;

    public static final int action_select = 2131296374;

    public static final int action_select_all = 2131296375;

    public static final int action_select_connection_register = 2131296376;

    public static final int action_select_register_to_register = 2131296377;

    public static final int action_settings = 2131296378;

    public static final int action_settingsAppFragment_to_firmwareInfoFragment = 2131296379;

    public static final int action_settingsAppFragment_to_sharingFragment = 2131296380;

    public static final int action_settingsCameraFragment_to_cameraBluetoothFragment = 2131296381;

    public static final int action_settingsCameraFragment_to_cameraClientModeFragment = 2131296382;

    public static final int action_settingsCameraFragment_to_cameraVersionFragment = 2131296383;

    public static final int action_settingsCameraFragment_to_cameraWlanPasswordFragment = 2131296384;

    public static final int action_settingsCameraFragment_to_licenseFragment = 2131296385;

    public static final int action_settingsCameraFragment_to_pluginFragment = 2131296386;

    public static final int action_settingsCameraFragment_to_pluginListFragment = 2131296387;

    public static final int action_settingsCameraFragment_to_webFragment = 2131296388;

    public static final int action_share = 2131296389;

    public static final int action_sharingFragment_to_signInFragment = 2131296390;

    public static final int action_signInFragment_to_webFragment = 2131296391;

    public static final int action_signInFragment_to_weiboLoginWebFragment = 2131296392;

    public static final int action_theta_plus = 2131296394;

    public static final int action_thumbnail = 2131296395;

    public static final int action_zenith = 2131296396;

    public static final int addButton = 2131296400;

    public static final int addPluginButton = 2131296401;

    public static final int additionalText = 2131296402;

    public static final int agreeButton = 2131296405;

    public static final int agreementCheck = 2131296406;

    public static final int agreementText = 2131296407;

    public static final int alertFileSizeInstructions = 2131296408;

    public static final int alertText = 2131296409;

    public static final int animationInstructions = 2131296418;

    public static final int apButton = 2131296421;

    public static final int apLinear = 2131296422;

    public static final int apertureLinear = 2131296423;

    public static final int apertureText = 2131296424;

    public static final int appBar = 2131296425;

    public static final int appBarLayout = 2131296426;

    public static final int appCompatTextView = 2131296427;

    public static final int appLicenseFragment = 2131296428;

    public static final int appVersionFragment = 2131296429;

    public static final int aroundView = 2131296431;

    public static final int arrowImage = 2131296432;

    public static final int badgeText = 2131296440;

    public static final int batteryLevelText = 2131296443;

    public static final int batteryLinear = 2131296444;

    public static final int batteryStateImage = 2131296445;

    public static final int batteryStateImageWithoutLevelImage = 2131296446;

    public static final int batteryTitle = 2131296447;

    public static final int bleButton = 2131296451;

    public static final int bleText = 2131296452;

    public static final int bottomConstraint = 2131296456;

    public static final int bottomLayout = 2131296457;

    public static final int bottomNavigationView = 2131296458;

    public static final int bracketDetailsLinear = 2131296464;

    public static final int bracketNumberLabel = 2131296465;

    public static final int bracketNumberLinear = 2131296466;

    public static final int bracketNumberText = 2131296467;

    public static final int bracketSelfTimerView = 2131296468;

    public static final int bracketTitleLinear = 2131296469;

    public static final int buttonLinearLayout = 2131296476;

    public static final int cameraAccessPointFragment = 2131296480;

    public static final int cameraAlbumButton = 2131296481;

    public static final int cameraAlbumFragment = 2131296482;

    public static final int cameraBluetoothFragment = 2131296483;

    public static final int cameraClientModeFragment = 2131296484;

    public static final int cameraDigestFragment = 2131296485;

    public static final int cameraLicenseFragment = 2131296486;

    public static final int cameraLicenseRecyclerView = 2131296487;

    public static final int cameraText = 2131296488;

    public static final int cameraVersionButton = 2131296489;

    public static final int cameraVersionFragment = 2131296490;

    public static final int cameraVersionLinear = 2131296491;

    public static final int cameraWlanPasswordFragment = 2131296492;

    public static final int cancel = 2131296493;

    public static final int cancelDownloadButton = 2131296494;

    public static final int captureIntervalLabel = 2131296497;

    public static final int captureIntervalLinear = 2131296498;

    public static final int captureIntervalText = 2131296499;

    public static final int captureModeIconLinear = 2131296500;

    public static final int captureNumberLabel = 2131296501;

    public static final int captureNumberLinear = 2131296502;

    public static final int captureNumberText = 2131296503;

    public static final int change3dViewImage = 2131296513;

    public static final int changePasswordButton = 2131296514;

    public static final int changePreviewFloatingAction = 2131296515;

    public static final int check = 2131296516;

    public static final int checkBox = 2131296517;

    public static final int checkScreen = 2131296518;

    public static final int check_update_text = 2131296519;

    public static final int choices = 2131296527;

    public static final int clButton = 2131296530;

    public static final int colorTemperatureLinear = 2131296537;

    public static final int colorTemperatureText = 2131296538;

    public static final int compatibleModelsText = 2131296549;

    public static final int complete = 2131296550;

    public static final int compositeDetailsLinear = 2131296551;

    public static final int compositeShootingOutputIntervalLabel = 2131296552;

    public static final int compositeShootingOutputIntervalLinear = 2131296553;

    public static final int compositeShootingOutputIntervalText = 2131296554;

    public static final int compositeShootingTimeLabel = 2131296555;

    public static final int compositeShootingTimeLinear = 2131296556;

    public static final int compositeShootingTimeText = 2131296557;

    public static final int connectedCameraLinear = 2131296561;

    public static final int connectedFixedRecyclerView = 2131296562;

    public static final int connectedRecyclerView = 2131296563;

    public static final int connectionLinear = 2131296564;

    public static final int connectionText = 2131296565;

    public static final int constraintLayout = 2131296567;

    public static final int container = 2131296568;

    public static final int containerShare = 2131296569;

    public static final int continuousCaptureNumber = 2131296573;

    public static final int continuousCaptureNumberLinear = 2131296574;

    public static final int continuousCaptureNumberText = 2131296575;

    public static final int continuousDetailsLinear = 2131296576;

    public static final int continuousImageSizeLinear = 2131296577;

    public static final int continuousImageSizeText = 2131296578;

    public static final int continuousImageTextLabel = 2131296579;

    public static final int controlConstraint = 2131296581;

    public static final int controlContainer = 2131296582;

    public static final int controlGuideLine = 2131296583;

    public static final int coordinatorLayout = 2131296585;

    public static final int copyrightText = 2131296586;

    public static final int countText = 2131296588;

    public static final int currentVersionText = 2131296591;

    public static final int dateText = 2131296596;

    public static final int dateThumbnailText = 2131296597;

    public static final int dateTimelineText = 2131296598;

    public static final int deleteButton = 2131296604;

    public static final int deleteMySettingButton = 2131296605;

    public static final int descriptionHeadText = 2131296608;

    public static final int detailsLinear = 2131296614;

    public static final int digestLinear = 2131296616;

    public static final int doNotShowAgain = 2131296625;

    public static final int doneText = 2131296626;

    public static final int dragImage = 2131296631;

    public static final int emptyText = 2131296647;

    public static final int endText = 2131296649;

    public static final int epButton = 2131296654;

    public static final int epText = 2131296655;

    public static final int equirectanglarView = 2131296656;

    public static final int errorOutlineImage = 2131296657;

    public static final int evText = 2131296658;

    public static final int exifView = 2131296659;

    public static final int explainText1 = 2131296663;

    public static final int explainText2 = 2131296664;

    public static final int fab = 2131296665;

    public static final int faqText = 2131296667;

    public static final int favoriteButton = 2131296668;

    public static final int favoriteImage = 2131296669;

    public static final int favoriteImageTop = 2131296670;

    public static final int fbImage = 2131296671;

    public static final int fbLinear = 2131296672;

    public static final int fbTitleText = 2131296673;

    public static final int fileCountText = 2131296674;

    public static final int fileSizeText = 2131296675;

    public static final int filterLinear = 2131296680;

    public static final int filterText = 2131296681;

    public static final int firmTotalSizeText = 2131296682;

    public static final int firmUpCamera = 2131296683;

    public static final int firmUpCompletedDescText = 2131296684;

    public static final int firmUpProcessLinear = 2131296685;

    public static final int firmUpServer = 2131296686;

    public static final int firmUpServerArrow = 2131296687;

    public static final int firmUpSmartPhone = 2131296688;

    public static final int firmUpSmartPhoneArrow = 2131296689;

    public static final int firmupMessageText = 2131296690;

    public static final int firmupProcessMessageText = 2131296691;

    public static final int firmwareDownloadFragment = 2131296692;

    public static final int firmwareInfoFragment = 2131296693;

    public static final int firmwareVersionText = 2131296694;

    public static final int firstIntervalLabel = 2131296695;

    public static final int firstIntervalLinear = 2131296696;

    public static final int firstIntervalPicker = 2131296697;

    public static final int firstIntervalText = 2131296698;

    public static final int firstIntervalTittle = 2131296699;

    public static final int firstStepText = 2131296700;

    public static final int firstSuffixText = 2131296701;

    public static final int flashImage = 2131296708;

    public static final int footerControls = 2131296711;

    public static final int footerLinear = 2131296712;

    public static final int footerLinearThumbnail = 2131296713;

    public static final int fullScreenView = 2131296717;

    public static final int fullWarningText = 2131296718;

    public static final int fwLinear = 2131296720;

    public static final int generalContainer = 2131296721;

    public static final int getMySettingButton = 2131296722;

    public static final int goalImage = 2131296726;

    public static final int gpsLinear = 2131296728;

    public static final int gpsSwitch = 2131296729;

    public static final int gpsText = 2131296730;

    public static final int group_edit_view_actions = 2131296734;

    public static final int guideStepLinear = 2131296737;

    public static final int guideStepTextLinear = 2131296738;

    public static final int guideStepView = 2131296739;

    public static final int guideline = 2131296740;

    public static final int hashTagLinear = 2131296741;

    public static final int hashTagSwitch = 2131296742;

    public static final int hashTagText = 2131296743;

    public static final int headerText = 2131296744;

    public static final int hintText = 2131296747;

    public static final int horizontalLinearLayout = 2131296751;

    public static final int iconLinearLayout = 2131296754;

    public static final int imageButton = 2131296762;

    public static final int imageConstraint = 2131296763;

    public static final int imageDetailsLinear = 2131296764;

    public static final int imageSizeText = 2131296765;

    public static final int imageView = 2131296766;

    public static final int image_connect_failure_dialog = 2131296767;

    public static final int indexText = 2131296770;

    public static final int info = 2131296771;

    public static final int infoContainer = 2131296772;

    public static final int infoMySettingSC2Text = 2131296773;

    public static final int infoMySettingText = 2131296774;

    public static final int intervalDetailsLinear = 2131296776;

    public static final int introText = 2131296777;

    public static final int ipAddressText = 2131296780;

    public static final int isoLinear = 2131296781;

    public static final int isoText = 2131296782;

    public static final int keyboard = 2131296787;

    public static final int landRadio = 2131296789;

    public static final int latestInfoLinear = 2131296791;

    public static final int latestInfoText = 2131296792;

    public static final int latestVersionButton = 2131296793;

    public static final int latestVersionLinear = 2131296794;

    public static final int latestVersionText = 2131296795;

    public static final int leftSuffixText = 2131296798;

    public static final int licenseFragment = 2131296801;

    public static final int licenseText = 2131296802;

    public static final int linearLayout = 2131296807;

    public static final int linearProgressIndicator = 2131296808;

    public static final int listButton = 2131296809;

    public static final int localHashTagLinear = 2131296812;

    public static final int localHashTagSwitch = 2131296813;

    public static final int localHashTagText = 2131296814;

    public static final int lockText = 2131296816;

    public static final int mainFragment = 2131296818;

    public static final int mainInfoLinear = 2131296819;

    public static final int mainLinear = 2131296820;

    public static final int mainText = 2131296821;

    public static final int maxText = 2131296846;

    public static final int message = 2131296848;

    public static final int messageLinear = 2131296849;

    public static final int messageText = 2131296850;

    public static final int minutePicker = 2131296854;

    public static final int mjpegView = 2131296855;

    public static final int modeSelectLayout = 2131296856;

    public static final int modelNameTextView = 2131296857;

    public static final int modelText = 2131296858;

    public static final int nameText = 2131296891;

    public static final int navHostFragment = 2131296892;

    public static final int navigation_graph = 2131296901;

    public static final int newSelectConnectionListFragment = 2131296907;

    public static final int newSelectConnectionPagerFragment = 2131296908;

    public static final int newSelectConnectionSelectRegisterFragment = 2131296909;

    public static final int newerButton = 2131296910;

    public static final int newsFragment = 2131296911;

    public static final int noPreviewView = 2131296912;

    public static final int noticeImage = 2131296918;

    public static final int noticeLinear = 2131296919;

    public static final int noticeText = 2131296920;

    public static final int numberPicker = 2131296924;

    public static final int okButton = 2131296926;

    public static final int olderButton = 2131296927;

    public static final int orderText = 2131296931;

    public static final int parameterControlLinear = 2131296938;

    public static final int passwordCheckBox = 2131296943;

    public static final int passwordEdit = 2131296944;

    public static final int passwordTextInput = 2131296945;

    public static final int playButton = 2131296952;

    public static final int playButtonLeft = 2131296953;

    public static final int playButtonRight = 2131296954;

    public static final int playImage = 2131296955;

    public static final int playTimeText = 2131296956;

    public static final int plugin1BootButton = 2131296957;

    public static final int plugin1Linear = 2131296958;

    public static final int plugin1Name = 2131296959;

    public static final int plugin1NameLinear = 2131296960;

    public static final int plugin1Text = 2131296961;

    public static final int plugin2BootButton = 2131296962;

    public static final int plugin2Linear = 2131296963;

    public static final int plugin2Name = 2131296964;

    public static final int plugin2NameLinear = 2131296965;

    public static final int plugin2Text = 2131296966;

    public static final int plugin3BootButton = 2131296967;

    public static final int plugin3Linear = 2131296968;

    public static final int plugin3Name = 2131296969;

    public static final int plugin3NameLinear = 2131296970;

    public static final int plugin3Text = 2131296971;

    public static final int pluginFragment = 2131296972;

    public static final int pluginLicenseFragment = 2131296973;

    public static final int pluginLicenseRecyclerView = 2131296974;

    public static final int pluginListFragment = 2131296975;

    public static final int pluginRunningFragment = 2131296976;

    public static final int pluginStatusLinear = 2131296977;

    public static final int pluginTitleText = 2131296978;

    public static final int popupImage = 2131296979;

    public static final int popup_menu_item = 2131296980;

    public static final int postEdit = 2131296982;

    public static final int postLinear = 2131296984;

    public static final int preConnectedCameraLinear = 2131296985;

    public static final int preConnectedCameraTextView = 2131296986;

    public static final int presetButton = 2131296990;

    public static final int presetText = 2131296991;

    public static final int process = 2131296992;

    public static final int process01 = 2131296993;

    public static final int process02 = 2131296994;

    public static final int process03 = 2131296995;

    public static final int process04 = 2131296996;

    public static final int progressBar = 2131296997;

    public static final int progressConstraint = 2131296998;

    public static final int progressLinear = 2131296999;

    public static final int progressText = 2131297000;

    public static final int prohibitImageRaw = 2131297004;

    public static final int prohibitImageVideo = 2131297005;

    public static final int radio_button_1 = 2131297007;

    public static final int rangeSlider = 2131297008;

    public static final int rawLinear = 2131297010;

    public static final int rawText = 2131297011;

    public static final int recordTimeText = 2131297012;

    public static final int recordTimeTextThumbnailView = 2131297013;

    public static final int recyclerView = 2131297015;

    public static final int registerButton = 2131297017;

    public static final int registerOtherText = 2131297018;

    public static final int registerXLinear = 2131297019;

    public static final int registeredRecyclerView = 2131297020;

    public static final int remainingPictureText = 2131297021;

    public static final int remainingVideoSecondsLinear = 2131297022;

    public static final int remainingVideoSecondsText = 2131297023;

    public static final int repeatImage = 2131297024;

    public static final int resetButton = 2131297025;

    public static final int resetImage = 2131297026;

    public static final int resetMySettingText = 2131297027;

    public static final int reset_thumbnail = 2131297028;

    public static final int retry = 2131297029;

    public static final int rightSuffixLabel = 2131297032;

    public static final int rightSuffixText = 2131297033;

    public static final int screenImage = 2131297046;

    public static final int screenImageAround = 2131297047;

    public static final int screenImageWalk = 2131297048;

    public static final int scrollView = 2131297052;

    public static final int secondIntervalLabel = 2131297064;

    public static final int secondIntervalLinear = 2131297065;

    public static final int secondIntervalPicker = 2131297066;

    public static final int secondIntervalText = 2131297067;

    public static final int secondIntervalTittle = 2131297068;

    public static final int secondPicker = 2131297069;

    public static final int secondStepText = 2131297070;

    public static final int secondSuffixText = 2131297071;

    public static final int securityLinear = 2131297072;

    public static final int securitySpinner = 2131297073;

    public static final int seekBar = 2131297074;

    public static final int selectConnectionRegisterFragment = 2131297077;

    public static final int separateView = 2131297081;

    public static final int serialNumberText = 2131297082;

    public static final int serialNumberTextView = 2131297083;

    public static final int setMySettingButton = 2131297085;

    public static final int setting = 2131297086;

    public static final int settingsAppFragment = 2131297087;

    public static final int settingsCameraFragment = 2131297088;

    public static final int shareImage = 2131297089;

    public static final int shareSettingsFragment = 2131297090;

    public static final int shareText = 2131297091;

    public static final int sharingFragment = 2131297094;

    public static final int shootingMethodDisplayLinear = 2131297095;

    public static final int shootingMethodText = 2131297096;

    public static final int shootingSelfTimerView = 2131297097;

    public static final int shutterButton = 2131297102;

    public static final int shutterConstraint = 2131297103;

    public static final int shutterSpeedLinear = 2131297104;

    public static final int shutterSpeedText = 2131297105;

    public static final int signInFragment = 2131297106;

    public static final int slider = 2131297111;

    public static final int sphereControlView = 2131297122;

    public static final int sphereView = 2131297123;

    public static final int ssText = 2131297134;

    public static final int ssidEdit = 2131297135;

    public static final int ssidLinear = 2131297136;

    public static final int ssidText = 2131297137;

    public static final int ssidTextInput = 2131297138;

    public static final int startDownloadButton = 2131297141;

    public static final int startImage = 2131297143;

    public static final int startText = 2131297144;

    public static final int startUploadButton = 2131297146;

    public static final int storageImage = 2131297152;

    public static final int subText = 2131297154;

    public static final int swipeRefreshLayout = 2131297158;

    public static final int tabLayout = 2131297160;

    public static final int tableLayout = 2131297162;

    public static final int textFileSize = 2131297183;

    public static final int textLinearLayout = 2131297184;

    public static final int textView = 2131297189;

    public static final int text_connect_failure_dialog = 2131297190;

    public static final int theta360Fragment = 2131297200;

    public static final int thetaIconView = 2131297201;

    public static final int thetaLinear = 2131297202;

    public static final int thetaNameText = 2131297203;

    public static final int thetaStatusText = 2131297204;

    public static final int thetaTitleText = 2131297205;

    public static final int thumbnailToggle = 2131297206;

    public static final int timeShiftDetailsLinear = 2131297208;

    public static final int titleText = 2131297211;

    public static final int toolbar = 2131297214;

    public static final int totalNumberText = 2131297217;

    public static final int totalTimeText = 2131297218;

    public static final int trashImage = 2131297227;

    public static final int turnBleButton = 2131297229;

    public static final int twImage = 2131297230;

    public static final int twLinear = 2131297231;

    public static final int twStatusText = 2131297232;

    public static final int twSwitch = 2131297233;

    public static final int twTitleText = 2131297234;

    public static final int underWaterRadio = 2131297236;

    public static final int update = 2131297241;

    public static final int updateAppLinear = 2131297242;

    public static final int updateProgressText = 2131297243;

    public static final int update_icon = 2131297244;

    public static final int valueLinear = 2131297246;

    public static final int valueText = 2131297247;

    public static final int versionText = 2131297248;

    public static final int videoButton = 2131297250;

    public static final int videoDetailsLinear = 2131297251;

    public static final int videoIcon = 2131297252;

    public static final int videoIconLinear = 2131297253;

    public static final int videoIconThumbnailView = 2131297254;

    public static final int videoImage = 2131297255;

    public static final int videoLinear = 2131297256;

    public static final int videoLinearThumbnailView = 2131297257;

    public static final int viewPager = 2131297258;

    public static final int vrButton = 2131297266;

    public static final int walkView = 2131297267;

    public static final int waterHousingRadioGroup = 2131297268;

    public static final int waterHousingSwitch = 2131297269;

    public static final int wbImage = 2131297270;

    public static final int wbLinear = 2131297271;

    public static final int wbStatusText = 2131297272;

    public static final int wbSwitch = 2131297273;

    public static final int wbText = 2131297274;

    public static final int wbTitleText = 2131297275;

    public static final int wcImage = 2131297276;

    public static final int wcLinear = 2131297277;

    public static final int wcSwitch = 2131297278;

    public static final int webFragment = 2131297279;

    public static final int webView = 2131297280;

    public static final int webViewButton = 2131297281;

    public static final int weiboLoginWebFragment = 2131297282;

    public static final int whiteBalanceAutoStrengthOff = 2131297284;

    public static final int whiteBalanceAutoStrengthOn = 2131297285;

    public static final int whiteBalanceAutoStrengthRadioGroup = 2131297286;

    public static final int wifiStateLinear = 2131297288;

    public static final int wifiStatusText = 2131297289;

    public static final int wlanAutoConnectButton = 2131297292;

    public static final int wlanMacAddressLinear = 2131297293;

    public static final int wlanMacAddressText = 2131297294;

    public static final int zenithCheck = 2131297300;

    public static final int zenithToggle = 2131297301;

    private id() {}
  }

  public static final class integer {
    public static final int duration_fade = 2131361801;

    public static final int duration_slide = 2131361802;

    private integer() {}
  }

  public static final class layout {
    public static final int activity_external_app_share = 2131492892;

    public static final int activity_firmware = 2131492893;

    public static final int activity_fullscreen = 2131492894;

    public static final int activity_main = 2131492895;

    public static final int activity_plugin = 2131492896;

    public static final int activity_select_connection = 2131492897;

    public static final int activity_service = 2131492898;

    public static final int activity_settings = 2131492899;

    public static final int activity_share = 2131492900;

    public static final int activity_shooting = 2131492901;

    public static final int activity_splash = 2131492902;

    public static final int app_bar = 2131492904;

    public static final int dialog_access_point = 2131492928;

    public static final int dialog_alert_file_size = 2131492929;

    public static final int dialog_animation_message = 2131492930;

    public static final int dialog_authentication = 2131492931;

    public static final int dialog_connect_failure = 2131492932;

    public static final int dialog_convert_progress = 2131492933;

    public static final int dialog_download_file = 2131492934;

    public static final int dialog_failed_bluetooth = 2131492935;

    public static final int dialog_gain_external = 2131492936;

    public static final int dialog_horizontal_progress = 2131492937;

    public static final int dialog_lock = 2131492938;

    public static final int dialog_message_link = 2131492939;

    public static final int dialog_number_picker = 2131492940;

    public static final int dialog_plugin_warning = 2131492941;

    public static final int dialog_post = 2131492942;

    public static final int dialog_spinner_progress = 2131492943;

    public static final int dialog_storage_guidance = 2131492944;

    public static final int dialog_zenith = 2131492945;

    public static final int fragment_app_license = 2131492947;

    public static final int fragment_app_version = 2131492948;

    public static final int fragment_bracket_list = 2131492949;

    public static final int fragment_camera_access_point = 2131492950;

    public static final int fragment_camera_album = 2131492951;

    public static final int fragment_camera_bluetooth = 2131492952;

    public static final int fragment_camera_client_mode = 2131492953;

    public static final int fragment_camera_digest = 2131492954;

    public static final int fragment_camera_license = 2131492955;

    public static final int fragment_camera_version = 2131492956;

    public static final int fragment_camera_wlan_password = 2131492957;

    public static final int fragment_download = 2131492958;

    public static final int fragment_firmware_download = 2131492959;

    public static final int fragment_firmware_info = 2131492960;

    public static final int fragment_firmware_progress = 2131492961;

    public static final int fragment_fullscreen_image = 2131492962;

    public static final int fragment_fullscreen_video = 2131492963;

    public static final int fragment_fullscreen_video3d = 2131492964;

    public static final int fragment_license = 2131492965;

    public static final int fragment_main = 2131492966;

    public static final int fragment_new_select_connection_connect = 2131492967;

    public static final int fragment_new_select_connection_list = 2131492968;

    public static final int fragment_new_select_connection_pager = 2131492969;

    public static final int fragment_new_select_connection_select_register = 2131492970;

    public static final int fragment_news = 2131492971;

    public static final int fragment_plugin = 2131492972;

    public static final int fragment_plugin_license = 2131492973;

    public static final int fragment_plugin_list = 2131492974;

    public static final int fragment_plugin_running = 2131492975;

    public static final int fragment_plugin_webview = 2131492976;

    public static final int fragment_select_connection = 2131492977;

    public static final int fragment_select_connection_register = 2131492978;

    public static final int fragment_service = 2131492979;

    public static final int fragment_setting_bracket = 2131492980;

    public static final int fragment_setting_my_setting = 2131492981;

    public static final int fragment_share_common_process = 2131492982;

    public static final int fragment_share_image = 2131492983;

    public static final int fragment_share_settings = 2131492984;

    public static final int fragment_share_sign_in = 2131492985;

    public static final int fragment_share_sign_up = 2131492986;

    public static final int fragment_share_video = 2131492987;

    public static final int fragment_shooting = 2131492988;

    public static final int fragment_shooting_control = 2131492989;

    public static final int fragment_shooting_execution = 2131492990;

    public static final int fragment_shooting_info = 2131492991;

    public static final int fragment_shooting_v1 = 2131492992;

    public static final int fragment_splash = 2131492993;

    public static final int fragment_synthesizing = 2131492994;

    public static final int fragment_thumbnail = 2131492996;

    public static final int fragment_web = 2131492997;

    public static final int list_item_bracket = 2131492999;

    public static final int list_item_empty = 2131493000;

    public static final int list_item_firmware = 2131493001;

    public static final int list_item_license = 2131493002;

    public static final int list_item_new_select_connection = 2131493003;

    public static final int list_item_news = 2131493004;

    public static final int list_item_plugins = 2131493005;

    public static final int list_item_select_connection = 2131493006;

    public static final int list_item_shooting_image = 2131493007;

    public static final int list_item_shooting_text = 2131493008;

    public static final int list_item_text = 2131493009;

    public static final int list_item_thumbnail_app = 2131493010;

    public static final int list_item_thumbnail_app_header = 2131493011;

    public static final int list_item_thumbnail_camera = 2131493012;

    public static final int list_item_thumbnail_camera_header = 2131493013;

    public static final int menu_toggle_thumbnail = 2131493032;

    public static final int menu_toggle_zenith = 2131493033;

    public static final int preference_badge_firnware = 2131493086;

    public static final int preference_battery_remaining_capacity = 2131493087;

    public static final int preference_capture_interval = 2131493088;

    public static final int preference_divider = 2131493092;

    public static final int preference_exposure_delay = 2131493095;

    public static final int preference_max_recordable_time = 2131493100;

    public static final int preference_time_shift_interval = 2131493102;

    public static final int preference_transfer_setting = 2131493103;

    public static final int preference_water_housing = 2131493104;

    public static final int preference_white_balance_auto_strength = 2131493105;

    public static final int preference_wlan_frequency = 2131493111;

    public static final int view_exif = 2131493132;

    public static final int view_line = 2131493133;

    public static final int view_parameter = 2131493134;

    public static final int view_self_timer = 2131493135;

    private layout() {}
  }

  public static final class menu {
    public static final int menu_bottom_nav = 2131558400;

    public static final int menu_bracket = 2131558401;

    public static final int menu_bracket_popup = 2131558402;

    public static final int menu_camera = 2131558403;

    public static final int menu_camera_selection = 2131558404;

    public static final int menu_edit = 2131558405;

    public static final int menu_fullscreen = 2131558406;

    public static final int menu_main = 2131558407;

    public static final int menu_main_selection = 2131558408;

    public static final int menu_plugin_list = 2131558409;

    public static final int menu_select_connection_register = 2131558410;

    public static final int menu_share = 2131558411;

    public static final int menu_share_image = 2131558412;

    public static final int menu_share_sign_up = 2131558413;

    public static final int menu_shooting = 2131558414;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131623936;

    public static final int ic_launcher_round = 2131623937;

    private mipmap() {}
  }

  public static final class navigation {
    public static final int nav_graph = 2131689472;

    public static final int nav_graph_select_connection = 2131689473;

    private navigation() {}
  }

  public static final class string {
    public static final int app_name = 2131886108;

    public static final int bracket_preference_done_migrate = 2131886112;

    public static final int com_crashlytics_android_build_id = 2131886118;

    public static final int default_web_client_id = 2131886161;

    public static final int dialog_alert_file_size = 2131886162;

    public static final int dialog_cl_camera_list = 2131886163;

    public static final int dialog_convert_dialog_notes = 2131886164;

    public static final int dialog_convert_dialog_notes_5_7k = 2131886165;

    public static final int dialog_do_not_show_this_dialog_again = 2131886166;

    public static final int dialog_progress_0 = 2131886167;

    public static final int dialog_progress_100 = 2131886168;

    public static final int dialog_reload = 2131886169;

    public static final int dialog_title_access_point_setting = 2131886170;

    public static final int dialog_title_aperture = 2131886171;

    public static final int dialog_title_convert_iso = 2131886172;

    public static final int dialog_title_iso = 2131886173;

    public static final int dialog_title_photo = 2131886174;

    public static final int dialog_title_shutter_speed = 2131886175;

    public static final int dialog_title_wb = 2131886176;

    public static final int facebook_app_id = 2131886191;

    public static final int firebase_database_url = 2131886192;

    public static final int gcm_defaultSenderId = 2131886193;

    public static final int google_api_key = 2131886194;

    public static final int google_app_id = 2131886195;

    public static final int google_crash_reporting_api_key = 2131886196;

    public static final int google_storage_bucket = 2131886197;

    public static final int hint_wlan_new_password = 2131886199;

    public static final int hint_wlan_password = 2131886200;

    public static final int hint_wlan_ssid = 2131886201;

    public static final int latest_version = 2131886205;

    public static final int menu_action_album = 2131886241;

    public static final int menu_action_complete = 2131886242;

    public static final int menu_action_filter_3d = 2131886243;

    public static final int menu_action_filter_all = 2131886244;

    public static final int menu_action_filter_favorite = 2131886245;

    public static final int menu_action_filter_image = 2131886246;

    public static final int menu_action_filter_video = 2131886247;

    public static final int menu_action_import = 2131886248;

    public static final int menu_action_select = 2131886249;

    public static final int menu_action_settings = 2131886250;

    public static final int menu_text_convert = 2131886251;

    public static final int menu_text_delete = 2131886252;

    public static final int menu_text_exif = 2131886253;

    public static final int menu_text_pause_viewing = 2131886254;

    public static final int menu_text_theta_plus = 2131886255;

    public static final int menu_text_thumbnail_customize = 2131886256;

    public static final int menu_text_thumbnail_reset = 2131886257;

    public static final int menu_text_wlan_scan = 2131886258;

    public static final int menu_title_camera = 2131886259;

    public static final int menu_title_device = 2131886260;

    public static final int menu_title_settings = 2131886261;

    public static final int menu_title_theta360 = 2131886262;

    public static final int param_utm_source_and_medium_twitter = 2131886303;

    public static final int param_utm_source_and_medium_weibo = 2131886304;

    public static final int play_store_package_name = 2131886310;

    public static final int preference_access_token_key = 2131886312;

    public static final int preference_account_name_key = 2131886313;

    public static final int preference_agps_date_time_key = 2131886314;

    public static final int preference_agps_flag_key = 2131886315;

    public static final int preference_ai_auto_thumbnail = 2131886316;

    public static final int preference_ai_auto_thumbnail_key = 2131886319;

    public static final int preference_always_send_gps_key = 2131886320;

    public static final int preference_app_thumbnail_type_key = 2131886321;

    public static final int preference_available_time_shift_key = 2131886322;

    public static final int preference_battery_remaining_capacity = 2131886323;

    public static final int preference_battery_remaining_capacity_key = 2131886324;

    public static final int preference_bitrate = 2131886325;

    public static final int preference_bitrate_key = 2131886327;

    public static final int preference_ble_device_key = 2131886329;

    public static final int preference_ble_uuid_key = 2131886330;

    public static final int preference_bluetooth_power_key = 2131886331;

    public static final int preference_bluetooth_role_key = 2131886332;

    public static final int preference_bracket_full_param_key = 2131886333;

    public static final int preference_bracket_key = 2131886334;

    public static final int preference_bracket_new_type_param_key = 2131886335;

    public static final int preference_bracket_v3_param_key = 2131886336;

    public static final int preference_burst_bracket_order = 2131886337;

    public static final int preference_burst_bracket_order_key = 2131886340;

    public static final int preference_burst_bracket_step = 2131886341;

    public static final int preference_burst_bracket_step_key = 2131886342;

    public static final int preference_burst_capture_num = 2131886343;

    public static final int preference_burst_capture_num_key = 2131886348;

    public static final int preference_burst_enable_iso_control = 2131886349;

    public static final int preference_burst_enable_iso_control_key = 2131886350;

    public static final int preference_burst_option_key = 2131886351;

    public static final int preference_camera_agps = 2131886352;

    public static final int preference_camera_bluetooth = 2131886353;

    public static final int preference_camera_gps = 2131886354;

    public static final int preference_camera_info_category_key = 2131886355;

    public static final int preference_camera_plugin = 2131886356;

    public static final int preference_camera_setting_category_key = 2131886357;

    public static final int preference_camera_setting_screen_key = 2131886358;

    public static final int preference_camera_settings = 2131886359;

    public static final int preference_camera_settings_summery = 2131886360;

    public static final int preference_camera_version_key = 2131886361;

    public static final int preference_camera_visibility_reduction = 2131886362;

    public static final int preference_camera_visibility_reduction_key = 2131886363;

    public static final int preference_camera_visibility_reduction_summary = 2131886364;

    public static final int preference_camera_wlan_password = 2131886365;

    public static final int preference_capture_interval = 2131886366;

    public static final int preference_capture_interval_key = 2131886367;

    public static final int preference_capture_mode_key = 2131886368;

    public static final int preference_capture_number = 2131886369;

    public static final int preference_capture_number_key = 2131886370;

    public static final int preference_category_image = 2131886371;

    public static final int preference_category_standard = 2131886372;

    public static final int preference_category_video = 2131886373;

    public static final int preference_cl_mode_setting_key = 2131886374;

    public static final int preference_cl_password = 2131886375;

    public static final int preference_cl_username = 2131886376;

    public static final int preference_codec = 2131886377;

    public static final int preference_codec_key = 2131886378;

    public static final int preference_color_temperature = 2131886379;

    public static final int preference_composite_shooting_output_interval = 2131886380;

    public static final int preference_composite_shooting_output_interval_key = 2131886381;

    public static final int preference_composite_shooting_time = 2131886382;

    public static final int preference_composite_shooting_time_key = 2131886383;

    public static final int preference_connect_camera_type_key = 2131886384;

    public static final int preference_connected_theta_list = 2131886385;

    public static final int preference_connection_state = 2131886386;

    public static final int preference_continuous_number_key = 2131886387;

    public static final int preference_count_review_album = 2131886389;

    public static final int preference_count_review_share = 2131886390;

    public static final int preference_done_migrate = 2131886391;

    public static final int preference_done_review = 2131886392;

    public static final int preference_exif_show = 2131886393;

    public static final int preference_exposure_delay = 2131886394;

    public static final int preference_face_detect = 2131886395;

    public static final int preference_face_detect_key = 2131886396;

    public static final int preference_facebook_user_name_key = 2131886397;

    public static final int preference_faq = 2131886398;

    public static final int preference_file_format = 2131886399;

    public static final int preference_first_interval = 2131886400;

    public static final int preference_frequency_caution_summary = 2131886401;

    public static final int preference_fw_update = 2131886402;

    public static final int preference_gain = 2131886403;

    public static final int preference_gain_external_key = 2131886404;

    public static final int preference_gain_key = 2131886405;

    public static final int preference_gps_info_key = 2131886409;

    public static final int preference_gps_tag_recording_key = 2131886410;

    public static final int preference_image_aperture_key = 2131886411;

    public static final int preference_image_available_color_temperature_key = 2131886412;

    public static final int preference_image_category_key = 2131886413;

    public static final int preference_image_category_standard_key = 2131886414;

    public static final int preference_image_color_temperature_key = 2131886415;

    public static final int preference_image_exposure_compensation_key = 2131886416;

    public static final int preference_image_exposure_delay_key = 2131886417;

    public static final int preference_image_exposure_program_key = 2131886418;

    public static final int preference_image_exposure_program_v1_key = 2131886419;

    public static final int preference_image_file_format_key = 2131886420;

    public static final int preference_image_file_format_object_key = 2131886421;

    public static final int preference_image_filter_key = 2131886422;

    public static final int preference_image_iso_auto_high_limit_key = 2131886423;

    public static final int preference_image_iso_key = 2131886424;

    public static final int preference_image_iso_v1_key = 2131886425;

    public static final int preference_image_my_setting_key = 2131886426;

    public static final int preference_image_shutter_speed_key = 2131886427;

    public static final int preference_image_shutter_speed_v1_key = 2131886428;

    public static final int preference_image_size = 2131886429;

    public static final int preference_image_size_enable_key = 2131886430;

    public static final int preference_image_size_key = 2131886431;

    public static final int preference_image_white_balance_auto_strength_key = 2131886432;

    public static final int preference_image_white_balance_key = 2131886433;

    public static final int preference_image_white_balance_v1_key = 2131886434;

    public static final int preference_interval_zenith = 2131886435;

    public static final int preference_interval_zenith_key = 2131886436;

    public static final int preference_is_checked_hash_tag_key = 2131886437;

    public static final int preference_is_checked_local_hash_tag_key = 2131886438;

    public static final int preference_is_permission_explanation_key = 2131886439;

    public static final int preference_is_request_bluetooth_permission_key = 2131886440;

    public static final int preference_is_share_twitter_key = 2131886441;

    public static final int preference_is_share_wechat_key = 2131886442;

    public static final int preference_is_share_weibo_key = 2131886443;

    public static final int preference_iso_auto_high_limit = 2131886444;

    public static final int preference_latest_firmware_sc2_key = 2131886445;

    public static final int preference_latest_firmware_sc2b_key = 2131886446;

    public static final int preference_latest_firmware_v_key = 2131886447;

    public static final int preference_latest_firmware_x_key = 2131886448;

    public static final int preference_latest_firmware_z1_key = 2131886449;

    public static final int preference_license_key = 2131886450;

    public static final int preference_list_filter = 2131886451;

    public static final int preference_manual = 2131886452;

    public static final int preference_max_recordable_time = 2131886453;

    public static final int preference_max_recordable_time_key = 2131886457;

    public static final int preference_max_recordable_time_summary = 2131886458;

    public static final int preference_micro_phone_key = 2131886459;

    public static final int preference_my_setting = 2131886460;

    public static final int preference_news = 2131886465;

    public static final int preference_off_delay_key = 2131886479;

    public static final int preference_off_delay_title = 2131886480;

    public static final int preference_pause_viewing = 2131886481;

    public static final int preference_policy = 2131886482;

    public static final int preference_power_saving = 2131886483;

    public static final int preference_power_saving_key = 2131886484;

    public static final int preference_preset = 2131886485;

    public static final int preference_preset_available_color_temperature_key = 2131886486;

    public static final int preference_preset_color_temperature_key = 2131886487;

    public static final int preference_preset_exposure_compensation_key = 2131886489;

    public static final int preference_preset_iso_auto_high_limit_key = 2131886491;

    public static final int preference_preset_key = 2131886492;

    public static final int preference_preset_white_balance_auto_strength_key = 2131886495;

    public static final int preference_preset_white_balance_key = 2131886496;

    public static final int preference_preview_type_key = 2131886497;

    public static final int preference_register_camera_type_key = 2131886498;

    public static final int preference_release_counts_dates = 2131886499;

    public static final int preference_remaining_pictures = 2131886500;

    public static final int preference_remaining_pictures_key = 2131886501;

    public static final int preference_remaining_video_time = 2131886502;

    public static final int preference_sd_card = 2131886503;

    public static final int preference_sd_card_key = 2131886504;

    public static final int preference_second_interval = 2131886505;

    public static final int preference_sharing = 2131886506;

    public static final int preference_shooting_method = 2131886507;

    public static final int preference_shooting_method_key = 2131886508;

    public static final int preference_show_again_dialog_5_7k_key = 2131886509;

    public static final int preference_show_again_dialog_key = 2131886510;

    public static final int preference_show_alert_file_size_dialog_key = 2131886511;

    public static final int preference_show_animation_shutter_dialog = 2131886512;

    public static final int preference_shutter_volume = 2131886513;

    public static final int preference_shutter_volume_key = 2131886514;

    public static final int preference_sleep_delay_key = 2131886522;

    public static final int preference_sleep_delay_title = 2131886523;

    public static final int preference_stiching_summary = 2131886524;

    public static final int preference_stitching = 2131886525;

    public static final int preference_stitching_key = 2131886526;

    public static final int preference_storage_uri_30_image_key = 2131886527;

    public static final int preference_storage_uri_30_video_key = 2131886528;

    public static final int preference_storage_uri_key = 2131886529;

    public static final int preference_term_of_service = 2131886530;

    public static final int preference_terms_of_service = 2131886531;

    public static final int preference_time_shift = 2131886532;

    public static final int preference_time_shift_key = 2131886533;

    public static final int preference_timelapse_post = 2131886534;

    public static final int preference_timelapse_post_key = 2131886535;

    public static final int preference_title_camera_license = 2131886536;

    public static final int preference_title_camera_version = 2131886537;

    public static final int preference_title_cl_mode_setting = 2131886538;

    public static final int preference_title_license = 2131886539;

    public static final int preference_transfer_category_key = 2131886540;

    public static final int preference_transfer_key = 2131886542;

    public static final int preference_transfer_summary = 2131886544;

    public static final int preference_transfer_title = 2131886545;

    public static final int preference_twitter_share_setting_key = 2131886546;

    public static final int preference_v2_access_key_id = 2131886547;

    public static final int preference_v2_account_name = 2131886548;

    public static final int preference_v2_bracket_new_parameter = 2131886549;

    public static final int preference_v2_bracket_parameter = 2131886550;

    public static final int preference_v2_camera_parameter = 2131886551;

    public static final int preference_v2_count_review_album = 2131886552;

    public static final int preference_v2_count_review_share = 2131886553;

    public static final int preference_v2_do_not_show_again_convert = 2131886554;

    public static final int preference_v2_done_review = 2131886555;

    public static final int preference_v2_exif_show = 2131886556;

    public static final int preference_v2_expire_date = 2131886557;

    public static final int preference_v2_facebook_user_name = 2131886558;

    public static final int preference_v2_filter = 2131886559;

    public static final int preference_v2_gps_always_send = 2131886560;

    public static final int preference_v2_hint_360tab = 2131886561;

    public static final int preference_v2_hint_camera_setting = 2131886562;

    public static final int preference_v2_hint_camera_setting_copy = 2131886563;

    public static final int preference_v2_hint_firm_update = 2131886564;

    public static final int preference_v2_hint_single_menu = 2131886565;

    public static final int preference_v2_is_post_twitter = 2131886566;

    public static final int preference_v2_is_post_wechat = 2131886567;

    public static final int preference_v2_is_post_weibo = 2131886568;

    public static final int preference_v2_is_timeline = 2131886569;

    public static final int preference_v2_latest_firm_version_sc2 = 2131886570;

    public static final int preference_v2_latest_firm_version_sc2b = 2131886571;

    public static final int preference_v2_latest_firm_version_v = 2131886572;

    public static final int preference_v2_latest_firm_version_z1 = 2131886573;

    public static final int preference_v2_login_sns = 2131886574;

    public static final int preference_v2_movie_down_size = 2131886575;

    public static final int preference_v2_movie_parameter = 2131886576;

    public static final int preference_v2_movie_repeating = 2131886577;

    public static final int preference_v2_name = 2131886578;

    public static final int preference_v2_pause_viewing = 2131886579;

    public static final int preference_v2_preset_parameter = 2131886580;

    public static final int preference_v2_release_counts_date = 2131886581;

    public static final int preference_v2_sc2_top_bottom = 2131886582;

    public static final int preference_v2_screen_name = 2131886583;

    public static final int preference_v2_sd_uri = 2131886584;

    public static final int preference_v2_secret_access_key = 2131886585;

    public static final int preference_v2_shooting_parameter = 2131886586;

    public static final int preference_v2_time_shift_flag = 2131886587;

    public static final int preference_v2_timelapse_post = 2131886588;

    public static final int preference_v2_top_bottom_correction = 2131886589;

    public static final int preference_v2_transfer_move = 2131886590;

    public static final int preference_v2_twitter_name = 2131886591;

    public static final int preference_v2_twitter_secret = 2131886592;

    public static final int preference_v2_twitter_token = 2131886593;

    public static final int preference_v2_use_sd = 2131886594;

    public static final int preference_version = 2131886595;

    public static final int preference_video_available_color_temperature_key = 2131886596;

    public static final int preference_video_category_key = 2131886597;

    public static final int preference_video_category_standard_key = 2131886598;

    public static final int preference_video_color_temperature_key = 2131886599;

    public static final int preference_video_convert_down_size = 2131886600;

    public static final int preference_video_convert_down_size_key = 2131886601;

    public static final int preference_video_convert_down_size_sammary = 2131886602;

    public static final int preference_video_exposure_compensation_key = 2131886603;

    public static final int preference_video_exposure_delay_key = 2131886604;

    public static final int preference_video_exposure_program_key = 2131886605;

    public static final int preference_video_file_format = 2131886606;

    public static final int preference_video_file_format_key = 2131886607;

    public static final int preference_video_file_format_object_key = 2131886608;

    public static final int preference_video_filter_key = 2131886609;

    public static final int preference_video_iso_auto_high_limit_key = 2131886610;

    public static final int preference_video_iso_key = 2131886611;

    public static final int preference_video_my_setting_key = 2131886612;

    public static final int preference_video_repeat_key = 2131886613;

    public static final int preference_video_shutter_speed_key = 2131886614;

    public static final int preference_video_top_bottom = 2131886615;

    public static final int preference_video_top_bottom_key = 2131886616;

    public static final int preference_video_white_balance_auto_strength_key = 2131886617;

    public static final int preference_video_white_balance_key = 2131886618;

    public static final int preference_video_zenith_correction_key = 2131886619;

    public static final int preference_video_zenith_correction_tittle = 2131886620;

    public static final int preference_video_zenith_on_full_screen_key = 2131886621;

    public static final int preference_water_housing = 2131886622;

    public static final int preference_water_housing_key = 2131886623;

    public static final int preference_weibo_share_setting_key = 2131886624;

    public static final int preference_white_balance_auto_strength = 2131886626;

    public static final int preference_white_balance_auto_strength_key = 2131886627;

    public static final int preference_wlan_frequency_key = 2131886639;

    public static final int preference_wlan_frequency_support_key = 2131886640;

    public static final int preference_wlan_frequency_title = 2131886641;

    public static final int prefix_store_review_link = 2131886642;

    public static final int privacy_policy_html = 2131886643;

    public static final int project_id = 2131886644;

    public static final int scheme = 2131886645;

    public static final int server_apihost = 2131886647;

    public static final int server_webhost = 2131886648;

    public static final int term_of_service_html = 2131886651;

    public static final int text_Different_firmware_message = 2131886652;

    public static final int text_accept_terms_of_use = 2131886653;

    public static final int text_access_token = 2131886654;

    public static final int text_agreement = 2131886655;

    public static final int text_all = 2131886656;

    public static final int text_already_transfered = 2131886657;

    public static final int text_animation_mode_change_text = 2131886658;

    public static final int text_animation_saving = 2131886659;

    public static final int text_animation_shutter_dialog_content = 2131886660;

    public static final int text_ap_button = 2131886661;

    public static final int text_app_connection_confirmation = 2131886662;

    public static final int text_back_slash = 2131886663;

    public static final int text_battery = 2131886664;

    public static final int text_battery_low_message = 2131886665;

    public static final int text_battery_low_title = 2131886666;

    public static final int text_ble_button = 2131886667;

    public static final int text_ble_cannot_use = 2131886668;

    public static final int text_ble_not_registered = 2131886669;

    public static final int text_ble_role_incorrect = 2131886670;

    public static final int text_ble_setting_with_ap_mode = 2131886671;

    public static final int text_bluetooth = 2131886672;

    public static final int text_bluetooth_demand_permission = 2131886673;

    public static final int text_bluetooth_demand_permission_already = 2131886674;

    public static final int text_bluetooth_demand_permission_settings = 2131886675;

    public static final int text_bracket_params_f = 2131886676;

    public static final int text_bracket_params_iso = 2131886677;

    public static final int text_bracket_params_ss = 2131886678;

    public static final int text_bracket_params_wb = 2131886679;

    public static final int text_btn_change_wifi_password = 2131886680;

    public static final int text_btn_set_digest_password = 2131886681;

    public static final int text_camera_list_button = 2131886682;

    public static final int text_camera_power_on = 2131886683;

    public static final int text_can_not_record_row_battery = 2131886684;

    public static final int text_cancel = 2131886685;

    public static final int text_cancel_transfer_confirm = 2131886686;

    public static final int text_capture_Number = 2131886687;

    public static final int text_capture_method_bracket = 2131886690;

    public static final int text_capturing_composite = 2131886696;

    public static final int text_capturing_continuous = 2131886697;

    public static final int text_capturing_interval = 2131886698;

    public static final int text_change_digest_password_complete = 2131886699;

    public static final int text_change_screen = 2131886700;

    public static final int text_change_wifi_password_confirm = 2131886701;

    public static final int text_change_wifi_password_failure = 2131886702;

    public static final int text_change_wifi_password_success = 2131886703;

    public static final int text_check_camera_fw = 2131886704;

    public static final int text_check_new_fw = 2131886705;

    public static final int text_choose_twitter_share_off = 2131886706;

    public static final int text_choose_weibo_share_off = 2131886707;

    public static final int text_cl_ap_setting = 2131886708;

    public static final int text_cl_button = 2131886709;

    public static final int text_cl_digest_setting = 2131886710;

    public static final int text_cl_display_message = 2131886711;

    public static final int text_cl_explanatory_text1 = 2131886712;

    public static final int text_cl_security = 2131886713;

    public static final int text_class_theta_plus = 2131886714;

    public static final int text_close = 2131886715;

    public static final int text_common_fail_by_device_busy = 2131886716;

    public static final int text_connect_camera_r40 = 2131886717;

    public static final int text_connect_camera_s_sc = 2131886718;

    public static final int text_connect_camera_sc2 = 2131886719;

    public static final int text_connect_camera_v_z1 = 2131886720;

    public static final int text_connect_faifure = 2131886721;

    public static final int text_connect_internet_title = 2131886722;

    public static final int text_connect_theta = 2131886723;

    public static final int text_connected_camera = 2131886724;

    public static final int text_connected_list = 2131886725;

    public static final int text_connecting = 2131886726;

    public static final int text_connection_ble = 2131886727;

    public static final int text_connection_status = 2131886728;

    public static final int text_connection_status_bluetooth = 2131886729;

    public static final int text_connection_status_offline = 2131886730;

    public static final int text_connection_status_wifi = 2131886731;

    public static final int text_connection_status_wifi_ble = 2131886732;

    public static final int text_connection_status_wifi_offline = 2131886733;

    public static final int text_continue = 2131886734;

    public static final int text_converting_video = 2131886735;

    public static final int text_converting_video_zenith = 2131886736;

    public static final int text_copy_right = 2131886737;

    public static final int text_create_account = 2131886738;

    public static final int text_create_account_confirm = 2131886739;

    public static final int text_create_animation_photo_done = 2131886740;

    public static final int text_current_version = 2131886741;

    public static final int text_date_format = 2131886742;

    public static final int text_delete_access_point = 2131886743;

    public static final int text_delete_confirm = 2131886744;

    public static final int text_delete_my_setting_success = 2131886745;

    public static final int text_delete_select_connection_confirm = 2131886746;

    public static final int text_detail_info = 2131886747;

    public static final int text_different_camera_title = 2131886748;

    public static final int text_different_firm_type_message = 2131886749;

    public static final int text_different_firm_type_title = 2131886750;

    public static final int text_different_model_for_firmware_update = 2131886751;

    public static final int text_digest_authentication = 2131886752;

    public static final int text_digest_pass_keep = 2131886753;

    public static final int text_dl_fail_message = 2131886754;

    public static final int text_dl_fail_title = 2131886755;

    public static final int text_do_not_show_alert_again = 2131886756;

    public static final int text_download_cancel = 2131886757;

    public static final int text_downloading = 2131886758;

    public static final int text_enable_wifi = 2131886759;

    public static final int text_error = 2131886760;

    public static final int text_error_delete_object = 2131886761;

    public static final int text_error_storage_shortage = 2131886762;

    public static final int text_exif_aperture = 2131886763;

    public static final int text_exif_color_temperature = 2131886764;

    public static final int text_exif_ev = 2131886765;

    public static final int text_exif_filter_option_setting_title = 2131886766;

    public static final int text_exif_iso = 2131886767;

    public static final int text_exif_mode_title = 2131886768;

    public static final int text_exif_plus_ev = 2131886769;

    public static final int text_exif_preset_title = 2131886770;

    public static final int text_exif_white_balance_title = 2131886771;

    public static final int text_facebook_app_is_invalid = 2131886778;

    public static final int text_fail_delete_access_point = 2131886779;

    public static final int text_fail_set_access_point = 2131886780;

    public static final int text_fail_to_share_convert_size_over = 2131886781;

    public static final int text_failed_bluetooth_connection_cancel = 2131886782;

    public static final int text_failed_bluetooth_connection_check = 2131886783;

    public static final int text_failed_bluetooth_connection_keyboard = 2131886784;

    public static final int text_failed_bluetooth_connection_message = 2131886785;

    public static final int text_failed_bluetooth_connection_retry = 2131886786;

    public static final int text_failed_bluetooth_connection_title = 2131886787;

    public static final int text_failed_delete_and_update = 2131886788;

    public static final int text_failed_play = 2131886789;

    public static final int text_failed_save_image = 2131886790;

    public static final int text_failed_to_camera_message = 2131886791;

    public static final int text_failed_to_camera_title = 2131886792;

    public static final int text_failed_to_connect = 2131886793;

    public static final int text_failed_to_download_firmware_message = 2131886794;

    public static final int text_failed_to_find = 2131886795;

    public static final int text_failed_to_find_service = 2131886796;

    public static final int text_failed_to_get_camera_version_message = 2131886797;

    public static final int text_failed_to_get_json_message = 2131886798;

    public static final int text_failed_to_login = 2131886799;

    public static final int text_failed_to_post = 2131886800;

    public static final int text_failed_to_send_firmware_message = 2131886801;

    public static final int text_failed_to_share_sns = 2131886802;

    public static final int text_failed_to_sign_up = 2131886803;

    public static final int text_failed_to_tweet = 2131886804;

    public static final int text_failed_to_uninstall_plugin = 2131886805;

    public static final int text_failed_to_weibo = 2131886806;

    public static final int text_failed_to_wifi_connect = 2131886807;

    public static final int text_failed_transfer_and_update = 2131886808;

    public static final int text_file_not_found = 2131886809;

    public static final int text_file_size = 2131886810;

    public static final int text_file_type_row = 2131886811;

    public static final int text_finish_frimup_message = 2131886816;

    public static final int text_firm_current_version = 2131886817;

    public static final int text_firm_latest = 2131886818;

    public static final int text_firm_latest_version = 2131886819;

    public static final int text_firmup_process_Download_complete = 2131886820;

    public static final int text_firmup_process_Upload_start = 2131886821;

    public static final int text_firmup_process_message = 2131886822;

    public static final int text_firmup_process_upload_complete_auto_start = 2131886823;

    public static final int text_firmup_process_upload_complete_manual_start = 2131886824;

    public static final int text_firmware_update = 2131886825;

    public static final int text_firmware_version = 2131886826;

    public static final int text_gain_minus = 2131886829;

    public static final int text_gain_plus = 2131886830;

    public static final int text_general_cancel = 2131886831;

    public static final int text_general_ok = 2131886832;

    public static final int text_get_my_setting = 2131886833;

    public static final int text_gps = 2131886834;

    public static final int text_gps_demand_permission = 2131886835;

    public static final int text_gps_demand_permission_settings = 2131886836;

    public static final int text_gps_dialog_message = 2131886837;

    public static final int text_gps_transfer = 2131886838;

    public static final int text_header_ricoh_theta = 2131886839;

    public static final int text_hint = 2131886840;

    public static final int text_hint_label_app_sphere_menu = 2131886841;

    public static final int text_hint_label_camera_setting_osc1 = 2131886842;

    public static final int text_hint_label_camera_setting_osc2 = 2131886843;

    public static final int text_hint_label_select_camera = 2131886844;

    public static final int text_hour = 2131886845;

    public static final int text_image_size_title = 2131886847;

    public static final int text_import_complete = 2131886848;

    public static final int text_import_continue = 2131886849;

    public static final int text_import_running = 2131886850;

    public static final int text_insufficient_free_space = 2131886851;

    public static final int text_internet_unavailable = 2131886852;

    public static final int text_interval_zenith_description = 2131886853;

    public static final int text_invalid_password = 2131886856;

    public static final int text_isrunning_plugin = 2131886857;

    public static final int text_label_cl_password = 2131886858;

    public static final int text_land_radio = 2131886859;

    public static final int text_latest_version = 2131886860;

    public static final int text_license = 2131886861;

    public static final int text_license_list_title = 2131886862;

    public static final int text_locarized_date_pattern = 2131886863;

    public static final int text_login_with_facebook = 2131886864;

    public static final int text_login_with_twitter = 2131886865;

    public static final int text_login_with_weibo = 2131886866;

    public static final int text_logout = 2131886867;

    public static final int text_logout_confirm_dialog = 2131886868;

    public static final int text_minute = 2131886870;

    public static final int text_model = 2131886872;

    public static final int text_moviesphere_placeholder_time = 2131886873;

    public static final int text_my_setting_delete = 2131886874;

    public static final int text_my_setting_info = 2131886875;

    public static final int text_my_setting_info_SC2 = 2131886876;

    public static final int text_my_setting_reset_info = 2131886877;

    public static final int text_no_free_space = 2131886882;

    public static final int text_no_free_space_firm_update = 2131886883;

    public static final int text_no_free_space_title = 2131886884;

    public static final int text_no_image = 2131886885;

    public static final int text_no_news = 2131886886;

    public static final int text_not_app_thumbnail = 2131886887;

    public static final int text_not_connected = 2131886888;

    public static final int text_not_selected = 2131886889;

    public static final int text_not_transfer_raw = 2131886890;

    public static final int text_not_transfer_raw_selected = 2131886891;

    public static final int text_not_transfer_video = 2131886892;

    public static final int text_not_transfer_video_selected = 2131886893;

    public static final int text_not_transfered = 2131886894;

    public static final int text_note_default = 2131886895;

    public static final int text_notice_setting_fw_update = 2131886896;

    public static final int text_notice_tab_360_label = 2131886897;

    public static final int text_notification_ble_auto_connection = 2131886898;

    public static final int text_notification_gps_info_off = 2131886899;

    public static final int text_notification_send_location = 2131886900;

    public static final int text_notification_theta_foreground = 2131886901;

    public static final int text_now_synthesizing = 2131886902;

    public static final int text_options_aperture = 2131886904;

    public static final int text_options_ev = 2131886905;

    public static final int text_options_filter = 2131886906;

    public static final int text_options_iso = 2131886907;

    public static final int text_options_shutterspeed = 2131886908;

    public static final int text_options_wb = 2131886909;

    public static final int text_other_camera = 2131886910;

    public static final int text_package_theta_plus = 2131886911;

    public static final int text_panes_single = 2131886912;

    public static final int text_panes_twin = 2131886913;

    public static final int text_param_utm_source_and_medium = 2131886914;

    public static final int text_parser_video_recorded_time = 2131886915;

    public static final int text_permissions_not_allowed = 2131886916;

    public static final int text_play_and_pause = 2131886917;

    public static final int text_plugin_add = 2131886918;

    public static final int text_plugin_delete = 2131886919;

    public static final int text_plugin_description = 2131886920;

    public static final int text_plugin_edit = 2131886921;

    public static final int text_plugin_getting_failed = 2131886922;

    public static final int text_plugin_number_1 = 2131886923;

    public static final int text_plugin_number_2 = 2131886924;

    public static final int text_plugin_number_3 = 2131886925;

    public static final int text_plugin_setting_failed = 2131886926;

    public static final int text_plugin_start = 2131886927;

    public static final int text_plugin_start_failed = 2131886928;

    public static final int text_plugin_started = 2131886929;

    public static final int text_plugin_to_use = 2131886930;

    public static final int text_plugin_warning_complete = 2131886931;

    public static final int text_plugin_warning_message = 2131886932;

    public static final int text_plugin_warning_notice_image_filename = 2131886933;

    public static final int text_plugin_warning_popup_image_filename = 2131886934;

    public static final int text_plugin_warning_process_01 = 2131886935;

    public static final int text_plugin_warning_process_02 = 2131886936;

    public static final int text_plugin_warning_process_03 = 2131886937;

    public static final int text_plugin_warning_process_04 = 2131886938;

    public static final int text_plugin_warning_setting = 2131886939;

    public static final int text_plugin_warning_title = 2131886940;

    public static final int text_post = 2131886941;

    public static final int text_post_complete = 2131886942;

    public static final int text_post_store_review = 2131886943;

    public static final int text_posting_image = 2131886944;

    public static final int text_pre_connected_camera = 2131886945;

    public static final int text_recording = 2131886946;

    public static final int text_recording_finished = 2131886947;

    public static final int text_register = 2131886948;

    public static final int text_register_ble = 2131886949;

    public static final int text_register_camera = 2131886950;

    public static final int text_register_camera_caption_1 = 2131886951;

    public static final int text_register_camera_caption_2 = 2131886952;

    public static final int text_register_camera_caption_3 = 2131886953;

    public static final int text_register_input_serial_hint = 2131886954;

    public static final int text_remaining_picture = 2131886955;

    public static final int text_remaining_picture_title = 2131886956;

    public static final int text_remaining_video_time = 2131886957;

    public static final int text_reset = 2131886958;

    public static final int text_reset_bracket = 2131886959;

    public static final int text_second = 2131886962;

    public static final int text_select_image = 2131886963;

    public static final int text_select_item = 2131886964;

    public static final int text_select_panorama_photo = 2131886965;

    public static final int text_select_video = 2131886966;

    public static final int text_select_video_range = 2131886967;

    public static final int text_selecting = 2131886968;

    public static final int text_serial_number = 2131886969;

    public static final int text_server_download_firmware = 2131886970;

    public static final int text_server_download_firmware_ab = 2131886971;

    public static final int text_server_firmware = 2131886972;

    public static final int text_server_firmware_ab = 2131886973;

    public static final int text_server_protocol = 2131886974;

    public static final int text_server_protocol_ssl = 2131886975;

    public static final int text_set_my_setting = 2131886981;

    public static final int text_set_my_setting_success = 2131886982;

    public static final int text_settings = 2131886983;

    public static final int text_share = 2131886984;

    public static final int text_share_comment_hint = 2131886985;

    public static final int text_share_hash_tag_theta360 = 2131886987;

    public static final int text_share_link = 2131886989;

    public static final int text_share_local_hash_tag_theta360 = 2131886990;

    public static final int text_share_movie = 2131886991;

    public static final int text_share_status_off = 2131886993;

    public static final int text_share_with_twitter = 2131886997;

    public static final int text_share_with_we_chat = 2131886998;

    public static final int text_share_with_weibo = 2131886999;

    public static final int text_shooting_method_video = 2131887000;

    public static final int text_shooting_video_alert = 2131887001;

    public static final int text_spherical_photos = 2131887002;

    public static final int text_spherical_photos_post = 2131887003;

    public static final int text_start_download = 2131887004;

    public static final int text_start_download_message = 2131887005;

    public static final int text_start_download_title = 2131887006;

    public static final int text_start_upload = 2131887007;

    public static final int text_start_upload_message = 2131887008;

    public static final int text_start_upload_title = 2131887009;

    public static final int text_status_bar_content_text = 2131887010;

    public static final int text_status_bar_content_title = 2131887011;

    public static final int text_status_bar_title = 2131887012;

    public static final int text_storage_guidance = 2131887013;

    public static final int text_storage_guidance_done = 2131887014;

    public static final int text_storage_guidance_error_movies = 2131887015;

    public static final int text_storage_guidance_error_pictures = 2131887016;

    public static final int text_storage_guidance_movies_first = 2131887017;

    public static final int text_storage_guidance_movies_second = 2131887018;

    public static final int text_storage_guidance_next = 2131887019;

    public static final int text_storage_guidance_notice = 2131887020;

    public static final int text_storage_guidance_permission_movies = 2131887021;

    public static final int text_storage_guidance_permission_pictures = 2131887022;

    public static final int text_storage_guidance_pictures_first = 2131887023;

    public static final int text_storage_guidance_pictures_second = 2131887024;

    public static final int text_storage_guidance_step = 2131887025;

    public static final int text_store_full_shooting = 2131887026;

    public static final int text_store_theta_plus = 2131887027;

    public static final int text_summary_capture_number = 2131887028;

    public static final int text_summary_composite_shooting_output_interval = 2131887029;

    public static final int text_summary_remaining_pictures = 2131887030;

    public static final int text_summary_time_shift_shooting_interval = 2131887031;

    public static final int text_terms = 2131887032;

    public static final int text_terms_confirm = 2131887033;

    public static final int text_theta360 = 2131887034;

    public static final int text_theta360_gallery_top = 2131887035;

    public static final int text_theta360_host = 2131887036;

    public static final int text_theta360_video_failed_to_loading = 2131887037;

    public static final int text_theta360_video_loading = 2131887038;

    public static final int text_theta_name = 2131887039;

    public static final int text_theta_x = 2131887040;

    public static final int text_title_activity_select_connection = 2131887041;

    public static final int text_title_activity_settings = 2131887042;

    public static final int text_title_activity_share = 2131887043;

    public static final int text_title_activity_share_movie = 2131887044;

    public static final int text_title_ble_setting = 2131887045;

    public static final int text_title_change_wifi_password = 2131887046;

    public static final int text_title_cl_digest_setting = 2131887047;

    public static final int text_title_login = 2131887048;

    public static final int text_title_news = 2131887049;

    public static final int text_title_plugin = 2131887050;

    public static final int text_title_settings_camera = 2131887051;

    public static final int text_title_storage_guidance = 2131887052;

    public static final int text_title_theta360 = 2131887053;

    public static final int text_transfer = 2131887054;

    public static final int text_transfer_complete_message_sc2 = 2131887055;

    public static final int text_transfer_complete_message_v = 2131887056;

    public static final int text_transfer_complete_message_x = 2131887057;

    public static final int text_transfer_complete_message_z1 = 2131887058;

    public static final int text_transfer_confirm = 2131887059;

    public static final int text_trim_end = 2131887060;

    public static final int text_trim_start = 2131887061;

    public static final int text_turn_off_ble = 2131887062;

    public static final int text_turn_on_ble = 2131887063;

    public static final int text_twitter = 2131887064;

    public static final int text_unConnected_list = 2131887065;

    public static final int text_un_lock = 2131887066;

    public static final int text_under_water_radio = 2131887067;

    public static final int text_unit_mb = 2131887068;

    public static final int text_unregister_ble = 2131887069;

    public static final int text_unsupported_model_message = 2131887070;

    public static final int text_updating = 2131887071;

    public static final int text_upload_cancel = 2131887072;

    public static final int text_uri_theta_cl_faq = 2131887074;

    public static final int text_uri_theta_faq = 2131887075;

    public static final int text_uri_theta_fw_faq = 2131887076;

    public static final int text_uri_theta_gps_faq = 2131887077;

    public static final int text_uri_theta_manual = 2131887078;

    public static final int text_uri_theta_news = 2131887079;

    public static final int text_uri_theta_privacy_policy = 2131887080;

    public static final int text_uri_theta_sc2_b2b_firmware = 2131887088;

    public static final int text_uri_theta_sc2_firmware = 2131887089;

    public static final int text_uri_theta_terms_of_use = 2131887090;

    public static final int text_uri_theta_v_firmware = 2131887091;

    public static final int text_uri_theta_wifi_faq = 2131887092;

    public static final int text_uri_theta_z1_firmware = 2131887094;

    public static final int text_use_initial_setting_password = 2131887095;

    public static final int text_users = 2131887096;

    public static final int text_version_title = 2131887100;

    public static final int text_vr_view_one = 2131887101;

    public static final int text_vr_view_two = 2131887102;

    public static final int text_warning_connect_theta_title = 2131887103;

    public static final int text_warning_firmup = 2131887104;

    public static final int text_warning_message = 2131887105;

    public static final int text_water_housing_explain = 2131887106;

    public static final int text_water_housing_explain_image = 2131887107;

    public static final int text_water_housing_stitching = 2131887108;

    public static final int text_water_housing_switch = 2131887109;

    public static final int text_weblink_cl_faq = 2131887110;

    public static final int text_weblink_fw_faq = 2131887111;

    public static final int text_weblink_gps_faq = 2131887112;

    public static final int text_wechat_app_is_invalid = 2131887113;

    public static final int text_wechat_result_cancel = 2131887114;

    public static final int text_wechat_result_deny = 2131887115;

    public static final int text_wechat_result_ok = 2131887116;

    public static final int text_wechat_result_return = 2131887117;

    public static final int text_wechat_share_moment_title = 2131887118;

    public static final int text_wechat_share_title = 2131887119;

    public static final int text_wechat_share_to_friends = 2131887120;

    public static final int text_wechat_share_to_moments = 2131887121;

    public static final int text_weibo = 2131887122;

    public static final int text_weibo_app_is_invalid = 2131887123;

    public static final int text_white_balance_auto_strength_explain = 2131887124;

    public static final int text_wifi_status = 2131887125;

    public static final int text_wlan_change_password = 2131887126;

    public static final int text_wlan_ip_address = 2131887127;

    public static final int text_wlan_mac_address = 2131887128;

    public static final int text_wlan_password_description_1 = 2131887129;

    public static final int text_wlan_password_description_2 = 2131887130;

    public static final int text_wlan_password_description_3 = 2131887131;

    public static final int text_wlan_password_description_head = 2131887132;

    public static final int text_wlan_password_description_no_1 = 2131887134;

    public static final int text_wlan_password_description_no_2 = 2131887135;

    public static final int text_wlan_password_description_no_3 = 2131887136;

    public static final int thetaplus_package_name = 2131887137;

    public static final int title_transfer_settings = 2131887138;

    public static final int twitter_consumer_key = 2131887139;

    public static final int twitter_consumer_secret = 2131887140;

    public static final int updata_not_temporarily = 2131887141;

    public static final int update_app_dialog_title = 2131887142;

    public static final int update_app_download_error = 2131887143;

    public static final int update_app_downloading = 2131887144;

    public static final int update_app_immediately = 2131887145;

    public static final int update_app_serverurl = 2131887146;

    public static final int wechat_app_id = 2131887149;

    public static final int weibo_access_token_url = 2131887150;

    public static final int weibo_client_key = 2131887151;

    public static final int weibo_client_secret_key = 2131887152;

    public static final int weibo_client_secret_value = 2131887153;

    public static final int weibo_client_value = 2131887154;

    public static final int weibo_code_key = 2131887155;

    public static final int weibo_grant_type_key = 2131887156;

    public static final int weibo_grant_type_value = 2131887157;

    public static final int weibo_oauthorize_url = 2131887158;

    public static final int weibo_redirect_uri_key = 2131887159;

    public static final int weibo_redirect_uri_value = 2131887160;

    public static final int weibo_response_type_key = 2131887161;

    public static final int weibo_share_url = 2131887162;

    public static final int weibo_user_url = 2131887163;

    private string() {}
  }

  public static final class style {
    public static final int ActionModeTitleTextStyle = 2131951616;

    public static final int AppTheme = 2131951625;

    public static final int AppTheme_ActionBar_Fullscreen = 2131951626;

    public static final int AppTheme_ActionMode = 2131951627;

    public static final int AppTheme_AppBarOverlay = 2131951628;

    public static final int AppTheme_BlackTransButton = 2131951629;

    public static final int AppTheme_BottomNavigationView = 2131951630;

    public static final int AppTheme_Button = 2131951631;

    public static final int AppTheme_ButtonBar_Fullscreen = 2131951632;

    public static final int AppTheme_Caption_White = 2131951633;

    public static final int AppTheme_FloatingActionButton = 2131951634;

    public static final int AppTheme_Fullscreen = 2131951635;

    public static final int AppTheme_FullscreenContainer = 2131951637;

    public static final int AppTheme_Fullscreen_AppBarOverlay = 2131951636;

    public static final int AppTheme_NoActionBar = 2131951638;

    public static final int AppTheme_PopupOverlay = 2131951639;

    public static final int AppTheme_RedButton = 2131951640;

    public static final int AppTheme_RedTransButton = 2131951641;

    public static final int AppTheme_SecondaryButton = 2131951642;

    public static final int AppTheme_TextAppearance_Overline = 2131951643;

    public static final int BottomNavigationView_TextAppearance = 2131951906;

    public static final int FullScreenDialog = 2131951911;

    public static final int ShootingTheme = 2131952057;

    public static final int ShootingTheme_AppBarOverlay = 2131952058;

    public static final int ShootingTheme_NoActionBar = 2131952059;

    public static final int SplashTheme = 2131952060;

    public static final int SplashTheme_NoActionBar = 2131952061;

    public static final int ThemeOverlay_App_FloatingActionButton = 2131952299;

    public static final int ThemeOverlay_BlackTransButton = 2131952309;

    public static final int ThemeOverlay_BottomNavigationView = 2131952310;

    public static final int ThemeOverlay_Button = 2131952311;

    public static final int ThemeOverlay_PrimaryButton = 2131952402;

    public static final int ThemeOverlay_RedTransButton = 2131952403;

    public static final int ThemeOverlay_TransParentButton = 2131952404;

    private style() {}
  }

  public static final class styleable {
    public static final int[] FullscreenAttrs = new int[] {2130969084, 2130969085};

    public static final int FullscreenAttrs_fullscreenBackgroundColor = 0;

    public static final int FullscreenAttrs_fullscreenTextColor = 1;

    private styleable() {}
  }

  public static final class xml {
    public static final int camera_app_file_paths = 2132082688;

    public static final int preferences_app = 2132082689;

    public static final int preferences_camera = 2132082690;

    public static final int preferences_shooting = 2132082691;

    private xml() {}
  }
}
