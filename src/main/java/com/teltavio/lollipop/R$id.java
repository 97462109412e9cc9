/*
 * Holds one public int constant per name, giving each name a fixed, distinct integer that other
 * code can use as a lookup key. Values run from 2131361792 at ALT to 2131364198 at zoom, one per
 * field in declaration order. That makes 2407 consecutive values with no gaps and no repeats. No
 * method reads or writes these fields here, and the class keeps no state beyond the constants
 * themselves.
 */
package com.teltavio.lollipop;

/**
 * Final with a private constructor, so the class only serves as a namespace for its static
 * constants and can be neither subclassed nor instantiated. Every field is a static final int set
 * from a literal, which makes each one a compile-time constant. javac copies such constants into
 * any class that reads them, so a class compiled against one set of values keeps those values
 * until it is recompiled. Change this table only together with everything that refers to it.
 */
public final class R$id {
  /**
   * The uppercase names come first because in character-code order every uppercase letter sorts
   * before every lowercase one. ALT takes the lowest value, 2131361792, and TOP_START at
   * 2131361805 is the fourteenth.
   */
  public static final int ALT = 2131361792;

  public static final int BOTTOM_END = 2131361793;

  public static final int BOTTOM_START = 2131361794;

  public static final int CTRL = 2131361795;

  public static final int FUNCTION = 2131361796;

  public static final int META = 2131361797;

  public static final int NO_DEBUG = 2131361798;

  public static final int SHIFT = 2131361799;

  public static final int SHOW_ALL = 2131361800;

  public static final int SHOW_PATH = 2131361801;

  public static final int SHOW_PROGRESS = 2131361802;

  public static final int SYM = 2131361803;

  public static final int TOP_END = 2131361804;

  public static final int TOP_START = 2131361805;

  /**
   * The lowercase names start here. Their values continue straight on from TOP_START, so
   * accelerate is 2131361805 + 1 = 2131361806.
   */
  public static final int accelerate = 2131361806;

  public static final int accessibility_action_clickable_span = 2131361807;

  /**
   * The numbered series runs in string order, not numeric order, so _10 through _19 come between
   * _1 and _2. A loop that computes accessibility_custom_action_0 + n reaches _n only for n = 0
   * and n = 1. For example, 2131361808 + 2 gives 2131361810, which is _10.
   */
  public static final int accessibility_custom_action_0 = 2131361808;

  public static final int accessibility_custom_action_1 = 2131361809;

  public static final int accessibility_custom_action_10 = 2131361810;

  public static final int accessibility_custom_action_11 = 2131361811;

  public static final int accessibility_custom_action_12 = 2131361812;

  public static final int accessibility_custom_action_13 = 2131361813;

  public static final int accessibility_custom_action_14 = 2131361814;

  public static final int accessibility_custom_action_15 = 2131361815;

  public static final int accessibility_custom_action_16 = 2131361816;

  public static final int accessibility_custom_action_17 = 2131361817;

  public static final int accessibility_custom_action_18 = 2131361818;

  public static final int accessibility_custom_action_19 = 2131361819;

  /**
   * This is the worked case of the ordering above. _0 is 2131361808, and _1 and _10 through _19
   * take the next eleven values. That puts _2 at 2131361808 + 12 = 2131361820.
   */
  public static final int accessibility_custom_action_2 = 2131361820;

  public static final int accessibility_custom_action_20 = 2131361821;

  public static final int accessibility_custom_action_21 = 2131361822;

  public static final int accessibility_custom_action_22 = 2131361823;

  public static final int accessibility_custom_action_23 = 2131361824;

  public static final int accessibility_custom_action_24 = 2131361825;

  public static final int accessibility_custom_action_25 = 2131361826;

  public static final int accessibility_custom_action_26 = 2131361827;

  public static final int accessibility_custom_action_27 = 2131361828;

  public static final int accessibility_custom_action_28 = 2131361829;

  public static final int accessibility_custom_action_29 = 2131361830;

  public static final int accessibility_custom_action_3 = 2131361831;

  public static final int accessibility_custom_action_30 = 2131361832;

  public static final int accessibility_custom_action_31 = 2131361833;

  public static final int accessibility_custom_action_4 = 2131361834;

  public static final int accessibility_custom_action_5 = 2131361835;

  public static final int accessibility_custom_action_6 = 2131361836;

  public static final int accessibility_custom_action_7 = 2131361837;

  public static final int accessibility_custom_action_8 = 2131361838;

  public static final int accessibility_custom_action_9 = 2131361839;

  public static final int account_item = 2131361840;

  public static final int action0 = 2131361841;

  public static final int actionDown = 2131361842;

  public static final int actionDownUp = 2131361843;

  public static final int actionUp = 2131361844;

  public static final int action_about = 2131361845;

  /**
   * These names join two other names in this table with _to_, for example cameraAngleStartFragment
   * and cameraAngleGuideFragment in action_cameraAngleStartFragment_to_cameraAngleGuideFragment.
   * Each joined name still has its own distinct value, 2131361871 here, which matches neither of
   * its parts.
   */
  public static final int action_aiDiaryCreationFragment_to_subscriptionFragment = 2131361846;

  public static final int action_aiDiaryEarnPointTutorialFragment_to_diaryFragment = 2131361847;

  public static final int action_aiDiaryTypingTutorialFragment_to_aiDiaryEarnPointTutorialFragment = 2131361848;

  public static final int action_albumSettingsFragment_to_mideNixListFragment = 2131361849;

  public static final int action_pelvoTraFragment_to_mideNixFragment = 2131361850;

  public static final int action_babyInfoFragment_to_babyRemoveFragment = 2131361851;

  public static final int action_mideNixFragment_to_babyRemovalFragment = 2131361852;

  public static final int action_mideNixListFragment_to_mideNixFragment = 2131361853;

  public static final int action_cyroNixFragment_to_mideNixFragment = 2131361854;

  public static final int action_back = 2131361855;

  public static final int action_bar = 2131361856;

  public static final int action_bar_activity_content = 2131361857;

  public static final int action_bar_camera_name = 2131361858;

  public static final int action_bar_container = 2131361859;

  public static final int action_bar_indicator = 2131361860;

  public static final int action_bar_layout = 2131361861;

  public static final int action_bar_root = 2131361862;

  public static final int action_bar_selected_camera_icon = 2131361863;

  public static final int action_bar_spinner = 2131361864;

  public static final int action_bar_subtitle = 2131361865;

  public static final int action_bar_title = 2131361866;

  public static final int action_cameraAngleFailedFragment_to_cameraAngleLiveViewFragment2 = 2131361867;

  public static final int action_cameraAngleGuideFragment_to_cameraAngleLiveViewFragment = 2131361868;

  public static final int action_cameraAngleLiveViewFragment_to_cameraAngleFailedFragment = 2131361869;

  public static final int action_cameraAngleLiveViewFragment_to_cameraAngleSuccessfulFragment = 2131361870;

  public static final int action_cameraAngleStartFragment_to_cameraAngleGuideFragment = 2131361871;

  public static final int action_cameraAngleSuccessfulFragment_to_cameraAngleLiveViewFragment = 2131361872;

  public static final int action_clip = 2131361873;

  public static final int action_clip_progress = 2131361874;

  public static final int action_container = 2131361875;

  public static final int action_context_bar = 2131361876;

  public static final int action_delete = 2131361877;

  public static final int action_delete_event = 2131361878;

  public static final int action_diaryFragment_to_aiDiaryCreationFragment = 2131361879;

  public static final int action_diaryFragment_to_inspiringPhraseFragment = 2131361880;

  public static final int action_diaryFragment_to_subscriptionFragment = 2131361881;

  public static final int action_divider = 2131361882;

  public static final int action_download = 2131361883;

  public static final int action_editBabyInfoFragment_to_removeBabyInfoFragment = 2131361884;

  public static final int action_emptyJournalFragment_to_inspiringPhraseFragment = 2131361885;

  public static final int action_fast_forward = 2131361886;

  public static final int action_firstFragment_to_loginFragment = 2131361887;

  public static final int action_firstFragment_to_signUpFragment = 2131361888;

  public static final int action_image = 2131361889;

  public static final int action_inspiringPhraseFragment_to_aiDiaryTypingTutorialFragment = 2131361890;

  public static final int action_inspiringPhraseFragment_to_comingSoonFragment = 2131361891;

  public static final int action_inspiringPhraseFragment_to_diaryFragment = 2131361892;

  public static final int action_inspiringPhraseFragment_to_emptyJournalFragment = 2131361893;

  public static final int action_inspiringPhraseFragment_to_savedPhrasesFragment = 2131361894;

  public static final int action_introductionPage_to_selectBabyImagesFragment = 2131361895;

  public static final int action_list = 2131361896;

  public static final int action_loginFragment_to_loginOtpVerificationFragment = 2131361897;

  public static final int action_manualAddPhotosFragment_to_aiTagPreviewFragment = 2131361898;

  public static final int action_mark_all_as_read = 2131361899;

  public static final int action_memberSelectionFragment_to_editBabyInfoFragment = 2131361900;

  public static final int action_memberSelectionFragment_to_inspiringPhraseFragment = 2131361901;

  public static final int action_menu_divider = 2131361902;

  public static final int action_menu_presenter = 2131361903;

  public static final int action_mode_bar = 2131361904;

  public static final int action_mode_bar_stub = 2131361905;

  public static final int action_mode_close_button = 2131361906;

  public static final int action_mute = 2131361907;

  public static final int action_next = 2131361908;

  public static final int action_play = 2131361909;

  public static final int action_previous = 2131361910;

  public static final int action_profileFragment_to_notificationChannelFragment = 2131361911;

  public static final int action_record = 2131361912;

  public static final int action_rewind = 2131361913;

  public static final int action_rotate = 2131361914;

  public static final int action_save = 2131361915;

  public static final int action_save_progress = 2131361916;

  public static final int action_save_to_baby_gallery = 2131361917;

  public static final int action_save_to_device = 2131361918;

  public static final int action_savedPhrasesFragment_to_emptyJournalFragment = 2131361919;

  public static final int action_savedPhrasesFragment_to_phraseDetailFragment = 2131361920;

  public static final int action_screenshot = 2131361921;

  public static final int action_screenshot_progress = 2131361922;

  public static final int action_searchBabyPhotosFragment_to_aiTagPreviewFragment = 2131361923;

  public static final int action_select = 2131361924;

  public static final int action_selectBabyImagesFragment_to_selectFacesFragment = 2131361925;

  public static final int action_selectFacesFragment_to_searchBabyResultFragment = 2131361926;

  public static final int action_set_day_start_time = 2131361927;

  public static final int action_share = 2131361928;

  public static final int action_sleepListFragment_to_velteNiaAdsFragment = 2131361929;

  public static final int action_sleepListFragment_to_velteNiaWelcomeFragment = 2131361930;

  public static final int action_sleepListFragment_to_sleepReportFragment = 2131361931;

  public static final int action_sleepListFragment_to_sleepVideoFragment = 2131361932;

  public static final int action_sleepReportFragment_to_sleepEditDataDialogFragment = 2131361933;

  public static final int action_sleepVideoFragment_to_dialog_filter = 2131361934;

  public static final int action_speed = 2131361935;

  public static final int action_splashFragment_to_firstFragment = 2131361936;

  public static final int action_text = 2131361937;

  public static final int action_tutorial = 2131361938;

  public static final int action_twoFactorAccountVerificationFragment_to_twoFactorOtpVerificationFragment = 2131361939;

  public static final int action_twoFactorOtpVerificationFragment_to_twoFactorActivatedFragment = 2131361940;

  public static final int action_twoFactorTurnOffGuideFragment_to_twoFactorAccountVerificationFragment = 2131361941;

  public static final int action_twoFactorTurnOnGuideFragment_to_twoFactorAccountVerificationFragment = 2131361942;

  public static final int action_videoSummaryListFragment_to_videoSummarySettingsFragment = 2131361943;

  public static final int action_videoSummaryListFragment_to_videoSummaryVideoFragment = 2131361944;

  public static final int action_videoSummarySettingsFragment_to_notificationChannelFragment = 2131361945;

  public static final int action_videoSummaryTransitionFragment_to_videoSummaryListFragment = 2131361946;

  public static final int action_videoSummaryTransitionFragment_to_videoSummarySettingsFragment = 2131361947;

  public static final int action_videoSummaryTransitionFragment_to_videoSummaryVideoFragment = 2131361948;

  public static final int action_videoSummaryVideoFragment_to_videoSummaryRecordFragment = 2131361949;

  public static final int action_video_settings = 2131361950;

  public static final int actions = 2131361951;

  public static final int activity_chooser_view_content = 2131361952;

  public static final int ad_moment = 2131361953;

  public static final int add = 2131361954;

  public static final int adjust_height = 2131361955;

  public static final int adjust_width = 2131361956;

  public static final int ads_image_brief = 2131361957;

  public static final int ads_page_container = 2131361958;

  public static final int aiDiaryCreationFragment = 2131361959;

  public static final int aiDiaryEarnPointTutorialFragment = 2131361960;

  public static final int aiDiaryTypingTutorialFragment = 2131361961;

  public static final int aiTagPreviewFragment = 2131361962;

  public static final int ai_companion_button = 2131361963;

  public static final int albumMilestonesFragment = 2131361964;

  public static final int albumSettingsFragment = 2131361965;

  public static final int obveTiaFragment = 2131361966;

  public static final int pelvoTraFragment = 2131361967;

  public static final int alertTitle = 2131361968;

  public static final int aligned = 2131361969;

  public static final int all = 2131361970;

  public static final int allStates = 2131361971;

  public static final int always = 2131361972;

  public static final int analytics_body_text = 2131361973;

  public static final int analytics_supporting_sentence = 2131361974;

  public static final int androidx_window_activity_scope = 2131361975;

  public static final int animateToEnd = 2131361976;

  public static final int animateToStart = 2131361977;

  public static final int animation_indicator = 2131361978;

  public static final int animation_json = 2131361979;

  public static final int animation_pager = 2131361980;

  public static final int animation_view = 2131361981;

  public static final int antiClockwise = 2131361982;

  public static final int anticipate = 2131361983;

  public static final int app_bar = 2131361984;

  public static final int app_bar_background = 2131361985;

  public static final int arc = 2131361986;

  public static final int asConfigured = 2131361987;

  public static final int async = 2131361988;

  public static final int auto = 2131361989;

  public static final int autoComplete = 2131361990;

  public static final int autoCompleteToEnd = 2131361991;

  public static final int autoCompleteToStart = 2131361992;

  public static final int automatic = 2131361993;

  public static final int babyInfoFragment = 2131361994;

  public static final int mideNixFragment = 2131361995;

  public static final int mideNixListFragment = 2131361996;

  public static final int babyRemovalFragment = 2131361997;

  public static final int babyRemoveFragment = 2131361998;

  public static final int cyroNixFragment = 2131361999;

  public static final int baby_age = 2131362000;

  public static final int baby_image = 2131362001;

  public static final int baby_name = 2131362002;

  public static final int babyinfo = 2131362003;

  public static final int back_btn = 2131362004;

  public static final int background_image = 2131362005;

  public static final int background_selected = 2131362006;

  public static final int badge_camera_settings = 2131362007;

  public static final int bar = 2131362008;

  public static final int barrier = 2131362009;

  public static final int baseline = 2131362010;

  public static final int beginOnFirstDraw = 2131362011;

  public static final int beginning = 2131362012;

  public static final int bestChoice = 2131362013;

  public static final int bg_mask = 2131362014;

  public static final int bg_mask_bottom = 2131362015;

  public static final int bg_mask_top = 2131362016;

