package com.weltetia.app.pad;

public final class R {

	public static final class id {
		public static final int personal_shortcuts_gridView = 0x7f0903a9;
		public static final int personal_shortcuts_item_icon = 0x7f0903aa;
		public static final int personal_shortcuts_item_text = 0x7f0903ab;
		public static final int personal_user_msg_layout = 0x7f0902ed;
		public static final int personal_view_pager = 0x7f0902f8;
		public static final int pg_post_paytype_confirm = 0x7f09013c;
		public static final int phone_confirm_group = 0x7f0902e4;
		public static final int phone_confirm_label = 0x7f0902e3;
		public static final int phone_confirm_no_rd_btn = 0x7f0902e6;
		public static final int phone_confirm_yes_rd_btn = 0x7f0902e5;
		public static final int position_line = 0x7f09014c;
		public static final int post_pay_choosed_type_btn = 0x7f090140;
		public static final int post_pay_city_choosed_type = 0x7f09013d;
		public static final int post_pay_city_choosed_type_btn = 0x7f09013e;

		public static final int post_pay_confirm = 0x7f0901bb;

		public static final int post_pay_confirm_layout = 0x7f0901ba;

		public static final int post_pay_confrim_btn = 0x7f090148;

		public static final int post_pay_selectpayment = 0x7f09013f;
		public static final int product_add_to_cart_button = 0x7f090441;
		public static final int product_all_gap_view = 0x7f09053e;
		public static final int product_baseinfo_layout = 0x7f09041e;
		public static final int product_buy_packs_button = 0x7f090443;
		public static final int product_buyask_head_layout = 0x7f0903cc;
		public static final int product_collect_button = 0x7f09042d;
		public static final int product_copy_right = 0x7f09000f;
		public static final int product_detail_adword = 0x7f090420;
		public static final int product_detail_all_layout = 0x7f090416;
		public static final int product_detail_ask_image = 0x7f0903d6;
		public static final int product_detail_assemble_assemble_title = 0x7f0903b2;
		public static final int product_detail_assemble_buy_but = 0x7f0903b6;
		public static final int product_detail_assemble_buy_layout = 0x7f0903b5;
		public static final int product_detail_assemble_buy_loading = 0x7f0903b7;
		public static final int product_detail_assemble_count_jdprice = 0x7f0903b3;
		public static final int product_detail_assemble_count_price = 0x7f0903b4;
		public static final int product_detail_assemble_gallery = 0x7f0903ac;
		public static final int product_detail_assemble_gallery_layout = 0x7f0903ad;
		public static final int product_detail_assemble_image = 0x7f0903af;
		public static final int product_detail_assemble_name = 0x7f0903b0;
		public static final int product_detail_assemble_pack_JDPanel = 0x7f09044e;
		public static final int product_detail_assemble_pack_closelayout = 0x7f090450;
		public static final int product_detail_assemble_pack_content = 0x7f09044f;
		public static final int product_detail_assemble_pack_layout = 0x7f090451;
		public static final int product_detail_assemble_price = 0x7f0903b1;
		public static final int product_detail_assemble_price_layout = 0x7f0903ae;
		public static final int product_detail_base_message = 0x7f0903ca;
		public static final int product_detail_buy_ask_careationTime = 0x7f0903d4;
		public static final int product_detail_buy_ask_content = 0x7f0903d7;
		public static final int product_detail_buy_ask_list = 0x7f0903cf;
		public static final int product_detail_buy_ask_reply = 0x7f0903d9;
		public static final int product_detail_buy_ask_user = 0x7f0903d3;
		public static final int product_detail_buy_ask_userLvl = 0x7f0903d5;
		public static final int product_detail_buyask = 0x7f0903cb;
		public static final int product_detail_buyask_title = 0x7f0903cd;
		public static final int product_detail_buyask_upload_mainlayout = 0x7f090468;
		public static final int product_detail_clickLayout = 0x7f09042c;
		public static final int product_detail_comment = 0x7f0903e6;
		public static final int product_detail_comment_all = 0x7f0903e8;
		public static final int product_detail_comment_bad = 0x7f0903eb;
		public static final int product_detail_comment_badCommentrate_ratetext = 0x7f0903f7;
		public static final int product_detail_comment_center = 0x7f0903ea;
		public static final int product_detail_comment_centerCommentrate_ratetext = 0x7f0903f3;
		public static final int product_detail_comment_count = 0x7f090426;
		public static final int product_detail_comment_good = 0x7f0903e9;
		public static final int product_detail_comment_goodCommentrate_ratetext = 0x7f0903ef;
		public static final int product_detail_comment_goodrate_layout = 0x7f0903ec;
		public static final int product_detail_comment_goodrate_text1 = 0x7f0903ed;
		public static final int product_detail_comment_goodrate_text2 = 0x7f0903ee;
		public static final int product_detail_comment_titlebar = 0x7f0903e7;
		public static final int product_detail_commentrate_badComment_image1 = 0x7f0903f8;
		public static final int product_detail_commentrate_badComment_image2 = 0x7f0903f9;
		public static final int product_detail_commentrate_badComment_ratetext = 0x7f0903fa;

