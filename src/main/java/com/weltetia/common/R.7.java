package com.weltetia.common;

public final class R {
    public static final class id {
		public static final int no_data_text=2131296294;
		
		///////////////////////////订单///////////////////////////
	    public static final int order_commodity_list_item=2131296656;
		public static final int order_commodity_item_left_image=2131296657;
		public static final int order_commodity_item_left_other_stock=2131296658;
		public static final int order_commodity_item_left_no_stock=2131296659;
		public static final int order_commodity_item_left_title_image=2131296660;
		public static final int order_commodity_item_name=2131296661;
		public static final int order_commodity_item_desc=2131296662;
		public static final int order_coupon_radio=2131296674;
		public static final int order_gift_radio=2131296675;
		public static final int order_commodity_item_num_label=2131296665;
		public static final int order_commodity_item_num=2131296666;
		public static final int order_commodity_item_jdprice=2131296667;
		
		public static final int order_details_button=2131296361; 
		public static final int order_trace_text_button=2131296359;
		public static final int order_trace_map_button=2131296360;
		public static final int order_info_detail_comm=2131296362;
		
		public static final int order_item_status=2131296851;
		public static final int order_item_Text=2131296845;
		public static final int order_item_Text_hint=2131296844;
		public static final int order_item_price_hint=2131296846;
		public static final int order_item_status_hint=2131296850;
		public static final int order_item_subtime_hint=2131296848;
		public static final int order_item_subtime=2131296849;
		public static final int order_item_totalPrice=2131296847;
		public static final int order_item_payment_button=2131296856;
		public static final int order_item_publish_button=2131296857;
		public static final int order_item_index_layout=2131296859;
		public static final int order_list_item_layout=2131296842;
		public static final int order_list_item=2131296843;
		public static final int order_product_item_name=2131296855;
		public static final int order_product_item_messageTime=2131296908;
		public static final int order_product_item_message=2131296909;
		public static final int order_product_list=2131296757;
		public static final int order_list_item_other=2131296906;
		public static final int order_item_track_layout=2131296907;
		
		
		///////////////////////////支付
		public static final int order_account_balance_layout=2131296806;

		public static final int order_customer_id_label=2131296789;
		public static final int order_customer_id=2131296790;
		
		public static final int order_gift_layout=2131296732;
		public static final int order_gift_descriptions=2131296733;
		public static final int order_gift_no_data=2131296738;
		public static final int order_gift_list=2131296737;
		public static final int order_gift_background=2131296736;
		public static final int order_goods_pic=2131296862;
		public static final int order_goods_name=2131296865;
		public static final int order_goods_id_label=2131296866;
		public static final int order_goods_id=2131296867;
		public static final int order_goods_num=2131296869;
		public static final int order_goods_num_label=2131296868;
		public static final int order_goods_price=2131296870;
		public static final int order_money_layout=2131296751;
		public static final int order_money_id=2131296752;
		public static final int order_money_content=2131296753;
		public static final int order_money_text=2131296871;
		
		public static final int order_pay_way_name_label=2131296774;
		public static final int order_pay_way_name=2131296775;
		public static final int order_payee_label=2131296787;
		public static final int order_payee=2131296788;
		public static final int order_jing_dou_label=2131296812;
		public static final int order_jing_dou_value=2131296813;
		public static final int order_jing_dou_layout=2131296811;
		public static final int order_jing_dou_toggle_btn=2131296814;
		
		public static final int order_use_balance_value=2131296808;
		public static final int order_coupon_gift_value=2131296804;
		public static final int order_coupon_gift_layout=2131296801;
		public static final int order_coupon_gift_label=2131296803;
		public static final int order_coupon_gift_layout_2=2131296802;
		public static final int order_use_balance_label=2131296807;
		public static final int order_use_balance_toggle_btn=2131296809;
		public static final int order_info_line4=2131296805;
		public static final int order_info_line3=2131296800;
		public static final int order_info_line2=2131296791;
		