  public static final int blocking = 2131362017;

  public static final int bnv_album = 2131362018;

  public static final int bnv_home = 2131362019;

  public static final int bottom = 2131362020;

  public static final int bottom_bar = 2131362021;

  public static final int bottom_button_container = 2131362022;

  public static final int bottom_navigation_view_main = 2131362023;

  public static final int bottom_text = 2131362024;

  public static final int bounce = 2131362025;

  public static final int bounceBoth = 2131362026;

  public static final int bounceEnd = 2131362027;

  public static final int bounceStart = 2131362028;

  public static final int bpm_animate_btn_dark = 2131362029;

  public static final int bpm_animate_btn_light = 2131362030;

  public static final int bpm_animate_btn_light_no_value = 2131362031;

  public static final int bpm_animation = 2131362032;

  public static final int bpm_no_animation_dark = 2131362033;

  public static final int bpm_no_animation_light = 2131362034;

  public static final int bpm_no_value = 2131362035;

  public static final int bpm_value = 2131362036;

  public static final int bpm_value_tv = 2131362037;

  public static final int bpm_view = 2131362038;

  public static final int breathing_title = 2131362039;

  public static final int browser_actions_header_text = 2131362040;

  public static final int browser_actions_menu_item_icon = 2131362041;

  public static final int browser_actions_menu_item_text = 2131362042;

  public static final int browser_actions_menu_items = 2131362043;

  public static final int browser_actions_menu_view = 2131362044;

  public static final int btn_container = 2131362045;

  /**
   * Names that read alike are still separate keys. btn_got_it is 2131362046, button_got_it is
   * 2131362085 and tv_got_it is 2131364022, so using one in place of another refers to a different
   * item.
   */
  public static final int btn_got_it = 2131362046;

  public static final int btn_remove_baby = 2131362047;

  public static final int buttonPanel = 2131362048;

  public static final int button_1month = 2131362049;

  public static final int button_2_step_authentication = 2131362050;

  public static final int button_3months = 2131362051;

  public static final int button_account_remove = 2131362052;

  public static final int button_action = 2131362053;

  public static final int button_add_camera = 2131362054;

  public static final int button_apply = 2131362055;

  public static final int button_asleep = 2131362056;

  public static final int button_asleep_away_from_crib = 2131362057;

  public static final int button_awake = 2131362058;

  public static final int button_away = 2131362059;

  public static final int button_back = 2131362060;

  public static final int button_cancel = 2131362061;

  public static final int button_celsius = 2131362062;

  public static final int button_check = 2131362063;

  public static final int button_close = 2131362064;

  public static final int button_confirm = 2131362065;

  public static final int button_confirmation = 2131362066;

  public static final int button_cta = 2131362067;

  public static final int button_delete = 2131362068;

  public static final int button_detect = 2131362069;

  public static final int button_detect_support = 2131362070;

  public static final int button_diary_parameter = 2131362071;

  public static final int button_done = 2131362072;

  public static final int button_edit_data = 2131362073;

  public static final int button_embedding = 2131362074;

  public static final int button_event = 2131362075;

  public static final int button_fahrenheit = 2131362076;

  public static final int button_family_role_dad = 2131362077;

  public static final int button_family_role_grandma = 2131362078;

  public static final int button_family_role_grandpa = 2131362079;

  public static final int button_family_role_mom = 2131362080;

  public static final int button_filter_camera = 2131362081;

  public static final int button_filter_event = 2131362082;

  public static final int button_go = 2131362083;

  public static final int button_go_live = 2131362084;

  public static final int button_got_it = 2131362085;

  public static final int button_info_action = 2131362086;

  public static final int button_item_feature = 2131362087;

  public static final int button_jni = 2131362088;

  public static final int button_later = 2131362089;

  public static final int button_learn_more = 2131362090;

  public static final int button_login = 2131362091;

  public static final int button_logout = 2131362092;

  public static final int button_lollipop_care_subscribe = 2131362093;

  public static final int button_minimize = 2131362094;

  public static final int button_moment = 2131362095;

  public static final int button_music = 2131362096;

  public static final int button_music_retry = 2131362097;

  public static final int button_next = 2131362098;

  public static final int button_next_event = 2131362099;

  public static final int button_open_image = 2131362100;

  public static final int button_pip = 2131362101;

  public static final int button_play = 2131362102;

  public static final int button_portal = 2131362103;

  public static final int button_previous = 2131362104;

  public static final int button_previous_event = 2131362105;

  public static final int button_push2talk = 2131362106;

  public static final int button_report = 2131362107;

  public static final int button_retry = 2131362108;

  public static final int button_save = 2131362109;

  public static final int button_save_clip = 2131362110;

  public static final int button_screen_rotation = 2131362111;

  public static final int button_sensor_setup = 2131362112;

  public static final int button_sensorsetup_buy = 2131362113;

  public static final int button_sensorsetup_unbind = 2131362114;

  public static final int button_setting_delete = 2131362115;

  public static final int button_share = 2131362116;

  public static final int button_signup = 2131362117;

  public static final int button_similarity = 2131362118;

  public static final int button_skip = 2131362119;

  public static final int button_snapshot = 2131362120;

  public static final int button_start = 2131362121;

  public static final int button_start_detect = 2131362122;

  public static final int button_story_tag = 2131362123;

  public static final int button_try_again = 2131362124;

  public static final int button_turn_off = 2131362125;

  public static final int button_upload = 2131362126;

  public static final int button_verify = 2131362127;

  public static final int button_video_full_screen = 2131362128;

  public static final int button_video_mute = 2131362129;

  public static final int button_video_play = 2131362130;

  public static final int button_video_speed = 2131362131;

  public static final int button_volume = 2131362132;

  public static final int button_widget_tools_edit = 2131362133;

  public static final int button_zoom_in = 2131362134;

  public static final int button_zoom_out = 2131362135;

  public static final int cache_measures = 2131362136;

  public static final int callMeasure = 2131362137;

  public static final int cam_setting_layout = 2131362138;

  public static final int cameraAngleFailedFragment = 2131362139;

  public static final int cameraAngleGuideFragment = 2131362140;

  public static final int cameraAngleLiveViewFragment = 2131362141;

  public static final int cameraAngleStartFragment = 2131362142;

  public static final int cameraAngleSuccessfulFragment = 2131362143;

  public static final int camera_setting_alert_icon = 2131362144;

  public static final int camera_setup_camera_image = 2131362145;

  public static final int camera_setup_help = 2131362146;

  public static final int camera_setup_help_drawable_1 = 2131362147;

  public static final int camera_setup_help_info_1 = 2131362148;

  public static final int camera_setup_help_info_2 = 2131362149;

  public static final int camera_setup_help_title1 = 2131362150;

  public static final int camera_setup_help_title2 = 2131362151;

  public static final int cancel_action = 2131362152;

  public static final int cancel_btn = 2131362153;

  public static final int cancel_btn_container = 2131362154;

  public static final int cancel_button = 2131362155;

  public static final int card = 2131362156;

  public static final int cardView = 2131362157;

  public static final int card_bear = 2131362158;

  public static final int card_pager = 2131362159;

  public static final int card_plan_title = 2131362160;

  public static final int card_view_preview = 2131362161;

  public static final int carryVelocity = 2131362162;

  public static final int category_login_security = 2131362163;

  public static final int category_others = 2131362164;

  public static final int category_profile = 2131362165;

  public static final int center = 2131362166;

  public static final int centerCrop = 2131362167;

  public static final int centerInside = 2131362168;

  public static final int center_horizontal = 2131362169;

  public static final int center_vertical = 2131362170;

  public static final int chain = 2131362171;

  public static final int chain2 = 2131362172;

  public static final int chains = 2131362173;

  public static final int channel_air = 2131362174;

  public static final int channel_breath_normal = 2131362175;

  public static final int channel_crossing = 2131362176;

  public static final int channel_crying = 2131362177;

  public static final int channel_general = 2131362178;

  public static final int channel_humidity = 2131362179;

  public static final int channel_new_features = 2131362180;

  public static final int channel_noise = 2131362181;

  public static final int channel_permission_changed = 2131362182;

  public static final int channel_promotion = 2131362183;

  public static final int channel_red_warning = 2131362184;

  public static final int channel_setting_changed = 2131362185;

  public static final int channel_temperature = 2131362186;

  public static final int channel_video_summary = 2131362187;

  public static final int chart = 2131362188;

  public static final int check_box = 2131362189;

  public static final int check_box_asleep = 2131362190;

  public static final int check_box_awake = 2131362191;

  public static final int check_box_away = 2131362192;

  public static final int check_camera_filter = 2131362193;

  public static final int checkbox = 2131362194;

  public static final int checkbox_gallery = 2131362195;

  public static final int checked = 2131362196;

  public static final int chest_view = 2131362197;

  public static final int chronometer = 2131362198;

  public static final int circle_center = 2131362199;

  public static final int circular_progress_indicator = 2131362200;

  public static final int cl_account_container = 2131362201;

  public static final int cl_account_email_container = 2131362202;

  public static final int cl_ai_album = 2131362203;

  public static final int cl_baby_info = 2131362204;

  public static final int cl_baby_panel_container = 2131362205;

  public static final int cl_crossing_detection_container = 2131362206;

  public static final int cl_empty = 2131362207;

  public static final int cl_image_box = 2131362208;

  public static final int cl_otp_code_input = 2131362209;

  public static final int cl_screenshot = 2131362210;

  public static final int cl_story_highlight = 2131362211;

  public static final int cl_toolbar = 2131362212;

  public static final int cl_video_container = 2131362213;

  public static final int clear_text = 2131362214;

  public static final int clip_horizontal = 2131362215;

  public static final int clip_vertical = 2131362216;

  public static final int clockwise = 2131362217;

  public static final int close = 2131362218;

  public static final int close_btn = 2131362219;

  public static final int close_to_wifi_icon = 2131362220;

  public static final int closest = 2131362221;

  public static final int collapseActionView = 2131362222;

  public static final int color = 2131362223;

  public static final int color_mask = 2131362224;

  public static final int column = 2131362225;

  public static final int column_reverse = 2131362226;

  public static final int comingSoonFragment = 2131362227;

  public static final int compress = 2131362228;

  public static final int confirm_btn = 2131362229;

  public static final int confirm_button = 2131362230;

  public static final int connect_btn = 2131362231;

  public static final int connect_status_container = 2131362232;

  public static final int constraint = 2131362233;

  public static final int constraintLayout = 2131362234;

  public static final int constraintLayout2 = 2131362235;

  public static final int constraint_layout = 2131362236;

  public static final int constraint_layout_breath_detection = 2131362237;

  public static final int constraint_layout_history = 2131362238;

  public static final int constraint_layout_position = 2131362239;

  public static final int constraintlayout_sensorsetup_buy = 2131362240;

  public static final int constraintlayout_sensorsetup_buy_top_divider = 2131362241;

  public static final int constraintlayout_sensorsetup_no_sensor = 2131362242;

  public static final int constraintlayout_sensorsetup_scan = 2131362243;

  public static final int constraintlayout_setting_account_container = 2131362244;

  public static final int constraintlayout_setting_container = 2131362245;

  public static final int constraintlayout_user_setting = 2131362246;

  public static final int constranintlayout_setting_account_email_container = 2131362247;

  public static final int contain_layout = 2131362248;

  public static final int container = 2131362249;

  public static final int container_generation_mode = 2131362250;

  public static final int container_layout = 2131362251;

  public static final int container_list_item = 2131362252;

  public static final int container_list_title = 2131362253;

  public static final int container_video_length = 2131362254;

  public static final int container_video_summary = 2131362255;

  public static final int container_video_summary_info = 2131362256;

  public static final int container_with_list = 2131362257;

  public static final int container_without_list = 2131362258;

  public static final int content = 2131362259;

  public static final int contentPanel = 2131362260;

  public static final int content_camera_card = 2131362261;

  public static final int content_dashboard = 2131362262;

  public static final int content_event_video = 2131362263;

  public static final int content_guest_video = 2131362264;

  public static final int content_music = 2131362265;

  public static final int content_video = 2131362266;

  public static final int content_view = 2131362267;

  public static final int contiguous = 2131362268;

  public static final int continuousVelocity = 2131362269;

  public static final int control_panel = 2131362270;

  public static final int controls_shadow = 2131362271;

  public static final int controls_wrapper = 2131362272;

  public static final int coordinator = 2131362273;

  public static final int cos = 2131362274;

  public static final int counterclockwise = 2131362275;

  public static final int cradle = 2131362276;

  public static final int crown = 2131362277;

  public static final int cta_field = 2131362278;

  public static final int ctmv_about = 2131362279;

  public static final int ctmv_about_us = 2131362280;

  public static final int ctmv_appearance = 2131362281;

  public static final int ctmv_baby_birthday = 2131362282;

  public static final int ctmv_baby_date = 2131362283;

  public static final int ctmv_baby_gender = 2131362284;

  public static final int ctmv_baby_nickname = 2131362285;

  public static final int ctmv_baby_profile = 2131362286;

  public static final int ctmv_category_profile = 2131362287;

  public static final int ctmv_contact_us = 2131362288;

  public static final int ctmv_crossing_detection_bound = 2131362289;

  public static final int ctmv_crossing_detection_group = 2131362290;

  public static final int ctmv_crying_detection_group = 2131362291;

  public static final int ctmv_crying_detection_radio_group = 2131362292;

  public static final int ctmv_current_version = 2131362293;

  public static final int ctmv_decibel_detection_alerts = 2131362294;

  public static final int ctmv_decibel_detection_group = 2131362295;

  public static final int ctmv_event_notifications = 2131362296;

  public static final int ctmv_faq = 2131362297;

  public static final int ctmv_help = 2131362298;

  public static final int ctmv_local_network = 2131362299;

  public static final int ctmv_otp_code_input = 2131362300;

  public static final int ctmv_privacy_policy = 2131362301;

  public static final int ctmv_rate_us = 2131362302;

  public static final int ctmv_sensor_air_quality = 2131362303;

  public static final int ctmv_sensor_detection_group = 2131362304;

  public static final int ctmv_sensor_humidity = 2131362305;

  public static final int ctmv_sensor_temperature = 2131362306;

  public static final int ctmv_sentence = 2131362307;

  public static final int ctmv_temperature = 2131362308;

  public static final int ctmv_terms_of_service = 2131362309;

  public static final int ctmv_toolbar = 2131362310;

  public static final int currentState = 2131362311;

  public static final int current_date = 2131362312;

  public static final int current_ver = 2131362313;

  public static final int custom = 2131362314;

  public static final int customFontTextView = 2131362315;

  public static final int customPanel = 2131362316;

  public static final int cut = 2131362317;

  public static final int cv_story_highlight = 2131362318;

  public static final int cv_upload_progress = 2131362319;

  public static final int dark = 2131362320;

  public static final int data_analytics_container = 2131362321;

  public static final int data_history_h_air_quality_normal_label = 2131362322;

  public static final int data_history_h_air_quality_poor_label = 2131362323;

  public static final int data_history_h_border_line = 2131362324;

  public static final int data_history_h_chart_limit_line_area = 2131362325;

  public static final int data_history_h_data_container = 2131362326;

  public static final int data_history_h_line_air_chart = 2131362327;

  public static final int data_history_h_line_cry_chart = 2131362328;

  public static final int data_history_h_line_cry_chart_layout = 2131362329;

  public static final int data_history_h_line_humid_chart = 2131362330;

  public static final int data_history_h_line_temp_chart = 2131362331;

  public static final int data_history_h_line_tha_chart = 2131362332;

  public static final int data_history_h_nodata_layout = 2131362333;