		public static final int product_detail_commentrate_centerComment_image1 = 0x7f0903f4;

		public static final int product_detail_commentrate_centerComment_image2 = 0x7f0903f5;

		public static final int product_detail_commentrate_centerComment_ratetext = 0x7f0903f6;

		public static final int product_detail_commentrate_goodComment_image1 = 0x7f0903f0;

		public static final int product_detail_commentrate_goodComment_image2 = 0x7f0903f1;

		public static final int product_detail_commentrate_goodComment_ratetext = 0x7f0903f2;
		public static final int product_detail_discuss_detail_replylist = 0x7f090410;
		public static final int product_detail_discuss_itemList = 0x7f090403;
		public static final int product_detail_discuss_layout = 0x7f090187;
		public static final int product_detail_discuss_title = 0x7f090402;
		public static final int product_detail_discuss_viewshot = 0x7f090407;

		public static final int product_detail_discuss_viewshot_layout = 0x7f090406;
		public static final int product_detail_extra_message_group = 0x7f090446;
		public static final int product_detail_extra_message_group_cursor = 0x7f090447;
		public static final int product_detail_extra_message_layout = 0x7f090445;
		public static final int product_detail_fragment_drift_add_cart = 0x7f090453;
		public static final int product_detail_fragment_drift_back_top = 0x7f090454;
		public static final int product_detail_fragment_drift_layout = 0x7f090452;
		public static final int product_detail_fragment_layout_main = 0x7f090418;
		public static final int product_detail_head_layout = 0x7f09041a;
		public static final int product_detail_image_cursor = 0x7f0903c0;
		public static final int product_detail_image_page = 0x7f0903be;
		public static final int product_detail_info_adword = 0x7f0903c8;
		public static final int product_detail_info_coupon = 0x7f0903c7;
		public static final int product_detail_info_trunk = 0x7f09000b;
		public static final int product_detail_introduce = 0x7f0903bd;
		public static final int product_detail_layout_stock_head = 0x7f090456;
		public static final int product_detail_layout_stock_viewPager = 0x7f090463;
		public static final int product_detail_left_image = 0x7f0903bf;
		public static final int product_detail_left_tabhost = 0x7f090444;
		public static final int product_detail_list_item_image = 0x7f090464;
		public static final int product_detail_list_item_name = 0x7f090465;
		public static final int product_detail_list_item_price = 0x7f090466;
		public static final int product_detail_list_text = 0x7f090467;
		public static final int product_detail_loading_bar = 0x7f09044d;
		public static final int product_detail_loading_layout = 0x7f09044b;
		public static final int product_detail_name = 0x7f09041f;
		public static final int product_detail_packs_buy_but = 0x7f0903bc;
		public static final int product_detail_packs_buy_title = 0x7f0903b8;
		public static final int product_detail_packs_jdprice = 0x7f0903b9;
		public static final int product_detail_packs_original = 0x7f0903bb;
		public static final int product_detail_packs_thrift = 0x7f0903ba;

