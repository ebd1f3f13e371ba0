package com.weltetia.common;

public final class R {

	public static final class drawable {
		public static final int android_activities_bg;
		public static final int android_activities_cur;
		public static final int android_activities_gap;
		public static final int android_product_present;
		public static final int image_logo;
		public static final int android_jd_notification;
		public static final int upomp_bypay_tips_bg = 2130838145;
		public static final int upomp_bypay_tips_bot = 2130838146;
		public static final int upomp_bypay_tips_title = 2130838147;
		public static final int upomp_bypay_title_bg = 2130838148;
		public static final int upomp_bypay_title_logo = 2130838149;
		public static final int upomp_bypay_toast_bg = 2130838150;
		public static final int upomp_bypay_user_title_bg1 = 2130838151;
		public static final int upomp_bypay_user_title_bg2 = 2130838152;
		public static final int upomp_bypay_user_title_icon = 2130838153;
		public static final int upomp_bypay_view_xy = 2130838154;
		public static final int upomp_bypay_xieyi_select_1 = 2130838155;
		public static final int upomp_bypay_xieyi_select_2 = 2130838156;
		public static final int use_balance_bg_shape = 2130838157;
		public static final int use_balance_focus = 2130838158;
		public static final int use_balance_normal = 2130838159;
		public static final int wheel_bg;
		public static final int wheel_val;
		public static final int yan_bao_divider = 2130838162;
		public static final int yan_bao_layout_bg = 2130838163;
		public static final int yellow_star_rating_bar_full = 2130838164;

		// Assigned at class initialization, so these are not compile-time constants
		static {
			android_activities_bg = 2130837509;
			android_activities_cur = 2130837510;
			android_activities_gap = 2130837511;
			android_jd_notification = 2130837530;
			android_product_present = 2130837557;
			image_logo = 2130837714;
			wheel_bg = 2130838160;
			wheel_val = 2130838161;
		}
	}

	public static final class id {
		public static final int action_view = 2131296310;
		
		public final static int activities_imageview = 2131296272;
		public static final int add_product_button = 2131297342;
		
		public final static int addr_expand_name = 2131296275;
		public final static int addr_expand_phone = 2131296276;
		public final static int addr_expand_where = 2131296277;
		
		public static final int aide_window_listview = 2131296278;
		public static final int aide_window_listview_history = 2131296279;
		
		public static final int answer_image = 2131297240;
		
		public static final int bottom = 2131296257;
		
		public static final int app_limit_countdown_layout = 2131296287;
		public static final int app_product_start = 2131296288;
		public static final int app_product_countdown_hh = 2131296289;
		public static final int app_product_countdown_mm = 2131296290;
		public static final int app_product_countdown_ss = 2131296291;
		public final static int app_product_end = 2131296292;
		
		public static final int app_my_jd_item_icon = 2131296297;
		public static final int app_my_jd_item_text = 2131296298;
		public static final int app_my_jd_item_arrow = 2131296299;
		
		public static final int app_webview_layout = 2131296300;
		
		public static final int arrow_rightt = 2131296904;
		
		public final static int attention_list_loading_layout = 2131296560;
		
		public static final int balance_money_label = 2131296650;
		public static final int balance_money_value = 2131296651;
		public static final int balance_loading = 2131296655;
		
		public static final int big_household_send_time_label = 2131296780;
		public static final int big_household_send_time_value = 2131296781;
		
		public static final int browing_history_item_imageview = 2131296302;
		public static final int browing_history_item_textview_name = 2131296303;
		public static final int browing_history_item_textview_jdprice_statement = 2131296304;
		public static final int browing_history_item_textview_jdprice = 2131296305;
		public static final int browing_history_dashed_line_view = 2131296306;
		public static final int browing_history_item_chosen_box = 2131296307;
		
		public static final int browing_history_layout = 2131296301;
		public static final int browsing_history_main_layout = 2131296308;
		public static final int browsing_container = 2131296309;
		
		public static final int browing_history_window_gridview = 2131296311;
		public static final int browsing_history_no_data_textview= 2131296312;
		
