package il.co.calrivia.mcdonalds;

public final class R {

    public static final class menu {
        public static int bottom_navigation_menu = 2131689472;
        private menu() {}
    }

    public static final class mipmap {

        public static int ic_empty_tray = 2131755008;
        public static int ic_launcher = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_round = 2131755011;
        public static int ic_no_paypal = 2131755012;
        private mipmap() {}
    }

    public static final class raw {
        public static int anim_confetti = 2131886080;
        public static int anim_delivery_bike = 2131886081;
        public static int anim_dine_in = 2131886082;
        public static int anim_double_chose = 2131886083;
        public static int anim_double_loss = 2131886084;
        public static int anim_double_win_chose_prize = 2131886085;
        public static int anim_double_win_loser = 2131886086;
        public static int anim_double_win_winner = 2131886087;
        public static int anim_explanation_bg = 2131886088;
        public static int anim_game_coins_footer = 2131886089;
        public static int anim_info_bg_green = 2131886090;
        public static int anim_my_tray_popup = 2131886091;
        public static int anim_time_is_up_bg = 2131886092;
        public static int anim_trivia_bg_green = 2131886093;
        public static int anim_trivia_bg_red = 2131886094;
        public static int anim_wheel_1 = 2131886095;
        public static int anim_wheel_10 = 2131886096;
        public static int anim_wheel_1_2 = 2131886097;
        public static int anim_wheel_2 = 2131886098;
        public static int anim_wheel_2_2 = 2131886099;
        public static int anim_wheel_3 = 2131886100;
        public static int anim_wheel_4 = 2131886101;
        public static int anim_wheel_5 = 2131886102;
        public static int anim_wheel_green = 2131886103;
        public static int anim_wheel_red = 2131886104;
        public static int anim_wheel_yellow = 2131886105;
        public static int big_mac_1_3_lottie = 2131886106;
        public static int big_mac_2_4_lottie = 2131886107;
        public static int birthday_animation = 2131886108;
        public static int bit_animation = 2131886109;
        public static int blings_json = 2131886110;
        public static int bonappetit_3_3lottie = 2131886111;
        public static int bonappetit_4_4_lottie = 2131886112;
        public static int car_serve_3_2_lottie = 2131886113;
        public static int confetti_gif = 2131886114;
        public static int delivery_2_3_lottie = 2131886115;
        public static int delivery_3_4_lottie = 2131886116;
        public static int eurovision_splash = 2131886117;
        public static int fifa_world_cup_splash = 2131886118;
        public static int mcdrive_2_3_lottie = 2131886162;
        public static int my_tray_animation = 2131886163;
        public static int payment_awaits = 2131886164;
        public static int ready_2_3_lottie = 2131886166;
        public static int schools_starts_splash = 2131886168;
        public static int serve_to_table_2_3_lottie = 2131886169;
        public static int silvester_splash = 2131886170;
        public static int sound = 2131886171;
        public static int splash_1_green = 2131886173;
        public static int splash_2_jump = 2131886174;
        public static int splash_3_yellow = 2131886175;
        public static int splash_school = 2131886176;
        public static int summer_splash = 2131886177;
        public static int takeout_2_3_lottie = 2131886178;
        public static int valentines_splash = 2131886179;
        public static int winter_splash = 2131886180;
        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131951652;
        public static int cancel = 2131951675;
        public static int channel_name = 2131951676;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951683;
        public static int confirm = 2131951725;
        public static int default_web_client_id = 2131951732;
        public static int dialog_soldier_content = 2131951736;
        public static int dialog_soldier_no_btn = 2131951737;
        public static int dialog_soldier_ok_btn = 2131951738;
        public static int dialog_soldier_title = 2131951739;
        public static int dummy_string = 2131951744;
        public static int editModeButtonText = 2131951745;
        public static int facebook_app_id = 2131951822;
        public static int facebook_client_token = 2131951823;
        public static int fb_login_protocol_scheme = 2131951824;
        public static int filter_by = 2131951826;
        public static int firebase_database_url = 2131951835;
        public static int ga_Nutrition_button = 2131951870;
        public static int game_view_content_description = 2131951871;
        public static int gcm_defaultSenderId = 2131951872;
        public static int google_api_key = 2131951877;
        public static int google_app_id = 2131951878;
        public static int google_crash_reporting_api_key = 2131951879;
        public static int google_storage_bucket = 2131951880;
        public static int griil_options_view_grill_item_type = 2131951884;
        public static int grill_options_quantity = 2131951885;
        public static int hello_blank_fragment = 2131951886;
        public static int mcMoney_title = 2131951987;
        public static int mcmoney_menu_category_header_sub_title = 2131951988;
        public static int mcmoney_menu_category_header_title = 2131951989;
        public static int message_enter_first_name = 2131951996;
        public static int message_enter_last_name = 2131951997;
        public static int message_enter_phone_number = 2131951998;
        public static int myBenefitsButtonText = 2131952063;
        public static int myTrayTitleText = 2131952064;
        public static int nis_symbol = 2131952077;
        public static int no_network_message = 2131952081;
        public static int order_code = 2131952087;
        public static int pay_with_googlepay_button_content_description = 2131952093;
        public static int project_id = 2131952106;
        public static int push_settings_explanation = 2131952108;
        public static int security_settings_pib_code_before_creditcard = 2131952121;
        public static int server_client_id = 2131952124;
        public static int settings_accept_news_letter = 2131952125;
        public static int settings_edit = 2131952126;
        public static int settings_first_name = 2131952127;
        public static int settings_last_name = 2131952128;
        public static int settings_phone_namber = 2131952129;
        public static int settings_save = 2131952130;
        public static int settings_title = 2131952131;
        public static int text_content_description = 2131952180;
        private string() {}
    }

