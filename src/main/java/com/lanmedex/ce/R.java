package com.lanmedex.ce;

public final class R {
    private R() {}

    public static final class attr {
        public static int radar_view_center_image = 2130969873;
        public static int radar_view_color = 2130969874;
        public static int radar_view_is_alpha = 2130969875;
        public static int radar_view_space = 2130969876;
        public static int radar_view_speed = 2130969877;
        public static int vvFrameColor = 2130970346;
        public static int vvFrameCornerColor = 2130970347;
        public static int vvFrameCornerSize = 2130970348;
        public static int vvFrameCornerStrokeWidth = 2130970349;
        public static int vvFrameDrawable = 2130970350;
        public static int vvFrameGravity = 2130970351;
        public static int vvFrameHeight = 2130970352;
        public static int vvFrameLineStrokeWidth = 2130970353;
        public static int vvFramePaddingBottom = 2130970354;
        public static int vvFramePaddingLeft = 2130970355;
        public static int vvFramePaddingRight = 2130970356;
        public static int vvFramePaddingTop = 2130970357;
        public static int vvFrameRatio = 2130970358;
        public static int vvFrameWidth = 2130970359;
        public static int vvLabelText = 2130970360;
        public static int vvLabelTextColor = 2130970361;
        public static int vvLabelTextLocation = 2130970362;
        public static int vvLabelTextPadding = 2130970363;
        public static int vvLabelTextSize = 2130970364;
        public static int vvLabelTextWidth = 2130970365;
        public static int vvLaserAnimationInterval = 2130970366;
        public static int vvLaserColor = 2130970367;
        public static int vvLaserDrawable = 2130970368;
        public static int vvLaserDrawableRatio = 2130970369;
        public static int vvLaserGridColumn = 2130970370;
        public static int vvLaserGridHeight = 2130970371;
        public static int vvLaserLineHeight = 2130970372;
        public static int vvLaserMovementSpeed = 2130970373;
        public static int vvLaserStyle = 2130970374;
        public static int vvMaskColor = 2130970375;
        public static int vvPointAnimation = 2130970376;
        public static int vvPointAnimationInterval = 2130970377;
        public static int vvPointColor = 2130970378;
        public static int vvPointDrawable = 2130970379;
        public static int vvPointRadius = 2130970380;
        public static int vvPointStrokeColor = 2130970381;
        public static int vvPointStrokeRatio = 2130970382;
        public static int vvViewfinderStyle = 2130970383;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099682;
        public static int main_background = 2131100162;
        public static int primary = 2131100388;
        public static int primary_dark = 2131100389;
        public static int primary_light = 2131100392;
        public static int purple_200 = 2131100442;
        public static int purple_500 = 2131100443;
        public static int purple_700 = 2131100444;
        public static int selector_apply_tv = 2131100451;
        public static int selector_collect_tv = 2131100452;
        public static int selector_main_tv = 2131100453;
        public static int selector_recharge_small_tv = 2131100454;
        public static int selector_recharge_tv = 2131100455;
        public static int selector_scan_tv = 2131100456;
        public static int teal_200 = 2131100464;
        public static int teal_700 = 2131100465;
        public static int viewfinder_corner = 2131100496;
        public static int viewfinder_frame = 2131100497;
        public static int viewfinder_label_text = 2131100498;
        public static int viewfinder_laser = 2131100499;
        public static int viewfinder_mask = 2131100500;
        public static int viewfinder_point = 2131100501;
        public static int viewfinder_point_stroke = 2131100502;
        public static int white = 2131100503;

        private color() {
        }
    }