		public static final int order_enter_pay_password_layout=2131296816;
		public static final int order_enter_pay_password_label=2131296817;
		public static final int order_enter_pay_passord_edit=2131296818;
		public static final int order_get_pay_passord_text=2131296819;
		public static final int order_loading_layout=2131296820;
		
		public static final int order_consignee_number_layout=2131296759;
		public static final int order_payment_shippment_layout=2131296773;
		public static final int order_info_line1=2131296772;
		
		public static final int order_invoice_type_label =2131296793;
		public static final int order_invoice_type=2131296794;
		
		public static final int order_invoice_header_label=2131296795;
		public static final int order_invoice_header=2131296796;
		
		public static final int order_invoice_content_label=2131296798;
		public static final int order_invoice_content=2131296799;
		public static final int order_juchi_line=2131296766;
		
		public static final int order_receiver_layout=2131296767;
		public static final int order_info_scrollview=2131296765;
		
		public static final int order_money_list_layout=2131296755;
		public static final int order_coupon_layout=2131296687;
		
		public static final int order_coupon_descriptions=2131296688;
		public static final int order_coupon_no_data=2131296693;
		public static final int order_coupon_list=2131296692;
		public static final int order_coupon_background=2131296691;
		public static final int payment_way_group=2131296935;
		
		public static final int order_post_pay_paydate=2131296577;
		public static final int order_post_pay_payorderid=2131296578;
		public static final int order_post_pay_paymethod=2131296579;
		public static final int order_post_pay_bankname=2131296581;
		public static final int order_post_pay_paymethod_btn=2131296580;
		public static final int order_post_pay_paymoney=2131296582;
		public static final int order_post_pay_payremark=2131296583;
		
		
		public static final int other_order=2131296595;
		
		public static final int personal_order_reload=2131296604;
		public static final int personal_order_line=2131296598;
		
		public static final int order_address_ares_list=2131296648;
		
		public static final int order_invoice_loading=2131296841;

	  ////////////////////////////// 订单end ///////////////////////////

        public static final int p_loading_dialog=2131298207;
		public static final int product_detail_introduce=2131297213;
		
		public static final int order_num_content	=2131296708;
		public static final int order_num=2131296707;
		public static final int order_details_cursor_layout=2131296697;
		
		public static final int order_container_layout=2131296723;
		public static final int order_basic_info=2131296702;
		public static final int order_transport_style=2131296703;
		public static final int order_transport_style_content=2131296704;
		public static final int order_post_layout=2131296786;
		public static final int order_transport_person=2131296705;
		public static final int order_transport_person_content=2131296706;
		
		public static final int post_pay_confirm=2131296699;
		public static final int post_pay_confirm_layout=2131296698;
	
		public static final int order_goods_list_layout=2131296717;
		public static final int order_goods_list_label=2131296718;
		public static final int order_caculate_layout=2131296722;
	    
		public static final int order_details_scroller=2131296739;
		
		public static final int order_info_detail_layout=2131296740;
		public static final int order_id_number = 2131296741;
		public static final int order_status = 2131296743;
		public static final int order_webview	= 2131296712;
			
		public static final int order_details_dialog_title =2131296700;
		
	    public static final int new_product_detail	=2131297305;
	    
	    public static final int order_contentComments_loading_layout=2131297298;
	    
	    
	    public static final int personal_shortcuts_gridView=2131297193;
	    public static final int personal_shortcuts_item_icon=2131297194;
	    public static final int personal_shortcuts_item_text=2131297195;
	    