		public static final int browsing_history_grid_load= 2131296313;
		public static final int browsing_history_loading_1= 2131296314;
		
		public static final int browsing_history_delete_all = 2131297455;
		public static final int browsing_history_dashed_line_view = 2131297456;
		
		public static final int btn_account = 2131297744;
		public static final int btn_addcard = 2131297852;
		public static final int btn_addcard_add_card = 2131297740;
		public static final int btn_addcard_auth_2 = 2131298376;
		public static final int btn_backspace = 2131298019;
		public static final int btn_balance_card_info = 2131297826;
		public static final int btn_button_editinfo = 2131297895;
		public static final int btn_button_editpass = 2131297934;
		public static final int btn_button_next_getpass = 2131297965;
		public static final int btn_button_register = 2131298552;
		public static final int btn_cancel_bind = 2131297800;
		public static final int btn_card = 2131297745;
		public static final int btn_card_info = 2131297798;
		public static final int btn_card_pass_balance = 2131297758;
		public static final int btn_card_pass_content_add_card = 2131297710;
		public static final int btn_card_pass_content_pay_normal_2_1 = 2131298307;
		public static final int btn_card_pass_content_vc_pay_valuecard = 2131298418;
		public static final int btn_check_cb = 2131297762;
		public static final int btn_choose_card_pay_auth_2 = 2131298386;
		public static final int btn_confirm_newpass_getpass = 2131297986;
		public static final int btn_continue_card_bank_result = 2131297795;
		public static final int btn_default_card_info = 2131297822;
		public static final int btn_del_card_info = 2131297825;
		public static final int btn_editinfo_account = 2131297685;
		public static final int btn_editpass_account = 2131297684;
		public static final int btn_enter = 2131298115;
		public static final int btn_enter_pay_auth_1 = 2131298371;
		public static final int btn_enter_pay_auth_2 = 2131298399;
		public static final int btn_enter_pay_normal_1 = 2131298286;
		public static final int btn_enter_pay_normal_2_1 = 2131298316;
		public static final int btn_enter_pay_normal_2_2 = 2131298345;
		public static final int btn_enter_pay_valuecard = 2131298427;
		public static final int btn_esc_pay_valuecard = 2131298428;
		public static final int btn_exit = 2131297746;
		public static final int btn_get_balance = 2131297801;
		public static final int btn_getpass = 2131298227;
		public static final int btn_getpass_pay_auth_1 = 2131298362;
		public static final int btn_key0 = 2131298017;
		public static final int btn_key1 = 2131297997;
		public static final int btn_key2 = 2131297999;
		public static final int btn_key3 = 2131298001;
		public static final int btn_key4 = 2131298003;
		public static final int btn_key5 = 2131298006;
		public static final int btn_key6 = 2131298008;
		public static final int btn_key7 = 2131298010;
		public static final int btn_key8 = 2131298012;
		public static final int btn_key9 = 2131298015;
		public static final int btn_keyA = 2131298044;
		public static final int btn_keyB = 2131298073;
		public static final int btn_keyC = 2131298069;
		public static final int btn_keyD = 2131298048;
		public static final int btn_keyE = 2131298027;
		public static final int btn_keyF = 2131298050;
		public static final int btn_keyG = 2131298052;
		public static final int btn_keyH = 2131298054;
		public static final int btn_keyI = 2131298037;
		public static final int btn_keyJ = 2131298056;
		public static final int btn_keyK = 2131298058;
		public static final int btn_keyL = 2131298060;
		public static final int btn_keyM = 2131298077;
		public static final int btn_keyN = 2131298075;
		public static final int btn_keyO = 2131298039;
		public static final int btn_keyP = 2131298041;
		public static final int btn_keyQ = 2131298023;
		public static final int btn_keyR = 2131298029;
		public static final int btn_keyS = 2131298046;
		public static final int btn_keyT = 2131298031;
		public static final int btn_keyU = 2131298035;
		public static final int btn_keyV = 2131298071;
		public static final int btn_keyW = 2131298025;
		public static final int btn_keyX = 2131298067;
		public static final int btn_keyY = 2131298033;
		public static final int btn_keyZ = 2131298065;
		public static final int btn_letter = 2131298111;
		public static final int btn_letter_backspace = 2131298079;
		public static final int btn_letter_size = 2131298063;
		public static final int btn_loading_dialog = 2131298209;
		public static final int btn_login = 2131298236;
		public static final int btn_login_getpass = 2131297938;
		public static final int btn_login_login = 2131298214;
		public static final int btn_login_register = 2131298486;
		public static final int btn_mm_add_card = 2131297716;
		public static final int btn_mm_pay_normal_2_2 = 2131298329;
		public static final int btn_mobilevalidcode_add_card = 2131297735;
		public static final int btn_mobilevalidcode_content_pay_auth_2 = 2131298397;
		public static final int btn_mobilevalidcode_pay_normal_1 = 2131298284;
		public static final int btn_newpass_getpass = 2131297981;
		public static final int btn_num = 2131298109;
		public static final int btn_pass_content_pay_auth_1 = 2131298360;
		public static final int btn_pay = 2131297743;
		public static final int btn_pay_auth = 2131298248;
		public static final int btn_pay_normal = 2131298247;
		public static final int btn_pay_value_card = 2131298249;
		public static final int btn_register_getpass = 2131297939;
		public static final int btn_register_login = 2131298215;
		public static final int btn_register_pay_auth_1 = 2131298354;
		public static final int btn_register_register = 2131298487;
		public static final int btn_result_psw_getpass = 2131297988;
		public static final int btn_return_add_card = 2131297741;
		public static final int btn_return_auth_2 = 2131298377;
		public static final int btn_return_card_balance_result = 2131297774;
		public static final int btn_return_card_bank_result = 2131297794;
		public static final int btn_return_card_info = 2131297823;
		public static final int btn_return_cb = 2131297763;
		public static final int btn_return_editinfo = 2131297896;
		public static final int btn_return_editpass = 2131297935;
		public static final int btn_return_pay_auth_1 = 2131298372;
		public static final int btn_return_pay_auth_2 = 2131298400;
		public static final int btn_return_pay_normal_1 = 2131298287;
		public static final int btn_return_pay_normal_2_1 = 2131298317;
		public static final int btn_return_pay_normal_2_2 = 2131298346;
		public static final int btn_see_agreement_register = 2131298550;
		public static final int btn_set_default = 2131297799;
		public static final int btn_symbol = 2131298113;
		public static final int btn_symbol_0 = 2131298103;
		public static final int btn_symbol_1 = 2131298083;
		public static final int btn_symbol_10 = 2131298196;
		public static final int btn_symbol_11 = 2131298197;
		public static final int btn_symbol_12 = 2131298199;
		public static final int btn_symbol_13 = 2131298200;
		public static final int btn_symbol_14 = 2131298201;
		public static final int btn_symbol_15 = 2131298202;
		public static final int btn_symbol_2 = 2131298085;
		public static final int btn_symbol_3 = 2131298087;
		public static final int btn_symbol_4 = 2131298089;
		public static final int btn_symbol_5 = 2131298092;
		public static final int btn_symbol_6 = 2131298094;
		public static final int btn_symbol_7 = 2131298096;
		public static final int btn_symbol_8 = 2131298098;
		public static final int btn_symbol_9 = 2131298101;
		public static final int btn_symbol_backspace = 2131298105;
		public static final int btn_symbol_change = 2131298198;
		public static final int btn_userpass_new_editpass = 2131297916;
		public static final int btn_userpass_old_editpass = 2131297911;
		public static final int btn_userpass_re_editpass = 2131297921;
		public static final int btn_validcode_editinfo = 2131297893;
		public static final int btn_validcode_editpass = 2131297932;
		public static final int btn_validcode_getpass = 2131297956;
		public static final int btn_validcode_register = 2131298514;
		public static final int btn_yy_add_card = 2131297718;
		public static final int btn_yy_pay_normal_2_2 = 2131298331;
		