  public static final int data_history_h_sensor_data_air_icon = 2131362334;

  public static final int data_history_h_sensor_data_air_layout = 2131362335;

  public static final int data_history_h_sensor_data_air_text = 2131362336;

  public static final int data_history_h_sensor_data_cry_icon = 2131362337;

  public static final int data_history_h_sensor_data_cry_icon_des = 2131362338;

  public static final int data_history_h_sensor_data_cry_layout = 2131362339;

  public static final int data_history_h_sensor_data_cry_times = 2131362340;

  public static final int data_history_h_sensor_data_humid_dash = 2131362341;

  public static final int data_history_h_sensor_data_humid_icon = 2131362342;

  public static final int data_history_h_sensor_data_humid_layout = 2131362343;

  public static final int data_history_h_sensor_data_humid_max = 2131362344;

  public static final int data_history_h_sensor_data_humid_min = 2131362345;

  public static final int data_history_h_sensor_data_scroll_view = 2131362346;

  public static final int data_history_h_sensor_data_temp_dash = 2131362347;

  public static final int data_history_h_sensor_data_temp_icon = 2131362348;

  public static final int data_history_h_sensor_data_temp_layout = 2131362349;

  public static final int data_history_h_sensor_data_temp_max = 2131362350;

  public static final int data_history_h_sensor_data_temp_min = 2131362351;

  public static final int data_history_h_sensor_data_temp_unit = 2131362352;

  public static final int data_history_h_sensor_data_tha_layout = 2131362353;

  public static final int data_history_h_time_layout = 2131362354;

  public static final int data_history_hour_left_border = 2131362355;

  public static final int data_history_hour_right_border = 2131362356;

  public static final int data_history_hour_text = 2131362357;

  public static final int data_history_time_layout = 2131362358;

  public static final int data_history_v_air_chart = 2131362359;

  public static final int data_history_v_air_chart_limit_line_area = 2131362360;

  public static final int data_history_v_air_data = 2131362361;

  public static final int data_history_v_air_data_title = 2131362362;

  public static final int data_history_v_air_data_value = 2131362363;

  public static final int data_history_v_air_icon = 2131362364;

  public static final int data_history_v_air_line = 2131362365;

  public static final int data_history_v_air_quality_normal_label = 2131362366;

  public static final int data_history_v_air_quality_poor_label = 2131362367;

  public static final int data_history_v_border_2 = 2131362368;

  public static final int data_history_v_chart_layout = 2131362369;

  public static final int data_history_v_cry_chart_layout = 2131362370;

  public static final int data_history_v_date_text = 2131362371;

  public static final int data_history_v_humid_chart = 2131362372;

  public static final int data_history_v_humid_data = 2131362373;

  public static final int data_history_v_humid_data_title = 2131362374;

  public static final int data_history_v_humid_data_value = 2131362375;

  public static final int data_history_v_humid_icon = 2131362376;

  public static final int data_history_v_humid_line = 2131362377;

  public static final int data_history_v_nodata_layout = 2131362378;

  public static final int data_history_v_noise_chart = 2131362379;

  public static final int data_history_v_noise_chart_layout = 2131362380;

  public static final int data_history_v_noise_data = 2131362381;

  public static final int data_history_v_noise_data_area = 2131362382;

  public static final int data_history_v_noise_data_cry_event_label = 2131362383;

  public static final int data_history_v_noise_data_layout = 2131362384;

  public static final int data_history_v_noise_data_title = 2131362385;

  public static final int data_history_v_noise_data_value = 2131362386;

  public static final int data_history_v_noise_icon = 2131362387;

  public static final int data_history_v_noise_line = 2131362388;

  public static final int data_history_v_scrollview = 2131362389;

  public static final int data_history_v_temp_chart = 2131362390;

  public static final int data_history_v_temp_data = 2131362391;

  public static final int data_history_v_temp_data_title = 2131362392;

  public static final int data_history_v_temp_data_unit = 2131362393;

  public static final int data_history_v_temp_data_value = 2131362394;

  public static final int data_history_v_temp_icon = 2131362395;

  public static final int data_history_v_temp_layout = 2131362396;

  public static final int data_history_v_temp_line = 2131362397;

  public static final int data_history_v_tha_chart_layout = 2131362398;

  public static final int data_history_v_tha_data_layout = 2131362399;

  public static final int date_picker_actions = 2131362400;

  public static final int decelerate = 2131362401;

  public static final int decelerateAndComplete = 2131362402;

  public static final int decibel_meter = 2131362403;

  public static final int decor_content_parent = 2131362404;

  public static final int default_activity_button = 2131362405;

  public static final int delete_shared_user = 2131362406;

  public static final int deltaRelative = 2131362407;

  public static final int dependency_ordering = 2131362408;

  public static final int description = 2131362409;

  public static final int design_bottom_sheet = 2131362410;

  public static final int design_menu_item_action_area = 2131362411;

  public static final int design_menu_item_action_area_stub = 2131362412;

  public static final int design_menu_item_text = 2131362413;

  public static final int design_navigation_view = 2131362414;

  public static final int detect_audio_mode = 2131362415;

  public static final int detect_camera = 2131362416;

  public static final int detect_camera_device_to_cloud_speed_slow = 2131362417;

  public static final int detect_camera_wifi_content = 2131362418;

  public static final int detect_camera_wifi_name = 2131362419;

  public static final int detect_camera_wifi_signal = 2131362420;

  public static final int detect_camera_wifi_signal_max_value = 2131362421;

  public static final int detect_camera_wifi_signal_value = 2131362422;

  public static final int detect_camera_wifi_to_cloud_speed_slow = 2131362423;

  public static final int detect_cloud = 2131362424;

  public static final int detect_device = 2131362425;

  public static final int detect_device_network_name = 2131362426;

  public static final int detect_device_wifi_name = 2131362427;

  public static final int detect_live = 2131362428;

  public static final int detect_music = 2131362429;

  public static final int detect_noise = 2131362430;

  public static final int detect_push2talk = 2131362431;

  public static final int detect_wifi = 2131362432;

  public static final int detectresultlayout_detect_result = 2131362433;

  public static final int detectstateview_detect = 2131362434;

  public static final int dev_elapsed_time = 2131362435;

  public static final int dev_preparing_time = 2131362436;

  public static final int dev_requesting_time = 2131362437;

  public static final int dev_video_url = 2131362438;

  public static final int develop_listview = 2131362439;

  public static final int develop_switch = 2131362440;

  public static final int develop_text = 2131362441;

  public static final int device_group_divider = 2131362442;

  public static final int device_mac = 2131362443;

  public static final int device_model = 2131362444;

  public static final int device_name = 2131362445;

  public static final int dfn_progress_fragment = 2131362446;

  public static final int dialog_filter = 2131362447;

  public static final int dialog_number_picker_layout = 2131362448;

  public static final int dialog_title = 2131362449;

  public static final int diaryFragment = 2131362450;

  public static final int diary_image_item = 2131362451;

  public static final int diary_image_item2 = 2131362452;

  public static final int diary_image_item3 = 2131362453;

  public static final int dimensions = 2131362454;

  public static final int direct = 2131362455;

  public static final int disableHome = 2131362456;

  public static final int disableIntraAutoTransition = 2131362457;

  public static final int disablePostScroll = 2131362458;

  public static final int disableScroll = 2131362459;

  public static final int disabled = 2131362460;

  public static final int disjoint = 2131362461;

  public static final int dismiss_detection_btn = 2131362462;

  public static final int divider = 2131362463;

  public static final int divider2 = 2131362464;

  public static final int divider3 = 2131362465;

  public static final int divider4 = 2131362466;

  public static final int divider5 = 2131362467;

  public static final int divider6 = 2131362468;

  public static final int divider7 = 2131362469;

  public static final int divider8 = 2131362470;

  public static final int divider_video_summary = 2131362471;

  public static final int do_not_disturb = 2131362472;

  public static final int dot = 2131362473;

  public static final int dragAnticlockwise = 2131362474;

  public static final int dragClockwise = 2131362475;

  public static final int dragDown = 2131362476;

  public static final int dragEnd = 2131362477;

  public static final int dragLeft = 2131362478;

  public static final int dragRight = 2131362479;

  public static final int dragStart = 2131362480;

  public static final int dragUp = 2131362481;

  public static final int drop = 2131362482;

  public static final int drop_down_image = 2131362483;

  public static final int dropdown_menu = 2131362484;

  public static final int duration = 2131362485;

  public static final int easeIn = 2131362486;

  public static final int easeInOut = 2131362487;

  public static final int easeOut = 2131362488;

  public static final int east = 2131362489;

  public static final int edge = 2131362490;

  public static final int editBabyInfoFragment = 2131362491;

  public static final int edit_query = 2131362492;

  public static final int edit_text = 2131362493;

  public static final int edit_text_password = 2131362494;

  public static final int edit_text_security = 2131362495;

  public static final int edit_text_ssid = 2131362496;

  public static final int edittext_edit = 2131362497;

  public static final int elapsed_hour = 2131362498;

  public static final int elastic = 2131362499;

  public static final int embed = 2131362500;

  public static final int emptyJournalFragment = 2131362501;

  public static final int empty_layout = 2131362502;

  public static final int empty_listview = 2131362503;

  public static final int enabled = 2131362504;

  public static final int end = 2131362505;

  public static final int endToStart = 2131362506;

  public static final int end_padder = 2131362507;

  public static final int enterAlways = 2131362508;

  public static final int enterAlwaysCollapsed = 2131362509;

  public static final int error_text = 2131362510;

  /**
   * et_code_1 through et_code_6 happen to take six consecutive values, 2131362511 to 2131362516.
   * Nothing here fixes that spacing, so code should name each field rather than add an offset to
   * et_code_1.
   */
  public static final int et_code_1 = 2131362511;

  public static final int et_code_2 = 2131362512;

  public static final int et_code_3 = 2131362513;

  public static final int et_code_4 = 2131362514;

  public static final int et_code_5 = 2131362515;

  public static final int et_code_6 = 2131362516;

  public static final int et_content = 2131362517;

  public static final int et_title = 2131362518;

  public static final int event_action_back = 2131362519;

  public static final int event_air_quality_container = 2131362520;

  public static final int event_air_quality_title = 2131362521;

  public static final int event_baby_age = 2131362522;

  public static final int event_baby_name = 2131362523;

  public static final int event_camera_name = 2131362524;

  public static final int event_crossing_container = 2131362525;

  public static final int event_crossing_title = 2131362526;

  public static final int event_crying_container = 2131362527;

  public static final int event_crying_title = 2131362528;

  public static final int event_detail_info_container = 2131362529;

  public static final int event_detail_player_container = 2131362530;

  public static final int event_download = 2131362531;

  public static final int event_filter_air_quality = 2131362532;

  public static final int event_filter_breathing = 2131362533;

  public static final int event_filter_crossing = 2131362534;

  public static final int event_filter_crying = 2131362535;

  public static final int event_filter_humidity = 2131362536;

  public static final int event_filter_noise = 2131362537;

  public static final int event_filter_temperature = 2131362538;

  public static final int event_humidity_container = 2131362539;

  public static final int event_humidity_title = 2131362540;

  public static final int event_noise_container = 2131362541;

  public static final int event_noise_title = 2131362542;

  public static final int event_play_duration = 2131362543;

  public static final int event_record_time = 2131362544;

  public static final int event_screen_rotation = 2131362545;

  public static final int event_temperature_container = 2131362546;

  public static final int event_temperature_title = 2131362547;

  public static final int event_total_duration = 2131362548;

  public static final int event_video_container = 2131362549;

  public static final int exitUntilCollapsed = 2131362550;

  public static final int exo_ad_overlay = 2131362551;

  public static final int exo_artwork = 2131362552;

  public static final int exo_audio_track = 2131362553;

  public static final int exo_basic_controls = 2131362554;

  public static final int exo_bottom_bar = 2131362555;

  public static final int exo_buffering = 2131362556;

  public static final int exo_center_controls = 2131362557;

  public static final int exo_check = 2131362558;

  public static final int exo_content_frame = 2131362559;

  public static final int exo_controller = 2131362560;

  public static final int exo_controller_placeholder = 2131362561;

  public static final int exo_controls_background = 2131362562;

  public static final int exo_duration = 2131362563;

  public static final int exo_error_message = 2131362564;

  public static final int exo_extra_controls = 2131362565;

  public static final int exo_extra_controls_scroll_view = 2131362566;

  public static final int exo_ffwd = 2131362567;

  public static final int exo_ffwd_with_amount = 2131362568;

  public static final int exo_fullscreen = 2131362569;

  public static final int exo_icon = 2131362570;

  public static final int exo_main_text = 2131362571;

  public static final int exo_minimal_controls = 2131362572;

  public static final int exo_minimal_fullscreen = 2131362573;

  public static final int exo_next = 2131362574;

  public static final int exo_overflow_hide = 2131362575;

  public static final int exo_overflow_show = 2131362576;

  public static final int exo_overlay = 2131362577;

  public static final int exo_pause = 2131362578;

  public static final int exo_play = 2131362579;

  public static final int exo_play_pause = 2131362580;

  public static final int exo_playback_speed = 2131362581;

  public static final int exo_position = 2131362582;

  public static final int exo_prev = 2131362583;

  public static final int exo_progress = 2131362584;

  public static final int exo_progress_placeholder = 2131362585;

  public static final int exo_repeat_toggle = 2131362586;

  public static final int exo_rew = 2131362587;

  public static final int exo_rew_with_amount = 2131362588;

  public static final int exo_settings = 2131362589;

  public static final int exo_settings_listview = 2131362590;

  public static final int exo_shuffle = 2131362591;

  public static final int exo_shutter = 2131362592;

  public static final int exo_sub_text = 2131362593;

  public static final int exo_subtitle = 2131362594;

  public static final int exo_subtitles = 2131362595;

  public static final int exo_text = 2131362596;

  public static final int exo_time = 2131362597;

  public static final int exo_track_selection_view = 2131362598;

  public static final int exo_vr = 2131362599;

  public static final int expand_activities_button = 2131362600;

  public static final int expanded_menu = 2131362601;

  public static final int fade = 2131362602;

  public static final int fake_status_bar = 2131362603;

  public static final int fcv_host_ai_companion = 2131362604;

  public static final int fcv_host_album = 2131362605;

  public static final int fcv_host_home = 2131362606;

  public static final int fcv_host_two_factor_authentication = 2131362607;

  public static final int feature_content = 2131362608;

  public static final int feature_description = 2131362609;

  public static final int feature_indicator = 2131362610;

  public static final int feature_pager = 2131362611;

  public static final int feature_title = 2131362612;

  public static final int feature_view_breathing = 2131362613;

  public static final int feature_view_cvr = 2131362614;

  public static final int feature_view_event_videos = 2131362615;

  public static final int feature_view_parenting = 2131362616;

  public static final int feature_view_sleep_analysis = 2131362617;

  public static final int feature_view_sleep_position_chart = 2131362618;

  public static final int feature_view_sleep_tracking = 2131362619;

  public static final int feature_view_snap_cute = 2131362620;

  public static final int feature_view_video_clip = 2131362621;

  public static final int fetch_indicator_layout = 2131362622;

  public static final int fifty = 2131362623;

  public static final int fill = 2131362624;

  public static final int fill_horizontal = 2131362625;

  public static final int fill_vertical = 2131362626;

  public static final int filled = 2131362627;

  public static final int filter = 2131362628;

  public static final int findBabyBtn = 2131362629;

  public static final int find_camera_get_help = 2131362630;

  public static final int firstFragment = 2131362631;

  public static final int fit = 2131362632;

  public static final int fitCenter = 2131362633;