	  //产品详情
	    public static final int product_detail_all_layout=2131297302;
	    public static final int product_detail_head_layout=2131297306;
	        public static final int product_detail_adword=2131297312;
		public static final int product_detail_image_page=2131297214;
		public static final int product_detail_image_cursor=2131297216;
		   public static final int product_detail_info_trunk    = 2131296267;
		   public static final int product_detail_info_adword   = 2131297224;
		   public static final int product_detail_info_coupon   = 2131297223;
		public static final int product_detail_extra_message_group=2131297350;
		public static final int product_detail_extra_message_layout=2131297349;
		public static final int product_detail_extra_message_group_cursor=2131297351;
		public static final int product_detail_base_message=2131297226;
		public static final int product_detail_buyask=2131297227;
		public static final int product_detail_buyask_title=2131297229;
		public static final int product_detail_buyask_upload_mainlayout=2131297384;
		public static final int product_detail_buy_ask_list=2131297231;
		public static final int product_detail_buy_ask_user=2131297235;
		public static final int product_detail_buy_ask_userLvl=2131297237;
		public static final int product_detail_buy_ask_careationTime=2131297236;
		public static final int product_detail_buy_ask_content=2131297239;
		public static final int product_detail_buy_ask_reply=2131297241;
		   public static final int product_detail_ask_image = 2131297238;
		
		public static final int product_detail_comment_titlebar=2131297255;
		public static final int product_detail_comment=2131297254;
		public static final int product_detail_comment_all=2131297256;
		public static final int product_detail_comment_good=2131297257;
		public static final int product_detail_comment_bad=2131297259;
		public static final int product_detail_comment_center=2131297258;
		public static final int product_detail_comment_goodrate_layout=2131297260;
		public static final int product_detail_comment_goodrate_text1=2131297261;
		public static final int product_detail_comment_goodrate_text2=2131297262;
		public static final int product_detail_comment_goodCommentrate_ratetext=2131297263;
		public static final int product_detail_comment_centerCommentrate_ratetext=2131297267;
		public static final int product_detail_comment_badCommentrate_ratetext=2131297271;
		public static final int product_detail_commentrate_goodComment_image1=2131297264;
		public static final int product_detail_commentrate_goodComment_image2=2131297265;
		public static final int product_detail_commentrate_goodComment_ratetext=2131297266;
		public static final int product_detail_commentrate_centerComment_image1=2131297268;
		public static final int product_detail_commentrate_centerComment_image2=2131297269;
		public static final int product_detail_commentrate_centerComment_ratetext=2131297270;
		public static final int product_detail_commentrate_badComment_image1=2131297272;
		public static final int product_detail_commentrate_badComment_image2=2131297273;
		public static final int product_detail_commentrate_badComment_ratetext=2131297274;
		public static final int product_detail_comment_count=2131297318;
		
		public static final int product_detail_discuss_layout=2131296647;
		public static final int product_detail_discuss_title=2131297282;
		public static final int product_detail_discuss_itemList=2131297283;
		public static final int product_detail_discuss_detail_replylist=2131297296;
		public static final int product_detail_discuss_viewshot_layout=2131297286;
		public static final int product_detail_discuss_viewshot=2131297287;
		
	      public static final int product_detail_fragment_drift_layout=2131297362;
			 public static final int product_detail_fragment_drift_add_cart = 2131297363;
			 public static final int product_detail_fragment_drift_back_top = 2131297364;
	         
		 public static final int product_detail_clickLayout = 2131297324;
	      public static final int product_detail_fragment_layout_main=2131297304;
	     
	      public static final int order_status_comment=2131296744;
	      public static final int order_top_bar=2131296745;
	      
	      public static final int order_detail_layout				=2131296695;
	      public static final int order_detail_status_layout_comm	=2131296761;
	      public static final int order_detail_logistics_layout	=2131296701;
	      
	      public static final int panicbuying_top_title								= 2131296969;
	      public static final int panicbuying_top_button							= 2131296970;
	      
	      public static final int panicbuying_list_scrollview						= 2131296971;
	      public static final int panicbuying_list_loading_layout					= 2131296972;
	      