		public static final int product_number_content = 0x7f090422;
		public static final int product_detail_right_score_image = 0x7f090425;
		public static final int product_detail_right_score_text = 0x7f090424;
		public static final int product_detail_right_stock_text = 0x7f090433;
		public static final int product_detail_upload_buyask_item_kindtv = 0x7f090473;
		public static final int product_detail_wareid = 0x7f0903c9;
		public static final int product_detail_webview = 0x7f090474;
		public static final int product_detial_discussComment_reply_content = 0x7f09040a;
		public static final int product_detial_discussComment_reply_creationTime = 0x7f090409;
		public static final int product_detial_discussComment_reply_userid = 0x7f090408;
		public static final int product_discuss_head_layout = 0x7f090401;
		public static final int product_dtail_buy_ask_item = 0x7f0903d2;
		public static final int product_easy_button = 0x7f090442;
		public static final int product_filter_choosed = 0x7f090476;
		public static final int product_filter_layout = 0x7f090430;
		public static final int product_filter_list_text = 0x7f090477;
		public static final int product_filter_menu = 0x7f090475;
		public static final int product_gallery_order_layout = 0x7f090254;
		public static final int product_gift_coupon_line = 0x7f090365;
		public static final int product_gift_lable = 0x7f0903c5;
		public static final int product_gift_layout = 0x7f0903c4;
		public static final int product_gift_line = 0x7f090360;
		public static final int product_gift_tv = 0x7f09042b;

		public static final int product_gifts_view = 0x7f0903c6;
		public static final int product_grid_item_main = 0x7f090478;
		public static final int product_id_label = 0x7f090197;
		public static final int product_id_value = 0x7f090198;
		public static final int product_image_vPager = 0x7f09041c;

		public static final int product_into_car_and_easybuy = 0x7f090440;
		public static final int product_main_scrollview = 0x7f090417;

		public static final int product_promotion_tv = 0x7f09042a;
		public static final int product_promotion_lable = 0x7f0903c2;
		public static final int product_promotion_layout = 0x7f0903c1;
		public static final int product_promotion_view = 0x7f0903c3;

		public static final int product_item_Text = 0x7f090286;
		public static final int product_item_adword = 0x7f090499;
		public static final int product_item_comment = 0x7f09047c;
		public static final int product_item_image = 0x7f090285;
		public static final int product_item_image_layout = 0x7f090479;
		public static final int product_item_jdPrice = 0x7f09047a;
		public static final int product_item_name = 0x7f0902d8;
		public static final int product_item_martPrice = 0x7f0902da;
		public static final int product_item_layout = 0x7f0902d6;
		public static final int product_item_order_number = 0x7f090287;
		public static final int product_item_panicbuyingPrice = 0x7f0902d9;
		public static final int product_item_promotion_layout = 0x7f09047d;
		public static final int product_item_score = 0x7f09047b;
		public static final int product_item_mark_image_zj = 0x7f09047f;
		public static final int product_item_mark_image_fq = 0x7f090480;
		public static final int product_item_mark_image_fjf = 0x7f090481;
		public static final int product_item_mark_image_zp = 0x7f09047e;
		public static final int product_list_content_listview = 0x7f090496;
		public static final int product_list_content_gridview = 0x7f090497;
		public static final int product_list_content_layout = 0x7f090495;
		public static final int product_list_get_coupon_button = 0x7f090494;
		public static final int product_list_get_coupon_textview = 0x7f090493;
		public static final int product_list_get_coupon_layout = 0x7f090492;
		public static final int product_list_count_tag = 0x7f090491;
		public static final int product_list_line = 0x7f090490;
		public static final int product_list_loading_layout = 0x7f090498;
		public static final int product_list_item_image = 0x7f090256;
		public static final int product_list_item = 0x7f090284;

		public static final int product_list_title = 0x7f090487;

		public static final int product_list_top_rightbar = 0x7f090488;
		public static final int product_list_top_rightbar_filter = 0x7f09048f;
		public static final int product_list_top_rightbar_filter_layout = 0x7f09048e;
		public static final int product_list_top_rightbar_gap_line = 0x7f09048d;
		public static final int product_list_top_rightbar_grid = 0x7f09048a;
		public static final int product_list_top_rightbar_grid_layout = 0x7f090489;
		public static final int product_list_top_rightbar_list = 0x7f09048c;
		public static final int product_list_top_rightbar_list_layout = 0x7f09048b;
		public static final int product_list_top_layout = 0x7f090482;
		public static final int product_option_color_value = 0x7f0903da;
		public static final int product_jd_price_content = 0x7f090428;
		public static final int product_options_color_and_size = 0x7f090436;
		public static final int product_options_color = 0x7f090437;
		public static final int product_of_order = 0x7f0901f4;
		public static final int product_gallery_order = 0x7f090255;

		public static final int product_normal_price_content = 0x7f090429;

		public static final int product_split_line = 0x7f09042f;
		public static final int product_detail_list_for_popupwindow = 0x7f090455;
		
