package com.teltavio.lollipop;

public final class R {

/** Generated drawable resource IDs. */
public static final class drawable {

  public static final int abc_ab_share_pack_mtrl_alpha = 2131230772;

  public static final int abc_action_bar_item_background_material = 2131230773;

  public static final int abc_btn_borderless_material = 2131230774;

  public static final int abc_btn_check_material = 2131230775;

  public static final int abc_btn_check_material_anim = 2131230776;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230777;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230778;

  public static final int abc_btn_colored_material = 2131230779;

  public static final int abc_btn_default_mtrl_shape = 2131230780;

  public static final int abc_btn_radio_material = 2131230781;

  public static final int abc_btn_radio_material_anim = 2131230782;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230783;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230784;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230785;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230786;

  public static final int abc_cab_background_internal_bg = 2131230787;

  public static final int abc_cab_background_top_material = 2131230788;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230789;

  public static final int abc_control_background_material = 2131230790;

  public static final int abc_dialog_material_background = 2131230791;

  public static final int abc_edit_text_material = 2131230792;

  public static final int abc_ic_ab_back_material = 2131230793;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230794;

  public static final int abc_ic_clear_material = 2131230795;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230796;

  public static final int abc_ic_go_search_api_material = 2131230797;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230798;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230799;

  public static final int abc_ic_menu_overflow_material = 2131230800;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230801;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230802;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230803;

  public static final int abc_ic_search_api_material = 2131230804;

  public static final int abc_ic_voice_search_api_material = 2131230805;

  public static final int abc_item_background_holo_dark = 2131230806;

  public static final int abc_item_background_holo_light = 2131230807;

  public static final int abc_list_divider_material = 2131230808;

  public static final int abc_list_divider_mtrl_alpha = 2131230809;

  public static final int abc_list_focused_holo = 2131230810;

  public static final int abc_list_longpressed_holo = 2131230811;

  public static final int abc_list_pressed_holo_dark = 2131230812;

  public static final int abc_list_pressed_holo_light = 2131230813;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230814;

  public static final int abc_list_selector_background_transition_holo_light = 2131230815;

  public static final int abc_list_selector_disabled_holo_dark = 2131230816;

  public static final int abc_list_selector_disabled_holo_light = 2131230817;

  public static final int abc_list_selector_holo_dark = 2131230818;

  public static final int abc_list_selector_holo_light = 2131230819;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230820;

  public static final int abc_popup_background_mtrl_mult = 2131230821;

  public static final int abc_ratingbar_indicator_material = 2131230822;

  public static final int abc_ratingbar_material = 2131230823;

  public static final int abc_ratingbar_small_material = 2131230824;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230825;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230826;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230827;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230828;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230829;

  public static final int abc_seekbar_thumb_material = 2131230830;

  public static final int abc_seekbar_tick_mark_material = 2131230831;

  public static final int abc_seekbar_track_material = 2131230832;

  public static final int abc_spinner_mtrl_am_alpha = 2131230833;

  public static final int abc_spinner_textfield_background_material = 2131230834;

  public static final int abc_star_black_48dp = 2131230835;

  public static final int abc_star_half_black_48dp = 2131230836;

  public static final int abc_switch_thumb_material = 2131230837;

  public static final int abc_switch_track_mtrl_alpha = 2131230838;

  public static final int abc_tab_indicator_material = 2131230839;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230840;

  public static final int abc_text_cursor_material = 2131230841;

  public static final int abc_text_select_handle_left_mtrl = 2131230842;

  public static final int abc_text_select_handle_middle_mtrl = 2131230843;

  public static final int abc_text_select_handle_right_mtrl = 2131230844;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230845;

  public static final int abc_textfield_default_mtrl_alpha = 2131230846;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230847;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230848;

  public static final int abc_textfield_search_material = 2131230849;

  public static final int abc_vector_test = 2131230850;

  public static final int action_bar_delete = 2131230851;

  public static final int action_bar_download = 2131230852;

  public static final int action_bar_icon_tips_18dp = 2131230853;

  public static final int action_bar_share = 2131230854;

  public static final int ai_companion_button = 2131230855;

  public static final int ai_diary_share = 2131230856;

  public static final int ai_magic_add_button = 2131230857;

  public static final int all_arrow_down_dark_32dp = 2131230858;

  public static final int all_arrow_up_dark_32dp = 2131230859;

  public static final int all_chevron_right_24dp = 2131230860;

  public static final int all_chevron_right_blue_24dp = 2131230861;

  public static final int all_dropout_icon_24dp = 2131230862;

  public static final int all_expand_more_24dp = 2131230863;

  public static final int all_info_error = 2131230864;

  public static final int all_info_error_icon_20dp = 2131230865;

  public static final int all_wifi_no_signal_32dp = 2131230866;

  public static final int all_wifi_signal_normal_32dp = 2131230867;

  public static final int all_wifi_signal_strong_32dp = 2131230868;

  public static final int all_wifi_signal_very_weak_32dp = 2131230869;

  public static final int all_wifi_signal_weak_32dp = 2131230870;

  public static final int assembly_guide_safety_1 = 2131230871;

  public static final int assembly_guide_safety_2 = 2131230872;

  public static final int assembly_guide_safety_3 = 2131230873;

  public static final int assembly_guide_safety_4 = 2131230874;

  public static final int attachment_icon = 2131230875;

  public static final int audio_monitor_pause_24dp = 2131230876;

  public static final int avd_hide_password = 2131230877;

  public static final int avd_show_password = 2131230878;

  public static final int baby_gallery_icon_film = 2131230879;

  public static final int baby_gallery_pic_empty = 2131230880;

  public static final int baby_gallery_timeline_dot = 2131230881;

  public static final int baby_gallery_timeline_dot_black = 2131230882;

  public static final int baby_playground_168dp = 2131230883;

  public static final int baby_profile_birthday = 2131230884;

  public static final int baby_profile_gender = 2131230885;

  public static final int baby_profile_name = 2131230886;

  public static final int baby_profile_photo = 2131230887;

  public static final int baby_sleeping_guide = 2131230888;

  public static final int baby_thick_cloths = 2131230889;

  public static final int background_album_milestone = 2131230890;

  public static final int background_camera_setting_care_member = 2131230891;

  public static final int background_care_page_card = 2131230892;

  public static final int background_circle_design_black_500 = 2131230893;

  public static final int background_edit_baby_info = 2131230894;

  public static final int background_family_companion_default = 2131230895;

  public static final int background_family_member_card = 2131230896;

  public static final int background_family_member_card_internal = 2131230897;

  public static final int background_gradient_white = 2131230898;

  public static final int background_rounded_corner_all = 2131230899;

  public static final int background_rounded_corner_bottom = 2131230900;

  public static final int background_rounded_corner_none = 2131230901;

  public static final int background_rounded_corner_top = 2131230902;

  public static final int background_video_summary_time_indicator = 2131230903;

  public static final int balloon_background = 2131230904;

  public static final int best_seller = 2131230905;

  public static final int bg_ai_diary_scrollview = 2131230906;

  public static final int bg_ai_diary_tutorial = 2131230907;