		public static final int buy_ask_empty_layout = 2131297232;
		public static final int buy_ask_loading = 2131297233;
		public static final int buy_ask_upload_button = 2131297230;
		
		public static final int captcha_image = 2131296315;
		public static final int captcha_input = 2131296316;
		public static final int checkbox_prompt = 2131296274;
		
		public static final int button_cancel_error = 2131296286;
		public static final int button_submit_error = 2131296285;
		public static final int checkBox_restart_error = 2131296282;
		public static final int content_linearlayout = 2131296293;
		
		public final static int category_fragment = 2131296320;
		public final static int category_level3_content = 2131296317;
		public final static int category_level3_loading = 2131296319;
		public final static int category_gridview = 2131296318;
		public final static int category_fragment_content_root = 2131296321;
		public final static int category_fragment_content = 2131296322;
		public final static int category_list1_content = 2131296323;
		public final static int category_list_first = 2131296324;
		public final static int category_list1_empty = 2131296325;
		public final static int category_list2_content = 2131296328;
		public final static int category_list2_empty = 2131296333;
		public final static int category_shadow_view = 2131296327;
		public final static int category_promotion_aditional_layout = 2131296329;
		public final static int category_promotion_layout = 2131296330;
		public final static int category_promotion_textView = 2131296331;
		public final static int category_list_second = 2131296332;
		public final static int category_fragment_content_bg = 2131296336;
		public final static int category_item_level1 = 2131296337;
		public final static int catelogy_level1_icon = 2131296338;
		public final static int catelogy_level1_name = 2131296339;
		public final static int catelogy_description_text = 2131296340;
		public final static int catelogy_level2_name = 2131296341;
		public final static int catelogy_level2_description_text = 2131296342;
		public final static int category_item_level3 = 2131296343;
		public final static int catelogy__level3_name = 2131296344;
		public final static int category_mall_tag = 2131296345;
		public final static int category_level3_divider = 2131296346;
		
