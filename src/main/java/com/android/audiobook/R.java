package com.android.audiobook;

public final class R {
    public static final class color {
        public static int appBackground = 2131034141;
        public static int black = 2131034146;
        public static int bottomNavColor = 2131034147;
        public static int bottom_nav_color = 2131034148;
        public static int customBlue = 2131034178;
        public static int customGrey = 2131034179;
        public static int customLightBlue = 2131034180;
        public static int customWhite = 2131034181;
        public static int dialogBackground = 2131034222;
        public static int ic_launcher_background = 2131034233;
        public static int orange = 2131034890;
        public static int switch_thumb_color = 2131034906;
        public static int switch_track_color = 2131034913;
        public static int tabSelectedTextColor = 2131034914;
        public static int tabTextColor = 2131034915;
        public static int white = 2131034918;

        private color() {
        }
    }

    public static final class drawable {
        public static int avtar = 2131165305;
        public static int banner_skelton = 2131165306;
        public static int banner_test_img = 2131165307;
        public static int bg_upi_payment = 2131165308;
        public static int books_bg = 2131165309;
        public static int bt_nxt_icon = 2131165310;
        public static int bt_pause_icon = 2131165311;
        public static int bt_play_icon = 2131165312;
        public static int bt_prv_icon = 2131165313;
        public static int button_bodor_bg = 2131165322;
        public static int calendar_icon = 2131165323;
        public static int category_menu_icon = 2131165324;
        public static int category_skelton = 2131165325;
        public static int close = 2131165326;
        public static int contact_support = 2131165346;
        public static int dialog_background = 2131165352;
        public static int fb_follow = 2131165353;
        public static int follow_us = 2131165354;
        public static int free_bg = 2131165355;
        public static int gradient_banner_bg = 2131165358;
        public static int gradient_button_bg = 2131165359;
        public static int home_category_skelton = 2131165360;
        public static int home_menu_icon = 2131165361;
        public static int ic_back = 2131165363;
        public static int ic_info = 2131165372;
        public static int image_temp1 = 2131165385;
        public static int image_temp2 = 2131165386;
        public static int info_icon = 2131165388;
        public static int instagram_follow = 2131165389;
        public static int log_out = 2131165390;
        public static int login_bg = 2131165391;
        public static int logo = 2131165392;
        public static int mic_bg = 2131165414;
        public static int mic_icon = 2131165415;
        public static int mp_next = 2131165416;
        public static int mp_nxt_10 = 2131165417;
        public static int mp_prev_10 = 2131165418;
        public static int mp_previous = 2131165419;
        public static int music_follow = 2131165457;
        public static int no_item_background = 2131165459;
        public static int pause_bt = 2131165473;
        public static int phonepaynote = 2131165474;
        public static int pic_edit_icon = 2131165475;
        public static int play_temp = 2131165476;
        public static int playbt = 2131165477;
        public static int premium = 2131165478;
        public static int premium_item_bg = 2131165479;
        public static int premium_item_bg2 = 2131165480;
        public static int premium_menu_icon = 2131165481;
        public static int privacy_policy = 2131165482;
        public static int profile_menu_icon = 2131165483;
        public static int rate_us = 2131165485;
        public static int search_icon = 2131165486;
        public static int seekbar_progress = 2131165487;
        public static int sign_bt = 2131165488;
        public static int speed = 2131165489;
        public static int splash_bg = 2131165490;
        public static int stash_play_solid = 2131165491;
        public static int strike_line = 2131165492;
        public static int subscription_plan_icon = 2131165493;
        public static int tab_selector = 2131165494;
        public static int terms_condition = 2131165495;
        public static int verify = 2131165499;
        public static int white_cursor = 2131165500;
        public static int yellow_round = 2131165501;

        private drawable() {
        }
    }

    public static final class font {
        public static int nunito_sans = 2131230720;
        public static int nunito_sans_bold = 2131230721;
        public static int nunito_sans_medium = 2131230722;

        private font() {
        }
    }