  public static final int bg_blue_sea_wave = 2131230908;

  public static final int bg_edittext_ai_diary = 2131230909;

  public static final int bg_home = 2131230910;

  public static final int bg_inspiring_phrase_card = 2131230911;

  public static final int bg_popout05_bottom = 2131230912;

  public static final int bg_popout05_title_center = 2131230913;

  public static final int bg_video_details_line = 2131230914;

  public static final int ble_missing = 2131230915;

  public static final int blur_background = 2131230916;

  public static final int bond_1 = 2131230917;

  public static final int bond_2 = 2131230918;

  public static final int bond_3 = 2131230919;

  public static final int bond_4 = 2131230920;

  public static final int bond_5 = 2131230921;

  public static final int bond_6 = 2131230922;

  public static final int bond_7 = 2131230923;

  public static final int bond_8 = 2131230924;

  public static final int bond_9 = 2131230925;

  public static final int bpm_animate_btn_dark = 2131230926;

  public static final int bpm_animate_btn_light = 2131230927;

  public static final int bpm_animate_btn_light_no_value = 2131230928;

  public static final int bpm_default_text = 2131230929;

  public static final int bpm_no_animation_dark = 2131230930;

  public static final int bpm_no_animation_light = 2131230931;

  public static final int btn_black_text_color = 2131230932;

  public static final int btn_blue_bg = 2131230933;

  public static final int btn_blue_rounded_bg = 2131230934;

  public static final int btn_boy_bg = 2131230935;

  public static final int btn_checkbox_checked_mtrl = 2131230936;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230937;

  public static final int btn_checkbox_unchecked_mtrl = 2131230938;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230939;

  public static final int btn_close_bg = 2131230940;

  public static final int btn_fold01_active = 2131230941;

  public static final int btn_fold01_bg = 2131230942;

  public static final int btn_fold01_normal = 2131230943;

  public static final int btn_gif_video_save_to_local = 2131230944;

  public static final int btn_girl_bg = 2131230945;

  public static final int btn_gray_background = 2131230946;

  public static final int btn_gray_bg = 2131230947;

  public static final int btn_gray_l96_rounded_bg = 2131230948;

  public static final int btn_inspiring_phrase = 2131230949;

  public static final int btn_mic_active = 2131230950;

  public static final int btn_mic_active_background = 2131230951;

  public static final int btn_mic_disable = 2131230952;

  public static final int btn_mic_normal = 2131230953;

  public static final int btn_radio_off_mtrl = 2131230954;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230955;

  public static final int btn_radio_on_mtrl = 2131230956;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230957;

  public static final int btn_save01_active = 2131230958;

  public static final int btn_save01_normal = 2131230959;

  public static final int btn_selected = 2131230960;

  public static final int btn_takephoto_active = 2131230961;

  public static final int btn_takephoto_normal = 2131230962;

  public static final int btn_unfold01_active = 2131230963;

  public static final int btn_unfold01_bg = 2131230964;

  public static final int btn_unfold01_normal = 2131230965;

  public static final int btn_unfold02_active = 2131230966;

  public static final int btn_unfold02_bg = 2131230967;

  public static final int btn_unfold02_normal = 2131230968;

  public static final int btn_unselected = 2131230969;

  public static final int btn_white_background = 2131230970;

  public static final int btn_white_background_36dp = 2131230971;

  public static final int btn_white_background_40dp = 2131230972;

  public static final int btn_white_background_50dp = 2131230973;

  public static final int btn_white_background_rounded_square = 2131230974;

  public static final int btn_white_text_color = 2131230975;

  public static final int button_close_ripple_foreground = 2131230976;

  public static final int button_text_color = 2131230977;

  public static final int camera_angle_failed = 2131230978;

  public static final int camera_angle_guide_1 = 2131230979;

  public static final int camera_angle_guide_2 = 2131230980;

  public static final int camera_angle_guide_3 = 2131230981;

  public static final int camera_angle_success = 2131230982;

  public static final int camera_default_img = 2131230983;

  public static final int camera_front_light = 2131230984;

  public static final int camera_list_audio_monitor_24dp = 2131230985;

  public static final int camera_list_audio_monitor_error_24dp = 2131230986;

  public static final int card_and_bear = 2131230987;

  public static final int care_page_animation_feature_title_line = 2131230988;

  public static final int care_page_background = 2131230989;

  public static final int care_page_cta_background = 2131230990;

  public static final int care_page_cta_background_rounded = 2131230991;

  public static final int care_page_cta_image = 2131230992;

  public static final int care_page_sleep_pose_back = 2131230993;

  public static final int care_page_sleep_pose_side = 2131230994;

  public static final int care_page_sleep_pose_stomach = 2131230995;

  public static final int care_page_snapcute_animation_background = 2131230996;

  public static final int care_page_tab_indicator = 2131230997;

  public static final int caution = 2131230998;

  public static final int check_24px = 2131230999;

  public static final int check_box_show_hide_password = 2131231000;

  public static final int circle_gray = 2131231001;

  public static final int circle_green = 2131231002;

  public static final int clothes_preference = 2131231003;

  public static final int clutters = 2131231004;

  public static final int common_full_open_on_phone = 2131231005;

  public static final int common_google_signin_btn_icon_dark = 2131231006;

  public static final int common_google_signin_btn_icon_dark_focused = 2131231007;

  public static final int common_google_signin_btn_icon_dark_normal = 2131231008;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131231009;

  public static final int common_google_signin_btn_icon_disabled = 2131231010;

  public static final int common_google_signin_btn_icon_light = 2131231011;

  public static final int common_google_signin_btn_icon_light_focused = 2131231012;

  public static final int common_google_signin_btn_icon_light_normal = 2131231013;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131231014;

  public static final int common_google_signin_btn_text_dark = 2131231015;

  public static final int common_google_signin_btn_text_dark_focused = 2131231016;

  public static final int common_google_signin_btn_text_dark_normal = 2131231017;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131231018;

  public static final int common_google_signin_btn_text_disabled = 2131231019;

  public static final int common_google_signin_btn_text_light = 2131231020;

  public static final int common_google_signin_btn_text_light_focused = 2131231021;

  public static final int common_google_signin_btn_text_light_normal = 2131231022;

  public static final int common_google_signin_btn_text_light_normal_background = 2131231023;

  public static final int create_button = 2131231024;

  public static final int create_diary_placeholder = 2131231025;

  public static final int crown = 2131231026;

  public static final int dark_angle = 2131231027;

  public static final int design_fab_background = 2131231028;

  public static final int design_ic_visibility = 2131231029;

  public static final int design_ic_visibility_off = 2131231030;

  public static final int design_password_eye = 2131231031;

  public static final int design_snackbar_background = 2131231032;

  public static final int detect_animation_wifi_signal = 2131231033;

  public static final int detect_audio_disable_40dp = 2131231034;

  public static final int detect_audio_enable_40dp = 2131231035;

  public static final int detect_cloud = 2131231036;

  public static final int detect_cloud_good = 2131231037;

  public static final int detect_cloud_poor = 2131231038;