	      public static final int panicbuying_product_list_item						= 2131296973;
	      public static final int panicbuying_product_item_image					= 2131296974;
	      public static final int panicbuying_product_item_countdown				= 2131296975;
	      public static final int panicbuying_product_item_name						= 2131296976;
	      public static final int panicbuying_product_price_layout					= 2131296977;
	      public static final int panicbuying_product_item_jdPrice					= 2131296978;
	      public static final int panicbuying_product_item_panicbuyingPrice			= 2131296979;
	      public static final int panicbuying_product_item_discount					= 2131296980;
	      public static final int panicbuying_product_item_button					= 2131296981;
    	
    	public static final int new_addr_zip_edit_text = 2131296879;      //新增收货地址－ 邮编输入框
        public static final int new_addr_where_edit_text = 2131296893;    //新增收货地址－ 省市输入框
        public static final int new_addr_town_layout=2131296890;
		public static final int new_addr_town_select= 2131296892;
		public static final int new_addr_town=2131296891;
		public static final int new_addr_zipcode_layout=2131296894;
		
		public static final int no_goods=2131296863;   //无货控件
		public static final int ok_btn=2131297001;
		
		public static final int original_price=2131297496;
		public static final int original_price_content=2131297497;
		
		public static final int order_311_days_wheelview=2131296898;
		public static final int order_311_hours_wheelview=2131296899;
		public static final int pg_post_paytype_confirm=2131296572;
		public static final int packs_containers=2131297493;
		
		public static final int order_calc_label=2131296262;
		public static final int order_calc_operator=2131296263;
		public static final int order_calc_value=2131296264;
		
		public static final int position_line=2131296588;
		
		public static final int pay_way_total_value_layout=2131296932;
		public static final int pay_way_list_layout=2131296933;
		
		public static final int page_bg=2131297307;
		
		public static final int personal_order_list_reload=2131296967;
		
		/////手机确认电话/////
		
		public static final int phone_confirm_label=2131296995;
		public static final int phone_confirm_group=2131296996;
		public static final int phone_confirm_yes_rd_btn=2131296997;
		public static final int phone_confirm_no_rd_btn=2131296998;
		
		///////支付方式///////
		public static final int pay_way_spinner=2131296990;
		public static final int pay_way_label=2131296989;
		public static final int pay_way_view=2131297089;
		public static final int panicbuying_countdown=2131296983;

		public static final int payment_shipment_loading_2=2131296964;
		public static final int pay_shippment_expand_view=2131296987;
		public static final int pay_shippment_layout=2131296988;
		public static final int pay_shippment_loading=2131297002;
		public static final int payment_shipment_loading=2131296963;
		
		public static final int p_splash_progress=2131298554;

		public static final int personal_left_cursor_layout =2131297017;
		public static final int personal_view_pager=2131297016;
		
		
		public static final int personal_user_msg_layout=2131297005;
		
		public static final int pai_host_tv=2131296433;
		public static final int pai_host_et=2131296434;                            
		public static final int personal_gift_coupon_group=2131297122;
		public static final int personal_gift_coupon_top=2131297121;
		public static final int personal_gift_radio=2131297123;
		public static final int personal_coupon_radio=2131297124;
		public static final int personal_gift_coupon_reload=2131297131;
		public static final int personal_gift_coupon_data_empty=2131297130;
		public static final int personal_gift_coupon_list=2131297127;
		public static final int personal_gift_layout=2131297126;
		public static final int personal_coupon_layout=2131297128;
		public static final int personal_gift_coupon_list_coupon=2131297129;
		public static final int personal_gift_coupon_list_load=2131297132;
		public static final int personal_coupon_descriptions_textView= 2131297058;
		public static final int personal_coupon_descriptions_layout=2131297057;
		public static final int personal_attention_no_data=2131296555;
		public static final int personal_attention_line=2131296554;
		