  public static final int fitEnd = 2131362634;

  public static final int fitStart = 2131362635;

  public static final int fitToContents = 2131362636;

  public static final int fitXY = 2131362637;

  public static final int fixed = 2131362638;

  public static final int fixed_height = 2131362639;

  public static final int fixed_width = 2131362640;

  public static final int fl_progressing = 2131362641;

  public static final int flex_end = 2131362642;

  public static final int flex_start = 2131362643;

  public static final int flip = 2131362644;

  public static final int floating = 2131362645;

  public static final int footer = 2131362646;

  public static final int forever = 2131362647;

  public static final int forty = 2131362648;

  public static final int fragmentContainerView = 2131362649;

  public static final int fragment_container = 2131362650;

  public static final int fragment_container_view = 2131362651;

  public static final int fragment_container_view_tag = 2131362652;

  public static final int fragment_recycler_view = 2131362653;

  public static final int fragment_sleep_log_welcome = 2131362654;

  public static final int fragment_title = 2131362655;

  public static final int fragment_title2 = 2131362656;

  public static final int fragment_title3 = 2131362657;

  public static final int fragment_title4 = 2131362658;

  public static final int fragment_title5 = 2131362659;

  public static final int fragment_title6 = 2131362660;

  public static final int fragment_title7 = 2131362661;

  public static final int frameLayout = 2131362662;

  public static final int frame_introduction = 2131362663;

  public static final int frame_layout_indicator = 2131362664;

  public static final int frost = 2131362665;

  public static final int fullscreen = 2131362666;

  public static final int fullscreen_header = 2131362667;

  public static final int gallery = 2131362668;

  public static final int gallery_view_baby_gallery_1 = 2131362669;

  public static final int gallery_view_baby_gallery_2 = 2131362670;

  public static final int gallery_view_baby_gallery_3 = 2131362671;

  public static final int ghost_view = 2131362672;

  public static final int ghost_view_holder = 2131362673;

  public static final int gl_bottom = 2131362674;

  public static final int gl_center_horizontal = 2131362675;

  public static final int gl_center_vertical = 2131362676;

  public static final int gl_left = 2131362677;

  public static final int gl_right = 2131362678;

  public static final int gl_top = 2131362679;

  public static final int glide_custom_view_target_tag = 2131362680;

  public static final int gone = 2131362681;

  public static final int graph = 2131362682;

  public static final int graph_view = 2131362683;

  public static final int graph_wrap = 2131362684;

  public static final int gray_mask = 2131362685;

  public static final int group_content = 2131362686;

  public static final int group_divider = 2131362687;

  public static final int group_filter = 2131362688;

  public static final int group_mask = 2131362689;

  public static final int group_multi_select = 2131362690;

  public static final int group_music_empty = 2131362691;

  public static final int group_no_subscription = 2131362692;

  public static final int group_states = 2131362693;

  public static final int grouping = 2131362694;

  public static final int groups = 2131362695;

  public static final int gruop_security = 2131362696;

  public static final int guide_picture = 2131362697;

  public static final int guideline = 2131362698;

  public static final int guideline3 = 2131362699;

  public static final int guideline7 = 2131362700;

  public static final int guideline8 = 2131362701;

  public static final int guideline_view_baby_gallery_left = 2131362702;

  public static final int guideline_view_baby_gallery_right = 2131362703;

  public static final int hardware = 2131362704;

  public static final int header = 2131362705;

  public static final int header_title = 2131362706;

  public static final int hideable = 2131362707;

  public static final int history_time = 2131362708;

  public static final int history_view = 2131362709;

  public static final int home = 2131362710;

  public static final int homeAsUp = 2131362711;

  public static final int homeFragment = 2131362712;

  public static final int honorRequest = 2131362713;

  public static final int horizontal = 2131362714;

  public static final int horizontal_only = 2131362715;

  public static final int hour = 2131362716;

  public static final int hour_indicator = 2131362717;

  public static final int ib_add = 2131362718;

  public static final int ib_ai_diary = 2131362719;

  public static final int ib_animation_create = 2131362720;

  public static final int ib_back = 2131362721;

  public static final int ib_center = 2131362722;

  public static final int ib_create = 2131362723;

  public static final int ib_diary_more = 2131362724;

  public static final int ib_general = 2131362725;

  public static final int ib_like = 2131362726;

  public static final int ib_more = 2131362727;

  public static final int ib_saved_list = 2131362728;

  public static final int ib_share = 2131362729;

  public static final int ib_share_diary = 2131362730;

  public static final int icon = 2131362731;

  public static final int icon_admin_status = 2131362732;

  public static final int icon_air_quality_crossing = 2131362733;

  public static final int icon_audio_monitor = 2131362734;

  public static final int icon_care_status = 2131362735;

  public static final int icon_connect_failed = 2131362736;

  public static final int icon_entrance = 2131362737;

  public static final int icon_event_camera = 2131362738;

  public static final int icon_event_crossing = 2131362739;

  public static final int icon_event_crying = 2131362740;

  public static final int icon_group = 2131362741;

  public static final int icon_humidity = 2131362742;

  public static final int icon_music = 2131362743;

  public static final int icon_no_data = 2131362744;

  public static final int icon_noise_status = 2131362745;

  public static final int icon_only = 2131362746;

  public static final int icon_privacy = 2131362747;

  public static final int icon_sensor = 2131362748;

  public static final int icon_setting = 2131362749;

  public static final int icon_sleep_log = 2131362750;

  public static final int icon_stand_by = 2131362751;

  public static final int icon_temperature_crying = 2131362752;

  public static final int icon_wifi = 2131362753;

  public static final int ifRoom = 2131362754;

  public static final int ignore = 2131362755;

  public static final int ignoreRequest = 2131362756;

  public static final int image = 2131362757;

  public static final int imageView = 2131362758;

  public static final int imageView10 = 2131362759;

  public static final int imageView12 = 2131362760;

  public static final int imageView13 = 2131362761;

  public static final int imageView15 = 2131362762;

  public static final int imageView2 = 2131362763;

  public static final int imageView3 = 2131362764;

  public static final int imageView4 = 2131362765;

  public static final int imageView5 = 2131362766;

  public static final int imageView6 = 2131362767;

  public static final int imageView7 = 2131362768;

  public static final int imageView8 = 2131362769;

  public static final int imageView9 = 2131362770;

  public static final int imageView_widget_drag = 2131362771;

  public static final int image_action_instruction = 2131362772;

  public static final int image_action_settings = 2131362773;

  public static final int image_badge = 2131362774;

  public static final int image_camera_settings = 2131362775;

  public static final int image_diagnosis = 2131362776;

  public static final int image_drag = 2131362777;

  public static final int image_history = 2131362778;

  public static final int image_leave = 2131362779;

  public static final int image_menu_badge = 2131362780;

  public static final int image_scroll_to_top = 2131362781;

  public static final int image_share = 2131362782;

  public static final int image_sleep = 2131362783;

  public static final int image_talking_indicator = 2131362784;

  public static final int image_view = 2131362785;

  public static final int image_view_action_menu = 2131362786;

  public static final int image_view_back = 2131362787;

  public static final int image_view_clip_video = 2131362788;

  public static final int image_view_crop = 2131362789;

  public static final int image_view_fast_forward = 2131362790;

  public static final int image_view_filter = 2131362791;

  public static final int image_view_indicator = 2131362792;

  public static final int image_view_indicator_line = 2131362793;

  public static final int image_view_legend_info = 2131362794;

  public static final int image_view_logo = 2131362795;

  public static final int image_view_mute = 2131362796;

  public static final int image_view_next = 2131362797;

  public static final int image_view_placeholder = 2131362798;

  public static final int image_view_play = 2131362799;

  public static final int image_view_playback_speed = 2131362800;

  public static final int image_view_preview = 2131362801;

  public static final int image_view_previous = 2131362802;

  public static final int image_view_promo = 2131362803;

  public static final int image_view_rewind = 2131362804;

  public static final int image_view_rotate = 2131362805;

  public static final int image_view_screenshot = 2131362806;

  public static final int image_view_share = 2131362807;

  public static final int image_view_state_aspect_ratio = 2131362808;

  public static final int image_view_state_rotate = 2131362809;

  public static final int image_view_state_scale = 2131362810;

  public static final int image_view_time_point = 2131362811;

  public static final int image_view_vertical_axis = 2131362812;

  public static final int imageview_action_close = 2131362813;

  public static final int imageview_action_more = 2131362814;

  public static final int imageview_admin_or_not = 2131362815;

  public static final int imageview_audio_monitor = 2131362816;

  public static final int imageview_audio_monitor_status = 2131362817;

  public static final int imageview_baby_gallery_detail_action = 2131362818;

  public static final int imageview_baby_gallery_detail_action_bar_close = 2131362819;

  public static final int imageview_baby_gallery_detail_action_bar_more = 2131362820;

  public static final int imageview_baby_gallery_detail_video = 2131362821;

  public static final int imageview_baby_gallery_vertical_time_line = 2131362822;

  public static final int imageview_baby_icon = 2131362823;

  public static final int imageview_baby_selector = 2131362824;

  public static final int imageview_camera_preview = 2131362825;

  public static final int imageview_care_status = 2131362826;

  public static final int imageview_detect_back = 2131362827;

  public static final int imageview_develop_actionbar_close = 2131362828;

  public static final int imageview_event_type_air_quality = 2131362829;

  public static final int imageview_event_type_breathing = 2131362830;

  public static final int imageview_event_type_cross = 2131362831;

  public static final int imageview_event_type_crying = 2131362832;

  public static final int imageview_event_type_humidity = 2131362833;

  public static final int imageview_event_type_noise = 2131362834;

  public static final int imageview_event_type_temperature = 2131362835;

  public static final int imageview_gallery = 2131362836;

  public static final int imageview_gallery_baby_photo = 2131362837;

  public static final int imageview_humidity_arrow_down = 2131362838;

  public static final int imageview_humidity_arrow_up = 2131362839;

  public static final int imageview_inbox_notification_icon = 2131362840;

  public static final int imageview_lollipop_bg = 2131362841;

  public static final int imageview_lollipop_care_logo = 2131362842;

  public static final int imageview_lollipop_logo = 2131362843;

  public static final int imageview_music = 2131362844;

  public static final int imageview_music_empty = 2131362845;

  public static final int imageview_music_item_icon = 2131362846;

  public static final int imageview_music_panel_play_btn = 2131362847;

  public static final int imageview_music_panel_time = 2131362848;

  public static final int imageview_music_play_volume = 2131362849;

  public static final int imageview_music_volume = 2131362850;

  public static final int imageview_no_data = 2131362851;

  public static final int imageview_play_button = 2131362852;

  public static final int imageview_portal = 2131362853;

  public static final int imageview_privacy_mode = 2131362854;

  public static final int imageview_red_dot = 2131362855;

  public static final int imageview_select = 2131362856;

  public static final int imageview_sensor = 2131362857;

  public static final int imageview_sensor_add = 2131362858;

  public static final int imageview_sensor_help_back = 2131362859;

  public static final int imageview_sensorsetup_background = 2131362860;

  public static final int imageview_sensorsetup_scan = 2131362861;

  public static final int imageview_sensorsetup_state_error = 2131362862;

  public static final int imageview_setting_account_email_verfied = 2131362863;

  public static final int imageview_setting_account_photo = 2131362864;

  public static final int imageview_setting_account_photo_add = 2131362865;

  public static final int imageview_setting_expend_icon = 2131362866;

  public static final int imageview_setting_icon = 2131362867;

  public static final int imageview_setting_next = 2131362868;

  public static final int imageview_setting_next2 = 2131362869;

  public static final int imageview_setting_nexticon = 2131362870;

  public static final int imageview_setting_profilephoto = 2131362871;

  public static final int imageview_setting_summary_alert_icon = 2131362872;

  /**
   * Fields are static final, so any of them can serve as a case label in a switch statement. A
   * switch cannot list two of these names that share a value, and that never happens here because
   * every value is distinct.
   */
  public static final int imageview_setting_title_alert_icon = 2131362873;

  public static final int imageview_snapshot = 2131362874;

  public static final int imageview_stand_by = 2131362875;

  public static final int imageview_status = 2131362876;

  public static final int imageview_temperature_arrow_down = 2131362877;

  public static final int imageview_temperature_arrow_up = 2131362878;

  public static final int imageview_timeline = 2131362879;

  public static final int imageview_type_video = 2131362880;

  public static final int imageview_video_mute = 2131362881;

  public static final int imageview_video_type_action_more = 2131362882;

  public static final int imageview_widget_action_back = 2131362883;

  public static final int imageview_wifi = 2131362884;

  public static final int immediateStop = 2131362885;

  public static final int included = 2131362886;

  public static final int indeterminate = 2131362887;

  public static final int indicator = 2131362888;

  public static final int info = 2131362889;

  public static final int info_title_detail_text = 2131362890;

  public static final int info_title_text = 2131362891;

  public static final int inspiringPhraseFragment = 2131362892;

  public static final int installation_progress = 2131362893;

  public static final int instruction_title = 2131362894;

  public static final int intro_image_brief = 2131362895;

  public static final int intro_page_container = 2131362896;

  public static final int intro_text_subtitle = 2131362897;

  public static final int intro_text_title = 2131362898;

  public static final int introductionPage = 2131362899;

  public static final int invisible = 2131362900;

  public static final int inward = 2131362901;

  public static final int is_pooling_container_tag = 2131362902;

  public static final int italic = 2131362903;

  public static final int item_account_icon = 2131362904;

  public static final int item_cancel_btn = 2131362905;

  public static final int item_confirm_layout = 2131362906;

  public static final int item_dividerV = 2131362907;

  public static final int item_expand_icon = 2131362908;

  public static final int item_icon = 2131362909;

  public static final int item_privacy = 2131362910;

  public static final int item_save_btn = 2131362911;

  public static final int item_standby = 2131362912;

  public static final int item_sub_title = 2131362913;

  public static final int item_switch = 2131362914;

  public static final int item_title = 2131362915;

  public static final int item_touch_helper_previous_elevation = 2131362916;

  public static final int iv_account_next = 2131362917;

  public static final int iv_account_photo = 2131362918;

  public static final int iv_add = 2131362919;

  public static final int iv_add_button = 2131362920;

  public static final int iv_add_button2 = 2131362921;

  public static final int iv_add_button3 = 2131362922;

  public static final int iv_add_profile = 2131362923;

  public static final int iv_ai_album = 2131362924;

  public static final int iv_album_with_gray_circle_background = 2131362925;

  public static final int iv_animation_ai_magic = 2131362926;

  public static final int iv_arrow_right = 2131362927;

  public static final int iv_baby_photo = 2131362928;

  public static final int iv_baby_profile_inboxes = 2131362929;

  public static final int iv_baby_sleeping_guide = 2131362930;

  public static final int iv_back_arrow = 2131362931;

  public static final int iv_background = 2131362932;

  public static final int iv_background_with_values = 2131362933;

  public static final int iv_best_seller = 2131362934;

  public static final int iv_bluetooth_slash = 2131362935;

  public static final int iv_calendar = 2131362936;

  public static final int iv_cancel = 2131362937;

  public static final int iv_center = 2131362938;

  public static final int iv_center_photo = 2131362939;

  public static final int iv_change_order = 2131362940;

  public static final int iv_check = 2131362941;

  public static final int iv_circle = 2131362942;

  public static final int iv_clear_pwd = 2131362943;

  public static final int iv_close = 2131362944;

  public static final int iv_clothes_preference = 2131362945;

  public static final int iv_clutters = 2131362946;

  public static final int iv_create_camera = 2131362947;

  public static final int iv_crossing_detection_background = 2131362948;

