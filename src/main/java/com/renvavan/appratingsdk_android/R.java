package com.renvavan.appratingsdk_android;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131099690;
        public static int purple_200 = 2131100595;
        public static int purple_500 = 2131100596;
        public static int purple_700 = 2131100597;
        public static int teal_200 = 2131100981;
        public static int teal_700 = 2131100982;
        public static int white = 2131101005;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131231351;
        public static int ic_launcher_foreground = 2131231352;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnDismiss = 2131361989;
        public static int btnRateInStore = 2131362021;
        public static int btnSendRating = 2131362030;
        public static int ratingBar = 2131362934;

        private id() {
        }
    }

    public static final class layout {
        public static int default_rate_in_play_store_dialog = 2131558518;
        public static int default_rate_us_dialog = 2131558519;
        public static int thanks_for_rating_dialog = 2131558859;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755009;
        public static int ic_launcher_round = 2131755011;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131951652;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AppRatingSDKAndroid = 2132017797;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148228;
        public static int data_extraction_rules = 2132148229;

        private xml() {
        }
    }
}