		public static final int product_stock_province_choosed = 0x7f090434;
		public static final int product_stock_result = 0x7f090435;
		public static final int product_textdetail_layout = 0x7f090421;
		public static final int product_number_et = 0x7f09043d;
		public static final int product_detail_right_score = 0x7f090423;
		public static final int product_vender_buy_layout = 0x7f090431;
		public static final int product_pack_layout = 0x7f09053d;
		public static final int product_reload_button = 0x7f09044c;
		public static final int product_share_button = 0x7f09042e;
		public static final int product_single_layout = 0x7f09053c;
		public static final int product_version = 0x7f09000e;

		public static final int product_upload_buyask_kind_value = 0x7f09046f;
		public static final int product_upload_buyask_content_et = 0x7f090472;
		public static final int product_upload_buyask_content_layout = 0x7f090470;
		public static final int product_upload_buyask_content_tv = 0x7f090471;
		public static final int product_upload_buyask_kind = 0x7f09046e;
		public static final int product_upload_buyask_kind_layout = 0x7f09046d;
		public static final int product_upload_buyask_layout = 0x7f090469;
		public static final int product_upload_buyask_send_button = 0x7f09046c;
		public static final int product_upload_buyask_title_tv = 0x7f09046b;
		public static final int product_upload_top_comment_layout = 0x7f09046a;
		public static final int progressImage = 0x7f090574;
		public static final int promotion_content_main = 0x7f09049a;
		public static final int promotion_fragment_item_img = 0x7f0904a3;
		public static final int promotion_fragment_main_listView_layout = 0x7f09049b;
		public static final int promotion_fragment_main_listview = 0x7f09049c;
		public static final int promotion_fragment_main_listview_empty = 0x7f09049d;
		public static final int promotion_fragment_message_title = 0x7f0904a5;
		public static final int promotion_fragment_sub_listView_layout = 0x7f09049e;
		public static final int promotion_fragment_sub_listview = 0x7f09049f;
		public static final int promotion_fragment_sub_listview_empty = 0x7f0904a0;
		public static final int promotion_message_end_time = 0x7f0904ab;
		public static final int promotion_message_fragment_listview = 0x7f0904a6;
		public static final int promotion_message_fragment_load_layout = 0x7f0904a8;
		public static final int promotion_message_fragment_loading = 0x7f0904a9;
		public static final int promotion_message_fragment_no_data_textview = 0x7f0904a7;
		public static final int promotion_message_fragment_title_layout = 0x7f0904a4;
		public static final int promotion_message_item_imageview = 0x7f0904aa;
		public static final int promotion_no_data = 0x7f0904a1;
		public static final int promotion_sub_end_time = 0x7f0904ae;
		public static final int promotion_sub_item_imageview = 0x7f0904ac;
		public static final int promotion_sub_no_data_textView = 0x7f0904a2;
		public static final int promotion_sub_title = 0x7f0904ad;
		public static final int prompt_layout = 0x7f090011;
		public static final int receiver_concrete_layout = 0x7f09029f;

		public static final int receiver_info_textView = 0x7f09029e;

		public static final int receiver_item_delete_btn = 0x7f090299;
		public static final int receiver_item_delete_layout = 0x7f090298;
		public static final int receiver_item_edit_layout = 0x7f090295;
		public static final int receiver_item_mobile_label = 0x7f09029b;
		public static final int receiver_item_mobile = 0x7f09029c;
		public static final int receiver_item_modify_btn = 0x7f090297;
		public static final int receiver_item_modify_layout = 0x7f090296;
		public static final int receiver_item_name = 0x7f09029a;
		public static final int receiver_item_radio_btn = 0x7f090294;
		public static final int receiver_item_where = 0x7f09029d;
		public static final int receiver_listview = 0x7f09028f;
		public static final int receiver_loading = 0x7f090293;
		public static final int receiver_info_label = 0x7f090200;

		public static final int receiver_name = 0x7f090201;

		public static final int receiver_where = 0x7f090202;

		public static final int receiver_phone = 0x7f090203;
		public static final int receiver_name_label = 0x7f0902a0;
		public static final int receiver_no_data = 0x7f090290;
		public static final int receiver_no_data_icon = 0x7f090291;
		public static final int receiver_no_data_tip = 0x7f090292;
		public static final int receiver_phone_label = 0x7f0902a1;
		public static final int receiver_where_label = 0x7f0902a2;

		public static final int regist_scroller_relative = 0x7f090066;