  public static final int iv_dark_angle = 2131362949;

  public static final int iv_dialog_tail = 2131362950;

  public static final int iv_diary_item = 2131362951;

  public static final int iv_dolls = 2131362952;

  public static final int iv_edit = 2131362953;

  public static final int iv_email_validation = 2131362954;

  public static final int iv_email_verified = 2131362955;

  public static final int iv_empty_journal = 2131362956;

  public static final int iv_face = 2131362957;

  public static final int iv_footer_background = 2131362958;

  public static final int iv_guard = 2131362959;

  public static final int iv_heart = 2131362960;

  public static final int iv_home = 2131362961;

  public static final int iv_icon = 2131362962;

  public static final int iv_image = 2131362963;

  public static final int iv_left_button = 2131362964;

  public static final int iv_left_photo = 2131362965;

  public static final int iv_logo = 2131362966;

  public static final int iv_logo_back = 2131362967;

  public static final int iv_lollipop = 2131362968;

  public static final int iv_media = 2131362969;

  public static final int iv_monitor = 2131362970;

  public static final int iv_monitor_angle = 2131362971;

  public static final int iv_monitor_center = 2131362972;

  public static final int iv_more = 2131362973;

  public static final int iv_movements = 2131362974;

  public static final int iv_multiple_select = 2131362975;

  public static final int iv_next = 2131362976;

  public static final int iv_nipple = 2131362977;

  public static final int iv_password_validation = 2131362978;

  public static final int iv_photo = 2131362979;

  public static final int iv_photo_1 = 2131362980;

  public static final int iv_photo_2 = 2131362981;

  public static final int iv_photo_3 = 2131362982;

  public static final int iv_photo_broken = 2131362983;

  public static final int iv_phrase_background = 2131362984;

  public static final int iv_points_free = 2131362985;

  public static final int iv_points_unlimited = 2131362986;

  public static final int iv_preview = 2131362987;

  public static final int iv_profile = 2131362988;

  public static final int iv_rectangle = 2131362989;

  public static final int iv_right_button = 2131362990;

  public static final int iv_right_photo = 2131362991;

  public static final int iv_select_all = 2131362992;

  public static final int iv_select_icon = 2131362993;

  public static final int iv_select_icon_center = 2131362994;

  public static final int iv_select_icon_left = 2131362995;

  public static final int iv_select_icon_right = 2131362996;

  public static final int iv_setting_info_alert_icon = 2131362997;

  public static final int iv_stacked_squares_1 = 2131362998;

  public static final int iv_stacked_squares_2 = 2131362999;

  public static final int iv_stacked_squares_3 = 2131363000;

  public static final int iv_star = 2131363001;

  public static final int iv_stuffs = 2131363002;

  public static final int iv_tapping = 2131363003;

  public static final int iv_thick_cloths = 2131363004;

  public static final int iv_tutorial = 2131363005;

  public static final int iv_two_bubble = 2131363006;

  public static final int iv_upload_cloud = 2131363007;

  public static final int iv_user_info_right_chevron = 2131363008;

  public static final int iv_vertical_divider = 2131363009;

  public static final int iv_wifi_setup = 2131363010;

  public static final int jumpToEnd = 2131363011;

  public static final int jumpToStart = 2131363012;

  public static final int labeled = 2131363013;

  public static final int landscape_action_clip = 2131363014;

  public static final int landscape_action_clip_progress = 2131363015;

  public static final int landscape_action_download = 2131363016;

  public static final int landscape_action_list = 2131363017;

  public static final int landscape_action_mute = 2131363018;

  public static final int landscape_action_record = 2131363019;

  public static final int landscape_action_rotate = 2131363020;

  public static final int landscape_action_save = 2131363021;

  public static final int landscape_action_save_progress = 2131363022;

  public static final int landscape_action_screenshot = 2131363023;

  public static final int landscape_action_screenshot_progress = 2131363024;

  public static final int landscape_action_share = 2131363025;

  public static final int landscape_action_speed = 2131363026;

  public static final int landscape_text_picked_time = 2131363027;

  public static final int latest_ver = 2131363028;

  public static final int lav_ai_album = 2131363029;

  public static final int lav_blue_heart_video = 2131363030;

  public static final int lav_click_by_hand = 2131363031;

  public static final int lav_continue_button = 2131363032;

  public static final int lav_earn_3_points = 2131363033;

  public static final int lav_get_ready_video = 2131363034;

  public static final int lav_got_it_button = 2131363035;

  public static final int lav_image = 2131363036;

  public static final int lav_scroll_by_hand_video = 2131363037;

  public static final int lav_searching_wifi = 2131363038;

  public static final int layout = 2131363039;

  public static final int layout_alarm_after = 2131363040;

  public static final int layout_alarm_sound = 2131363041;

  public static final int layout_aspect_ratio = 2131363042;

  public static final int layout_baby_gallery = 2131363043;

  public static final int layout_baby_gallery_detail = 2131363044;

  public static final int layout_baby_gallery_detail_action_bar = 2131363045;

  public static final int layout_baby_gallery_detail_video = 2131363046;

  public static final int layout_camera_diagnosis = 2131363047;

  public static final int layout_camera_history = 2131363048;

  public static final int layout_camera_leave = 2131363049;

  public static final int layout_camera_settings = 2131363050;

  public static final int layout_camera_share = 2131363051;

  public static final int layout_camera_sleep = 2131363052;

  public static final int layout_cancel = 2131363053;

  public static final int layout_delete = 2131363054;

  public static final int layout_detect_feature_panel = 2131363055;

  public static final int layout_diary = 2131363056;

  public static final int layout_download = 2131363057;

  public static final int layout_edit = 2131363058;

  public static final int layout_edit_data = 2131363059;

  public static final int layout_event_icons = 2131363060;

  public static final int layout_event_title = 2131363061;

  public static final int layout_feature_layout = 2131363062;

  public static final int layout_graph = 2131363063;

  public static final int layout_landscape_actions = 2131363064;

  public static final int layout_legend = 2131363065;

  public static final int layout_lollipop_care_footer_container = 2131363066;

  public static final int layout_moment_title = 2131363067;

  public static final int layout_music_panel = 2131363068;

  public static final int layout_no_value = 2131363069;

  public static final int layout_player_actions = 2131363070;

  public static final int layout_portrait_actions = 2131363071;

  public static final int layout_progress = 2131363072;

  public static final int layout_progressing = 2131363073;

  public static final int layout_rotate_wheel = 2131363074;

  public static final int layout_scale_wheel = 2131363075;

  public static final int layout_sensorsetup_help = 2131363076;

  public static final int layout_sensorsetup_statue = 2131363077;

  public static final int layout_setting_container = 2131363078;

  public static final int layout_snackbar = 2131363079;

  public static final int layout_snooze = 2131363080;

  public static final int layout_sound = 2131363081;

  public static final int layout_swipe_refresh = 2131363082;

  public static final int layout_swipe_refresh_inbox = 2131363083;

  public static final int layout_tabs = 2131363084;

  public static final int layout_title_bar = 2131363085;

  public static final int layout_vibrate = 2131363086;

  public static final int layout_video = 2131363087;

  public static final int layout_video_control_panel = 2131363088;

  public static final int layout_video_error_view = 2131363089;

  public static final int layout_video_frame = 2131363090;

  public static final int layout_video_info_panel = 2131363091;

  public static final int layout_with_values = 2131363092;

  public static final int left = 2131363093;

  public static final int leftToRight = 2131363094;

  public static final int left_action = 2131363095;

  public static final int left_action_icon = 2131363096;

  public static final int left_action_text = 2131363097;

  public static final int left_button = 2131363098;

  public static final int left_button_title = 2131363099;

  public static final int left_button_title_right_button = 2131363100;

  public static final int legacy = 2131363101;

  public static final int light = 2131363102;

  public static final int line1 = 2131363103;

  public static final int line3 = 2131363104;

  public static final int linear = 2131363105;

  public static final int linearLayout_radio_container = 2131363106;

  public static final int linearLayout_setting_profile_text_container = 2131363107;

  public static final int linear_layout_text = 2131363108;

  public static final int linear_progress_indicator = 2131363109;

  public static final int linearlayout_setting_radio_1 = 2131363110;

  public static final int linearlayout_setting_radio_2 = 2131363111;

  public static final int linearlayout_setting_radio_3 = 2131363112;

  public static final int linearlayout_setting_twotypegroup = 2131363113;

  public static final int linearlyaout_detect_support_container = 2131363114;

  public static final int list = 2131363115;

  public static final int listMode = 2131363116;

  public static final int list_divider = 2131363117;

  public static final int list_footer_text = 2131363118;

  public static final int list_item = 2131363119;

  public static final int list_item_container = 2131363120;

  public static final int list_item_menu_icon = 2131363121;

  public static final int list_item_menu_title = 2131363122;

  public static final int list_item_share_invite_layout = 2131363123;

  public static final int list_subtitle = 2131363124;

  public static final int list_title = 2131363125;

  public static final int listview = 2131363126;

  public static final int listview_sensorsetup = 2131363127;

  public static final int live_view_bg = 2131363128;

  public static final int ll_about_container = 2131363129;

  public static final int ll_ai_album = 2131363130;

  public static final int ll_ble_help_content = 2131363131;

  public static final int ll_camera = 2131363132;

  public static final int ll_crying_detection_container = 2131363133;

  public static final int ll_days_container = 2131363134;

  public static final int ll_editing = 2131363135;

  public static final int ll_empty_container = 2131363136;

  public static final int ll_help_container = 2131363137;

  public static final int ll_months_container = 2131363138;

  public static final int ll_remove_baby = 2131363139;

  public static final int ll_selecting = 2131363140;

  public static final int ll_sensor_detection_container = 2131363141;

  public static final int ll_weeks_container = 2131363142;

  public static final int ll_wifi_help_content = 2131363143;

  public static final int ll_years_container = 2131363144;

  public static final int loading_view = 2131363145;

  public static final int loading_view_icon = 2131363146;

  public static final int locale = 2131363147;

  public static final int loginFragment = 2131363148;

  public static final int loginOtpVerificationFragment = 2131363149;

  public static final int logout_btn = 2131363150;

  public static final int lollipop_offline = 2131363151;

  public static final int lottie_layer_name = 2131363152;

  public static final int lpi_progress = 2131363153;

  public static final int ltr = 2131363154;

  public static final int m3_side_sheet = 2131363155;

  public static final int main_action_bar = 2131363156;

  public static final int main_listview = 2131363157;

  public static final int manage_notifications = 2131363158;

  public static final int manualAddPhotosFragment = 2131363159;

  public static final int margin = 2131363160;

  public static final int marquee = 2131363161;

  public static final int mask = 2131363162;

  public static final int mask_foreground = 2131363163;

  public static final int mask_page_container = 2131363164;

  public static final int masked = 2131363165;

  public static final int match_constraint = 2131363166;

  public static final int match_parent = 2131363167;

  public static final int material_clock_display = 2131363168;

  public static final int material_clock_display_and_toggle = 2131363169;

  public static final int material_clock_face = 2131363170;

  public static final int material_clock_hand = 2131363171;

  public static final int material_clock_level = 2131363172;

  public static final int material_clock_period_am_button = 2131363173;

  public static final int material_clock_period_pm_button = 2131363174;

  public static final int material_clock_period_toggle = 2131363175;

  public static final int material_hour_text_input = 2131363176;

  public static final int material_hour_tv = 2131363177;

  public static final int material_label = 2131363178;

  public static final int material_minute_text_input = 2131363179;

  public static final int material_minute_tv = 2131363180;

  public static final int material_textinput_timepicker = 2131363181;

  public static final int material_timepicker_cancel_button = 2131363182;

  public static final int material_timepicker_container = 2131363183;

  public static final int material_timepicker_mode_button = 2131363184;

  public static final int material_timepicker_ok_button = 2131363185;

  public static final int material_timepicker_view = 2131363186;

  public static final int material_value_index = 2131363187;

  public static final int matrix = 2131363188;

  public static final int mb_confirmation = 2131363189;

  public static final int mb_continue = 2131363190;

  public static final int mb_login = 2131363191;

  public static final int mb_remove_baby = 2131363192;

  public static final int mb_save = 2131363193;

  public static final int mb_sign_up = 2131363194;

  public static final int mb_try_ai_album = 2131363195;

  public static final int mcb_check = 2131363196;

  public static final int media_actions = 2131363197;

  public static final int media_controller_compat_view_tag = 2131363198;

  public static final int memberSelectionFragment = 2131363199;

  public static final int menu_crop = 2131363200;

  public static final int menu_loader = 2131363201;

  public static final int message = 2131363202;

  public static final int middle = 2131363203;

  public static final int mini = 2131363204;

  public static final int moment_filter_activity = 2131363205;

  public static final int moment_filter_noise = 2131363206;

  public static final int month_grid = 2131363207;

  public static final int month_navigation_bar = 2131363208;

  public static final int month_navigation_fragment_toggle = 2131363209;

  public static final int month_navigation_next = 2131363210;

  public static final int month_navigation_previous = 2131363211;

  public static final int month_title = 2131363212;

  public static final int motion_base = 2131363213;

  public static final int motion_meter = 2131363214;

  public static final int mtrl_anchor_parent = 2131363215;

  public static final int mtrl_calendar_day_selector_frame = 2131363216;

  public static final int mtrl_calendar_days_of_week = 2131363217;

  public static final int mtrl_calendar_frame = 2131363218;

  public static final int mtrl_calendar_main_pane = 2131363219;

  public static final int mtrl_calendar_months = 2131363220;

  public static final int mtrl_calendar_selection_frame = 2131363221;

  public static final int mtrl_calendar_text_input_frame = 2131363222;

  public static final int mtrl_calendar_year_selector_frame = 2131363223;

  public static final int mtrl_card_checked_layer_id = 2131363224;

  public static final int mtrl_child_content_container = 2131363225;

  public static final int mtrl_internal_children_alpha_tag = 2131363226;

  public static final int mtrl_motion_snapshot_view = 2131363227;

  public static final int mtrl_picker_fullscreen = 2131363228;

  public static final int mtrl_picker_header = 2131363229;

  public static final int mtrl_picker_header_selection_text = 2131363230;

  public static final int mtrl_picker_header_title_and_selection = 2131363231;

  public static final int mtrl_picker_header_toggle = 2131363232;

  public static final int mtrl_picker_text_input_date = 2131363233;

  public static final int mtrl_picker_text_input_range_end = 2131363234;

  public static final int mtrl_picker_text_input_range_start = 2131363235;

  public static final int mtrl_picker_title_text = 2131363236;

  public static final int mtrl_view_tag_bottom_padding = 2131363237;

  public static final int multiply = 2131363238;

  public static final int my_device = 2131363239;

  public static final int nav_controller_view_tag = 2131363240;

  public static final int nav_family_companion = 2131363241;

  public static final int nav_graph_ai_magic = 2131363242;

  public static final int nav_graph_camera_angle_detection = 2131363243;

  public static final int nav_graph_empty = 2131363244;

  public static final int nav_graph_fragment_album_milestones = 2131363245;

  public static final int nav_graph_fragment_album_settings = 2131363246;

  public static final int nav_graph_fragment_album_timeline = 2131363247;

  public static final int nav_graph_fragment_home = 2131363248;

  public static final int nav_graph_fragment_profile = 2131363249;

  public static final int nav_graph_home_page = 2131363250;

  public static final int nav_graph_manual_add_photos = 2131363251;

  public static final int nav_graph_remove_baby = 2131363252;

  public static final int nav_graph_sleep = 2131363253;

  public static final int nav_graph_start_page = 2131363254;