		public final static int category_filter_layout = 2131296347;
		public final static int category_filter_list = 2131296348;
		public final static int category_button_group = 2131296349;
		public final static int category_clear_button = 2131296350;
		public final static int category_submit_button = 2131296351;
		public final static int category_setting_layout = 2131296352;
		public final static int category_last_list = 2131296353;
		public final static int category_last_list_empty = 2131296354;
		public final static int category_last_list_loading = 2131296355;
		public final static int category_last_list_error = 2131296356;
		
		public static final int cb_agreement_register = 2131298548;
		public static final int cb_type_1_add_card = 2131297699;
		public static final int cb_type_1_pay_normal_2 = 2131298295;
		public static final int cb_type_2_add_card = 2131297697;
		public static final int cb_type_2_pay_normal_2 = 2131298293;
		public static final int cb_use_default_add_card = 2131297737;
		
		public static final int clean_text_button = 2131297477;
		
		public final static int coupon_item_name = 2131296376;
		public final static int coupon_item_right = 2131296377;
		public final static int coupon_item_logo = 2131296378;
		public final static int coupon_item_unit = 2131296379;
		public final static int coupon_item_value = 2131296380;
		public final static int coupon_item_line = 2131296381;
		
		public static final int coupon_gift_title= 2131296672;
		public static final int coupon_gift_tab_host= 2131296673;
		public static final int coupon_gift_loading= 2131296676;
		public static final int coupon_item_image= 2131296677;
		
		public static final int coupon_check_box = 2131296686;
		
		public static final int coupon_money_label = 2131296678;
		public static final int coupon_money = 2131296679;
		public static final int coupon_need_consume_money_label = 2131296680;
		public static final int coupon_need_consume_money = 2131296681;
		public static final int coupon_scope_label = 2131296682;
		public static final int coupon_scope = 2131296683;
		public static final int coupon_validity_label = 2131296684;
		public static final int coupon_validity = 2131296685;
		public static final int coupon_warm_tips = 2131296689;
		public static final int coupon_open_pay_password = 2131296690;
		
		public final static int color_desc = 2131297336;
		public final static int color_content_layout = 2131297337;
		