    public static final class drawable {
        public static int account_deal = 2131230842;
        public static int account_drop = 2131230843;
        public static int account_filter = 2131230844;
        public static int account_filter_all = 2131230845;
        public static int account_filter_content = 2131230846;
        public static int account_gift = 2131230847;
        public static int account_recharge = 2131230848;
        public static int account_record_all = 2131230849;
        public static int account_record_cost = 2131230850;
        public static int account_record_gift = 2131230851;
        public static int account_record_recharge = 2131230852;
        public static int apply_gray = 2131230853;
        public static int apply_gray_border = 2131230854;
        public static int bad_picture = 2131230857;
        public static int baseline_arrow_drop_up_24 = 2131230858;
        public static int bike_logo = 2131230859;
        public static int bottom_sheet_background_dialog_end = 2131230860;
        public static int bottom_sheet_background_dialog_start = 2131230861;
        public static int btn_primary_background = 2131230868;
        public static int btn_secondary_background = 2131230873;
        public static int card_background = 2131230874;
        public static int char_bottom = 2131230875;
        public static int check_normal = 2131230876;
        public static int check_select = 2131230877;
        public static int collect_background = 2131230878;
        public static int collect_tag = 2131230879;
        public static int default_head = 2131230881;
        public static int empty_collect = 2131230926;
        public static int empty_message = 2131230927;
        public static int empty_order = 2131230928;
        public static int energy_electric = 2131230930;
        public static int energy_percent = 2131230931;
        public static int energy_temperature = 2131230932;
        public static int energy_voltage = 2131230933;
        public static int fade_ampere = 2131230934;
        public static int fade_electric = 2131230935;
        public static int fade_temp = 2131230936;
        public static int fade_voltage = 2131230937;
        public static int gray_border_2 = 2131230938;
        public static int green_border_2 = 2131230939;
        public static int green_gradient_12 = 2131230940;
        public static int green_gradient_4 = 2131230941;
        public static int green_gradient_6 = 2131230942;
        public static int green_gradient_8 = 2131230943;
        public static int hl_alpply = 2131230944;
        public static int hl_apply = 2131230945;
        public static int hl_back = 2131230946;
        public static int hl_balance_right = 2131230947;
        public static int hl_bike = 2131230948;
        public static int hl_bike_add = 2131230949;
        public static int hl_bike_marker_line = 2131230950;
        public static int hl_bike_marker_linec = 2131230951;
        public static int hl_bike_marker_lines = 2131230952;
        public static int hl_bike_marker_linesc = 2131230953;
        public static int hl_bike_marker_un = 2131230954;
        public static int hl_bike_marker_unc = 2131230955;
        public static int hl_bike_marker_uns = 2131230956;
        public static int hl_bike_marker_unsc = 2131230957;
        public static int hl_bike_normal = 2131230958;
        public static int hl_bike_select = 2131230959;
        public static int hl_car_marker_line = 2131230960;
        public static int hl_car_marker_linec = 2131230961;
        public static int hl_car_marker_lines = 2131230962;
        public static int hl_car_marker_linesc = 2131230963;
        public static int hl_car_marker_un = 2131230964;
        public static int hl_car_marker_unc = 2131230965;
        public static int hl_car_marker_uns = 2131230966;
        public static int hl_car_marker_unsc = 2131230967;
        public static int hl_car_normal = 2131230968;
        public static int hl_car_select = 2131230969;
        public static int hl_coupon = 2131230970;
        public static int hl_course = 2131230971;
        public static int hl_delete = 2131230972;
        public static int hl_drop = 2131230973;
        public static int hl_eye = 2131230974;
        public static int hl_laba = 2131230975;
        public static int hl_lighting = 2131230976;
        public static int hl_locate = 2131230977;
        public static int hl_location = 2131230978;
        public static int hl_location_btn = 2131230979;
        public static int hl_location_normal = 2131230980;
        public static int hl_location_right_btn = 2131230981;
        public static int hl_location_select = 2131230982;
        public static int hl_message_active = 2131230983;
        public static int hl_message_daily = 2131230984;
        public static int hl_message_normal = 2131230985;
        public static int hl_message_select = 2131230986;
        public static int hl_message_system = 2131230987;
        public static int hl_more = 2131230988;
        public static int hl_picture = 2131230989;
        public static int hl_recharge = 2131230990;
        public static int hl_recharge_status = 2131230991;
        public static int hl_record = 2131230992;
        public static int hl_refresh_normal = 2131230993;
        public static int hl_refresh_select = 2131230994;
        public static int hl_right = 2131230995;
        public static int hl_scan = 2131230996;
        public static int hl_search = 2131230997;
        public static int hl_search_poi = 2131230998;
        public static int hl_station = 2131230999;
        public static int hl_status = 2131231000;
        public static int home_update = 2131231001;
        public static int huaban = 2131231002;
        public static int huaban_1 = 2131231003;
        public static int huaban_2 = 2131231004;
        public static int huaduo = 2131231005;
        public static int huaduo_bai = 2131231006;
        public static int huaduo_fen = 2131231007;
        public static int huaduo_hong = 2131231008;
        public static int ic_arrow_right = 2131231010;
        public static int ic_check_circle = 2131231017;
        public static int ic_close = 2131231020;
        public static int ic_laser_line = 2131231022;
        public static int ic_launcher_foreground = 2131231023;
        public static int ic_location_marker = 2131231024;
        public static int ic_map_marker = 2131231028;
        public static int indicator_normal = 2131231034;
        public static int indicator_select = 2131231035;
        public static int item_station_selector = 2131231036;
        public static int login_background = 2131231051;
        public static int login_circle_gray = 2131231052;
        public static int login_green_border = 2131231053;
        public static int login_green_border_10 = 2131231054;
        public static int login_green_circle = 2131231055;
        public static int login_green_gradient = 2131231056;
        public static int login_green_gradient_4 = 2131231057;
        public static int main_bottom = 2131231070;
        public static int main_home_normal = 2131231071;
        public static int main_home_select = 2131231072;
        public static int main_scan = 2131231074;
        public static int main_user_normal = 2131231075;
        public static int main_user_select = 2131231076;
        public static int main_white = 2131231077;
        public static int marker_tag = 2131231078;
        public static int message_filter_all = 2131231089;
        public static int message_filter_content = 2131231090;
        public static int message_read = 2131231091;
        public static int msg_point = 2131231092;
        public static int new_circle = 2131231131;
        public static int new_scan = 2131231132;
        public static int pay_bla = 2131231146;
        public static int pay_wx = 2131231147;
        public static int recharge_circle_gift_gradient = 2131231210;
        public static int recharge_empty = 2131231211;
        public static int recharge_gift = 2131231212;
        public static int recharge_gift_gradient = 2131231213;
        public static int recharge_logo = 2131231214;
        public static int recharge_mine_gift = 2131231215;
        public static int recharge_mine_market = 2131231216;
        public static int red_border_2 = 2131231217;
        public static int scan_flash_light = 2131231218;
        public static int scan_gray_circle_border = 2131231219;
        public static int scan_left = 2131231220;
        public static int scan_line_normal = 2131231221;