    public static final class style {
        public static int ArabActiveTextStyle = 2132017164;
        public static int ArabInactiveTextStyle = 2132017165;
        public static int Base_Theme_McDonaldsAndroid = 2132017275;
        public static int BottomNavigationView = 2132017444;
        public static int BottomNavigationViewTextStyle = 2132017446;
        public static int BottomNavigationView_Active = 2132017445;
        public static int BottomSheetDialogTheme = 2132017447;
        public static int BottomSheetDialogThemeCustom = 2132017448;
        public static int BottomSheetRoundedCorners = 2132017449;
        public static int CustomBottomSheetStyle = 2132017454;
        public static int CustomDialogStyle = 2132017455;
        public static int EnglishActiveTextStyle = 2132017458;
        public static int EnglishInactiveTextStyle = 2132017459;
        public static int HebrewActiveTextStyle = 2132017494;
        public static int HebrewInactiveTextStyle = 2132017495;
        public static int ListViewmacdonalsTheme = 2132017497;
        public static int MaterialTheme = 2132017518;
        public static int RoundedDialog = 2132017558;
        public static int SettingsEditView = 2132017576;
        public static int SettingsSwitch = 2132017577;
        public static int SwitchButtonStyle = 2132017648;
        public static int SwitchYellowButtonMD = 2132017649;
        public static int Theme_McDonaldsAndroid = 2132017881;
        public static int TransparentDialog = 2132017996;
        public static int bottomSheetCard_custom_corners = 2132018385;
        public static int btnStyle = 2132018386;
        public static int btnWhiteWithShadow = 2132018387;
        public static int btnYellowWithShadow = 2132018388;
        public static int mcCoinsInvitationBtnStyle = 2132018407;
        public static int triviaBtnStyle = 2132018415;
        private style() {}
    }

    public static final class styleable {
        public static int[] EditSaveCloseView = { 2130969030, 2130969038 };
        public static int EditSaveCloseView_drawableButton = 0;
        public static int EditSaveCloseView_drawableTitle = 1;

        public static int[] McButton = { 2130968731, 2130968738, 2130968748, 2130968749, 2130968750, 2130968751, 2130969165, 2130969222, 2130969224 };
        public static int McButton_buttonBackgroundColor = 0;
        public static int McButton_buttonCornerRadius = 1;
        public static int McButton_buttonText = 2;
        public static int McButton_buttonTextColor = 3;
        public static int McButton_buttonTextSize = 4;
        public static int McButton_buttonTextStyle = 5;
        public static int McButton_fontType = 6;
        public static int McButton_imagePosition = 7;
        public static int McButton_imageSrc = 8;

        public static int[] McImageButton = { 2130968622, 2130968670, 2130969165, 2130969228, 2130969948 };
        public static int McImageButton_addRadius = 0;
        public static int McImageButton_backgroundTint = 1;
        public static int McImageButton_fontType = 2;
        public static int McImageButton_imgSrc = 3;
        public static int McImageButton_textSize = 4;

        public static int[] McTextView = { 2130969165, 2130969230 };
        public static int McTextView_fontType = 0;
        public static int McTextView_includeFontPadding = 1;

        public static int[] Switch = { 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309 };
        public static int Switch_kswAnimationDuration = 0;
        public static int Switch_kswBackColor = 1;
        public static int Switch_kswBackDrawable = 2;
        public static int Switch_kswBackMeasureRatio = 3;
        public static int Switch_kswBackRadius = 4;
        public static int Switch_kswFadeBack = 5;
        public static int Switch_kswTextMarginH = 6;
        public static int Switch_kswTextOff = 7;
        public static int Switch_kswTextOn = 8;
        public static int Switch_kswThumbColor = 9;
        public static int Switch_kswThumbDrawable = 10;
        public static int Switch_kswThumbHeight = 11;
        public static int Switch_kswThumbMargin = 12;
        public static int Switch_kswThumbMarginBottom = 13;
        public static int Switch_kswThumbMarginLeft = 14;
        public static int Switch_kswThumbMarginRight = 15;
        public static int Switch_kswThumbMarginTop = 16;
        public static int Switch_kswThumbRadius = 17;
        public static int Switch_kswThumbWidth = 18;
        public static int Switch_kswTintColor = 19;

        public static int[] ToggleImageButton = { 2130969165, 2130970001, 2130970002 };
        public static int ToggleImageButton_fontType = 0;
        public static int ToggleImageButton_toggleImgSrc = 1;
        public static int ToggleImageButton_toggleTextSize = 2;
        private styleable() {}
    }

    public static final class xml {
        public static int analytics = 2132148224;
        public static int auto_scaled_disabled = 2132148227;
        public static int backup_rules = 2132148228;
        public static int data_extraction_rules = 2132148229;
        public static int provider_paths = 2132148231;
        private xml() {}
    }
}