		public final static int comment_list_content_all = 2131297275;
		public final static int comment_list_content_good = 2131297276;
		public final static int comment_list_content_center = 2131297277;
		public final static int comment_list_content_bad = 2131297278;
		
		public final static int comment_list_user_info_layout = 2131297243;
		public final static int comment_list_item_userlvlsimage = 2131297244;
		public final static int comment_list_item_username = 2131297245;
		public final static int comment_list_item_userlvl = 2131297246;
		
		public final static int comment_list_item_score = 2131297248;
		public final static int comment_list_item_insertTime = 2131297249;
		
		public final static int comment_list_item_title = 2131297247;
		public final static int comment_list_item_line1 = 2131297250;
		public final static int comment_list_item_pros = 2131297251;
		public final static int comment_list_item_cons = 2131297252;
		
		public final static int comment_list_item_experence = 2131297253;
		
		public final static int comment_empty_layout = 2131297279;
		public final static int comment_loading = 2131297280;
		
		public final static int commodity_dashed_line = 2131296668;
		
		public final static int common_title_top = 2131296619;	
		public final static int common_back_layout = 2131296620;
		public final static int common_back_btn = 2131296621;
		public final static int common_divider_left = 2131296622;
		public final static int common_title = 2131296623;
		public final static int common_divider_right = 2131296624;
		public final static int common_right_layout = 2131296625;
		public final static int common_right_btn = 2131296626;
		public final static int common_dash_line = 2131296627;
		
		public static final int company_log = 2131296268;
		public static final int company_name = 2131296269;
		
		public static final int contentViewLayout = 2131296468;
		
		public final static int cart_product_pack_num_reduce = 2131297580;
		public final static int cart_product_default_pack_num_tips = 2131297579;	
		public final static int cart_product_default_edit_layout = 2131297578;
		public final static int cart_product_default_pack_num_et = 2131297581;
		public final static int cart_product_pack_num_add = 2131297582;
		public final static int cart_product_default_pack_price = 2131297583;
		public final static int cart_product_pack_other_layout = 2131297584;
		public final static int cart_product_other_title_iv = 2131297585;
		public final static int cart_product_other_title = 2131297586;
		public final static int cart_product_other_cut_price_tv = 2131297587;	
		public final static int cart_product_other_get_handsel_but = 2131297588;
		public final static int cart_product_other_count_price_tv = 2131297589;
		public final static int cart_product_zengpin_layout = 2131297590;
		public final static int cart_product_child_products_layout = 2131297591;
		public final static int cart_count_price_tv = 2131297592;	
		public final static int cart_original_return_price_tv = 2131297593;
		public final static int cart_single_product_cb = 2131297600;
		
		public final static int cart_single_product_detail_framelayout = 2131297599;
		public final static int cart_single_product_detail_layout = 2131297601;
		public final static int cart_single_product_image = 2131297602;
		public final static int cart_single_product_name = 2131297603;
		public final static int cart_single_product_id = 2131297604;
		public final static int cart_single_product_handsel_text = 2131297605;
		public final static int cart_single_product_price = 2131297614;
		public static final int cart_single_product_yb_but = 2131297606;
		
		public final static int cart_single_product_yb_but2 = 2131297607;
		
		public final static int cart_single_product_yb_name = 2131297617;
		public final static int cart_single_product_yb_num_reduce = 2131297619;
		public final static int cart_single_product_yb_et_num = 2131297620;
		public final static int cart_single_product_yb_num_add = 2131297621;
		public final static int cart_single_product_yb_num_tip = 2131297618;
		public final static int cart_single_product_yb_price = 2131297622;
		public final static int cart_single_product_yb_delete_button = 2131297623;
		public final static int cart_single_product_yb_layout = 2131297616;
		
		public static final int cart_single_product_num_reduce = 2131297611;
		public static final int cart_single_product_et_num = 2131297612;
		public static final int cart_single_product_num_tip = 2131297610;
		public static final int cart_single_product_num_add= 2131297613;		
		