        public static int scan_line_select = 2131231222;

        public static int scan_normal = 2131231223;

        public static int scan_phone = 2131231224;

        public static int scan_picture_manage = 2131231225;

        public static int scan_right = 2131231226;

        public static int scan_sort_normal = 2131231227;

        public static int scan_sort_select = 2131231228;

        public static int scan_step_gray = 2131231229;

        public static int scan_step_gray_border = 2131231230;

        public static int scan_step_gray_left = 2131231231;

        public static int scan_step_gray_pile = 2131231232;

        public static int scan_step_gray_right = 2131231233;

        public static int scan_step_green = 2131231234;

        public static int scan_step_green_left = 2131231235;

        public static int scan_step_green_pile = 2131231236;

        public static int scan_step_green_right = 2131231237;

        public static int scan_step_red = 2131231238;

        public static int scan_step_yellow = 2131231239;

        public static int search_white_border_10 = 2131231240;

        public static int selected_bg = 2131231241;

        public static int selector_apply = 2131231242;

        public static int selector_apply_car_number = 2131231243;

        public static int selector_check = 2131231244;

        public static int selector_collect = 2131231245;

        public static int selector_hl_bike = 2131231246;

        public static int selector_hl_car = 2131231247;

        public static int selector_indicator = 2131231248;

        public static int selector_main_home = 2131231249;

        public static int selector_main_user = 2131231250;

        public static int selector_recharge = 2131231252;

        public static int selector_scan_line = 2131231253;

        public static int selector_scan_sort = 2131231254;

        public static int selector_scan_step = 2131231255;

        public static int selector_scan_step_left = 2131231256;

        public static int selector_scan_step_pile = 2131231257;

        public static int selector_scan_step_right = 2131231258;

        public static int selector_scan_time = 2131231259;

        public static int selector_user_gift = 2131231260;

        public static int shape_background = 2131231261;

        public static int shape_circle_top_white = 2131231263;

        public static int shape_circle_white = 2131231264;

        public static int shape_corner_white = 2131231265;

        public static int shape_notice_background = 2131231268;

        public static int shape_sign_score = 2131231269;

        public static int shape_station_list_tag = 2131231270;

        public static int shape_tringle = 2131231271;

        public static int sign_bg = 2131231272;

        public static int sign_gift = 2131231273;

        public static int sign_gradient = 2131231274;

        public static int sign_menu = 2131231275;

        public static int sign_record_gradient = 2131231276;

        public static int sign_rule = 2131231277;

        public static int sign_rule_left = 2131231278;

        public static int sign_rule_right = 2131231279;

        public static int sign_score_normal = 2131231280;

        public static int sign_score_select = 2131231281;

        public static int sign_success = 2131231282;

        public static int sign_week_normal = 2131231283;

        public static int sign_week_select = 2131231284;

        public static int splash = 2131231289;

        public static int time_border_4 = 2131231292;

        public static int user_account = 2131231316;

        public static int user_active = 2131231317;

        public static int user_bad = 2131231318;

        public static int user_balance_bg = 2131231319;

        public static int user_border = 2131231320;

        public static int user_card = 2131231321;

        public static int user_collect = 2131231322;

        public static int user_date_out = 2131231323;

        public static int user_exit = 2131231324;

        public static int user_feedback = 2131231325;

        public static int user_friend = 2131231326;

        public static int user_get = 2131231327;

        public static int user_get_normal = 2131231328;

        public static int user_get_select = 2131231329;

        public static int user_gift = 2131231330;

        public static int user_gift_normal = 2131231331;

        public static int user_gift_select = 2131231332;

        public static int user_link = 2131231333;

        public static int user_message = 2131231334;

        public static int user_score = 2131231335;

        public static int user_setting = 2131231336;

        public static int user_sign = 2131231337;

        public static int user_sign_date = 2131231338;

        public static int user_use = 2131231339;

        public static int user_zxing = 2131231340;

        public static int verify_border = 2131231342;

        public static int zxing_about = 2131231343;

        public static int zxing_logo = 2131231344;