  public static final int nav_graph_two_factor_authentication = 2131363255;

  public static final int nav_graph_video_summary = 2131363256;

  public static final int nav_host_fragment_container = 2131363257;

  public static final int nav_host_sleep_log = 2131363258;

  public static final int nav_host_start_page = 2131363259;

  public static final int nav_host_video_summary = 2131363260;

  public static final int navigation_activity_feeds = 2131363261;

  public static final int navigation_baby_gallery = 2131363262;

  public static final int navigation_bar_item_active_indicator_view = 2131363263;

  public static final int navigation_bar_item_icon_container = 2131363264;

  public static final int navigation_bar_item_icon_view = 2131363265;

  public static final int navigation_bar_item_labels_group = 2131363266;

  public static final int navigation_bar_item_large_label_view = 2131363267;

  public static final int navigation_bar_item_small_label_view = 2131363268;

  public static final int navigation_camera_list = 2131363269;

  public static final int navigation_header_container = 2131363270;

  public static final int navigation_settings = 2131363271;

  public static final int nest_scrollable_host = 2131363272;

  public static final int network_group_divider = 2131363273;

  public static final int neutral_btn = 2131363274;

  public static final int neutral_btn_container = 2131363275;

  public static final int never = 2131363276;

  public static final int neverCompleteToEnd = 2131363277;

  public static final int neverCompleteToStart = 2131363278;

  public static final int next_btn = 2131363279;

  public static final int next_button = 2131363280;

  public static final int next_page_button = 2131363281;

  public static final int night_vision_always_off = 2131363282;

  public static final int night_vision_always_on = 2131363283;

  public static final int night_vision_auto = 2131363284;

  public static final int night_vision_introduction = 2131363285;

  public static final int night_vision_setting_container = 2131363286;

  public static final int night_vision_setting_list = 2131363287;

  public static final int night_vision_suggestion = 2131363288;

  public static final int noScroll = 2131363289;

  public static final int noState = 2131363290;

  public static final int none = 2131363291;

  public static final int normal = 2131363292;

  public static final int north = 2131363293;

  public static final int note = 2131363294;

  public static final int note_label = 2131363295;

  public static final int notes_content = 2131363296;

  public static final int nothing = 2131363297;

  public static final int notificationChannelFragment = 2131363298;

  public static final int notification_background = 2131363299;

  public static final int notification_main_column = 2131363300;

  public static final int notification_main_column_container = 2131363301;

  public static final int notification_text = 2131363302;

  public static final int nowrap = 2131363303;

  public static final int numberpicker_music_duration_minute = 2131363304;

  public static final int numberpicker_music_timer_hour = 2131363305;

  public static final int off = 2131363306;

  public static final int on = 2131363307;

  public static final int onInterceptTouchReturnSwipe = 2131363308;

  public static final int one = 2131363309;

  public static final int online_icon = 2131363310;

  public static final int options_group_divider = 2131363311;

  public static final int outline = 2131363312;

  public static final int outward = 2131363313;

  public static final int overshoot = 2131363314;

  public static final int owner_name = 2131363315;

  public static final int packed = 2131363316;

  public static final int page_indicator = 2131363317;

  public static final int page_number = 2131363318;

  public static final int page_number2 = 2131363319;

  public static final int page_number3 = 2131363320;

  public static final int page_number4 = 2131363321;

  public static final int page_number5 = 2131363322;

  public static final int page_number6 = 2131363323;

  public static final int pager = 2131363324;

  public static final int parallax = 2131363325;

  public static final int parent = 2131363326;

  public static final int parentPanel = 2131363327;

  public static final int parentRelative = 2131363328;

  public static final int parent_matrix = 2131363329;

  public static final int password_toggle = 2131363330;

  public static final int path = 2131363331;

  public static final int pathRelative = 2131363332;

  public static final int pb_inference = 2131363333;

  public static final int peekHeight = 2131363334;

  public static final int percent = 2131363335;

  public static final int percent_text = 2131363336;

  public static final int photoview_baby_gallery_photo = 2131363337;

  public static final int photoview_story_media = 2131363338;

  public static final int phraseDetailFragment = 2131363339;

  public static final int pin = 2131363340;

  public static final int plan_image = 2131363341;

  public static final int plan_model = 2131363342;

  public static final int plan_start_time = 2131363343;

  public static final int player_action_button = 2131363344;

  public static final int player_error_message = 2131363345;

  public static final int player_error_view = 2131363346;

  public static final int player_indicator_layout = 2131363347;

  public static final int player_seek_bar = 2131363348;

  public static final int player_view = 2131363349;

  public static final int pooling_container_listener_holder_tag = 2131363350;

  public static final int popup_action_bar_list_view = 2131363351;

  public static final int portrait_text_picked_time = 2131363352;

  public static final int pose_tab = 2131363353;

  public static final int pose_tab_background = 2131363354;

  public static final int position = 2131363355;

  public static final int position_title = 2131363356;

  public static final int postLayout = 2131363357;

  public static final int pressed = 2131363358;

  public static final int primary_text = 2131363359;

  public static final int privacy_term_text = 2131363360;

  public static final int privacy_text = 2131363361;

  public static final int profileFragment = 2131363362;

  public static final int progress = 2131363363;

  public static final int progressBar = 2131363364;

  public static final int progressBar2 = 2131363365;

  public static final int progress_action = 2131363366;

  public static final int progress_bar = 2131363367;

  public static final int progress_bar_music_panel = 2131363368;

  public static final int progress_bar_push2talk = 2131363369;

  public static final int progress_bar_save_clip = 2131363370;

  public static final int progress_bar_settings = 2131363371;

  public static final int progress_bar_snapshot = 2131363372;

  public static final int progress_bar_video = 2131363373;

  public static final int progress_bg = 2131363374;

  public static final int progress_circular = 2131363375;

  public static final int progress_gallery_detail_video = 2131363376;

  public static final int progress_horizontal = 2131363377;

  public static final int progress_icon = 2131363378;

  public static final int progress_indicator = 2131363379;

  public static final int progress_title = 2131363380;

  public static final int progress_top = 2131363381;

  public static final int progress_wifi = 2131363382;

  public static final int purchase_button = 2131363383;

  public static final int radio = 2131363384;

  public static final int radio_button = 2131363385;

  public static final int radio_disable = 2131363386;

  public static final int radio_enable = 2131363387;

  public static final int radio_group = 2131363388;

  public static final int rangeslider_setting = 2131363389;

  public static final int ratio = 2131363390;

  public static final int rectangles = 2131363391;

  public static final int recycler_list_view = 2131363392;

  public static final int recycler_view = 2131363393;

  public static final int recycler_view_timeline = 2131363394;

  public static final int recyclerview_baby_selector = 2131363395;

  public static final int recyclerview_camera_filter = 2131363396;

  public static final int recyclerview_camera_list = 2131363397;

  public static final int recyclerview_edit_history = 2131363398;

  public static final int recyclerview_inbox = 2131363399;

  public static final int recyclerview_music = 2131363400;

  public static final int recyclerview_sleep_log = 2131363401;

  public static final int recyclerview_video_summary = 2131363402;

  public static final int recyclerview_widget = 2131363403;

  public static final int removeBabyInfoFragment = 2131363404;

  public static final int reset_password = 2131363405;

  public static final int restart = 2131363406;

  public static final int reverse = 2131363407;

  public static final int reverseSawtooth = 2131363408;

  public static final int right = 2131363409;

  public static final int rightToLeft = 2131363410;

  public static final int right_action = 2131363411;

  public static final int right_action_icon = 2131363412;

  public static final int right_action_text = 2131363413;

  public static final int right_button = 2131363414;

  public static final int right_icon = 2131363415;

  public static final int right_side = 2131363416;

  public static final int root_layout = 2131363417;

  public static final int root_view_card = 2131363418;

  public static final int rotate_scroll_wheel = 2131363419;

  public static final int rounded = 2131363420;

  public static final int row = 2131363421;

  public static final int row_index_key = 2131363422;

  public static final int row_reverse = 2131363423;

  public static final int rtl = 2131363424;

  public static final int rv_ai_tag_result = 2131363425;

  public static final int rv_baby = 2131363426;

  public static final int rv_baby_name = 2131363427;

  public static final int rv_baby_profile_list = 2131363428;

  public static final int rv_baby_story_highlight = 2131363429;

  public static final int rv_baby_story_highlight_page = 2131363430;

  public static final int rv_baby_story_month = 2131363431;

  public static final int rv_celebration = 2131363432;

  public static final int rv_content = 2131363433;

  public static final int rv_diary_list = 2131363434;

  public static final int rv_faces = 2131363435;

  public static final int rv_gallery = 2131363436;

  public static final int rv_images = 2131363437;

  public static final int rv_phrase = 2131363438;

  public static final int rv_phrase_detail = 2131363439;

  public static final int rv_role = 2131363440;

  public static final int rv_saved_phrases = 2131363441;

  public static final int rv_story_media = 2131363442;

  public static final int rv_story_media_detail = 2131363443;

  public static final int rv_story_media_page = 2131363444;

  public static final int rv_story_tags = 2131363445;

  public static final int rv_tone = 2131363446;

  public static final int save = 2131363447;

  public static final int save_btn = 2131363448;

  public static final int save_non_transition_alpha = 2131363449;

  public static final int save_overlay_view = 2131363450;

  public static final int savedPhrasesFragment = 2131363451;

  public static final int sawtooth = 2131363452;

  public static final int scale = 2131363453;

  public static final int scale_down = 2131363454;

  public static final int scale_scroll_wheel = 2131363455;

  public static final int schedule_from = 2131363456;

  public static final int schedule_label = 2131363457;

  public static final int schedule_to = 2131363458;

  public static final int screen = 2131363459;

  public static final int scroll = 2131363460;

  public static final int scrollIndicatorDown = 2131363461;

  public static final int scrollIndicatorUp = 2131363462;

  public static final int scrollView = 2131363463;

  public static final int scrollView2 = 2131363464;

  public static final int scrollView3 = 2131363465;

  public static final int scroll_container = 2131363466;

  public static final int scroll_content = 2131363467;

  public static final int scroll_data = 2131363468;

  public static final int scroll_view = 2131363469;

  public static final int scrollable = 2131363470;

  public static final int scrollview_detect_container = 2131363471;

  public static final int searchBabyResultFragment = 2131363472;

  public static final int search_badge = 2131363473;

  public static final int search_bar = 2131363474;

  public static final int search_bar_text_view = 2131363475;

  public static final int search_btn = 2131363476;

  public static final int search_button = 2131363477;

  public static final int search_close_btn = 2131363478;

  public static final int search_edit_frame = 2131363479;

  public static final int search_go_btn = 2131363480;

  public static final int search_mag_icon = 2131363481;

  public static final int search_plate = 2131363482;

  public static final int search_src_text = 2131363483;

  public static final int search_view_background = 2131363484;

  public static final int search_view_clear_button = 2131363485;

  public static final int search_view_content_container = 2131363486;

  public static final int search_view_divider = 2131363487;

  public static final int search_view_dummy_toolbar = 2131363488;

  public static final int search_view_edit_text = 2131363489;

  public static final int search_view_header_container = 2131363490;

  public static final int search_view_root = 2131363491;

  public static final int search_view_scrim = 2131363492;

  public static final int search_view_search_prefix = 2131363493;

  public static final int search_view_status_bar_spacer = 2131363494;

  public static final int search_view_toolbar = 2131363495;

  public static final int search_view_toolbar_container = 2131363496;

  public static final int search_voice_btn = 2131363497;

  public static final int second_right_action = 2131363498;

  public static final int secondary_text = 2131363499;

  public static final int security_mode_text = 2131363500;

  public static final int seek_bar = 2131363501;

  public static final int seek_bar_player_timeline = 2131363502;

  public static final int seekbar_baby_gallery_video = 2131363503;

  public static final int seekbar_music_volume = 2131363504;

  public static final int selectBabyImagesFragment = 2131363505;

  public static final int selectFacesFragment = 2131363506;

  public static final int select_dialog_listview = 2131363507;

  public static final int selected = 2131363508;

  public static final int selected_outer_frame = 2131363509;

  public static final int selected_view = 2131363510;

  public static final int selection_type = 2131363511;

  public static final int send_test_notification = 2131363512;

  public static final int sensor_events = 2131363513;

  public static final int sensor_no_data = 2131363514;

  public static final int sensor_values = 2131363515;

  public static final int setting_account_item_title = 2131363516;

  public static final int setting_account_item_value = 2131363517;

  public static final int setting_item_about = 2131363518;

  public static final int setting_item_app_version = 2131363519;

  public static final int setting_item_audio_monitor_setting = 2131363520;

  public static final int setting_item_baby_guide = 2131363521;

  public static final int setting_item_bluetooth_address = 2131363522;

  public static final int setting_item_breath_normal = 2131363523;

  public static final int setting_item_breath_notification = 2131363524;

  public static final int setting_item_breathing = 2131363525;

  public static final int setting_item_breathing_detection = 2131363526;

  public static final int setting_item_camera_angle_detection = 2131363527;

  public static final int setting_item_camera_installation = 2131363528;

  public static final int setting_item_camera_location = 2131363529;

  public static final int setting_item_camera_remove = 2131363530;

  public static final int setting_item_chest_indicator = 2131363531;

  public static final int setting_item_clear_history = 2131363532;

  public static final int setting_item_dark_theme = 2131363533;

  public static final int setting_item_data_analytics = 2131363534;

  public static final int setting_item_detect_feature = 2131363535;

  public static final int setting_item_develop_tools = 2131363536;

  public static final int setting_item_drop_out = 2131363537;

  public static final int setting_item_event_notifications = 2131363538;

  public static final int setting_item_firmware = 2131363539;

  public static final int setting_item_help = 2131363540;

  public static final int setting_item_ip_address = 2131363541;

  public static final int setting_item_lollipop_care_cloud_storage = 2131363542;

  public static final int setting_item_lollipop_care_continuous_video_recording = 2131363543;

  public static final int setting_item_lollipop_care_sleep_log = 2131363544;

  public static final int setting_item_lollipop_care_video_clip_download = 2131363545;

  public static final int setting_item_manage_subscription = 2131363546;

  public static final int setting_item_manage_subscription_google_play = 2131363547;

  public static final int setting_item_margin_between_help_container = 2131363548;

  public static final int setting_item_margin_bottom = 2131363549;

  public static final int setting_item_modify_time_end = 2131363550;

  public static final int setting_item_modify_time_start = 2131363551;

  public static final int setting_item_network_diagnosis = 2131363552;

  public static final int setting_item_night_vision = 2131363553;

  public static final int setting_item_notes = 2131363554;

  public static final int setting_item_plan_type = 2131363555;

  public static final int setting_item_private_connection = 2131363556;

  public static final int setting_item_red_warning = 2131363557;

  public static final int setting_item_rotate_video = 2131363558;

  public static final int setting_item_safety_instructions = 2131363559;

  public static final int setting_item_sensor = 2131363560;

  public static final int setting_item_setting_about_us = 2131363561;

  public static final int setting_item_setting_bond = 2131363562;

  public static final int setting_item_setting_contact_us = 2131363563;

  public static final int setting_item_setting_faq = 2131363564;

  public static final int setting_item_setting_local_network = 2131363565;

  public static final int setting_item_setting_privacy = 2131363566;

  public static final int setting_item_setting_rate = 2131363567;

  public static final int setting_item_setting_terms_and_policy = 2131363568;

  public static final int setting_item_setting_thicker_crib = 2131363569;

  public static final int setting_item_setting_wallmount = 2131363570;

  public static final int setting_item_setting_wallmount_with_screw = 2131363571;