		//////////////个人信息//////////////
		public static final int personal_message_layout=2131297145;
		public static final int personal_message_left=2131297146;
		public static final int personal_message_right=2131297149;
		public static final int personal_message_title=2131297148;
		public static final int personal_message_content=2131297152;
		public static final int personal_message_product_info_layout=2131297158;
		public static final int personal_message_product_icon=2131297157;
		public static final int personal_message_product_info=2131297159;
		public static final int personal_message_product_jd_text=2131297160;
		
		
		public static final int personal_order_address_line=2131297166;
		public static final int personal_order_comment_icon=2131297173;
		public static final int personal_order_comment_name=2131297176;
		public static final int personal_order_comment_button_comment=2131297178;
		public static final int personal_order_comment_button_order=2131297179;
		public static final int personal_order_top_layout=2131297181;
		public static final int personal_discuss_title_layout=2131297184;
		public static final int personal_order_title_view=2131297185;
		public static final int personal_order_title_editext=2131297186;
		public static final int personal_discuss_content_layout=2131297187;
		public static final int personal_order_content_view=2131297188;
		public static final int personal_order_content_editext=2131297189;
		public static final int personal_order_image_gallery=2131297191;
		public static final int personal_discuss_layout=2131297180;
		public static final int personal_order_subject=2131297182;
		public static final int personal_order_submit=2131297183;
		public static final int personal_discuss_comment_button_layout=2131297177;
		public static final int personal_discuss_comment_data_list=2131297112;
		public static final int personal_discuss_comment_loading_1=2131297056;
		public static final int personal_discuss_comment_data_empty=2131297113;
		public static final int personal_discuss_comment_list_load=2131297114;
		public static final int personal_discuss_comment_reload_button=2131297115;
		public static final int personal_discuss_comment_textview_layout=2131297175;
		public static final int personal_item_name_button_layout=2131297174;
		public static final int personal_comment_discuss_line=2131297111;
		public static final int personal_discuss_image=2131297116;
		public static final int personal_gift_binding_button=2131297119;
		public static final int personal_comment_discuss_top=2131297109;
		public static final int personal_gift_description_textview=2131297118;
		public static final int personal_gift_binding_layout=2131297117;
		public static final int personal_comment_grade_layout =2131297043;
		public static final int personal_comment_grade =2131297044;
		public static final int personal_comment_grade_star  =2131297045;
		public static final int personal_comment_using_feeling_layout=2131297046;
		public static final int personal_comment_use_experience_view=2131297047;
		public static final int personal_comment_use_experience=2131297048;
		public static final int personal_comment_good=2131297050;
		public static final int personal_comment_bad=2131297053;
		public static final int personal_order_submit_button_layout=2131297192;
		public static final int personal_comment_transparant_layout=2131297035;
		public static final int personal_comment_layout=2131297036;
		public static final int personal_comment_top_comment_layout=2131297037;
		public static final int personal_comment_subject=2131297038;
		public static final int personal_comment_submit=2131297039;
		public static final int personal_comment_good_content=2131297051;
		public static final int personal_comment_bad_content=2131297054;
		
		public static final int personal_address_left_index=2131297019;
		public static final int personal_address_left_easy=2131297020;
		
		public static final int personal_address_up_easy_layout=2131297021;
		public static final int personal_address_up_easy=2131297022;
		public static final int personal_address_up_default_easy=2131297023;
		public static final int personal_address_user_view=2131297024;
		public static final int personal_address_user_text=2131297025;
		public static final int personal_address_mobile_view=2131297026;
		public static final int personal_address_mobile_text=2131297027;
		public static final int personal_address_address_view=2131297028;
		public static final int personal_address_address_text=2131297029;
		public static final int personal_address_pay_view=2131297030;
		public static final int personal_address_pay_text=2131297031;
		public static final int personal_address_recepit_view=2131297032;
		public static final int personal_address_recepit_text=2131297033;
		public static final int personal_address_easy_buy_fast_icon=2131297034;
		public static final int personal_address_reload=2131297170;

		public static final int personal_address_left_easy_select=2131297018;
		
		public static final int personal_comment_advantage_layout=2131297049;
		public static final int personal_comment_disadvantage_layout=2131297052;
		
		public static final int personal_create_address_company_edit=2131296261;
		