        public static int zxing_scanner_laser = 2131231345;

        private drawable() {
        }
    }

    public static final class id {

        public static int about = 2131296282;

        public static int adapterCode = 2131296341;

        public static int adapterCodeImg = 2131296342;

        public static int adapterLayout = 2131296343;

        public static int add = 2131296344;

        public static int address = 2131296345;

        public static int addressDetail = 2131296346;

        public static int back = 2131296366;

        public static int balance = 2131296367;

        public static int bike = 2131296385;

        public static int bikeCode = 2131296386;

        public static int bind = 2131296387;

        public static int bind_code = 2131296388;

        public static int bind_get = 2131296389;

        public static int bind_phone = 2131296390;

        public static int bottom = 2131296393;

        public static int brand = 2131296403;

        public static int btn_ScanCharging = 2131296408;

        public static int btn_StartCharging = 2131296409;

        public static int calendar = 2131296419;

        public static int cancel = 2131296421;

        public static int car = 2131296424;

        public static int center = 2131296427;

        public static int changeBirthday = 2131296436;

        public static int changeHead = 2131296437;

        public static int changeName = 2131296438;

        public static int changePhone = 2131296439;

        public static int changeStatus = 2131296440;

        public static int check = 2131296441;

        public static int classic = 2131296446;

        public static int cleanSize = 2131296447;

        public static int clear = 2131296448;

        public static int clearAccount = 2131296449;

        public static int close = 2131296454;

        public static int code = 2131296456;

        public static int commit = 2131296458;

        public static int container = 2131296464;

        public static int content = 2131296465;

        public static int date = 2131296484;

        public static int day = 2131296486;

        public static int detailView = 2131296500;

        public static int divider = 2131296513;

        public static int energy = 2131296536;

        public static int energyElectric = 2131296537;

        public static int energyElectricTv = 2131296538;

        public static int energyLayout = 2131296539;

        public static int energyPercent = 2131296540;

        public static int energyPercentTv = 2131296541;

        public static int energyStatus = 2131296542;

        public static int energyStatusLayout = 2131296543;

        public static int energyTemp = 2131296544;

        public static int energyTempTv = 2131296545;

        public static int energyVoltage = 2131296546;

        public static int energyVoltageTv = 2131296547;

        public static int finish = 2131296562;

        public static int frameLayout = 2131296579;

        public static int freeLayout = 2131296580;

        public static int freeTime = 2131296581;

        public static int grid = 2131296592;

        public static int head = 2131296597;

        public static int hl_apply = 2131296601;

        public static int hl_banner = 2131296602;

        public static int hl_bike = 2131296603;

        public static int hl_coupon = 2131296604;

        public static int hl_course = 2131296605;

        public static int hl_location = 2131296606;

        public static int hl_message = 2131296607;

        public static int hl_notice = 2131296608;

        public static int hl_notice_layout = 2131296609;

        public static int hl_poi_search = 2131296610;

        public static int hl_recharge = 2131296611;

        public static int hl_record = 2131296612;

        public static int hl_search = 2131296613;

        public static int hl_status = 2131296614;

        public static int hl_video = 2131296615;

        public static int hour = 2131296621;

        public static int image = 2131296627;

        public static int info = 2131296644;

        public static int infoLayout = 2131296645;

        public static int infoView = 2131296646;

        public static int info_right = 2131296647;

        public static int item_all = 2131296651;

        public static int item_bike = 2131296652;

        public static int item_code = 2131296653;

        public static int item_collect = 2131296654;

        public static int item_content = 2131296655;

        public static int item_date = 2131296656;

        public static int item_day = 2131296657;

        public static int item_describe = 2131296658;

        public static int item_distance = 2131296659;

        public static int item_divider = 2131296660;

        public static int item_duration = 2131296661;

        public static int item_free = 2131296662;

        public static int item_get_date = 2131296663;

        public static int item_get_layout = 2131296664;

        public static int item_img = 2131296665;

        public static int item_layout = 2131296666;

        public static int item_left = 2131296667;

        public static int item_locate = 2131296668;

        public static int item_mid = 2131296669;

        public static int item_name = 2131296670;

        public static int item_number = 2131296671;

        public static int item_number_pile = 2131296672;

        public static int item_parent = 2131296673;

        public static int item_price = 2131296674;

        public static int item_right = 2131296675;

        public static int item_score = 2131296676;

        public static int item_send = 2131296677;

        public static int item_status = 2131296678;

        public static int item_status_name = 2131296679;

        public static int item_tag = 2131296680;

        public static int item_time = 2131296681;

        public static int item_title = 2131296682;

        public static int item_type = 2131296684;

        public static int item_volts = 2131296685;

        public static int ivResult = 2131296691;

        public static int iv_Close = 2131296692;

        public static int iv_MapIcon = 2131296693;

        public static int iv_arrow_right = 2131296694;

        public static int layout_Buttons = 2131296720;

        public static int layout_NoStation = 2131296721;