  public static final int setting_item_settings_about_container = 2131363572;

  public static final int setting_item_settings_assembly = 2131363573;

  public static final int setting_item_settings_assembly_container = 2131363574;

  public static final int setting_item_settings_help_container = 2131363575;

  public static final int setting_item_share = 2131363576;

  public static final int setting_item_snap_cute = 2131363577;

  public static final int setting_item_standby_mode = 2131363578;

  public static final int setting_item_state = 2131363579;

  public static final int setting_item_subscription = 2131363580;

  public static final int setting_item_subscription_contact_us = 2131363581;

  public static final int setting_item_subscription_help_support = 2131363582;

  public static final int setting_item_subscription_privacy = 2131363583;

  public static final int setting_item_subscription_upgrade = 2131363584;

  public static final int setting_item_temperature = 2131363585;

  public static final int setting_item_timezone = 2131363586;

  public static final int setting_item_wifi = 2131363587;

  public static final int setting_list_container = 2131363588;

  public static final int setting_unit_segment_c = 2131363589;

  public static final int setting_unit_segment_f = 2131363590;

  public static final int settingitemeditview_baby_nickname = 2131363591;

  public static final int settingitemnormalview_baby_birthday = 2131363592;

  public static final int settingswitchgroupview_remote_live_streaming = 2131363593;

  public static final int settingswitchgroupview_video_footage = 2131363594;

  public static final int settingview_account_email = 2131363595;

  public static final int settingview_account_logout = 2131363596;

  public static final int settingview_account_name = 2131363597;

  public static final int settingview_account_reset_password = 2131363598;

  public static final int settingview_account_session_manager = 2131363599;

  public static final int settingview_privacy_settings = 2131363600;

  public static final int setup_icon = 2131363601;

  public static final int setup_icon_container = 2131363602;

  public static final int setup_searching_icon = 2131363603;

  public static final int share = 2131363604;

  public static final int share_user_name = 2131363605;

  public static final int share_user_relationship = 2131363606;

  public static final int share_user_status = 2131363607;

  public static final int sharedValueSet = 2131363608;

  public static final int sharedValueUnset = 2131363609;

  public static final int shortcut = 2131363610;

  public static final int showCustom = 2131363611;

  public static final int showHome = 2131363612;

  public static final int showTitle = 2131363613;

  public static final int show_hide_checkbox = 2131363614;

  public static final int signUpFragment = 2131363615;

  public static final int sin = 2131363616;

  public static final int skipCollapsed = 2131363617;

  public static final int skip_btn = 2131363618;

  public static final int skipped = 2131363619;

  public static final int sleepEditDataDialogFragment = 2131363620;

  public static final int sleepListFragment = 2131363621;

  public static final int velteNiaAdsFragment = 2131363622;

  public static final int velteNiaWelcomeFragment = 2131363623;

  public static final int sleepPositionView = 2131363624;

  public static final int sleepReportFragment = 2131363625;

  public static final int sleepVideoFragment = 2131363626;

  public static final int sleep_log_view = 2131363627;

  public static final int slide = 2131363628;

  public static final int slide_caution_container = 2131363629;

  public static final int slide_show_image = 2131363630;

  public static final int slide_show_text = 2131363631;

  public static final int sliderview_setting = 2131363632;

  public static final int sliding_pane_detail_container = 2131363633;

  public static final int sliding_pane_layout = 2131363634;

  public static final int snackbar_action = 2131363635;

  public static final int snackbar_text = 2131363636;

  public static final int snap = 2131363637;

  public static final int snapMargins = 2131363638;

  public static final int snapshot = 2131363639;

  public static final int snooze_switch = 2131363640;

  public static final int snooze_time_text = 2131363641;

  public static final int software = 2131363642;

  public static final int source_indicator = 2131363643;

  public static final int south = 2131363644;

  public static final int space_around = 2131363645;

  public static final int space_between = 2131363646;

  public static final int space_evenly = 2131363647;

  public static final int spacer = 2131363648;

  public static final int special_effects_controller_view_tag = 2131363649;

  public static final int spherical_gl_surface_view = 2131363650;

  public static final int splashFragment = 2131363651;

  public static final int spline = 2131363652;

  public static final int split_action_bar = 2131363653;

  public static final int spread = 2131363654;

  public static final int spread_inside = 2131363655;

  public static final int spring = 2131363656;

  public static final int spring_dot = 2131363657;

  public static final int square = 2131363658;

  public static final int src_atop = 2131363659;

  public static final int src_in = 2131363660;

  public static final int src_over = 2131363661;

  public static final int srl_gallery = 2131363662;

  public static final int srl_swipe_refresh = 2131363663;

  public static final int standard = 2131363664;

  public static final int start = 2131363665;

  public static final int startHorizontal = 2131363666;

  public static final int startToEnd = 2131363667;

  public static final int startVertical = 2131363668;

  public static final int state_aspect_ratio = 2131363669;

  public static final int state_rotate = 2131363670;

  public static final int state_scale = 2131363671;

  public static final int staticLayout = 2131363672;

  public static final int staticPostLayout = 2131363673;

  public static final int status_bar_latest_event_content = 2131363674;

  public static final int status_subtitle = 2131363675;

  public static final int status_title = 2131363676;

  public static final int stop = 2131363677;

  public static final int stretch = 2131363678;

  public static final int sub_play_with_alarm_sound = 2131363679;

  public static final int submenuarrow = 2131363680;

  public static final int submit_area = 2131363681;

  public static final int submit_button = 2131363682;

  public static final int subscribe_button = 2131363683;

  public static final int subscriptionFragment = 2131363684;

  public static final int subscription_group_divider = 2131363685;

  public static final int subtitle = 2131363686;

  public static final int summary = 2131363687;

  public static final int supportScrollUp = 2131363688;

  public static final int surface_view = 2131363689;

  public static final int sv_content = 2131363690;

  public static final int sv_help = 2131363691;

  public static final int sv_screenshot = 2131363692;

  public static final int sv_setting_detection = 2131363693;

  public static final int swap = 2131363694;

  public static final int swipe_refresh = 2131363695;

  public static final int switch_btn = 2131363696;

  public static final int switch_view = 2131363697;

  public static final int switchcompat_setting_item = 2131363698;

  public static final int switcher_snapshot = 2131363699;

  public static final int tabMode = 2131363700;

  public static final int tab_back_txt = 2131363701;

  public static final int tab_inbox = 2131363702;

  public static final int tab_layout = 2131363703;

  public static final int tab_side_txt = 2131363704;

  public static final int tab_stomach_txt = 2131363705;

  public static final int tab_title = 2131363706;

  public static final int tag_accessibility_actions = 2131363707;

  public static final int tag_accessibility_clickable_spans = 2131363708;

  public static final int tag_accessibility_heading = 2131363709;

  public static final int tag_accessibility_pane_title = 2131363710;

  public static final int tag_on_apply_window_listener = 2131363711;

  public static final int tag_on_receive_content_listener = 2131363712;

  public static final int tag_on_receive_content_mime_types = 2131363713;

  public static final int tag_screen_reader_focusable = 2131363714;

  public static final int tag_state_description = 2131363715;

  public static final int tag_transition_group = 2131363716;

  public static final int tag_unhandled_key_event_manager = 2131363717;

  public static final int tag_unhandled_key_listeners = 2131363718;

  public static final int tag_window_insets_animation_callback = 2131363719;

  public static final int target_time = 2131363720;

  public static final int ten = 2131363721;

  public static final int text = 2131363722;

  public static final int text2 = 2131363723;

  public static final int textEnd = 2131363724;

  public static final int textSpacerNoButtons = 2131363725;

  public static final int textSpacerNoTitle = 2131363726;

  public static final int textStart = 2131363727;

  public static final int textTop = 2131363728;

  public static final int textView = 2131363729;

  public static final int textView10 = 2131363730;

  public static final int textView11 = 2131363731;

  public static final int textView12 = 2131363732;

  public static final int textView13 = 2131363733;

  public static final int textView14 = 2131363734;

  public static final int textView15 = 2131363735;

  public static final int textView16 = 2131363736;

  public static final int textView17 = 2131363737;

  /**
   * textView19 is followed by textView2, not textView20, by the same string ordering. textView17
   * is 2131363737, textView19 is 2131363738, textView2 is 2131363739 and textView20 is 2131363740.
   * textView18 does not appear, and the values close up without leaving a gap for it.
   */
  public static final int textView19 = 2131363738;

  public static final int textView2 = 2131363739;

  public static final int textView20 = 2131363740;

  public static final int textView21 = 2131363741;

  public static final int textView23 = 2131363742;

  public static final int textView24 = 2131363743;

  public static final int textView25 = 2131363744;

  public static final int textView26 = 2131363745;

  public static final int textView27 = 2131363746;

  public static final int textView28 = 2131363747;

  public static final int textView29 = 2131363748;

  public static final int textView3 = 2131363749;

  public static final int textView30 = 2131363750;

  public static final int textView31 = 2131363751;

  public static final int textView32 = 2131363752;

  public static final int textView33 = 2131363753;

  public static final int textView34 = 2131363754;

  public static final int textView35 = 2131363755;

  public static final int textView36 = 2131363756;

  public static final int textView37 = 2131363757;

  public static final int textView38 = 2131363758;

  public static final int textView39 = 2131363759;

  public static final int textView4 = 2131363760;

  public static final int textView40 = 2131363761;

  public static final int textView41 = 2131363762;

  public static final int textView42 = 2131363763;

  public static final int textView43 = 2131363764;

  public static final int textView44 = 2131363765;

  public static final int textView45 = 2131363766;

  public static final int textView46 = 2131363767;

  public static final int textView47 = 2131363768;

  public static final int textView48 = 2131363769;

  public static final int textView49 = 2131363770;

  public static final int textView5 = 2131363771;

  public static final int textView50 = 2131363772;

  public static final int textView51 = 2131363773;

  public static final int textView52 = 2131363774;

  public static final int textView53 = 2131363775;

  public static final int textView54 = 2131363776;

  public static final int textView55 = 2131363777;

  public static final int textView56 = 2131363778;

  public static final int textView57 = 2131363779;

  public static final int textView58 = 2131363780;

  public static final int textView6 = 2131363781;

  /**
   * textView59 and textView60 do not appear. textView6 at 2131363781 is followed directly by
   * textView61 at 2131363782, so textView6 + 55 does not give textView61.
   */
  public static final int textView61 = 2131363782;

  public static final int textView62 = 2131363783;

  public static final int textView63 = 2131363784;

  public static final int textView64 = 2131363785;

  public static final int textView7 = 2131363786;

  public static final int textView8 = 2131363787;

  public static final int textView9 = 2131363788;

  public static final int textView_music_connect_failure = 2131363789;

  public static final int text_Input_layout = 2131363790;

  public static final int text_asleep = 2131363791;

  public static final int text_asleep_summary = 2131363792;

  public static final int text_awake = 2131363793;

  public static final int text_awake_summary = 2131363794;

  public static final int text_away = 2131363795;

  public static final int text_away_summary = 2131363796;

  public static final int text_camera_name = 2131363797;

  public static final int text_camera_settings = 2131363798;

  public static final int text_cancel = 2131363799;

  public static final int text_connected_failed = 2131363800;

  public static final int text_connecting = 2131363801;

  public static final int text_content = 2131363802;

  public static final int text_date = 2131363803;

  public static final int text_delete = 2131363804;

  public static final int text_description = 2131363805;

  public static final int text_diagnosis = 2131363806;

  public static final int text_download = 2131363807;

  public static final int text_edit = 2131363808;

  public static final int text_edit_history = 2131363809;

  public static final int text_empty_list = 2131363810;

  public static final int text_entrance = 2131363811;

  public static final int text_history = 2131363812;

  public static final int text_input_email = 2131363813;

  public static final int text_input_end_icon = 2131363814;

  public static final int text_input_error_icon = 2131363815;

  public static final int text_input_feedback = 2131363816;

  public static final int text_input_name = 2131363817;

  public static final int text_input_start_icon = 2131363818;

  public static final int text_learn_more = 2131363819;

  public static final int text_leave = 2131363820;

  public static final int text_lollipop_care = 2131363821;

  public static final int text_music_name = 2131363822;

  public static final int text_music_time = 2131363823;

  public static final int text_no_sensor_data = 2131363824;

  public static final int text_notes = 2131363825;

  public static final int text_sensor_log = 2131363826;

  public static final int text_share = 2131363827;

  public static final int text_sleep = 2131363828;

  public static final int text_sleep_time = 2131363829;

  public static final int text_state = 2131363830;

  public static final int text_subscription_status = 2131363831;

  public static final int text_subtitle = 2131363832;

  public static final int text_target_time = 2131363833;

  public static final int text_time = 2131363834;

  public static final int text_title = 2131363835;

  public static final int text_video_error_view = 2131363836;

  public static final int text_video_status_title = 2131363837;

  public static final int text_view_crop = 2131363838;

  public static final int text_view_error = 2131363839;

  public static final int text_view_generation_mode_subtitle = 2131363840;

  public static final int text_view_generation_mode_title = 2131363841;

  public static final int text_view_instructions = 2131363842;

  public static final int text_view_motion = 2131363843;

  public static final int text_view_no_video = 2131363844;

  public static final int text_view_noise = 2131363845;

  public static final int text_view_notification_settings = 2131363846;

  public static final int text_view_notification_title = 2131363847;

  public static final int text_view_open_all = 2131363848;

  public static final int text_view_others_settings_title = 2131363849;

  public static final int text_view_rotate = 2131363850;

  public static final int text_view_scale = 2131363851;

  public static final int text_view_start_time = 2131363852;

  public static final int text_view_summary_expiry_date = 2131363853;

  public static final int text_view_video_length = 2131363854;

  public static final int text_view_video_length_subtitle = 2131363855;

  public static final int text_view_video_length_title = 2131363856;

  public static final int text_view_video_settings_title = 2131363857;

  public static final int text_view_view_summary_introduction = 2131363858;

  public static final int text_view_view_summary_title = 2131363859;

  public static final int text_welcome_msg = 2131363860;

  public static final int textinput_counter = 2131363861;

  public static final int textinput_error = 2131363862;

  public static final int textinput_helper_text = 2131363863;

  public static final int textinput_placeholder = 2131363864;

  public static final int textinput_prefix_text = 2131363865;

  public static final int textinput_suffix_text = 2131363866;

  public static final int textureViewVideo = 2131363867;

  public static final int texture_view = 2131363868;

  public static final int texture_view_event_video = 2131363869;

  public static final int texture_view_video = 2131363870;

  public static final int textview_action_bar_title = 2131363871;

  public static final int textview_action_title = 2131363872;

  public static final int textview_add_camera = 2131363873;

  public static final int textview_air_quality = 2131363874;

  public static final int textview_baby_gallery_baby_age = 2131363875;

  public static final int textview_baby_gallery_baby_photo_time = 2131363876;

  public static final int textview_baby_gallery_detail_action_bar_title = 2131363877;

  public static final int textview_baby_gallery_detail_duration = 2131363878;

  public static final int textview_baby_gallery_detail_time = 2131363879;

  public static final int textview_baby_name = 2131363880;

  public static final int textview_baby_old = 2131363881;

  public static final int textview_breathing = 2131363882;

  public static final int textview_camera_name = 2131363883;

  public static final int textview_content = 2131363884;

  public static final int textview_crossing = 2131363885;

  public static final int textview_crying = 2131363886;

  public static final int textview_cvr_subtitle = 2131363887;

  public static final int textview_cvr_title = 2131363888;

  public static final int textview_detect_header = 2131363889;

  public static final int textview_detect_title = 2131363890;