  public static final int detect_live_disable_40dp = 2131231039;

  public static final int detect_live_enable_40dp = 2131231040;

  public static final int detect_lollipop = 2131231041;

  public static final int detect_music_disable_40dp = 2131231042;

  public static final int detect_music_enable_40dp = 2131231043;

  public static final int detect_noise_disable_40dp = 2131231044;

  public static final int detect_noise_enable_40dp = 2131231045;

  public static final int detect_phone = 2131231046;

  public static final int detect_push2talk_disable_40dp = 2131231047;

  public static final int detect_push2talk_enable_40dp = 2131231048;

  public static final int detect_red_cross_32dp = 2131231049;

  public static final int detect_result_indoor = 2131231050;

  public static final int detect_result_network_fail = 2131231051;

  public static final int detect_result_outdoor = 2131231052;

  public static final int detect_result_privacy = 2131231053;

  public static final int detect_router = 2131231054;

  public static final int detect_selector_audio_mode = 2131231055;

  public static final int detect_selector_live = 2131231056;

  public static final int detect_selector_music = 2131231057;

  public static final int detect_selector_noise = 2131231058;

  public static final int detect_selector_push2talk = 2131231059;

  public static final int dialog_btn_down_bg = 2131231060;

  public static final int dialog_title_green_bg = 2131231061;

  public static final int dialog_title_text_color = 2131231062;

  public static final int dialog_white_bg = 2131231063;

  public static final int diary_points = 2131231064;

  public static final int diary_points_unlimited = 2131231065;

  public static final int diary_subscription_background = 2131231066;

  public static final int dolls = 2131231067;

  public static final int dot = 2131231068;

  public static final int dot_background = 2131231069;

  public static final int dot_tab_selector = 2131231070;

  public static final int drawable_video_summary_time_hour = 2131231071;

  public static final int drawable_video_summary_time_large = 2131231072;

  public static final int drawable_video_summary_time_small = 2131231073;

  public static final int edit_info_default_icon_bg = 2131231074;

  public static final int elite_card_bear = 2131231075;

  public static final int empty_diary_item = 2131231076;

  public static final int exo_controls_fastforward = 2131231077;

  public static final int exo_controls_fullscreen_enter = 2131231078;

  public static final int exo_controls_fullscreen_exit = 2131231079;

  public static final int exo_controls_next = 2131231080;

  public static final int exo_controls_pause = 2131231081;

  public static final int exo_controls_play = 2131231082;

  public static final int exo_controls_previous = 2131231083;

  public static final int exo_controls_repeat_all = 2131231084;

  public static final int exo_controls_repeat_off = 2131231085;

  public static final int exo_controls_repeat_one = 2131231086;

  public static final int exo_controls_rewind = 2131231087;

  public static final int exo_controls_shuffle_off = 2131231088;

  public static final int exo_controls_shuffle_on = 2131231089;

  public static final int exo_controls_vr = 2131231090;

  public static final int exo_edit_mode_logo = 2131231091;

  public static final int exo_ic_audiotrack = 2131231092;

  public static final int exo_ic_check = 2131231093;

  public static final int exo_ic_chevron_left = 2131231094;

  public static final int exo_ic_chevron_right = 2131231095;

  public static final int exo_ic_default_album_image = 2131231096;

  public static final int exo_ic_forward = 2131231097;

  public static final int exo_ic_fullscreen_enter = 2131231098;

  public static final int exo_ic_fullscreen_exit = 2131231099;

  public static final int exo_ic_pause_circle_filled = 2131231100;

  public static final int exo_ic_play_circle_filled = 2131231101;

  public static final int exo_ic_rewind = 2131231102;

  public static final int exo_ic_settings = 2131231103;

  public static final int exo_ic_skip_next = 2131231104;

  public static final int exo_ic_skip_previous = 2131231105;

  public static final int exo_ic_speed = 2131231106;

  public static final int exo_ic_subtitle_off = 2131231107;

  public static final int exo_ic_subtitle_on = 2131231108;

  public static final int exo_icon_circular_play = 2131231109;

  public static final int exo_icon_fastforward = 2131231110;

  public static final int exo_icon_fullscreen_enter = 2131231111;

  public static final int exo_icon_fullscreen_exit = 2131231112;

  public static final int exo_icon_next = 2131231113;

  public static final int exo_icon_pause = 2131231114;

  public static final int exo_icon_play = 2131231115;

  public static final int exo_icon_previous = 2131231116;

  public static final int exo_icon_repeat_all = 2131231117;

  public static final int exo_icon_repeat_off = 2131231118;

  public static final int exo_icon_repeat_one = 2131231119;

  public static final int exo_icon_rewind = 2131231120;

  public static final int exo_icon_shuffle_off = 2131231121;

  public static final int exo_icon_shuffle_on = 2131231122;

  public static final int exo_icon_stop = 2131231123;

  public static final int exo_icon_vr = 2131231124;

  public static final int exo_media_action_repeat_all = 2131231125;

  public static final int exo_media_action_repeat_off = 2131231126;

  public static final int exo_media_action_repeat_one = 2131231127;

  public static final int exo_notification_fastforward = 2131231128;

  public static final int exo_notification_next = 2131231129;

  public static final int exo_notification_pause = 2131231130;

  public static final int exo_notification_play = 2131231131;

  public static final int exo_notification_previous = 2131231132;

  public static final int exo_notification_rewind = 2131231133;

  public static final int exo_notification_small_icon = 2131231134;

  public static final int exo_notification_stop = 2131231135;

  public static final int exo_rounded_rectangle = 2131231136;

  public static final int exo_styled_controls_audiotrack = 2131231137;

  public static final int exo_styled_controls_check = 2131231138;

  public static final int exo_styled_controls_fastforward = 2131231139;

  public static final int exo_styled_controls_fullscreen_enter = 2131231140;

  public static final int exo_styled_controls_fullscreen_exit = 2131231141;

  public static final int exo_styled_controls_next = 2131231142;

  public static final int exo_styled_controls_overflow_hide = 2131231143;

  public static final int exo_styled_controls_overflow_show = 2131231144;

  public static final int exo_styled_controls_pause = 2131231145;

  public static final int exo_styled_controls_play = 2131231146;

  public static final int exo_styled_controls_previous = 2131231147;

  public static final int exo_styled_controls_repeat_all = 2131231148;

  public static final int exo_styled_controls_repeat_off = 2131231149;

  public static final int exo_styled_controls_repeat_one = 2131231150;

  public static final int exo_styled_controls_rewind = 2131231151;

  public static final int exo_styled_controls_settings = 2131231152;

  public static final int exo_styled_controls_shuffle_off = 2131231153;

  public static final int exo_styled_controls_shuffle_on = 2131231154;

  public static final int exo_styled_controls_speed = 2131231155;

  public static final int exo_styled_controls_subtitle_off = 2131231156;

  public static final int exo_styled_controls_subtitle_on = 2131231157;

  public static final int exo_styled_controls_vr = 2131231158;

  public static final int fast_forward_15_24dp = 2131231159;

  public static final int filter_24dp = 2131231160;

  public static final int googleg_disabled_color_18 = 2131231161;