        public static int layout_Stations = 2131296722;

        public static int left = 2131296727;

        public static int line = 2131296731;

        public static int lineChart = 2131296734;

        public static int list = 2131296736;

        public static int loading = 2131296745;

        public static int locate = 2131296749;

        public static int location = 2131296750;

        public static int login_check = 2131296752;

        public static int login_phone = 2131296753;

        public static int login_privacy = 2131296754;

        public static int login_protocol = 2131296755;

        public static int login_wx = 2131296756;

        public static int look = 2131296757;

        public static int look_video = 2131296758;

        public static int main = 2131296763;

        public static int main_charge = 2131296764;

        public static int main_home = 2131296765;

        public static int main_user = 2131296766;

        public static int mapB = 2131296767;

        public static int mapG = 2131296768;

        public static int mapT = 2131296769;

        public static int mapView = 2131296770;

        public static int marker = 2131296772;

        public static int message_active_img = 2131296802;

        public static int message_active_layout = 2131296803;

        public static int message_active_num = 2131296804;

        public static int message_active_time = 2131296805;

        public static int message_daily_img = 2131296806;

        public static int message_daily_layout = 2131296807;

        public static int message_daily_num = 2131296808;

        public static int message_daily_time = 2131296809;

        public static int message_system_img = 2131296810;

        public static int message_system_layout = 2131296811;

        public static int message_system_num = 2131296812;

        public static int message_system_time = 2131296813;

        public static int min = 2131296815;

        public static int month = 2131296821;

        public static int name = 2131296856;

        public static int next = 2131296870;

        public static int none = 2131296873;

        public static int num = 2131296879;

        public static int number = 2131296880;

        public static int number1 = 2131296881;

        public static int number2 = 2131296882;

        public static int number3 = 2131296883;

        public static int number4 = 2131296884;

        public static int number5 = 2131296885;

        public static int number6 = 2131296886;

        public static int number7 = 2131296887;

        public static int number8 = 2131296888;

        public static int options1 = 2131296896;

        public static int options2 = 2131296897;

        public static int options3 = 2131296898;

        public static int optionspicker = 2131296899;

        public static int order_price = 2131296900;

        public static int parent = 2131296908;

        public static int payBalance = 2131296915;

        public static int payBalanceLayout = 2131296916;

        public static int payTitle = 2131296917;

        public static int payWay = 2131296918;

        public static int payWx = 2131296919;

        public static int payWxLayout = 2131296920;

        public static int phone = 2131296925;

        public static int phoneLayout = 2131296926;

        public static int pile = 2131296927;

        public static int pop_all = 2131296930;

        public static int pop_do = 2131296931;

        public static int pop_gift = 2131296932;

        public static int pop_read = 2131296933;

        public static int pop_recharge = 2131296934;

        public static int popular = 2131296935;

        public static int pre = 2131296938;

        public static int previewView = 2131296940;

        public static int price = 2131296942;

        public static int privacy = 2131296943;

        public static int progress = 2131296945;

        public static int progressBar_Stations = 2131296946;

        public static int protocol = 2131296949;

        public static int radarPointView = 2131296999;

        public static int radarRectView = 2131297000;

        public static int radarView = 2131297001;

        public static int rechargeBalance = 2131297006;

        public static int rechargeCode = 2131297007;

        public static int rechargeCoin = 2131297008;

        public static int rechargeEye = 2131297009;

        public static int rechargeFull = 2131297010;

        public static int rechargeGet = 2131297011;

        public static int rechargeGetCan = 2131297012;

        public static int rechargeGetNo = 2131297013;

        public static int rechargeHour = 2131297014;

        public static int rechargePay = 2131297015;

        public static int rechargePhone = 2131297016;

        public static int rechargePrice = 2131297017;

        public static int rechargeRecycler = 2131297018;

        public static int rechargeSmallPrice = 2131297019;

        public static int rechargeStatus = 2131297020;

        public static int rechargeTime = 2131297021;

        public static int recharge_back = 2131297022;

        public static int rectView = 2131297023;

        public static int recycler = 2131297026;

        public static int recyclerView_Stations = 2131297028;

        public static int recycler_pile_select = 2131297030;

        public static int recycler_stationNum_select = 2131297031;

        public static int refresh = 2131297032;

        public static int register = 2131297033;

        public static int register_code = 2131297034;

        public static int register_get = 2131297035;

        public static int register_phone = 2131297036;

        public static int remark = 2131297037;

        public static int replyContent = 2131297038;

        public static int replyDate = 2131297039;

        public static int replyLayout = 2131297040;

        public static int replyName = 2131297041;

        public static int return_price = 2131297044;

        public static int right = 2131297047;

        public static int sb_tv_pileNum = 2131297067;

        public static int sb_tv_stationNum = 2131297068;

        public static int search = 2131297077;

        public static int second = 2131297102;

        public static int sign = 2131297116;

        public static int signRecycler = 2131297117;