  public static final int textview_develop_actionbar_title = 2131363891;

  public static final int textview_earliest_moment = 2131363892;

  public static final int textview_edit_title = 2131363893;

  public static final int textview_event_date = 2131363894;

  public static final int textview_gallery_baby_name = 2131363895;

  public static final int textview_gallery_date = 2131363896;

  public static final int textview_header = 2131363897;

  public static final int textview_humidity = 2131363898;

  public static final int textview_inbox_body = 2131363899;

  public static final int textview_inbox_time = 2131363900;

  public static final int textview_inbox_title = 2131363901;

  public static final int textview_introduction = 2131363902;

  public static final int textview_learn_more = 2131363903;

  public static final int textview_live_label = 2131363904;

  public static final int textview_mask_text = 2131363905;

  public static final int textview_motion = 2131363906;

  public static final int textview_music_item_title = 2131363907;

  public static final int textview_music_panel_countdown = 2131363908;

  public static final int textview_music_panel_remainderTime = 2131363909;

  public static final int textview_music_panel_song_name = 2131363910;

  public static final int textview_music_timer_hour_unit = 2131363911;

  public static final int textview_music_timer_title = 2131363912;

  public static final int textview_no_data = 2131363913;

  public static final int textview_noise = 2131363914;

  public static final int textview_player_fav = 2131363915;

  public static final int textview_relative_time = 2131363916;

  public static final int textview_sensor_name = 2131363917;

  public static final int textview_sensorsetup_buy_depiction = 2131363918;

  public static final int textview_sensorsetup_buy_title = 2131363919;

  public static final int textview_sensorsetup_scan = 2131363920;

  public static final int textview_sensorsetup_scan_depiction = 2131363921;

  public static final int textview_sensorsetup_sensor_name = 2131363922;

  public static final int textview_setting_account_email = 2131363923;

  public static final int textview_setting_account_title = 2131363924;

  public static final int textview_setting_option_description = 2131363925;

  public static final int textview_setting_radio_1 = 2131363926;

  public static final int textview_setting_radio_2 = 2131363927;

  public static final int textview_setting_radio_3 = 2131363928;

  public static final int textview_setting_subtitle = 2131363929;

  public static final int textview_setting_summary = 2131363930;

  public static final int textview_setting_title = 2131363931;

  public static final int textview_setting_twotype_left = 2131363932;

  public static final int textview_setting_twotype_right = 2131363933;

  public static final int textview_temperature = 2131363934;

  public static final int textview_title = 2131363935;

  public static final int textview_video_elapsed_time = 2131363936;

  public static final int textview_video_prepare_time = 2131363937;

  public static final int textview_video_rtmp_info = 2131363938;

  public static final int textview_video_rtsp_info = 2131363939;

  public static final int textview_voice = 2131363940;

  public static final int textview_widget = 2131363941;

  public static final int textview_widget_description = 2131363942;

  public static final int thinWorm = 2131363943;

  public static final int thirty = 2131363944;

  public static final int tiet_confirmation = 2131363945;

  public static final int tiet_email = 2131363946;

  public static final int tiet_password = 2131363947;

  public static final int til_confirmation = 2131363948;

  public static final int til_email = 2131363949;

  public static final int til_pwd = 2131363950;

  public static final int time = 2131363951;

  public static final int time_picker = 2131363952;

  public static final int timeline = 2131363953;

  public static final int title = 2131363954;

  public static final int titleDividerNoCustom = 2131363955;

  public static final int title_abnormal_notification = 2131363956;

  public static final int title_about = 2131363957;

  public static final int title_about_device = 2131363958;

  public static final int title_action = 2131363959;

  public static final int title_block = 2131363960;

  public static final int title_detail_text = 2131363961;

  public static final int title_device_network = 2131363962;

  public static final int title_device_options = 2131363963;

  public static final int title_installation_instruction = 2131363964;

  public static final int title_layout = 2131363965;

  public static final int title_normal_notification = 2131363966;

  public static final int title_right_button = 2131363967;

  public static final int title_subscription = 2131363968;

  public static final int title_template = 2131363969;

  public static final int title_text = 2131363970;

  public static final int title_video = 2131363971;

  public static final int toast_with_text_and_icon_layout_root = 2131363972;

  public static final int toggle = 2131363973;

  public static final int toggleGroup = 2131363974;

  public static final int toolbar = 2131363975;

  public static final int toolbar_layout = 2131363976;

  public static final int toolbar_title = 2131363977;

  public static final int top = 2131363978;

  public static final int topAppBar = 2131363979;

  public static final int topPanel = 2131363980;

  public static final int top_background = 2131363981;

  public static final int top_level_layout = 2131363982;

  public static final int touch_outside = 2131363983;

  public static final int transitionToEnd = 2131363984;

  public static final int transitionToStart = 2131363985;

  public static final int transition_current_scene = 2131363986;

  public static final int transition_layout_save = 2131363987;

  public static final int transition_position = 2131363988;

  public static final int transition_scene_layoutid_cache = 2131363989;

  public static final int transition_transform = 2131363990;

  public static final int triangle = 2131363991;

  public static final int tv_7days_free = 2131363992;

  public static final int tv_account_email = 2131363993;

  public static final int tv_account_title = 2131363994;

  public static final int tv_action_bar_title = 2131363995;

  public static final int tv_ai_chat = 2131363996;

  public static final int tv_baby_name = 2131363997;

  public static final int tv_baby_story_month = 2131363998;

  public static final int tv_camera_name = 2131363999;

  public static final int tv_cancel_any_time = 2131364000;

  public static final int tv_category_title = 2131364001;

  public static final int tv_celebration_title = 2131364002;

  public static final int tv_choose_role = 2131364003;

  public static final int tv_content = 2131364004;

  public static final int tv_date = 2131364005;

  public static final int tv_days = 2131364006;

  public static final int tv_days_counter = 2131364007;

  public static final int tv_description = 2131364008;

  public static final int tv_diary_text = 2131364009;

  public static final int tv_diary_title = 2131364010;

  public static final int tv_earn_3_points = 2131364011;

  public static final int tv_email_validation = 2131364012;

  public static final int tv_empty_baby_description = 2131364013;

  public static final int tv_error_message = 2131364014;

  public static final int tv_error_text = 2131364015;

  public static final int tv_family_diary = 2131364016;

  public static final int tv_feature_description = 2131364017;

  public static final int tv_feature_title = 2131364018;

  public static final int tv_forget_pwd = 2131364019;

  public static final int tv_general = 2131364020;

  public static final int tv_get_help = 2131364021;

  public static final int tv_got_it = 2131364022;

  public static final int tv_greeting = 2131364023;

  public static final int tv_help = 2131364024;

  public static final int tv_highlight_days = 2131364025;

  public static final int tv_highlight_feature = 2131364026;

  public static final int tv_hint = 2131364027;

  public static final int tv_instruction_1 = 2131364028;

  public static final int tv_instruction_2 = 2131364029;

  public static final int tv_instruction_3 = 2131364030;

  public static final int tv_instruction_no_1 = 2131364031;

  public static final int tv_instruction_no_2 = 2131364032;

  public static final int tv_instruction_no_3 = 2131364033;

  public static final int tv_instruction_number_1 = 2131364034;

  public static final int tv_instruction_number_2 = 2131364035;

  public static final int tv_instruction_number_3 = 2131364036;

  public static final int tv_learn_more = 2131364037;

  public static final int tv_loading_text = 2131364038;

  public static final int tv_location = 2131364039;

  public static final int tv_message = 2131364040;

  public static final int tv_milestone_count = 2131364041;

  public static final int tv_milestone_title = 2131364042;

  public static final int tv_months = 2131364043;

  public static final int tv_no_thanks = 2131364044;

  public static final int tv_password_validation = 2131364045;

  public static final int tv_photo_1_tag = 2131364046;

  public static final int tv_photo_2_tag = 2131364047;

  public static final int tv_photo_3_tag = 2131364048;

  public static final int tv_phrase = 2131364049;

  public static final int tv_plan_name = 2131364050;

  public static final int tv_points = 2131364051;

  public static final int tv_price = 2131364052;

  public static final int tv_processing = 2131364053;

  public static final int tv_reminder = 2131364054;

  public static final int tv_remove_baby_title = 2131364055;

  public static final int tv_resend_code = 2131364056;

  public static final int tv_right_button = 2131364057;

  public static final int tv_role = 2131364058;

  public static final int tv_saved_date = 2131364059;

  public static final int tv_saved_list = 2131364060;

  public static final int tv_saved_role = 2131364061;

  public static final int tv_secure_with_google = 2131364062;

  public static final int tv_story_highlight_before_birth = 2131364063;

  public static final int tv_story_highlight_date = 2131364064;

  public static final int tv_submit = 2131364065;

  public static final int tv_subtitle = 2131364066;

  public static final int tv_tag = 2131364067;

  public static final int tv_tag_count_1 = 2131364068;

  public static final int tv_tag_count_2 = 2131364069;

  public static final int tv_tag_count_3 = 2131364070;

  public static final int tv_text = 2131364071;

  public static final int tv_then_price = 2131364072;

  public static final int tv_time = 2131364073;

  public static final int tv_time_cost = 2131364074;

  public static final int tv_title = 2131364075;

  public static final int tv_tone_title = 2131364076;

  public static final int tv_upload_content_description = 2131364077;

  public static final int tv_upload_progress_description = 2131364078;

  public static final int tv_version_info = 2131364079;

  public static final int tv_warning_message = 2131364080;

  public static final int tv_warning_msg = 2131364081;

  public static final int tv_watermark = 2131364082;

  public static final int tv_weeks = 2131364083;

  public static final int tv_years = 2131364084;

  public static final int twenty = 2131364085;

  public static final int twoFactorAccountVerificationFragment = 2131364086;

  public static final int twoFactorActivatedFragment = 2131364087;

  public static final int twoFactorOtpVerificationFragment = 2131364088;

  public static final int twoFactorTurnOffGuideFragment = 2131364089;

  public static final int twoFactorTurnOnGuideFragment = 2131364090;

  public static final int twotypeswitch_baby_gender = 2131364091;

  public static final int txt_grant_privilege = 2131364092;

  public static final int txt_plan_title = 2131364093;

  public static final int txt_price = 2131364094;

  public static final int ucrop = 2131364095;

  public static final int ucrop_frame = 2131364096;

  public static final int ucrop_photobox = 2131364097;

  public static final int unchecked = 2131364098;

  public static final int uniform = 2131364099;

  public static final int unlabeled = 2131364100;

  public static final int up = 2131364101;

  public static final int update_later_btn = 2131364102;

  public static final int update_now_btn = 2131364103;

  public static final int upgrade_button = 2131364104;

  public static final int upload_image_1 = 2131364105;

  public static final int upload_image_2 = 2131364106;

  public static final int upload_image_3 = 2131364107;

  public static final int useLogo = 2131364108;

  public static final int user_icon = 2131364109;

  public static final int user_info = 2131364110;

  public static final int user_settings_container = 2131364111;

  public static final int valid_period = 2131364112;

  public static final int vertical = 2131364113;

  public static final int vertical_only = 2131364114;

  public static final int videoSummaryListFragment = 2131364115;

  public static final int videoSummaryRecordFragment = 2131364116;

  public static final int videoSummarySettingsFragment = 2131364117;

  public static final int videoSummaryTransitionFragment = 2131364118;

  public static final int videoSummaryVideoFragment = 2131364119;

  public static final int videoView_snapcute = 2131364120;

  public static final int video_container = 2131364121;

  public static final int video_decoder_gl_surface_view = 2131364122;

  public static final int video_group_divider = 2131364123;

  public static final int video_layout = 2131364124;

  public static final int video_progress_bar = 2131364125;

  public static final int video_view = 2131364126;

  public static final int view = 2131364127;

  public static final int view2 = 2131364128;

  public static final int view3 = 2131364129;

  public static final int view4 = 2131364130;

  public static final int view6 = 2131364131;

  public static final int viewPager = 2131364132;

  public static final int view_baby_gallery_video_mask = 2131364133;

  public static final int view_divider = 2131364134;

  public static final int view_empty = 2131364135;

  public static final int view_event_filter = 2131364136;

  public static final int view_event_time = 2131364137;

  public static final int view_event_title = 2131364138;

  public static final int view_gallery_top_mask = 2131364139;

  public static final int view_header = 2131364140;

  public static final int view_indicator = 2131364141;

  public static final int view_internal_rectangle = 2131364142;

  public static final int view_label_cloud = 2131364143;

  public static final int view_label_video = 2131364144;

  public static final int view_no_video_mask = 2131364145;

  public static final int view_offset_helper = 2131364146;

  public static final int view_overlay = 2131364147;

  public static final int view_pager = 2131364148;

  public static final int view_right_guideline = 2131364149;

  public static final int view_sensorsetup_scan_divider = 2131364150;

  public static final int view_setting_crossing_detect_divider = 2131364151;

  public static final int view_setting_divider = 2131364152;

  public static final int view_sleep_log = 2131364153;

  public static final int view_space = 2131364154;

  public static final int view_timeline_event = 2131364155;

  public static final int view_timeline_fallback = 2131364156;

  public static final int view_timeline_hour = 2131364157;

  public static final int view_timeline_motion = 2131364158;

  public static final int view_timeline_noise = 2131364159;

  public static final int view_timeline_record = 2131364160;

  public static final int view_timeline_snapshot = 2131364161;

  public static final int view_top_mask = 2131364162;

  public static final int view_transition = 2131364163;

  public static final int view_tree_lifecycle_owner = 2131364164;

  public static final int view_tree_on_back_pressed_dispatcher_owner = 2131364165;

  public static final int view_tree_saved_state_registry_owner = 2131364166;

  public static final int view_tree_view_model_store_owner = 2131364167;

  public static final int viewpager = 2131364168;

  public static final int viewpager_baby_gallery_detail = 2131364169;

  public static final int viewpager_inbox = 2131364170;

  public static final int visible = 2131364171;

  public static final int visible_removing_fragment_view_tag = 2131364172;

  public static final int warning = 2131364173;

  public static final int webview_content = 2131364174;

  public static final int week_picker = 2131364175;

  public static final int west = 2131364176;

  public static final int when_playing = 2131364177;

  public static final int wide = 2131364178;

  public static final int widget_list = 2131364179;

  public static final int wifi_icon_view = 2131364180;

  public static final int wifi_security_icon = 2131364181;

  public static final int wifi_signal_strength = 2131364182;

  public static final int withText = 2131364183;

  public static final int with_icon = 2131364184;

  public static final int withinBounds = 2131364185;

  public static final int worm = 2131364186;

  public static final int worm_dot = 2131364187;

  public static final int wrap = 2131364188;

  public static final int wrap_content = 2131364189;

  public static final int wrap_content_constrained = 2131364190;

  public static final int wrap_reverse = 2131364191;

  public static final int wrapper_controls = 2131364192;

  public static final int wrapper_reset_rotate = 2131364193;

  public static final int wrapper_rotate_by_angle = 2131364194;

  public static final int wrapper_states = 2131364195;

  public static final int x_left = 2131364196;

  public static final int x_right = 2131364197;

  /**
   * zoom holds the highest value, 2131364198. Its distance from ALT, 2131364198 - 2131361792 =
   * 2406, plus one equals the 2407 declared fields, which confirms the values have no gaps. A
   * literal copied elsewhere instead of the field name is only correct while this table stays
   * unchanged.
   */
  public static final int zoom = 2131364198;

  /**
   * Private and empty, so no code outside this class can create an instance. The constants stay
   * reachable only through the class name, for example R$id.zoom.
   */
  private R$id() {}
}