  public static final int googleg_standard_color_18 = 2131231162;

  public static final int gradient_bg_mask = 2131231163;

  public static final int gradient_bg_mask_bottom = 2131231164;

  public static final int gray_input_bg = 2131231165;

  public static final int help_close_to_phone = 2131231166;

  public static final int help_firewall = 2131231167;

  public static final int help_mac_filter = 2131231168;

  public static final int help_reset_power = 2131231169;

  public static final int help_sensor_close = 2131231170;

  public static final int help_sensor_replug = 2131231171;

  public static final int iap_feature_breathing_monitor = 2131231172;

  public static final int iap_feature_continuous_video_playback = 2131231173;

  public static final int iap_feature_critical_event = 2131231174;

  public static final int iap_feature_parenting_team = 2131231175;

  public static final int iap_feature_sleep_tracking = 2131231176;

  public static final int iap_feature_snap_cute = 2131231177;

  public static final int iap_feature_welcome_page = 2131231178;

  public static final int iap_plan = 2131231179;

  public static final int ic_add_24dp = 2131231180;

  public static final int ic_add_blue_circle_52dp = 2131231181;

  public static final int ic_add_profile_grey_54dp = 2131231182;

  public static final int ic_album_with_blue_circle_background = 2131231183;

  public static final int ic_album_with_gray_circle_background = 2131231184;

  public static final int ic_arrow_back_black_24 = 2131231185;

  public static final int ic_arrow_gray_24dp = 2131231186;

  public static final int ic_avatar_white_24dp = 2131231187;

  public static final int ic_baby_profile_inboxes = 2131231188;

  public static final int ic_blue_border_heart_44dp = 2131231189;

  public static final int ic_blue_concentric_circles_60dp = 2131231190;

  public static final int ic_blue_heart_44dp = 2131231191;

  public static final int ic_bluetooth_slash_55dp = 2131231192;

  public static final int ic_calendar_87dp = 2131231193;

  public static final int ic_camera_with_blue_circle_background = 2131231194;

  public static final int ic_cancel_44dp = 2131231195;

  public static final int ic_cancel_with_circle_background = 2131231196;

  public static final int ic_chat_white_32dp = 2131231197;

  public static final int ic_check_16dp = 2131231198;

  public static final int ic_circle_button_checked = 2131231199;

  public static final int ic_circle_button_unchecked = 2131231200;

  public static final int ic_clear_black_24 = 2131231201;

  public static final int ic_clock_black_24dp = 2131231202;

  public static final int ic_delete_32dp = 2131231203;

  public static final int ic_double_arrow_24dp = 2131231204;

  public static final int ic_down_polygon = 2131231205;

  public static final int ic_edit_grey_24dp = 2131231206;

  public static final int ic_empty_journal_230dp = 2131231207;

  public static final int ic_eye_closed_24dp = 2131231208;

  public static final int ic_eye_opened_24dp = 2131231209;

  public static final int ic_four_square_white_32dp = 2131231210;

  public static final int ic_gray_rectangle = 2131231211;

  public static final int ic_home_gray_24dp = 2131231212;

  public static final int ic_home_selected_dark_24dp = 2131231213;

  public static final int ic_home_selected_light_24dp = 2131231214;

  public static final int ic_home_with_heart = 2131231215;

  public static final int ic_inbox_24dp = 2131231216;

  public static final int ic_info_24dp = 2131231217;

  public static final int ic_keyboard_black_24dp = 2131231218;

  public static final int ic_launcher_background = 2131231219;

  public static final int ic_launcher_foreground = 2131231220;

  public static final int ic_left_44dp = 2131231221;

  public static final int ic_left_arrow_gray_44dp = 2131231222;

  public static final int ic_left_arrow_white_44dp = 2131231223;

  public static final int ic_left_gray_44dp = 2131231224;

  public static final int ic_lock_24dp = 2131231225;

  public static final int ic_lollipop = 2131231226;

  public static final int ic_lollipop_care_logo = 2131231227;

  public static final int ic_lollipop_hiding = 2131231228;

  public static final int ic_lollipop_logo = 2131231229;

  public static final int ic_lollipop_logo_seagull = 2131231230;

  public static final int ic_m3_chip_check = 2131231231;

  public static final int ic_m3_chip_checked_circle = 2131231232;

  public static final int ic_m3_chip_close = 2131231233;

  public static final int ic_mail_24dp = 2131231234;

  public static final int ic_more_horizontal_44dp = 2131231235;

  public static final int ic_mtrl_checked_circle = 2131231236;

  public static final int ic_mtrl_chip_checked_black = 2131231237;

  public static final int ic_mtrl_chip_checked_circle = 2131231238;

  public static final int ic_mtrl_chip_close_circle = 2131231239;

  public static final int ic_multiple_select_24dp = 2131231240;

  public static final int ic_notification = 2131231241;

  public static final int ic_notification_close = 2131231242;

  public static final int ic_picture_broken = 2131231243;

  public static final int ic_profile_gray_24dp = 2131231244;

  public static final int ic_profile_selected_dark_24dp = 2131231245;

  public static final int ic_profile_selected_light_24dp = 2131231246;

  public static final int ic_round_more_vert_24dp = 2131231247;

  public static final int ic_round_zoom_in_24px = 2131231248;

  public static final int ic_round_zoom_out_24px = 2131231249;

  public static final int ic_saved_list_white_35dp = 2131231250;

  public static final int ic_search_black_24 = 2131231251;

  public static final int ic_share_blue_44dp = 2131231252;

  public static final int ic_share_white_32dp = 2131231253;

  public static final int ic_smiling_face_24dp = 2131231254;

  public static final int ic_stacked_squares = 2131231255;

  public static final int ic_star_20dp = 2131231256;

  public static final int ic_timeline_gray_24dp = 2131231257;

  public static final int ic_timeline_selected_dark_24dp = 2131231258;

  public static final int ic_timeline_selected_light_24dp = 2131231259;

  public static final int ic_two_bubble_with_ellipsis_230dp = 2131231260;

  public static final int ic_upload_cloud_24dp = 2131231261;

  public static final int ic_while_double_bubble = 2131231262;

  public static final int ic_white_heart_44dp = 2131231263;

  public static final int ic_white_sparkle_40dp = 2131231264;

  public static final int ic_x_with_circle_24dp = 2131231265;

  public static final int icon_action_menu_24dp = 2131231266;

  public static final int icon_action_more = 2131231267;

  public static final int icon_add_camera = 2131231268;

  public static final int icon_add_camera_24dp = 2131231269;

  public static final int icon_add_camera_44dp = 2131231270;

  public static final int icon_add_camera_normal = 2131231271;

  public static final int icon_add_camera_pressed = 2131231272;

  public static final int icon_add_device = 2131231273;

  public static final int icon_air_quality_19dp = 2131231274;

  public static final int icon_air_quality_gray = 2131231275;

  public static final int icon_arrow_down = 2131231276;

  public static final int icon_arrow_right = 2131231277;

  public static final int icon_arrow_up = 2131231278;

  public static final int icon_audio_small_off = 2131231279;