		public static final int new_addr_title_layout=2131296872;
		public static final int orderDetail_content=2131297294;
		public static final int order_address_region_info_layout=2131297066;
		public static final int order_balance_check_box=2131296653;
		public static final int order_balance_check_box_wrap=2131296652;
		public static final int order_balance_tips=2131296654;
		public static final int order_comment_head_image_item=2131297291;
		public static final int order_comment_list_item=2131297292;
		public static final int order_comment_reply_nodata=2131297297;
		public static final int order_coupon_gift_value_layout=2131296266;
		public static final int order_details_popupwindow_layout=2131296694;
		public static final int order_goods_listview=2131296720;
		public static final int order_id_number_comment=2131296742;
		public static final int order_info_line5=2131296810;
		public static final int order_info_line6=2131296815;
		public static final int order_invoice_company_unit_name=2131296797;
		public static final int order_invoice_layout=2131296792;
		public static final int order_line=2131296719;
		public static final int order_line2=2131296721;
		public static final int order_receiver_top_navigation=2131296910;
		public static final int order_shipment_line1=2131296936;
		public static final int order_shipment_line2=2131296940;
		public static final int order_shipment_line3=2131296953;
		public static final int order_shipment_line4=2131296957;
		public static final int other_order_list_popupwindow_layout=2131296965;
		public static final int p_webvalidcode_content_pay_auth_1=2131298369;
		public static final int p_webvalidcode_content_pay_normal_2_1=2131298314;
		public static final int p_webvalidcode_content_pay_normal_2_2=2131298343;
		public static final int p_webvalidcode_content_pay_valuecard=2131298425;
		public static final int p_webvalidcode_getpass=2131297963;
		public static final int p_webvalidcode_login=2131298234;
		public static final int p_webvalidcode_register=2131298545;
		public static final int pay_type=2131296785;
		public static final int pay_type_label=2131296784;
		public static final int payment_comfirm_button=2131296748;
		public static final int payment_label=2131296934;
		public static final int personal_comment_submit_button_layout=2131297055;
		public static final int personal_comment_title_editext=2131297042;
		public static final int personal_comment_title_layout=2131297040;
		public static final int personal_comment_title_textview=2131297041;
		public static final int personal_create_address_data_load=2131297104;
		public static final int personal_create_address_main=2131297059;
		public static final int personal_order_take_photo=2131297190;
		public static final int post_pay_choosed_type_btn=2131296576;
		public static final int post_pay_city_choosed_type=2131296573;
		public static final int post_pay_city_choosed_type_btn=2131296574;
		public static final int post_pay_confrim_btn=2131296584;
		public static final int post_pay_selectpayment=2131296575;
		public static final int product_add_to_cart_button=2131297345;
		public static final int product_all_gap_view=2131297598;
		public static final int product_baseinfo_layout=2131297310;
		public static final int product_buy_packs_button=2131297347;
		public static final int product_buyask_head_layout=2131297228;
		public static final int product_collect_button=2131297325;
		public static final int product_copy_right=2131296271;
		public static final int product_detail_assemble_assemble_title=2131297202;
		public static final int product_detail_assemble_buy_but=2131297206;
		public static final int product_detail_assemble_buy_layout=2131297205;
		public static final int product_detail_assemble_buy_loading=2131297207;
		public static final int product_detail_assemble_count_jdprice=2131297203;
		public static final int product_detail_assemble_count_price=2131297204;
		public static final int product_detail_assemble_gallery=2131297196;
		public static final int product_detail_assemble_gallery_layout=2131297197;
		public static final int product_detail_assemble_image=2131297199;
		public static final int product_detail_assemble_name=2131297200;
		public static final int product_detail_assemble_pack_JDPanel=2131297358;
		public static final int product_detail_assemble_pack_closelayout=2131297360;
		public static final int product_detail_assemble_pack_content=2131297359;
		public static final int product_detail_assemble_pack_layout=2131297361;
		public static final int product_detail_assemble_price=2131297201;
		public static final int product_detail_assemble_price_layout=2131297198;
		
	}
}