        public static int sign_all = 2131297118;

        public static int sign_back = 2131297119;

        public static int sign_day = 2131297120;

        public static int sign_old = 2131297121;

        public static int sign_other = 2131297122;

        public static int sign_rule = 2131297123;

        public static int sign_score = 2131297124;

        public static int smart = 2131297134;

        public static int smartRefresh = 2131297135;

        public static int splash = 2131297144;

        public static int station = 2131297171;

        public static int status = 2131297172;

        public static int step1 = 2131297175;

        public static int step2 = 2131297176;

        public static int step3 = 2131297177;

        public static int stepTv1 = 2131297178;

        public static int stepTv2 = 2131297179;

        public static int stepTv3 = 2131297180;

        public static int step_line_1 = 2131297181;

        public static int step_line_2 = 2131297182;

        public static int submit = 2131297187;

        public static int time = 2131297231;

        public static int time_next = 2131297232;

        public static int time_pre = 2131297233;

        public static int timepicker = 2131297234;

        public static int title = 2131297235;

        public static int titleLayout = 2131297237;

        public static int top = 2131297245;

        public static int tv_CurrentSelected = 2131297265;

        public static int tv_Distance = 2131297266;

        public static int tv_StationAddress = 2131297267;

        public static int tv_StationName = 2131297268;

        public static int tv_Title = 2131297269;

        public static int typeRecycler = 2131297282;

        public static int update_commit = 2131297297;

        public static int update_content = 2131297298;

        public static int update_late = 2131297299;

        public static int update_version = 2131297300;

        public static int user_account = 2131297302;

        public static int user_active = 2131297303;

        public static int user_bad = 2131297304;

        public static int user_card = 2131297305;

        public static int user_code = 2131297306;

        public static int user_coin = 2131297307;

        public static int user_collect = 2131297308;

        public static int user_exit = 2131297309;

        public static int user_feedback = 2131297310;

        public static int user_friend = 2131297311;

        public static int user_head = 2131297312;

        public static int user_link = 2131297313;

        public static int user_name = 2131297314;

        public static int user_phone = 2131297315;

        public static int user_recharge = 2131297316;

        public static int user_score = 2131297317;

        public static int user_score_market = 2131297318;

        public static int user_setting = 2131297319;

        public static int user_sign = 2131297320;

        public static int user_time = 2131297321;

        public static int user_use = 2131297322;

        public static int user_zxing = 2131297323;

        public static int verifyCode = 2131297330;

        public static int verifyCommit = 2131297331;

        public static int verifyImg = 2131297332;

        public static int verifyLayout = 2131297333;

        public static int version = 2131297334;

        public static int videoView = 2131297337;

        public static int view = 2131297339;

        public static int viewPager = 2131297341;

        public static int viewfinderView = 2131297351;

        public static int village = 2131297352;

        public static int webView = 2131297357;

        public static int wheelHour = 2131297359;

        public static int wheelMinute = 2131297360;

        public static int year = 2131297374;

        private id() {
        }
    }

    public static final class layout {

        public static int activity_about = 2131492895;

        public static int activity_account_clear = 2131492896;

        public static int activity_apply = 2131492897;

        public static int activity_bike = 2131492898;

        public static int activity_bike_add = 2131492899;

        public static int activity_bind = 2131492900;

        public static int activity_code_scan_wx = 2131492901;

        public static int activity_course = 2131492902;

        public static int activity_energy_record = 2131492903;

        public static int activity_erecord_detail = 2131492904;

        public static int activity_feed_back = 2131492905;

        public static int activity_feedback_detail = 2131492906;

        public static int activity_locate_search = 2131492907;

        public static int activity_login = 2131492908;

        public static int activity_main = 2131492909;

        public static int activity_message = 2131492910;

        public static int activity_message_center = 2131492911;

        public static int activity_mine_card = 2131492912;

        public static int activity_mine_market = 2131492913;

        public static int activity_recharge_center = 2131492914;

        public static int activity_recharge_gift = 2131492915;

        public static int activity_recharge_status = 2131492916;

        public static int activity_register = 2131492917;

        public static int activity_scan = 2131492918;

        public static int activity_scan_car = 2131492919;

        public static int activity_scan_new_station = 2131492920;

        public static int activity_scan_station = 2131492921;

        public static int activity_score_record = 2131492922;

        public static int activity_score_rule = 2131492923;

        public static int activity_setting = 2131492924;

        public static int activity_special_url = 2131492925;

        public static int activity_splash = 2131492926;

        public static int activity_test = 2131492927;

        public static int activity_user_account = 2131492928;

        public static int activity_user_bad = 2131492929;

        public static int activity_user_card = 2131492930;

        public static int activity_user_collect = 2131492931;

        public static int activity_user_info = 2131492932;

        public static int activity_user_invite = 2131492933;

        public static int activity_user_phone = 2131492934;

        public static int activity_user_sign = 2131492935;

        public static int activity_video = 2131492936;