  public static final int icon_avatar_defualt = 2131231280;

  public static final int icon_avatar_pressed = 2131231281;

  public static final int icon_baby_bottle = 2131231282;

  public static final int icon_baby_default = 2131231283;

  public static final int icon_baby_face_green = 2131231284;

  public static final int icon_background_play_switch_off = 2131231285;

  public static final int icon_background_play_switch_on = 2131231286;

  public static final int icon_bluetooth = 2131231287;

  public static final int icon_bluetooth_no_connect = 2131231288;

  public static final int icon_boy_off = 2131231289;

  public static final int icon_boy_on = 2131231290;

  public static final int icon_breath_20dp = 2131231291;

  public static final int icon_camera02 = 2131231292;

  public static final int icon_change_order_44dp = 2131231293;

  public static final int icon_close_hover = 2131231294;

  public static final int icon_close_normal = 2131231295;

  public static final int icon_controller01 = 2131231296;

  public static final int icon_crossing_19dp = 2131231297;

  public static final int icon_cry_event = 2131231298;

  public static final int icon_crying_19dp = 2131231299;

  public static final int icon_data_history = 2131231300;

  public static final int icon_decibel_threshold_tag = 2131231301;

  public static final int icon_download_24dp = 2131231302;

  public static final int icon_event_text_only = 2131231303;

  public static final int icon_event_upload_failed = 2131231304;

  public static final int icon_event_uploading = 2131231305;

  public static final int icon_full_screen = 2131231306;

  public static final int icon_general_screen = 2131231307;

  public static final int icon_girl_off = 2131231308;

  public static final int icon_girl_on = 2131231309;

  public static final int icon_help_2_4g_wifi = 2131231310;

  public static final int icon_help_close_to_ap = 2131231311;

  public static final int icon_help_reset_wifi = 2131231312;

  public static final int icon_hide_password = 2131231313;

  public static final int icon_humidity_19dp = 2131231314;

  public static final int icon_humidity_gray = 2131231315;

  public static final int icon_loading01_1 = 2131231316;

  public static final int icon_loading01_2 = 2131231317;

  public static final int icon_loading01_3 = 2131231318;

  public static final int icon_loading01_4 = 2131231319;

  public static final int icon_lock_blue = 2131231320;

  public static final int icon_lock_state_locked_smail = 2131231321;

  public static final int icon_lollipop_40dp = 2131231322;

  public static final int icon_menu_setting = 2131231323;

  public static final int icon_microphone_enabled = 2131231324;

  public static final int icon_motion_19dp = 2131231325;

  public static final int icon_music_24dp = 2131231326;

  public static final int icon_music_entrance_40dp = 2131231327;

  public static final int icon_music_pause_50dp = 2131231328;

  public static final int icon_music_play_50dp = 2131231329;

  public static final int icon_music_volume_full_40dp = 2131231330;

  public static final int icon_music_volume_normal_40dp = 2131231331;

  public static final int icon_night_vision = 2131231332;

  public static final int icon_noise_19dp = 2131231333;

  public static final int icon_online = 2131231334;

  public static final int icon_order_24dp = 2131231335;

  public static final int icon_picture_in_picture = 2131231336;

  public static final int icon_point = 2131231337;

  public static final int icon_portal_40dp = 2131231338;

  public static final int icon_progress_bg = 2131231339;

  public static final int icon_progress_top = 2131231340;

  public static final int icon_save_24dp = 2131231341;

  public static final int icon_screen_rotation = 2131231342;

  public static final int icon_select_off = 2131231343;

  public static final int icon_select_on = 2131231344;

  public static final int icon_sensor_unbound = 2131231345;

  public static final int icon_setting_40dp = 2131231346;

  public static final int icon_share_24dp = 2131231347;

  public static final int icon_show_password = 2131231348;

  public static final int icon_sleep_report = 2131231349;

  public static final int icon_snapshot = 2131231350;

  public static final int icon_sound_19dp = 2131231351;

  public static final int icon_status_attention_white = 2131231352;

  public static final int icon_temperature_19dp = 2131231353;

  public static final int icon_temperature_gray = 2131231354;

  public static final int icon_tutorial_info = 2131231355;

  public static final int icon_video_mute = 2131231356;

  public static final int icon_video_save_clip = 2131231357;

  public static final int icon_video_summary = 2131231358;

  public static final int icon_video_summary_daytime_24dp = 2131231359;

  public static final int icon_video_summary_instruction = 2131231360;

  public static final int icon_video_summary_list = 2131231361;

  public static final int icon_video_summary_nighttime_24dp = 2131231362;

  public static final int icon_video_summary_pause_24dp = 2131231363;

  public static final int icon_video_summary_play_24dp = 2131231364;

  public static final int icon_video_summary_save = 2131231365;

  public static final int icon_video_summary_setting = 2131231366;

  public static final int icon_video_summary_share = 2131231367;

  public static final int icon_video_unmute = 2131231368;

  public static final int icon_wifi_no_connect = 2131231369;

  public static final int icon_wifi_no_connect_24dp = 2131231370;

  public static final int icon_wifi_signal_strong = 2131231371;

  public static final int icon_wifi_signal_strong_24dp = 2131231372;

  public static final int icon_wifi_signal_very_weak_24dp = 2131231373;

  public static final int icon_wifi_signal_weak_24dp = 2131231374;

  public static final int image_placeholder_video_summary_list = 2131231375;

  public static final int image_placeholder_video_summary_widget = 2131231376;

  public static final int image_video_summary_empty_list = 2131231377;

  public static final int img_buy_sensor = 2131231378;

  public static final int img_close_to_wifi = 2131231379;

  public static final int img_lollipop_camera_front = 2131231380;

  public static final int img_lollipop_camera_front_1 = 2131231381;

  public static final int img_lollipop_camera_front_2 = 2131231382;

  public static final int img_lollipop_camera_front_3 = 2131231383;

  public static final int img_lollipop_camera_front_4 = 2131231384;

  public static final int img_lollipop_camera_front_5 = 2131231385;

  public static final int img_lollipop_camera_front_6 = 2131231386;

  public static final int img_reset = 2131231387;

  public static final int img_reset2 = 2131231388;

  public static final int img_tutorial_background_play_move = 2131231389;

  public static final int img_tutorial_dashboard = 2131231390;

  public static final int img_tutorial_enjoy_now = 2131231391;

  public static final int img_tutorial_feature_update = 2131231392;

  public static final int img_tutorial_live_view = 2131231393;

  public static final int img_tutorial_moment_timeline = 2131231394;

  public static final int img_tutorial_music_move = 2131231395;

  public static final int img_tutorial_playback_speed = 2131231396;

  public static final int img_tutorial_ready = 2131231397;

  public static final int img_tutorial_sound_and_motion = 2131231398;

  public static final int img_tutorial_tab_bar = 2131231399;

  public static final int item_background_read_video_summary = 2131231400;

  public static final int item_background_unread_video_summary = 2131231401;

  public static final int item_placeholder_video_summary_list = 2131231402;

  public static final int item_time_point_video_summary_list = 2131231403;

