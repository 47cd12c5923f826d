package il.co.calrivia;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int card_flip_left_in = 2130771992;
        public static int card_flip_left_out = 2130771993;
        public static int card_flip_right_in = 2130771994;
        public static int card_flip_right_out = 2130771995;
        public static int fade_in = 2130772000;
        public static int fade_out = 2130772001;
        public static int from_middle = 2130772003;
        public static int grow_animation = 2130772004;
        public static int scale_down = 2130772020;
        public static int scale_down_list_item = 2130772021;
        public static int scale_up = 2130772022;
        public static int shrink_animation = 2130772024;
        public static int slide_from_center = 2130772025;
        public static int slide_in_left = 2130772029;
        public static int slide_in_right = 2130772030;
        public static int slide_out_left = 2130772031;
        public static int slide_out_right = 2130772032;
        public static int slide_to_center = 2130772035;
        public static int to_middle = 2130772038;
        public static int tween = 2130772040;
        public static int zoom_in = 2130772041;
        public static int zoom_out = 2130772042;
    }

    public static final class attr {
        private attr() {}

        public static int digits = 2130969010;
        public static int directionRlt = 2130969011;
        public static int directionRtl = 2130969012;
        public static int enabled = 2130969058;
        public static int freezeText = 2130969174;
        public static int imeActionOptions = 2130969227;
        public static int indicatorLayoutAbove = 2130969237;
        public static int inflateLayout = 2130969240;
        public static int inputType = 2130969242;
        public static int is_custom_validation = 2130969248;
        public static int is_set_error_background = 2130969249;
        public static int is_subject_text_visible = 2130969250;
        public static int layoutResource = 2130969325;
        public static int maxLength = 2130969520;
        public static int minTextSize = 2130969534;
        public static int precision = 2130969655;
        public static int scrollEnabled = 2130969723;
        public static int selectedDotResource = 2130969736;
        public static int showIndicator = 2130969760;
        public static int sizeToFit = 2130969789;
        public static int tabBackground = 2130969850;
        public static int tabIndicatorColor = 2130969858;
        public static int tabIndicatorHeight = 2130969861;
        public static int tabMaxWidth = 2130969863;
        public static int tabMinWidth = 2130969864;
        public static int tabOnScreenLimit = 2130969866;
        public static int tabPadding = 2130969867;
        public static int tabPaddingBottom = 2130969868;
        public static int tabPaddingEnd = 2130969869;
        public static int tabPaddingStart = 2130969870;
        public static int tabPaddingTop = 2130969871;
        public static int tabSelectedTextColor = 2130969875;
        public static int tabSplit = 2130969876;
        public static int tabTextAppearance = 2130969878;
        public static int tag = 2130969881;
        public static int textAlignment = 2130969886;
        public static int textColor = 2130969930;
        public static int textSize = 2130969948;
        public static int typeface = 2130970042;
        public static int unSelectedDotResource = 2130970051;
    }

    public static final class color {
        private color() {}

        public static int black65 = 2131099691;
        public static int black_616161 = 2131099692;
        public static int black_edit_text = 2131099695;
        public static int black_text_view = 2131099697;
        public static int black_transparent = 2131099698;
        public static int blue_color = 2131099699;
        public static int bottomSheet_transparent_background = 2131099704;
        public static int colorAccent = 2131099731;
        public static int colorPrimary = 2131099732;
        public static int colorPrimaryDark = 2131099733;
        public static int colorPrimaryDarkActionBar = 2131099734;
        public static int colorPrimaryDarkOpeningScreen = 2131099735;
        public static int dark_list_selector = 2131099770;
        public static int error_red = 2131099823;
        public static int fire_base_push_color = 2131099835;
        public static int fragment_background = 2131099840;
        public static int fragment_contact_us_hint = 2131099841;
        public static int fragment_contact_us_lable = 2131099842;
        public static int fragment_contact_us_text = 2131099843;
        public static int fragment_coupon_edit_text_hint_color = 2131099844;
        public static int fragment_coupon_implement_button_text_color = 2131099845;
        public static int fragment_feedbacks_full_content_color = 2131099846;
        public static int fragment_feedbacks_top_background = 2131099847;
        public static int fragment_feedbacks_top_sums_color = 2131099848;
        public static int fragment_feedbacks_top_titles_color = 2131099849;
        public static int fragment_settings_separator_color = 2131099850;
        public static int fragment_settings_title_color = 2131099851;
        public static int fragmnet_settings_title_with_checkbox_text = 2131099852;
        public static int green_groupon = 2131099864;
        public static int grey_b2b1b1 = 2131099868;
        public static int grey_stroke_39579b = 2131099869;
        public static int light_list_selector = 2131099892;
        public static int main_color_from_base = 2131100330;
        public static int ripple = 2131100945;
        public static int sb_top_action_bar = 2131100948;
        public static int separatorColor = 2131100956;
        public static int side_menu_disabled_text = 2131100957;
        public static int side_menu_selector_color = 2131100958;
        public static int sign_in_base_error_text_color = 2131100959;
        public static int sign_in_base_hint_color = 2131100960;
        public static int sign_in_base_text_color = 2131100961;
        public static int sign_in_edit_text_stroke_color = 2131100962;
        public static int sign_in_error_edit_text_stroke = 2131100963;
        public static int sign_in_save_btn = 2131100964;
        public static int text_input_activated_color = 2131100984;
        public static int transparent = 2131100989;
        public static int white_color = 2131101006;
        public static int white_color_with_transparency = 2131101007;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int drawer_navigation_text = 2131165415;
        public static int drawer_width = 2131165416;
        public static int edit_text_big_height = 2131165423;
        public static int edit_text_big_width = 2131165424;
        public static int edit_text_font_size = 2131165425;
        public static int edit_text_height = 2131165426;
        public static int edit_text_phone_prefix_margin_right = 2131165427;
        public static int edit_text_phone_prefix_width = 2131165428;
        public static int edit_text_phone_width = 2131165429;
        public static int edit_text_width = 2131165431;
        public static int error_text_margin_bottom = 2131165432;
        public static int error_text_margin_top = 2131165433;
        public static int fragment_margin_12 = 2131165475;
        public static int fragment_margin_15 = 2131165476;
        public static int fragment_margin_17 = 2131165477;
        public static int fragment_settings_sub_title = 2131165478;
        public static int fragment_settings_title = 2131165479;
        public static int no_result_search_query = 2131166160;
        public static int row_listview_menu_list_height = 2131166244;
        public static int row_listview_menu_list_margin_end = 2131166245;
        public static int row_listview_menu_list_margin_start = 2131166246;
        public static int row_listview_menu_list_width = 2131166247;
        public static int side_menu_text_size = 2131166252;
        public static int sign_in_edit_text_margin_right_right = 2131166253;
        public static int sign_in_error_label_font_size = 2131166254;
        public static int sign_in_text_label_margin_left = 2131166255;
        public static int tab_bar_height = 2131166346;
        public static int text_size_10 = 2131166347;
        public static int text_size_11 = 2131166348;
        public static int text_size_12 = 2131166349;
        public static int text_size_13 = 2131166350;
        public static int text_size_14 = 2131166351;
        public static int text_size_15 = 2131166352;
        public static int text_size_16 = 2131166353;
        public static int text_size_17 = 2131166354;
        public static int text_size_18 = 2131166355;
        public static int text_size_19 = 2131166356;
        public static int text_size_20 = 2131166357;
        public static int text_size_22 = 2131166358;
        public static int text_size_25 = 2131166359;
        public static int text_size_28 = 2131166360;
        public static int text_size_30 = 2131166361;
        public static int text_size_32 = 2131166362;
        public static int text_size_37 = 2131166363;
    }

    public static final class drawable {
        private drawable() {}

        public static int arrow_down = 2131230873;
        public static int bg_semi_black_snackbar = 2131230932;
        public static int bordered_edit_text = 2131230953;
        public static int bordered_error_edit_text = 2131230955;
        public static int bottom_sheet_background = 2131230956;
        public static int check_box_off = 2131230983;
        public static int check_box_on = 2131230984;
        public static int checkbox_selector = 2131230986;
        public static int cursor_black = 2131231060;
        public static int custom_bottom_sheet_background = 2131231061;
        public static int default_loader_animation = 2131231072;
        public static int firebase_push_logo = 2131231194;
        public static int green_x = 2131231222;
        public static int grey_stroke_view = 2131231233;
        public static int help = 2131231249;
        public static int ic_close = 2131231280;
        public static int mc_wallet_balance_background = 2131231571;
        public static int rounded_dialog_background = 2131231888;
        public static int side_menu_background_selector = 2131232010;
        public static int side_menu_text_selector = 2131232011;
        public static int sign_up = 2131232012;
        public static int submit_btn_blue = 2131232140;
        public static int submit_btn_white = 2131232141;
        public static int tab_text_color_selector = 2131232146;
        public static int text_view_text_color_selector = 2131232152;
        public static int user = 2131232171;
    }

    public static final class font {
        private font() {}

        public static int font_bold = 2131296256;
        public static int font_light = 2131296257;
        public static int font_regular = 2131296258;
        public static int font_semiBold = 2131296259;
        public static int narkis_block_condensed_bold = 2131296260;
        public static int narkis_block_condensed_medium = 2131296261;
        public static int narkis_block_condensed_thin = 2131296262;
        public static int narkis_block_medium = 2131296263;
        public static int narkisblock_bold = 2131296264;
        public static int narkisblock_regular = 2131296265;
        public static int roboto_black = 2131296266;
        public static int roboto_regular = 2131296268;
        public static int speedee = 2131296269;
        public static int speedee_bold = 2131296270;
        public static int speedee_bold_italic = 2131296271;
        public static int speedee_italic = 2131296272;
        public static int speedee_light = 2131296273;
        public static int speedee_light_italic = 2131296274;
        public static int speedeearabic_a_blk = 2131296275;
        public static int speedeearabic_a_bold = 2131296276;
        public static int speedeearabic_a_light = 2131296277;
        public static int speedeearabic_a_rg = 2131296278;
    }

    public static final class id {
        private id() {}

        public static int appBannerView = 2131361915;
        public static int appBar = 2131361916;
        public static int bold = 2131361943;
        public static int bottomLine = 2131361953;
        public static int btnClose = 2131361978;
        public static int btnContinue = 2131361980;
        public static int btnSearch = 2131362028;
        public static int btnSend = 2131362029;
        public static int cbAds = 2131362073;
        public static int cbCheckbox = 2131362075;
        public static int cbEncryption = 2131362076;
        public static int cbFlurryAnalytics = 2131362077;
        public static int cbFontType = 2131362078;
        public static int cbPushNotification = 2131362079;
        public static int cbTermsOfUse = 2131362081;
        public static int center = 2131362082;
        public static int classText = 2131362097;
        public static int compoundButton = 2131362125;
        public static int conBold = 2131362127;
        public static int conMedium = 2131362128;
        public static int conThin = 2131362129;
        public static int containerLayout = 2131362136;
        public static int coordinatorLayout = 2131362143;
        public static int done = 2131362201;
        public static int drawerViewLeft = 2131362211;
        public static int drawerViewRight = 2131362212;
        public static int drawer_layout = 2131362213;
        public static int editText = 2131362222;
        public static int edit_text_form_view = 2131362224;
        public static int emailAddress = 2131362243;
        public static int end = 2131362248;
        public static int etBarcode = 2131362256;
        public static int etEmail = 2131362260;
        public static int etPhone = 2131362266;
        public static int etPhonePrefix = 2131362267;
        public static int etUrlForDevelopers = 2131362271;
        public static int etViewForm = 2131362272;
        public static int expList = 2131362326;
        public static int flFragment = 2131362359;
        public static int fullName = 2131362377;
        public static int go = 2131362384;
        public static int ibClose = 2131362424;
        public static int inputLayout = 2131362450;
        public static int ivArrowSubTitle = 2131362482;
        public static int ivBgBanner = 2131362492;
        public static int ivHelp = 2131362534;
        public static int ivLoader = 2131362546;
        public static int ivStartupImage = 2131362594;
        public static int llBanner = 2131362648;
        public static int llContainer = 2131362657;
        public static int llPagerIndicator = 2131362680;
        public static int llPhoneEditText = 2131362682;
        public static int lvList = 2131362713;
        public static int mapFrame = 2131362717;
        public static int medium = 2131362748;
        public static int middleLine1 = 2131362752;
        public static int middleLine2 = 2131362753;
        public static int missingContainer = 2131362756;
        public static int multiLine = 2131362788;
        public static int next = 2131362817;
        public static int none = 2131362822;
        public static int number = 2131362830;
        public static int password = 2131362877;
        public static int personName = 2131362884;
        public static int phone = 2131362888;
        public static int previous = 2131362918;
        public static int progressDialog = 2131362924;
        public static int pvPager = 2131362928;
        public static int regular = 2131362954;
        public static int rlContainer = 2131362985;
        public static int rlEditTextContainer = 2131362996;
        public static int rlViewFormEditTextContainer = 2131363074;
        public static int roboto = 2131363093;
        public static int rvSettings = 2131363152;
        public static int search = 2131363178;
        public static int send = 2131363194;
        public static int signUpPassword = 2131363218;
        public static int start = 2131363304;
        public static int tabContainer = 2131363337;
        public static int tabsLayout = 2131363342;
        public static int toolbar = 2131363393;
        public static int topLine = 2131363396;
        public static int tvAppCheckListDialog = 2131363442;
        public static int tvApplicationName = 2131363445;
        public static int tvApplicationServerVersion = 2131363446;
        public static int tvApplicationToken = 2131363447;
        public static int tvApplicationVersionName = 2131363448;
        public static int tvClassName = 2131363482;
        public static int tvContent = 2131363494;
        public static int tvDevelopersEnvironment = 2131363517;
        public static int tvError = 2131363534;
        public static int tvErrorUseOfTerms = 2131363536;
        public static int tvFirebaseNotExist = 2131363548;
        public static int tvForgotPassword = 2131363554;
        public static int tvFullUrl = 2131363558;
        public static int tvMissing = 2131363611;
        public static int tvOverallMsg = 2131363655;
        public static int tvPasswordRestoreDesc = 2131363659;
        public static int tvPermissions = 2131363662;
        public static int tvSendLogs = 2131363702;
        public static int tvShceme = 2131363712;
        public static int tvStageEnvironment = 2131363718;
        public static int tvSubject = 2131363737;
        public static int tvTabTitle = 2131363742;
        public static int tvTermsOfUse = 2131363744;
        public static int tvText = 2131363746;
        public static int tvTitle = 2131363751;
        public static int tvUrl = 2131363770;
        public static int tvUserAgent = 2131363773;
        public static int tvViewFormError = 2131363783;
        public static int tvViewFormSubject = 2131363784;
        public static int unspecified = 2131363798;
        public static int vBirthDay = 2131363803;
        public static int vConfirmPassword = 2131363804;
        public static int vEmail = 2131363806;
        public static int vFirstName = 2131363807;
        public static int vImage = 2131363809;
        public static int vLastName = 2131363810;
        public static int vPassword = 2131363812;
        public static int vPhoneNum = 2131363813;
        public static int vSeparator = 2131363814;
        public static int vgScannerView = 2131363818;
        public static int vgSwipeRefresh = 2131363819;
        public static int viewPager = 2131363823;
        public static int viewStartupImage = 2131363825;
        public static int wvBlings = 2131363854;
        public static int wvContentPage = 2131363856;
    }

    public static final class layout {
        private layout() {}

        public static int action_bar = 2131558428;
        public static int activity_base = 2131558430;
        public static int activity_start_up_splash = 2131558432;
        public static int app_banner = 2131558441;
        public static int bottom_navigation = 2131558445;
        public static int bottom_sheet_base = 2131558449;
        public static int dialog_about_application = 2131558537;
        public static int dialog_developers = 2131558539;
        public static int dialog_missing_ids = 2131558541;
        public static int fragment_base_settings = 2131558576;
        public static int fragment_base_tab_layout = 2131558577;
        public static int fragment_content_page = 2131558586;
        public static int fragment_contianer = 2131558587;
        public static int row_settings_btn = 2131558827;
        public static int row_settings_category_header = 2131558828;
        public static int row_settings_row_with_checkbox = 2131558829;
        public static int row_settings_sub_header = 2131558830;
        public static int side_menu_button = 2131558840;
        public static int view_app_banner = 2131558865;
        public static int view_close_banner = 2131558868;
        public static int view_compound_btn_form = 2131558869;
        public static int view_contact_us_edit_text_form = 2131558870;
        public static int view_custom_tab_layout = 2131558872;
        public static int view_edit_text = 2131558876;
        public static int view_edit_text_form = 2131558877;
        public static int view_edit_text_phone_form = 2131558878;
        public static int view_header_user = 2131558881;
        public static int view_inmanage_pager_view = 2131558882;
        public static int view_map_frame = 2131558883;
        public static int view_progress_bar_dialog = 2131558890;
        public static int view_separator = 2131558895;
        public static int view_startup_images = 2131558896;
        public static int view_text_input_form = 2131558898;
        public static int view_text_input_form_test = 2131558899;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131755009;
    }

    public static final class raw {
        private raw() {}

        public static int request_loader = 2131886167;
    }

    public static final class string {
        private string() {}

        public static int about_application_dialog_title = 2131951643;
        public static int accept_camera_and_storage_message = 2131951644;
        public static int accept_location_permission_message = 2131951645;
        public static int accept_location_permission_negative_btn = 2131951646;
        public static int accept_location_permission_positive_btn = 2131951647;
        public static int alert_cancel = 2131951648;
        public static int alert_confirm = 2131951649;
        public static int api_toast_exit = 2131951651;
        public static int app_name = 2131951652;
        public static int app_name_header = 2131951653;
        public static int applicationTokenText = 2131951655;
        public static int application_base_url = 2131951656;
        public static int application_full_base_url = 2131951657;
        public static int application_name = 2131951658;
        public static int application_server_version = 2131951659;
        public static int application_version_name = 2131951660;
        public static int developers_dialog_info_btn_txt = 2131951733;
        public static int dialog_password_restore_desc_text = 2131951734;
        public static int dialog_password_restore_send_btn_text = 2131951735;
        public static int drawer_navigation_signin = 2131951740;
        public static int drawer_navigation_signup = 2131951741;
        public static int drawer_navigation_welcome_use = 2131951742;
        public static int encryption = 2131951746;
        public static int exit_developers_enviroment = 2131951766;
        public static int fire_base_push_app_name = 2131951834;
        public static int flurry_analytics = 2131951836;
        public static int font_type = 2131951837;
        public static int fragment_login_continue_btn_text = 2131951838;
        public static int fragment_login_email_error = 2131951839;
        public static int fragment_login_email_label = 2131951840;
        public static int fragment_login_forgot_password = 2131951841;
        public static int fragment_login_password_error = 2131951842;
        public static int fragment_login_password_label = 2131951843;
        public static int fragment_sign_up_ads_text = 2131951844;
        public static int fragment_sign_up_birth_day_placeholder = 2131951845;
        public static int fragment_sign_up_continue_btn_text = 2131951846;
        public static int fragment_sign_up_email_error = 2131951847;
        public static int fragment_sign_up_email_label = 2131951848;
        public static int fragment_sign_up_email_placeholder = 2131951849;
        public static int fragment_sign_up_first_name_error = 2131951850;
        public static int fragment_sign_up_first_name_label = 2131951851;
        public static int fragment_sign_up_first_name_placeholder = 2131951852;
        public static int fragment_sign_up_last_name = 2131951853;
        public static int fragment_sign_up_last_name_error = 2131951854;
        public static int fragment_sign_up_last_name_placeholder = 2131951855;
        public static int fragment_sign_up_overall_error_msg = 2131951856;
        public static int fragment_sign_up_password_confirm_error = 2131951857;
        public static int fragment_sign_up_password_confirm_label = 2131951858;
        public static int fragment_sign_up_password_confirm_placeholder = 2131951859;
        public static int fragment_sign_up_password_error = 2131951860;
        public static int fragment_sign_up_password_label = 2131951861;
        public static int fragment_sign_up_password_placeholder = 2131951862;
        public static int fragment_sign_up_phone_helper_text = 2131951863;
        public static int fragment_sign_up_phone_num_error = 2131951864;
        public static int fragment_sign_up_phone_num_label = 2131951865;
        public static int fragment_sign_up_phone_num_placeholder = 2131951866;
        public static int fragment_sign_up_skip_btn_text = 2131951867;
        public static int fragment_sign_up_terms_of_use_error = 2131951868;
        public static int fragment_sign_up_terms_of_use_text = 2131951869;
        public static int google_analytics = 2131951876;
        public static int gps_cancel_button_dialog = 2131951881;
        public static int gps_confirm_button_dialog = 2131951882;
        public static int gps_massage_dialog = 2131951883;
        public static int network_is_disable = 2131952066;
        public static int new_login_dialog_btn = 2131952067;
        public static int new_login_dialog_subtitle = 2131952068;
        public static int new_login_dialog_subtitle_2 = 2131952069;
        public static int new_login_dialog_title = 2131952070;
        public static int new_missing_subscription_btn_negative = 2131952071;
        public static int new_missing_subscription_btn_positive = 2131952072;
        public static int new_missing_subscription_title = 2131952073;
        public static int news_letter_register_areas_btn = 2131952074;
        public static int news_letter_register_areas_no_areas_btn = 2131952075;
        public static int nis = 2131952076;
        public static int no_access_to_server = 2131952078;
        public static int no_developers_environment = 2131952079;
        public static int no_navigation_app = 2131952080;
        public static int no_stage_environment = 2131952082;
        public static int notification_description = 2131952084;
        public static int permission_negative_btn = 2131952094;
        public static int permission_positive_btn = 2131952095;
        public static int permissions = 2131952096;
        public static int phone_number_validation_regex = 2131952097;
        public static int push_notifications = 2131952107;
        public static int required_field_error = 2131952114;
        public static int scheme = 2131952115;
        public static int schemeText = 2131952116;
        public static int send_logs_btn_txt = 2131952123;
        public static int share_title = 2131952132;
        public static int splash_credit_text = 2131952135;
        public static int splash_version_text = 2131952136;
        public static int to_developers_enviroment = 2131952181;
        public static int user_agent = 2131952184;
        public static int user_preference_email = 2131952185;
        public static int user_preference_unselect_all = 2131952186;
        public static int version_not_valid_exit = 2131952187;
        public static int version_not_valid_remind_later = 2131952188;
        public static int version_not_valid_update = 2131952189;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2132017163;
        public static int BaseAppTheme = 2132017443;
        public static int BottomSheetDialogTheme = 2132017447;
        public static int CustomBottomSheet = 2132017453;
        public static int CustomDialogStyle = 2132017455;
        public static int CustomShapeAppearanceBottomSheetDialog = 2132017456;
        public static int KeterInputHint = 2132017496;
        public static int ProgressAnimation_Window = 2132017556;
        public static int Ripple = 2132017557;
        public static int contact_us_edit_text_description = 2132018397;
        public static int edit_text_big = 2132018398;
        public static int edit_text_contact_us = 2132018399;
        public static int edit_text_contact_us_content = 2132018400;
        public static int edit_text_description = 2132018401;
        public static int edit_text_phone = 2132018402;
        public static int edit_text_phone_prefix = 2132018403;
        public static int edit_text_sign_up = 2132018404;
        public static int error_text_view = 2132018405;
        public static int error_text_view_contact_us = 2132018406;
        public static int submit_btn = 2132018408;
        public static int submit_btn_blue = 2132018409;
        public static int submit_btn_white = 2132018410;
        public static int text_err_input_form = 2132018411;
        public static int text_input_form = 2132018412;
        public static int text_input_style = 2132018413;
    }

    public static final class styleable {
        private styleable() {}

        public static int BaseInputFormView_imeActionOptions = 0;
        public static int BaseInputFormView_inputType = 1;
        public static int BaseInputFormView_is_custom_validation = 2;
        public static int BaseInputFormView_textColor = 3;
        public static int BaseInputFormView_textSize = 4;
        public static int BaseInputFormView_typeface = 5;
        public static int[] BaseInputFormView = { 2130969227, 2130969242, 2130969248, 2130969930, 2130969948, 2130970042 };
        public static int BasePagerView_directionRtl = 0;
        public static int BasePagerView_indicatorLayoutAbove = 1;
        public static int BasePagerView_inflateLayout = 2;
        public static int BasePagerView_selectedDotResource = 3;
        public static int BasePagerView_showIndicator = 4;
        public static int BasePagerView_unSelectedDotResource = 5;
        public static int[] BasePagerView = { 2130969012, 2130969237, 2130969240, 2130969736, 2130969760, 2130970051 };
        public static int EditTextFormView_digits = 0;
        public static int EditTextFormView_enabled = 1;
        public static int EditTextFormView_freezeText = 2;
        public static int EditTextFormView_imeActionOptions = 3;
        public static int EditTextFormView_inputType = 4;
        public static int EditTextFormView_is_custom_validation = 5;
        public static int EditTextFormView_is_set_error_background = 6;
        public static int EditTextFormView_is_subject_text_visible = 7;
        public static int EditTextFormView_layoutResource = 8;
        public static int EditTextFormView_maxLength = 9;
        public static int EditTextFormView_tag = 10;
        public static int EditTextFormView_textAlignment = 11;
        public static int EditTextFormView_textColor = 12;
        public static int EditTextFormView_textSize = 13;
        public static int[] EditTextFormView = { 2130969010, 2130969058, 2130969174, 2130969227, 2130969242, 2130969248, 2130969249, 2130969250, 2130969325, 2130969520, 2130969881, 2130969886, 2130969930, 2130969948 };
        public static int InManageTextView_minTextSize = 0;
        public static int InManageTextView_precision = 1;
        public static int InManageTextView_sizeToFit = 2;
        public static int InManageTextView_typeface = 3;
        public static int[] InManageTextView = { 2130969534, 2130969655, 2130969789, 2130970042 };
        public static int RecyclerTabLayout_scrollEnabled = 0;
        public static int RecyclerTabLayout_tabBackground = 1;
        public static int RecyclerTabLayout_tabIndicatorColor = 2;
        public static int RecyclerTabLayout_tabIndicatorHeight = 3;
        public static int RecyclerTabLayout_tabMaxWidth = 4;
        public static int RecyclerTabLayout_tabMinWidth = 5;
        public static int RecyclerTabLayout_tabOnScreenLimit = 6;
        public static int RecyclerTabLayout_tabPadding = 7;
        public static int RecyclerTabLayout_tabPaddingBottom = 8;
        public static int RecyclerTabLayout_tabPaddingEnd = 9;
        public static int RecyclerTabLayout_tabPaddingStart = 10;
        public static int RecyclerTabLayout_tabPaddingTop = 11;
        public static int RecyclerTabLayout_tabSelectedTextColor = 12;
        public static int RecyclerTabLayout_tabSplit = 13;
        public static int RecyclerTabLayout_tabTextAppearance = 14;
        public static int[] RecyclerTabLayout = { 2130969723, 2130969850, 2130969858, 2130969861, 2130969863, 2130969864, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969875, 2130969876, 2130969878 };
        public static int WrapContentRtlPager_directionRlt = 0;
        public static int[] WrapContentRtlPager = { 2130969011 };
    }

    public static final class xml {
        private xml() {}

        public static int analytics = 2132148224;
    }
}