        public static int activity_view = 2131492937;

        public static int banner_home = 2131492940;

        public static int bottom_sheet_charging_station = 2131492943;

        public static int custom_info_window = 2131492946;

        public static int custom_marker = 2131492947;

        public static int dialog_bottom_sheet_navi = 2131492966;

        public static int dialog_bottom_sheet_station = 2131492967;

        public static int dialog_look_video = 2131492968;

        public static int dialog_nickname = 2131492969;

        public static int dialog_protocol = 2131492970;

        public static int dialog_sign_success = 2131492971;

        public static int dialog_update = 2131492974;

        public static int dialog_verify = 2131492975;

        public static int empty_account = 2131492984;

        public static int empty_collect = 2131492985;

        public static int empty_feedback = 2131492986;

        public static int empty_gift = 2131492987;

        public static int empty_message = 2131492988;

        public static int empty_mine_gift = 2131492989;

        public static int empty_mine_market = 2131492990;

        public static int empty_order = 2131492991;

        public static int fragment_blank = 2131492992;

        public static int fragment_blue = 2131492993;

        public static int fragment_feedback_add = 2131492994;

        public static int fragment_feedback_list = 2131492995;

        public static int fragment_main = 2131492996;

        public static int fragment_status = 2131492997;

        public static int fragment_status_empty = 2131492998;

        public static int fragment_step_new_one = 2131492999;

        public static int fragment_step_new_trd = 2131493000;

        public static int fragment_step_one = 2131493001;

        public static int fragment_step_trd = 2131493002;

        public static int fragment_step_two = 2131493003;

        public static int fragment_view = 2131493004;

        public static int include_rain = 2131493009;

        public static int item_station = 2131493010;

        public static int pickerview_options = 2131493086;

        public static int pickerview_time = 2131493087;

        public static int pop_account = 2131493088;

        public static int pop_read = 2131493089;

        public static int rv_item_account = 2131493116;

        public static int rv_item_account_header = 2131493117;

        public static int rv_item_bad = 2131493118;

        public static int rv_item_bad_last = 2131493119;

        public static int rv_item_bike = 2131493120;

        public static int rv_item_bike_barreytype = 2131493121;

        public static int rv_item_bike_barreyvolts = 2131493122;

        public static int rv_item_bike_footer = 2131493123;

        public static int rv_item_collect = 2131493124;

        public static int rv_item_feedback = 2131493125;

        public static int rv_item_img = 2131493126;

        public static int rv_item_message = 2131493127;

        public static int rv_item_message_header = 2131493128;

        public static int rv_item_rechage = 2131493129;

        public static int rv_item_recharge_gift = 2131493130;

        public static int rv_item_record = 2131493131;

        public static int rv_item_scan_car = 2131493132;

        public static int rv_item_scan_new_station = 2131493133;

        public static int rv_item_scan_station = 2131493134;

        public static int rv_item_scan_station_pile = 2131493135;

        public static int rv_item_scan_time = 2131493136;

        public static int rv_item_sign_record = 2131493137;

        public static int rv_item_sign_week = 2131493138;

        public static int rv_item_station_collect = 2131493139;

        public static int skeleton_bike = 2131493143;

        public static int skeleton_rv_item_bike = 2131493144;

        private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886110;
        public static int errcode_cancel = 2131886145;
        public static int errcode_deny = 2131886146;
        public static int errcode_success = 2131886147;
        public static int errcode_unknown = 2131886148;
        public static int errcode_unsupported = 2131886149;
        public static int hello_blank_fragment = 2131886156;
        public static int protocol = 2131886289;
        public static int protocol_content = 2131886290;
        public static int protocol_title = 2131886291;

        private string() {
        }
    }