  public static final int item_vertical_axis_video_summary_list = 2131231404;

  public static final int little_banner = 2131231405;

  public static final int live_bottom_mask = 2131231406;

  public static final int live_color_mask_16_x_9 = 2131231407;

  public static final int live_top_mask = 2131231408;

  public static final int live_view_bg = 2131231409;

  public static final int loading_placeholder = 2131231410;

  public static final int logo_back_button = 2131231411;

  public static final int logo_lollipop = 2131231412;

  public static final int lollipop_care_continuous_record_40dp = 2131231413;

  public static final int lollipop_care_logo = 2131231414;

  public static final int lollipop_care_sleep_log_40dp = 2131231415;

  public static final int lollipop_care_sleep_log_not_round_40dp = 2131231416;

  public static final int lollipop_care_storage_40dp = 2131231417;

  public static final int lollipop_care_toolbar_bg = 2131231418;

  public static final int lollipop_care_video_clip_40dp = 2131231419;

  public static final int lollipop_care_video_summary_40dp = 2131231420;

  public static final int m3_appbar_background = 2131231421;

  public static final int m3_avd_hide_password = 2131231422;

  public static final int m3_avd_show_password = 2131231423;

  public static final int m3_password_eye = 2131231424;

  public static final int m3_popupmenu_background_overlay = 2131231425;

  public static final int m3_radiobutton_ripple = 2131231426;

  public static final int m3_selection_control_ripple = 2131231427;

  public static final int m3_tabs_background = 2131231428;

  public static final int m3_tabs_line_indicator = 2131231429;

  public static final int m3_tabs_rounded_line_indicator = 2131231430;

  public static final int m3_tabs_transparent_background = 2131231431;

  public static final int main_nav_camera_default = 2131231432;

  public static final int main_nav_camera_selected = 2131231433;

  public static final int main_nav_gallery_default = 2131231434;

  public static final int main_nav_gallery_selected = 2131231435;

  public static final int main_nav_inbox_default = 2131231436;

  public static final int main_nav_inbox_selected = 2131231437;

  public static final int main_nav_setting_default = 2131231438;

  public static final int main_nav_setting_selected = 2131231439;

  public static final int material_cursor_drawable = 2131231440;

  public static final int material_ic_calendar_black_24dp = 2131231441;

  public static final int material_ic_clear_black_24dp = 2131231442;

  public static final int material_ic_edit_black_24dp = 2131231443;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231444;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231445;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231446;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231447;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231448;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231449;

  public static final int monitor = 2131231450;

  public static final int monitor_angle = 2131231451;

  public static final int monitor_center = 2131231452;

  public static final int more = 2131231453;

  public static final int movements = 2131231454;

  public static final int mtrl_bottomsheet_drag_handle = 2131231455;

  public static final int mtrl_checkbox_button = 2131231456;

  public static final int mtrl_checkbox_button_checked_unchecked = 2131231457;

  public static final int mtrl_checkbox_button_icon = 2131231458;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231459;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231460;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231461;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231462;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231463;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231464;

  public static final int mtrl_checkbox_button_unchecked_checked = 2131231465;

  public static final int mtrl_dialog_background = 2131231466;

  public static final int mtrl_dropdown_arrow = 2131231467;

  public static final int mtrl_ic_arrow_drop_down = 2131231468;

  public static final int mtrl_ic_arrow_drop_up = 2131231469;

  public static final int mtrl_ic_cancel = 2131231470;

  public static final int mtrl_ic_check_mark = 2131231471;

  public static final int mtrl_ic_checkbox_checked = 2131231472;

  public static final int mtrl_ic_checkbox_unchecked = 2131231473;

  public static final int mtrl_ic_error = 2131231474;

  public static final int mtrl_ic_indeterminate = 2131231475;

  public static final int mtrl_navigation_bar_item_background = 2131231476;

  public static final int mtrl_popupmenu_background = 2131231477;

  public static final int mtrl_popupmenu_background_overlay = 2131231478;

  public static final int mtrl_switch_thumb = 2131231479;

  public static final int mtrl_switch_thumb_checked = 2131231480;

  public static final int mtrl_switch_thumb_checked_pressed = 2131231481;

  public static final int mtrl_switch_thumb_checked_unchecked = 2131231482;

  public static final int mtrl_switch_thumb_pressed = 2131231483;

  public static final int mtrl_switch_thumb_pressed_checked = 2131231484;

  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231485;

  public static final int mtrl_switch_thumb_unchecked = 2131231486;

  public static final int mtrl_switch_thumb_unchecked_checked = 2131231487;

  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231488;

  public static final int mtrl_switch_track = 2131231489;

  public static final int mtrl_switch_track_decoration = 2131231490;

  public static final int mtrl_tabs_default_indicator = 2131231491;

  public static final int music_icon_chopin_90dp = 2131231492;

  public static final int music_icon_default = 2131231493;

  public static final int music_icon_hairdryer_90dp = 2131231494;

  public static final int music_icon_mozart_90dp = 2131231495;

  public static final int music_icon_noise_90dp = 2131231496;

  public static final int music_icon_rach_90dp = 2131231497;

  public static final int music_icon_seawave_90dp = 2131231498;

  public static final int music_icon_vacuum_90dp = 2131231499;

  public static final int music_icon_water_90dp = 2131231500;

  public static final int music_icon_womb_90dp = 2131231501;

  public static final int music_item_selected_background = 2131231502;

  public static final int music_pause_40dp = 2131231503;

  public static final int music_play_40dp = 2131231504;

  public static final int music_timer_32dp = 2131231505;

  public static final int music_volume_32dp = 2131231506;

  public static final int music_volume_low_32dp = 2131231507;

  public static final int navigation_empty_icon = 2131231508;

  public static final int new_feature_p1 = 2131231509;

  public static final int new_feature_p2 = 2131231510;

  public static final int new_feature_p3 = 2131231511;

  public static final int new_feature_p4 = 2131231512;

  public static final int new_feature_p5 = 2131231513;

  public static final int nipple = 2131231514;

  public static final int no_breath_bpm = 2131231515;

  public static final int notification_action_background = 2131231516;

  public static final int notification_bg = 2131231517;

  public static final int notification_bg_low = 2131231518;

  public static final int notification_bg_low_normal = 2131231519;

  public static final int notification_bg_low_pressed = 2131231520;

  public static final int notification_bg_normal = 2131231521;

  public static final int notification_bg_normal_pressed = 2131231522;

  public static final int notification_icon_background = 2131231523;

  public static final int notification_template_icon_bg = 2131231524;

  public static final int notification_template_icon_low_bg = 2131231525;

  public static final int notification_tile_bg = 2131231526;

  public static final int notify_panel_notification_icon_bg = 2131231527;

  public static final int outline_info_black_24 = 2131231528;

  public static final int outline_more_vert_black_20 = 2131231529;

  public static final int overturned_bottle_56dp = 2131231530;

  public static final int pause_24dp = 2131231531;

  public static final int photo_deselect_all = 2131231532;

  public static final int photo_select_all = 2131231533;

  public static final int photo_select_off = 2131231534;