		public static final int register_accept_agreement = 0x7f0904bb;
		public static final int register_failed = 0x7f0904be;
		public static final int register_first_password_hint = 0x7f0904b7;
		public static final int register_first_password_text = 0x7f0904b6;
		public static final int register_second_password_hint = 0x7f0904b9;
		public static final int register_second_password_text = 0x7f0904b8;
		public static final int register_show_agreement = 0x7f0904bc;
		public static final int register_show_password = 0x7f0904ba;
		public static final int register_top = 0x7f0904bd;
		public static final int relativeLayout_error_activity = 0x7f090018;
		public static final int reload_button = 0x7f0904bf;
		public static final int reload_button_layout = 0x7f09004f;

		public static final int reload_button_webview = 0x7f090909;

		public static final int reload_button_webview_layout = 0x7f090908;
		public static final int remember_user = 0x7f0900c8;
		public static final int rg_card_type_add_card = 0x7f0905a2;
		public static final int rg_card_type_pay_normal = 0x7f0907f6;
		public static final int right = 0x7f090003;
		public static final int right_linearlayout = 0x7f090028;

		public static final  int rl_cardid =0x7f09062d ;
		public static final  int rl_cardname =0x7f09062b ;
		public static final  int rl_cardlist =0x7f090636 ;
		public static final  int rl_cardlist_content =0x7f090638 ;
		public static final  int rl_cardlist_hint =0x7f090637 ;
		public static final  int rl_choose_card_pay_auth_2 =0x7f09084f ;

		public static final  int rl_content =0x7f09062a ;

		public static final  int rl_body_login =0x7f0907a4 ;
		public static final  int rl_bg_keyboard =0x7f090792 ;
		public static final int  rl_button_login= 0x7f0907bb;

		public static final  int rl_backspace =0x7f0906e2 ;

		public static final  int rl_body_editpass =0x7f09066e ;
		public static final  int rl_confirm_newpass_getpass =0x7f0906be ;

		public static final  int rl_confirm_newpass_getpass_content =0x7f0906c1 ;
		public static final  int rl_confirm_newpass_getpass_title =0x7f0906bf ;
		public static final  int rl_button_editpass =0x7f09068d ;
		public static final int rl_button_next_getpass = 0x7f0906ac;

		public static final  int rl_body =0x7f090631 ;

		public static final int register_layout = 0x7f0904b1;
		public static final int register_name = 0x7f0904b3;
		public static final int register_name_text = 0x7f0904b2;
		public static final int register_mail = 0x7f0904b5;
		public static final int register_mail_text = 0x7f0904b4;

		public static final  int rl_addcard =0x7f09063a ;

		public static final  int rl_body_account =0x7f09057b ;
		public static final  int rl_button_account =0x7f090593 ;
		public static final  int rl_body_editinfo =0x7f090647 ;
		public static final  int rl_body_register =0x7f0908b8 ;
		public static final  int rl_button_register =0x7f0908f7 ;
		public static final  int rl_agreement_register =0x7f0908f2 ;
		public static final  int rl_agree_agreement_register =0x7f0908f3 ;

		public static final  int rl_button_editinfo =0x7f090666 ;
		public static final  int rl_content_card_info =0x7f09060b ;
		public static final  int rl_card_type =0x7f090611 ;
		public static final  int rl_card_type_title =0x7f090612 ;
		public static final  int rl_card_type_content =0x7f090614 ;
		public static final  int rl_card_id =0x7f09060c ;
		public static final  int rl_card_id_title =0x7f09060d ;
		public static final  int rl_card_id_content =0x7f09060f ;
		public static final  int rl_card_num =0x7f090616 ;
		public static final  int rl_card_num_title =0x7f090617 ;
		public static final  int rl_card_num_content =0x7f090619 ;
		public static final  int rl_bot_card_info =0x7f09061b ;
		public static final  int rl_btn_card_info =0x7f09061c ;
		public static final  int rl_btn_1 =0x7f09061d ;
		public static final  int rl_btn_2 =0x7f090620 ;
		public static final  int rl_check_button_cb =0x7f0905e0 ;
		public static final  int rl_btn_card_balance_result =0x7f0905ed ;
		public static final  int rl_card_balance_result_success =0x7f0905e6 ;
		public static final  int rl_content_card_balance =0x7f0905d4 ;
		public static final  int rl_card_main =0x7f0905e4 ;
		public static final  int rl_bot_card_balance_result =0x7f0905e9 ;
		public static final  int rl_card_balance_result_failure =0x7f0905ea ;
		public static final  int rl_check_cb =0x7f0905e1 ;
		public static final  int rl_bot_pay_info =0x7f0908b3 ;
		public static final  int rl_bot_card_balance =0x7f0905df ;
		public static final  int rl_btn_card_bank_result =0x7f090601 ;
		public static final  int rl_card_bank_result_failure =0x7f0905ff ;
		public static final  int rl_card_bank_result_success =0x7f0905ef ;
		public static final  int rl_card_id_cb =0x7f0905d5 ;
		public static final  int rl_card_id_title_cb =0x7f0905d6 ;
		public static final  int rl_card_id_content_cb =0x7f0905d8 ;
		public static final  int rl_card_pass_title_cb =0x7f0905db ;
		public static final  int rl_card_pass_content_cb =0x7f0905dd ;
		public static final  int rl_card_valid_cb =0x7f0905da ;