    public static final class style {
        public static int SplashNoActionBar = 2131952024;
        public static int Theme_Hula = 2131952179;
        public static int Theme_Hula_AppBarOverlay = 2131952180;
        public static int Theme_Hula_NoActionBar = 2131952181;
        public static int Theme_Hula_PopupOverlay = 2131952182;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ViewfinderView = {
                com.lanmedex.ce.R.attr.vvFrameColor, com.lanmedex.ce.R.attr.vvFrameCornerColor, com.lanmedex.ce.R.attr.vvFrameCornerSize, com.lanmedex.ce.R.attr.vvFrameCornerStrokeWidth, com.lanmedex.ce.R.attr.vvFrameDrawable, com.lanmedex.ce.R.attr.vvFrameGravity, com.lanmedex.ce.R.attr.vvFrameHeight, com.lanmedex.ce.R.attr.vvFrameLineStrokeWidth, com.lanmedex.ce.R.attr.vvFramePaddingBottom, com.lanmedex.ce.R.attr.vvFramePaddingLeft, com.lanmedex.ce.R.attr.vvFramePaddingRight, com.lanmedex.ce.R.attr.vvFramePaddingTop, com.lanmedex.ce.R.attr.vvFrameRatio, com.lanmedex.ce.R.attr.vvFrameWidth, com.lanmedex.ce.R.attr.vvLabelText, com.lanmedex.ce.R.attr.vvLabelTextColor, com.lanmedex.ce.R.attr.vvLabelTextLocation, com.lanmedex.ce.R.attr.vvLabelTextPadding, com.lanmedex.ce.R.attr.vvLabelTextSize, com.lanmedex.ce.R.attr.vvLabelTextWidth, com.lanmedex.ce.R.attr.vvLaserAnimationInterval, com.lanmedex.ce.R.attr.vvLaserColor, com.lanmedex.ce.R.attr.vvLaserDrawable, com.lanmedex.ce.R.attr.vvLaserDrawableRatio, com.lanmedex.ce.R.attr.vvLaserGridColumn, com.lanmedex.ce.R.attr.vvLaserGridHeight, com.lanmedex.ce.R.attr.vvLaserLineHeight, com.lanmedex.ce.R.attr.vvLaserMovementSpeed, com.lanmedex.ce.R.attr.vvLaserStyle, com.lanmedex.ce.R.attr.vvMaskColor, com.lanmedex.ce.R.attr.vvPointAnimation, com.lanmedex.ce.R.attr.vvPointAnimationInterval, com.lanmedex.ce.R.attr.vvPointColor, com.lanmedex.ce.R.attr.vvPointDrawable, com.lanmedex.ce.R.attr.vvPointRadius, com.lanmedex.ce.R.attr.vvPointStrokeColor, com.lanmedex.ce.R.attr.vvPointStrokeRatio, com.lanmedex.ce.R.attr.vvViewfinderStyle
        };
        public static int ViewfinderView_vvFrameColor = 0;
        public static int ViewfinderView_vvFrameCornerColor = 1;
        public static int ViewfinderView_vvFrameCornerSize = 2;
        public static int ViewfinderView_vvFrameCornerStrokeWidth = 3;
        public static int ViewfinderView_vvFrameDrawable = 4;
        public static int ViewfinderView_vvFrameGravity = 5;
        public static int ViewfinderView_vvFrameHeight = 6;
        public static int ViewfinderView_vvFrameLineStrokeWidth = 7;
        public static int ViewfinderView_vvFramePaddingBottom = 8;
        public static int ViewfinderView_vvFramePaddingLeft = 9;
        public static int ViewfinderView_vvFramePaddingRight = 10;
        public static int ViewfinderView_vvFramePaddingTop = 11;
        public static int ViewfinderView_vvFrameRatio = 12;
        public static int ViewfinderView_vvFrameWidth = 13;
        public static int ViewfinderView_vvLabelText = 14;
        public static int ViewfinderView_vvLabelTextColor = 15;
        public static int ViewfinderView_vvLabelTextLocation = 16;
        public static int ViewfinderView_vvLabelTextPadding = 17;
        public static int ViewfinderView_vvLabelTextSize = 18;
        public static int ViewfinderView_vvLabelTextWidth = 19;
        public static int ViewfinderView_vvLaserAnimationInterval = 20;
        public static int ViewfinderView_vvLaserColor = 21;
        public static int ViewfinderView_vvLaserDrawable = 22;
        public static int ViewfinderView_vvLaserDrawableRatio = 23;
        public static int ViewfinderView_vvLaserGridColumn = 24;
        public static int ViewfinderView_vvLaserGridHeight = 25;
        public static int ViewfinderView_vvLaserLineHeight = 26;
        public static int ViewfinderView_vvLaserMovementSpeed = 27;
        public static int ViewfinderView_vvLaserStyle = 28;
        public static int ViewfinderView_vvMaskColor = 29;
        public static int ViewfinderView_vvPointAnimation = 30;
        public static int ViewfinderView_vvPointAnimationInterval = 31;
        public static int ViewfinderView_vvPointColor = 32;
        public static int ViewfinderView_vvPointDrawable = 33;
        public static int ViewfinderView_vvPointRadius = 34;
        public static int ViewfinderView_vvPointStrokeColor = 35;
        public static int ViewfinderView_vvPointStrokeRatio = 36;
        public static int ViewfinderView_vvViewfinderStyle = 37;
        public static int[] radar_view = {
                com.lanmedex.ce.R.attr.radar_view_center_image, com.lanmedex.ce.R.attr.radar_view_color, com.lanmedex.ce.R.attr.radar_view_is_alpha, com.lanmedex.ce.R.attr.radar_view_space, com.lanmedex.ce.R.attr.radar_view_speed
        };
        public static int radar_view_radar_view_center_image = 0;
        public static int radar_view_radar_view_color = 1;
        public static int radar_view_radar_view_is_alpha = 2;
        public static int radar_view_radar_view_space = 3;
        public static int radar_view_radar_view_speed = 4;

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int jpush_file_paths = 2132082690;
        public static int jshare_file_provider_paths = 2132082691;

        private xml() {
        }
    }

}