  public static final int photo_select_on = 2131231535;

  public static final int placeholder_video_uploading = 2131231536;

  public static final int plan_feature_breathing = 2131231537;

  public static final int plan_feature_check = 2131231538;

  public static final int plan_feature_check2 = 2131231539;

  public static final int plan_feature_cvr = 2131231540;

  public static final int plan_feature_event_video = 2131231541;

  public static final int plan_feature_sleep_tracking = 2131231542;

  public static final int plan_feature_snap_cute = 2131231543;

  public static final int plan_feature_video_clip = 2131231544;

  public static final int plan_video_clip = 2131231545;

  public static final int play_24dp = 2131231546;

  public static final int player_bar_background = 2131231547;

  public static final int player_bar_red = 2131231548;

  public static final int premium_card_bear = 2131231549;

  public static final int progress_red_fg_black_bg = 2131231550;

  public static final int radio_button_checked = 2131231551;

  public static final int radio_button_unchecked = 2131231552;

  public static final int radio_checked_bottom = 2131231553;

  public static final int radio_checked_default = 2131231554;

  public static final int radio_checked_left = 2131231555;

  public static final int radio_checked_middle = 2131231556;

  public static final int radio_checked_right = 2131231557;

  public static final int radio_checked_top = 2131231558;

  public static final int radio_unchecked_bottom = 2131231559;

  public static final int radio_unchecked_default = 2131231560;

  public static final int radio_unchecked_left = 2131231561;

  public static final int radio_unchecked_middle = 2131231562;

  public static final int radio_unchecked_middle_vertical = 2131231563;

  public static final int radio_unchecked_right = 2131231564;

  public static final int radio_unchecked_top = 2131231565;

  public static final int reach_daily_points = 2131231566;

  public static final int reach_photo_count_limit = 2131231567;

  public static final int rewind_15_24dp = 2131231568;

  public static final int round_arrow_back_black_24 = 2131231569;

  public static final int round_arrow_forward_black_24 = 2131231570;

  public static final int round_arrow_upward_black_24 = 2131231571;

  public static final int round_close_black_24 = 2131231572;

  public static final int round_close_fullscreen_black_24 = 2131231573;

  public static final int round_corner_frame = 2131231574;

  public static final int round_edit_white_24 = 2131231575;

  public static final int round_error_outline_white_18 = 2131231576;

  public static final int round_help_outline_white_24 = 2131231577;

  public static final int round_keyboard_arrow_left_black_36 = 2131231578;

  public static final int round_keyboard_arrow_right_black_36 = 2131231579;

  public static final int select_icon_select = 2131231580;

  public static final int selected_item_transparent_background = 2131231581;

  public static final int selector_ai_album_feedback_submit_button = 2131231582;

  public static final int selector_album_button_select_all = 2131231583;

  public static final int selector_album_disabled_button = 2131231584;

  public static final int selector_album_photo_select = 2131231585;

  public static final int selector_avatar = 2131231586;

  public static final int selector_background_album_story_tag = 2131231587;

  public static final int selector_bottom_nav_home = 2131231588;

  public static final int selector_bottom_nav_profile = 2131231589;

  public static final int selector_bottom_nav_timeline = 2131231590;

  public static final int selector_care_page_tab_item = 2131231591;

  public static final int selector_expand_view = 2131231592;

  public static final int selector_extend_up_dowm = 2131231593;

  public static final int selector_login_password_end_icon = 2131231594;

  public static final int selector_lollipop_check_box = 2131231595;

  public static final int selector_main_nav_camera = 2131231596;

  public static final int selector_main_nav_gallery = 2131231597;

  public static final int selector_main_nav_inbox = 2131231598;

  public static final int selector_main_nav_setting = 2131231599;

  public static final int selector_music_playlist_item_bg = 2131231600;

  public static final int selector_radio_button = 2131231601;

  public static final int selector_remove_baby_button = 2131231602;

  public static final int selector_text_color_album_story_tag = 2131231603;

  public static final int selector_two_step_verification_edit_text = 2131231604;

  public static final int sensor_no_data = 2131231605;

  public static final int sensor_setup_camera_error_32dp = 2131231606;

  public static final int sensor_setup_error_24dp = 2131231607;

  public static final int sensor_setup_error_32dp = 2131231608;

  public static final int setting_appearance = 2131231609;

  public static final int setting_arrow_down = 2131231610;

  public static final int setting_arrow_right = 2131231611;

  public static final int setting_arrow_top = 2131231612;

  public static final int setting_assembly_guide_24dp = 2131231613;

  public static final int setting_backgroud_alarm = 2131231614;

  public static final int setting_bluetooth_icon_24dp = 2131231615;

  public static final int setting_cancel_icon_24dp = 2131231616;

  public static final int setting_detect_icon_24dp = 2131231617;

  public static final int setting_firmware_icon_24dp = 2131231618;

  public static final int setting_help = 2131231619;

  public static final int setting_icon_ip_address_24dp = 2131231620;

  public static final int setting_info = 2131231621;

  public static final int setting_instruction = 2131231622;

  public static final int setting_item_rounded_corner_all = 2131231623;

  public static final int setting_item_rounded_corner_bottom = 2131231624;

  public static final int setting_item_rounded_corner_none = 2131231625;

  public static final int setting_item_rounded_corner_top = 2131231626;

  public static final int setting_live_view_detection = 2131231627;

  public static final int setting_lollipop_care_24dp = 2131231628;

  public static final int setting_network_diagnosis_icon_24dp = 2131231629;

  public static final int setting_notification = 2131231630;

  public static final int setting_photo_avatoradd_24dp = 2131231631;

  public static final int setting_private_connection_icon_24dp = 2131231632;

  public static final int setting_radioicon_24dp = 2131231633;

  public static final int setting_radioicon_checked_24dp = 2131231634;

  public static final int setting_radioicon_default_24dp = 2131231635;

  public static final int setting_rotate_icon_24dp = 2131231636;

  public static final int setting_save_icon_24dp = 2131231637;

  public static final int setting_sensor_icon_24dp = 2131231638;

  public static final int setting_share_camera_icon_24dp = 2131231639;

  public static final int setting_sleep_log_icon_24dp = 2131231640;

  public static final int setting_standby_on_icon_24dp = 2131231641;

  public static final int setting_subscription = 2131231642;

  public static final int setting_subscription_manage = 2131231643;

  public static final int setting_temperature = 2131231644;

  public static final int setting_timezone_icon_24dp = 2131231645;

  public static final int setting_tool = 2131231646;

  public static final int setting_wifi_icon_24dp = 2131231647;

  public static final int setup_camera_loading_bg = 2131231648;

  public static final int shape_album_story_detail_top_mask = 2131231649;

  public static final int shape_capsule_24dp = 2131231650;

  public static final int shape_default_background_rounded_12dp = 2131231651;

  public static final int shape_default_background_rounded_28dp = 2131231652;

  public static final int shape_default_background_top_rounded_20dp = 2131231653;

  public static final int shape_divider = 2131231654;

  public static final int shape_dot_error_8dp = 2131231655;