		public static final int cart_single_product_delete_button = 2131297615;
		public final static int cart_single_product_in_default_pack_price = 2131297608;
		public final static int cart_single_product_price_layout = 2131297609;
		
		public final static int cart_product_zengpin_delete_button = 2131297627;
		public final static int cart_single_product_zengpin_name = 2131297626;
		public final static int cart_head_layout = 2131297558;
		public final static int cart_select_all_layout = 2131297559;		
		public final static int cart_select_all_button = 2131297560;
		public final static int cart_linearlayout = 2131297557;
		public final static int cart_pack_product_cb = 2131297575;
		public final static int cart_pack_product_default_handsel_iv = 2131297576;
		public final static int cart_settle_accounts_but = 2131297595;
		public final static int cart_pack_product_default_title = 2131297577;
		public final static int cart_product_pack_default_layout = 2131297574;
		public final static int cart_loading = 2131297568;
		public final static int cart_no_login_but = 2131297571;
		public final static int cart_no_data_state = 2131297572;
		public final static int cart_no_data_forward_cuxiao = 2131297573;
		
		public final static int cancel_button_layout = 2131296764;
		public final static int cancel_order_button = 2131296746;	
		public final static int check_logistics_button = 2131296749;
		
		public final static int complete_order_content_layout = 2131296363;
		public final static int complete_order_icon = 2131296364;
		public final static int complete_order_success = 2131296365;
		public final static int complete_order_order_num_view = 2131296366;
		public final static int complete_order_order_num = 2131296367;
		public final static int complete_order_order_pay_view = 2131296368;
		public final static int complete_order_order_pay = 2131296369;
		public final static int complete_order_order_pay_mode_view = 2131296370;
		public final static int complete_order_order_pay_mode = 2131296371;	
		public final static int complete_order_order_pay_now = 2131296372;
		public final static int complete_order_order_check = 2131296373;
		public final static int complete_order_tip_layout = 2131296374;
		public final static int complete_order_pay_tip_view = 2131296375;
		
		public final static int create_address_content_layout = 2131297063;
		public final static int create_address_complete = 2131297061;
		
		public final static int create_address_name_layout = 2131297105;
		public final static int create_address_name_view = 2131297106;
		public final static int create_address_name = 2131297107;
		public final static int create_address_name_text = 2131297108;
		
		public final static int create_address_mobile = 2131297078;
		public final static int create_address_mobile_view = 2131297079;
		public final static int create_address_mobile_edit = 2131297077;
		
		public final static int create_address_receive = 2131297075;
		public final static int create_address_receive_edit = 2131297073;
		public final static int create_address_receive_view = 2131297076;
		public final static int create_address_receive_mobile = 2131297074;
		
		public final static int create_address_people_info_layout = 2131297065;
		public final static int create_address_receive_people_info = 2131297064;
		
		public final static int create_address_region_city = 2131297069;
		public final static int create_address_region_area = 2131297070;
		public final static int create_address_region = 2131297067;
		
		public final static int create_address_detail_region = 2131297071;
		public final static int create_address_detail_region_edit = 2131297072;
		
		public final static int create_address_email = 2131297082;
		public final static int create_address_email_edit = 2131297080;
		public final static int create_address_email_view = 2131297083;
		public final static int create_address_email_zip = 2131297081;
		
		public final static int create_address_pay_way = 2131297088;
		public final static int create_address_pay_way_layout = 2131297090;
		public final static int create_address_name_edit = 2131297087;

		public final static int create_address_invoice_info = 2131297094;
		public final static int create_address_invoice_info_layout = 2131297096;
		public final static int create_address_invoice_info_content_layout= 2131297101;
		public final static int create_address_invoice_info_type_layout = 2131297097;
		public final static int create_address_invoice_info_title_layout = 2131297099;
		public final static int create_address_invoice_info_book_layout = 2131297103;
		public final static int create_address_invoice_dash_line = 2131297098;
		public final static int create_address_invoice_dash_line1 = 2131297100;
		public final static int create_address_invoice_dash_line2 = 2131297102;
	}

}