		public static final  int rl_account_main =0x7f09057a ;
		public static final  int rl_card_id_pay_normal_2_1 =0x7f0907f9 ;
		public static final  int rl_card_id_title_pay_normal_2_1 =0x7f0907fa ;
		public static final  int rl_card_id_content_pay_normal_2_1 =0x7f0907fc ;
		public static final  int rl_card_pass_pay_normal_2_1 =0x7f0907ff ;
		public static final  int rl_card_pass_title_pay_normal_2_1 =0x7f090800 ;
		public static final  int rl_card_pass_content_pay_normal_2_1 =0x7f090802 ;
		public static final  int rl_card_valid_pay_normal_2_1 =0x7f0907fe ;
		public static final  int rl_cardtype_pay_normal_2 =0x7f0907f1 ;
		public static final  int rl_cardtype_title_pay_nomal =0x7f0907f2 ;
		public static final  int rl_cardtype_content_pay_nomal =0x7f0907f4 ;
		public static final  int rl_card_id_pay_normal_2_2 =0x7f09080f ;
		public static final  int rl_card_id_content_pay_normal_2_2 =0x7f090812 ;
		public static final  int rl_card_id_title_pay_normal_2_2 =0x7f090810 ;
		public static final  int rl_btn_mm_pay_normal_2_2 =0x7f090818 ;
		public static final  int rl_btn_yy_pay_normal_2_2 =0x7f09081a ;
		public static final  int rl_body_add_card =0x7f09059c ;
		public static final  int rl_btn_mm_add_card =0x7f0905b3 ;
		public static final  int rl_btn_yy_add_card =0x7f0905b5 ;
		public static final  int rl_cardtype_title_add_card =0x7f09059e ;
		public static final  int rl_cardtype_content_add_card =0x7f0905a0 ;
		public static final  int rl_cardtype_add_card =0x7f09059d ;

		public static final  int rl_card_id_add_card =0x7f0905a4 ;
		public static final  int rl_card_id_title_add_card =0x7f0905a5 ;
		public static final  int rl_card_id_content_add_card =0x7f0905a7 ;
		public static final  int rl_card_pass_add_card =0x7f0905aa ;
		public static final  int rl_card_pass_title_add_card =0x7f0905ab ;
		public static final  int rl_card_pass_content_add_card =0x7f0905ad ;
		public static final  int rl_card_valid_add_card =0x7f0905a9 ;

		public static final  int rl_bg =0x7f0906c8 ;
		public static final  int rl_card_id_vc_pay_valuecard =0x7f090868 ;
		public static final  int rl_card_id_content_vc_pay_valuecard =0x7f09086b ;
		public static final  int rl_card_id_title_vc_pay_valuecard =0x7f090869 ;
		public static final  int rl_card_pass_vc_pay_valuecard =0x7f09086e ;
		public static final  int rl_card_pass_content_vc_pay_valuecard =0x7f090871 ;
		public static final  int rl_card_pass_title_vc_pay_valuecard =0x7f09086f ;
		public static final  int rl_card_valid_vc_pay_valuecard =0x7f09086d ;
		public static final  int rl_bank_title_vc_pay_valuecard =0x7f090864 ;
		public static final  int rl_bank_content_vc_pay_valuecard =0x7f090866 ;
		public static final  int rl_bank_vc_pay_valuecard =0x7f090863 ;
	}
}