  public static final int shape_gallery_date_normal = 2131231656;

  public static final int shape_line_round_48dp = 2131231657;

  public static final int shape_live_dot = 2131231658;

  public static final int shape_new_feed_dot = 2131231659;

  public static final int shape_oval_color_surface_32dp = 2131231660;

  public static final int shape_rounded_background = 2131231661;

  public static final int shape_square_asleep_8dp = 2131231662;

  public static final int shape_square_awake_8dp = 2131231663;

  public static final int shape_square_away_8dp = 2131231664;

  public static final int shape_top_rounded_20dp = 2131231665;

  public static final int shape_video_indicator_cloud = 2131231666;

  public static final int shape_video_indicator_event = 2131231667;

  public static final int shape_video_indicator_live = 2131231668;

  public static final int shape_video_indicator_record = 2131231669;

  public static final int shape_video_indicator_snapshot = 2131231670;

  public static final int share_profile_icon = 2131231671;

  public static final int share_profile_icon_big = 2131231672;

  public static final int skip_next_24dp = 2131231673;

  public static final int skip_previous_24dp = 2131231674;

  public static final int sleep_log_camera_location = 2131231675;

  public static final int sleep_log_crib_setup = 2131231676;

  public static final int snapshot_placeholder = 2131231677;

  public static final int spring_dot_background = 2131231678;

  public static final int spring_dot_stroke_background = 2131231679;

  public static final int start_angle_detect = 2131231680;

  public static final int status_bar_loading_24dp = 2131231681;

  public static final int status_care_10day = 2131231682;

  public static final int status_care_30day = 2131231683;

  public static final int status_care_6day = 2131231684;

  public static final int status_care_cvr_1day = 2131231685;

  public static final int status_care_cvr_2day = 2131231686;

  public static final int status_care_cvr_30day = 2131231687;

  public static final int status_care_cvr_6day = 2131231688;

  public static final int status_care_cvr_7day = 2131231689;

  public static final int status_share_admin = 2131231690;

  public static final int status_share_live = 2131231691;

  public static final int stuffs = 2131231692;

  public static final int subscription_info_cta_image = 2131231693;

  public static final int tapping = 2131231694;

  public static final int test_level_drawable = 2131231695;

  public static final int thickercrib_1 = 2131231696;

  public static final int thickercrib_2 = 2131231697;

  public static final int thickercrib_3 = 2131231698;

  public static final int thickercrib_4 = 2131231699;

  public static final int thickercrib_5 = 2131231700;

  public static final int time_picker_indicator = 2131231701;

  public static final int timeline_filter_off_24dp = 2131231702;

  public static final int timeline_filter_on_24dp = 2131231703;

  public static final int toast_brown_bg = 2131231704;

  public static final int toolbar_arrow_down = 2131231705;

  public static final int tooltip_frame_dark = 2131231706;

  public static final int tooltip_frame_light = 2131231707;

  public static final int two_step_verification_activated = 2131231708;

  public static final int two_step_verification_input_code_frame = 2131231709;

  public static final int two_step_verification_input_code_frame_error = 2131231710;

  public static final int two_step_verification_input_code_frame_focused = 2131231711;

  public static final int two_step_verification_off = 2131231712;

  public static final int two_step_verification_on = 2131231713;

  public static final int twotype_group_background = 2131231714;

  public static final int twotype_left_background = 2131231715;

  public static final int twotype_right_background = 2131231716;

  public static final int ucrop_crop = 2131231717;

  public static final int ucrop_ic_angle = 2131231718;

  public static final int ucrop_ic_crop = 2131231719;

  public static final int ucrop_ic_crop_unselected = 2131231720;

  public static final int ucrop_ic_cross = 2131231721;

  public static final int ucrop_ic_done = 2131231722;

  public static final int ucrop_ic_next = 2131231723;

  public static final int ucrop_ic_reset = 2131231724;

  public static final int ucrop_ic_rotate = 2131231725;

  public static final int ucrop_ic_rotate_unselected = 2131231726;

  public static final int ucrop_ic_scale = 2131231727;

  public static final int ucrop_ic_scale_unselected = 2131231728;

  public static final int ucrop_rotate = 2131231729;

  public static final int ucrop_scale = 2131231730;

  public static final int ucrop_shadow_upside = 2131231731;

  public static final int ucrop_vector_ic_crop = 2131231732;

  public static final int ucrop_vector_loader = 2131231733;

  public static final int ucrop_vector_loader_animated = 2131231734;

  public static final int ucrop_wrapper_controls_shape = 2131231735;

  public static final int unlimited_point = 2131231736;

  public static final int upload_image_icon = 2131231737;

  public static final int video_air_quality_19dp = 2131231738;

  public static final int video_air_quality_red_19dp = 2131231739;

  public static final int video_humidity_19dp = 2131231740;

  public static final int video_humidity_red_19dp = 2131231741;

  public static final int video_loading_48dp = 2131231742;

  public static final int video_microphone_white_40dp = 2131231743;

  public static final int video_next_24dp = 2131231744;

  public static final int video_noise_19dp = 2131231745;

  public static final int video_noise_red_19dp = 2131231746;

  public static final int video_pause_48dp = 2131231747;

  public static final int video_play_24dp = 2131231748;

  public static final int video_play_48dp = 2131231749;

  public static final int video_playback_speed_1x = 2131231750;

  public static final int video_playback_speed_2x = 2131231751;

  public static final int video_playback_speed_4x = 2131231752;

  public static final int video_playback_speed_8x = 2131231753;

  public static final int video_previous_24dp = 2131231754;

  public static final int video_summary_announcement_0 = 2131231755;

  public static final int video_summary_announcement_1 = 2131231756;

  public static final int video_summary_announcement_2 = 2131231757;

  public static final int video_summary_introduction_page_0 = 2131231758;

  public static final int video_summary_introduction_page_1 = 2131231759;

  public static final int video_summary_introduction_page_2 = 2131231760;

  public static final int video_summary_introduction_page_3 = 2131231761;

  public static final int video_summary_introduction_page_4 = 2131231762;

  public static final int video_summary_time_indicator = 2131231763;

  public static final int video_temperature_19dp = 2131231764;

  public static final int video_temperature_red_19dp = 2131231765;

  public static final int wallmount_1 = 2131231766;

  public static final int wallmount_2 = 2131231767;

  public static final int wallmount_3 = 2131231768;

  public static final int wallmount_4 = 2131231769;

  public static final int wallmount_5 = 2131231770;

  public static final int wallmountscrew_2 = 2131231771;

  public static final int wallmountscrew_3 = 2131231772;

  public static final int white_input_bg = 2131231773;

  public static final int wifi_3 = 2131231774;

  public static final int wifi_4 = 2131231775;

  public static final int wifi_lock = 2131231776;

  public static final int wifi_missing = 2131231777;

  public static final int wifi_setup = 2131231778;

  public static final int wifi_weak_1 = 2131231779;

  public static final int wifi_weak_2 = 2131231780;

  public static final int worm_dot_background = 2131231781;

  public static final int worm_dot_stroke_background = 2131231782;

  private drawable() {}
}
}