    public static final class id {
        public static int bottomNavigationView = 2131296355;
        public static int btnClose = 2131296365;
        public static int btnRetry = 2131296366;
        public static int button = 2131296367;
        public static int cardCategory = 2131296372;
        public static int cardIndicator = 2131296373;
        public static int cardView = 2131296374;
        public static int cardView10 = 2131296375;
        public static int cardView11 = 2131296376;
        public static int cardView12 = 2131296377;
        public static int cardView13 = 2131296378;
        public static int cardView14 = 2131296379;
        public static int cardView15 = 2131296380;
        public static int cardView16 = 2131296381;
        public static int cardView17 = 2131296382;
        public static int cardView18 = 2131296383;
        public static int cardView19 = 2131296384;
        public static int cardView2 = 2131296385;
        public static int cardView20 = 2131296386;
        public static int cardView21 = 2131296387;
        public static int cardView22 = 2131296388;
        public static int cardView23 = 2131296389;
        public static int cardView24 = 2131296390;
        public static int cardView25 = 2131296391;
        public static int cardView3 = 2131296392;
        public static int cardView4 = 2131296393;
        public static int cardView5 = 2131296394;
        public static int cardView6 = 2131296395;
        public static int cardView7 = 2131296396;
        public static int cardView8 = 2131296397;
        public static int cardView9 = 2131296398;
        public static int consInfoBt = 2131296420;
        public static int consMain = 2131296421;
        public static int consPlayBT = 2131296422;
        public static int consPlayBt = 2131296423;
        public static int consPremium = 2131296424;
        public static int constraintLayout = 2131296426;
        public static int constraintLayout2 = 2131296427;
        public static int constraintLayout3 = 2131296428;
        public static int constraintLayout4 = 2131296429;
        public static int constraintLayout5 = 2131296430;
        public static int constraintLayout6 = 2131296431;
        public static int dialogMessage = 2131296458;
        public static int dialogTitle = 2131296459;
        public static int dialogUpdateNowButton = 2131296460;
        public static int divider = 2131296469;
        public static int divider2 = 2131296470;
        public static int editTextText = 2131296485;
        public static int firstPinView = 2131296503;
        public static int firstPinViewx = 2131296504;
        public static int fragmentContainer = 2131296514;
        public static int ic_close = 2131296536;
        public static int imageView10 = 2131296544;
        public static int imageView11 = 2131296545;
        public static int imageView12 = 2131296546;
        public static int imageView14 = 2131296547;
        public static int imageView15 = 2131296548;
        public static int imageView16 = 2131296549;
        public static int imageView17 = 2131296550;
        public static int imageView18 = 2131296551;
        public static int imageView19 = 2131296552;
        public static int imageView2 = 2131296553;
        public static int imageView20 = 2131296554;
        public static int imageView21 = 2131296555;
        public static int imageView22 = 2131296556;
        public static int imageView23 = 2131296557;
        public static int imageView24 = 2131296558;
        public static int imageView24j = 2131296559;
        public static int imageView25 = 2131296560;
        public static int imageView25j = 2131296561;
        public static int imageView26 = 2131296562;
        public static int imageView27 = 2131296563;
        public static int imageView28 = 2131296564;
        public static int imageView29 = 2131296565;
        public static int imageView3 = 2131296566;
        public static int imageView30 = 2131296567;
        public static int imageView31 = 2131296568;
        public static int imageView32 = 2131296569;
        public static int imageView4 = 2131296570;
        public static int imageView5 = 2131296571;
        public static int imageView6 = 2131296572;
        public static int imageView7 = 2131296573;
        public static int imageView8 = 2131296574;
        public static int imageView9 = 2131296575;
        public static int include = 2131296577;
        public static int includeSheet = 2131296578;
        public static int linearAdult = 2131296599;
        public static int linearContact = 2131296600;
        public static int linearFollow = 2131296601;
        public static int linearLayout = 2131296602;
        public static int linearLayout2 = 2131296603;
        public static int linearLayout3 = 2131296604;
        public static int linearLayout4 = 2131296605;
        public static int linearLayout5 = 2131296606;
        public static int linearLayout6 = 2131296607;
        public static int linearLogout = 2131296608;
        public static int linearMain = 2131296609;
        public static int linearPrivacy = 2131296610;
        public static int linearRating = 2131296611;
        public static int linearSubscriptionExpiryDate = 2131296612;
        public static int linearSubscriptionPlan = 2131296613;
        public static int linearSubscriptionStartDate = 2131296614;
        public static int linearTerms = 2131296615;
        public static int main = 2131296621;
        public static int mainActLayout = 2131296622;
        public static int mainLayout = 2131296623;
        public static int navigation_category = 2131296689;
        public static int navigation_home = 2131296691;
        public static int navigation_premium = 2131296692;
        public static int navigation_profile = 2131296693;
        public static int premiumLayout = 2131296740;
        public static int progressBar = 2131296742;
        public static int progressBar2 = 2131296743;
        public static int progressBar3 = 2131296744;
        public static int progressBar4 = 2131296745;
        public static int progressBar5 = 2131296746;
        public static int recyclerviewBanner = 2131296753;
        public static int recyclerviewCategories = 2131296754;
        public static int recyclerviewIndicator = 2131296755;
        public static int rvBooks = 2131296764;
        public static int rvCenterCate = 2131296765;
        public static int rvEpisodes = 2131296766;
        public static int rvForYou_Home = 2131296767;
        public static int rvTop20_Homea = 2131296768;
        public static int rvTrending_Homeb = 2131296769;
        public static int rv_Premium = 2131296770;
        public static int seekBar = 2131296791;
        public static int switch1 = 2131296833;
        public static int tabLayout = 2131296834;
        public static int tabSubtitle = 2131296836;
        public static int tabTitle = 2131296837;
        public static int textView = 2131296858;
        public static int textView10 = 2131296859;
        public static int textView11 = 2131296860;
        public static int textView12 = 2131296861;
        public static int textView13 = 2131296862;
        public static int textView14 = 2131296863;
        public static int textView15 = 2131296864;
        public static int textView16 = 2131296865;
        public static int textView17 = 2131296866;
        public static int textView18 = 2131296867;
        public static int textView19 = 2131296868;
        public static int textView20 = 2131296869;
        public static int textView21 = 2131296870;
        public static int textView22 = 2131296871;
        public static int textView23 = 2131296872;
        public static int textView24 = 2131296873;
        public static int textView25 = 2131296874;
        public static int textView26 = 2131296875;
        public static int textView27 = 2131296876;
        public static int textView28 = 2131296877;
        public static int textView29 = 2131296878;
        public static int textView30 = 2131296879;
        public static int textView31 = 2131296880;
        public static int textView32 = 2131296881;
        public static int textView33 = 2131296882;
        public static int textView34 = 2131296883;
        public static int textView35 = 2131296884;
        public static int textView36 = 2131296885;
        public static int textView37 = 2131296886;
        public static int textView38 = 2131296887;
        public static int textView39 = 2131296888;
        public static int textView40 = 2131296889;
        public static int textView41 = 2131296890;
        public static int textView42 = 2131296891;
        public static int textView43 = 2131296892;
        public static int textView44 = 2131296893;
        public static int textView44x = 2131296894;
        public static int textView45 = 2131296895;
        public static int textView46 = 2131296896;
        public static int textView47 = 2131296897;
        public static int textView48 = 2131296898;
        public static int textView5 = 2131296899;
        public static int textView50 = 2131296900;
        public static int textView51 = 2131296901;
        public static int textView6 = 2131296902;
        public static int textView6a = 2131296903;
        public static int textView6b = 2131296904;
        public static int textView7 = 2131296905;
        public static int textView8 = 2131296906;
        public static int textView9 = 2131296907;
        public static int textView9a = 2131296908;
        public static int textView9b = 2131296909;
        public static int tvProfileEmail = 2131296938;
        public static int tvProfileExpiryDate = 2131296939;
        public static int tvProfileName = 2131296940;
        public static int tvProfileStartDate = 2131296941;
        public static int tvProfileSubscriptionPlan = 2131296942;
        public static int tvvAbout = 2131296943;
        public static int txtPremiumStatus = 2131296944;
        public static int txtPremiumStatusDone = 2131296945;
        public static int videoView = 2131296953;
        public static int viewPager = 2131296954;
        public static int webView = 2131296963;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_book_details = 2131492892;
        public static int activity_books_list = 2131492893;
        public static int activity_home = 2131492894;
        public static int activity_login = 2131492895;
        public static int activity_main = 2131492896;
        public static int activity_new_payment = 2131492897;
        public static int activity_play_main = 2131492898;
        public static int activity_premium = 2131492899;
        public static int activity_premium_video = 2131492900;
        public static int activity_search_book = 2131492901;
        public static int activity_upipayment = 2131492902;
        public static int activity_web_view = 2131492903;
        public static int audio_bottomsheet = 2131492904;
        public static int books_item_skelton = 2131492905;
        public static int books_items = 2131492906;
        public static int categories_item = 2131492909;
        public static int category_skelton = 2131492910;
        public static int custom_notification_layout = 2131492912;
        public static int custom_tab = 2131492913;
        public static int dialog_payment_pending = 2131492929;
        public static int dialog_purchase_done = 2131492930;
        public static int dialog_update_app = 2131492931;
        public static int episode_item = 2131492932;
        public static int episode_item_skelton = 2131492933;
        public static int fragment_about_book = 2131492934;
        public static int fragment_category = 2131492935;
        public static int fragment_episodes = 2131492936;
        public static int fragment_home = 2131492937;
        public static int fragment_premium = 2131492938;
        public static int fragment_profile = 2131492939;
        public static int home_banner_layout = 2131492940;
        public static int home_category_skelton = 2131492941;
        public static int home_center_items = 2131492942;
        public static int home_center_layout = 2131492943;
        public static int homebanner_indicator_layout = 2131492944;
        public static int homebanner_skelton = 2131492945;
        public static int loading_dialog = 2131492949;
        public static int login_layout = 2131492950;
        public static int logout_dialog = 2131492951;
        public static int passcode_bottomsheet = 2131493009;
        public static int passcodetoggle_bottomsheet = 2131493010;
        public static int playermain_bottomsheet = 2131493011;
        public static int playerui_layout = 2131493012;
        public static int premium_item = 2131493013;
        public static int premium_item_skelton = 2131493014;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886110;
        public static int default_web_client_id = 2131886148;
        public static int gcm_defaultSenderId = 2131886157;
        public static int google_api_key = 2131886158;
        public static int google_app_id = 2131886159;
        public static int google_crash_reporting_api_key = 2131886160;
        public static int google_storage_bucket = 2131886161;
        public static int hello_blank_fragment = 2131886162;
        public static int operation_canceller = 2131886266;
        public static int project_id = 2131886272;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_AudioBook = 2131951705;
        public static int CustomAlertDialog = 2131951907;
        public static int CustomTabStyle = 2131951908;
        public static int CustomTabTextAppearance = 2131951909;
        public static int FullscreenBottomSheet = 2131951910;
        public static int NoRippleBottomNavigationView = 2131951931;
        public static int Theme_AudioBook = 2131952169;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }

    private R() {
    }
}
