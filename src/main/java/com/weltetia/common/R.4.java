package com.weltetia.common;

public final class R {

	public static final class dimen {
		public static final int shopping_cart_checkBox_checkall_paddingLeft = 2131362606;

		/** 购物车单品信息黑色文字大小 */
		public static final int shopping_cart_textsize_big = 2131362600;

		/** 购物车边框大小 */
		public static final int shopping_cart_margin = 2131362680;

		/** 购物车商品组合数量控制按钮宽高 */
		public static final int shopping_cart_item_pack_button_edit_w_h = 2131362658;

		/** 购物车单片赠品左间距 */
		public static final int shopping_cart_item_pack_subproduct_frameLayout_root_padding = 2131362670;

		/** 购物车单片赠品的图片信息外框宽度 */
		public static final int shopping_cart_item_pack_subproduct_frameLayout_root_w_h = 2131362669;

		/** 购物车单片赠品图片间距 */
		public static final int shopping_cart_item_pack_subproduct_imageview_image_margin = 2131362671;

		/** 购物车上半部赠品(没有数量)宽度 */
		public static final int shopping_cart_item_pack_subproduct_layout_root_width = 2131362667;
		public static final int shopping_cart_item_pack_subproduct_layout_numberandprice_height = 2131362675;
		/** 购物车单片赠品的数量框的宽度 */
		public static final int shopping_cart_item_pack_subproduct_layout_number_width = 2131362676;


		/** 购物车单列商品中，控制数量和价格区域的高度 */
		public static final int shopping_cart_item_product_linearLayout_numberandprice_height = 2131362630;
		public static final int shopping_cart_item_product_layout_edit_number_width = 2131362633;
		public static final int shopping_cart_item_product_layout_edit_number_height = 2131362634;
		public static final int shopping_cart_item_product_layout_edit_number_marginLeft = 2131362635;
		public static final int shopping_cart_item_product_linearLayout_context_margin = 2131362627;
		/** 购物车单列商品中，赠品所在条目的宽度 在商品组合布局文件中应该有对应属性"shopping_cart_item_pack_subproduct_frameLayout_root_w_h"*/
		public static final int shopping_cart_item_product_frameLayout_image_w_h = 2131362623;
		/** 购物车单列商品中，线的左端距离 在商品组合布局文件中应该有对应属性"shopping_cart_item_pack_view_line_marginLeft"*/		
		public static final int shopping_cart_item_product_view_line_marginLeft = 2131362642;
		/** 购物车单列商品中，线的右端距离 在商品组合布局文件中应该有对应属性"shopping_cart_item_pack_view_line_marginRight"*/
		public static final int shopping_cart_item_product_view_line_marginRight = 2131362643;
		/** 购物车单列商品中，线的间距 在商品组合布局文件中应该有对应属性"shopping_cart_item_pack_view_line_padding"*/
		public static final int shopping_cart_item_product_view_line_padding = 2131362644;
		/** 购物车单列商品中，左边选择按钮的宽度 在商品组合布局文件中应该有对应属性"shopping_cart_item_pack_layout_checkbox_width"*/		
		public static final int shopping_cart_item_product_layout_checkbox_width = 2131362620;
		public static final int shopping_cart_item_product_checkBox_marginLeft = 2131362621;
		/** 购物车单列的商品信息详情栏宽度 */
		public static final int shopping_cart_item_product_linearLayout_image_width = 2131362622;
		
		/* 商品组合中，商品布局文件中的对应属性，xml 属性名中带有 "_pack_" 字样.
		 * -------------------------------------------------------------------------------------------
		 */
		/** 购物车商品组合 右端选择框所在的整体布局文件宽度 */
		public static final int shopping_cart_item_pack_layout_checkbox_width = 2131362646;
		public static final int shopping_cart_item_pack_checkBox_marginLeft = 2131362647;
		public static final int shopping_cart_item_pack_linearLayout_root_height = 2131362645;
		
		/** 商品组合中，赠品控制编辑的布局宽度 */
		public static final int shopping_cart_item_pack_layout_edit_number_width = 2131362655;
		public static final int shopping_cart_item_pack_layout_edit_number_height = 2131362656;
		public static final int shopping_cart_item_pack_layout_edit_number_marginLeft = 2131362657;
		/** 购物车赠品数量编辑框宽度 */
		public static final int shopping_cart_item_pack_textview_edit_number_width = 2131362659;
		/** 购物车赠品选择框左间距 */
		public static final int shopping_cart_item_pack_checkBox_paddingLeft = 2131362648;
		/** 购物车赠品选择框宽度 */
		public static final int shopping_cart_item_pack_imageview_product_zeng_w_h = 2131362649;
		/** 购物车赠品选择框内框左间距 */
		public static final int shopping_cart_item_pack_imageview_product_zeng_padding = 2131362650;
		/** 赠品选择框左间距 */
		public static final int shopping_cart_item_pack_imageview_product_zeng_marginLeft = 2131362651;
		public static final int shopping_cart_item_pack_text_nubmer_marginLeft = 2131362652;
		public static final int shopping_cart_item_pack_textview_content_number_width = 2131362653;
		public static final int shopping_cart_item_pack_textview_content_number_margin = 2131362654;

		public static final int shopping_cart_item_pack_textview_content_price_marginLeft = 2131362660;
		/** 购物车赠品下方文字部分对齐左边间距 */
		public static final int shopping_cart_item_pack_textview_content_discount_marginLeft = 2131362661;

		/** 分割线部分的高度 */
		public static final int shopping_cart_item_pack_view_line_height = 2131362662;
		/** 分割线部分的左端间距 */
		public static final int shopping_cart_item_pack_view_line_marginLeft = 2131362663;
		/** 分割线部分的右端间距 */
		public static final int shopping_cart_item_pack_view_line_marginRight = 2131362664;
		/** 分割线部分的左右间距 */
		public static final int shopping_cart_item_pack_view_line_padding = 2131362666;
		/** 分割线部分的下端间距 */
		public static final int shopping_cart_item_pack_view_line_marginBottom = 2131362665;

		/** 购物车赠品单一赠品的图片信息外框的左间距 */
		public static final int shopping_cart_item_pack_subproduct_layout_root_marginLeft = 2131362668;
		/** 购物车赠品标题内容的高度 */
		public static final int shopping_cart_item_pack_subproduct_textview_content_name_height = 2131362674;

		public static final int shopping_cart_item_pack_subproduct_layout_context_height = 2131362672;
		public static final int shopping_cart_item_pack_subproduct_layout_context_margin = 2131362673;

		public static final int shopping_cart_item_pack_subproduct_textview_content_number_margin = 2131362677;

		public static final int shopping_cart_checkBox_checkall_marginLeft = 2131362605;
		/** "购物车框的高度" */
		public static final int shopping_cart_head_height = 2131362681;
		public static final int shopping_cart_item_checkbox_width = 2131362678;
		public static final int shopping_cart_item_checkbox_height = 2131362679;
		public static final int shopping_cart_item_empty_margin_top = 2131362683;
		/**
		 * 购物车选择的图片高度
		 */
		public static final int shopping_cart_item_empty_image_height = 2131362684;
		/**
		 * 购物车选择的图片宽度
		 */
		public static final int shopping_cart_item_empty_image_width = 2131362685;
		/**
		 * 购物车单品信息按钮宽度
		 */
		public static final int shopping_cart_item_product_button_edit_w_h = 2131362636;
		/**
		 * 购物车单品信息输入框宽度
		 */
		public static final int shopping_cart_item_product_textview_edit_number_width = 2131362637;
		public static final int shopping_cart_item_product_layout_content_reprice_width = 2131362638;
		public static final int shopping_cart_item_product_layout_content_reprice_marginLeft = 2131362639;
		public static final int shopping_cart_item_product_textview_content_reprice_marginLeft = 2131362640;
		public static final int shopping_cart_item_product_view_line_height = 2131362641;
		public static final int shopping_cart_item_product_textview_content_name_height = 2131362628;
		public static final int shopping_cart_item_product_textview_content_gifts_height = 2131362629;
		public static final int shopping_cart_item_product_textview_content_number_width = 2131362631;
		public static final int shopping_cart_item_product_textview_content_number_margin = 2131362632;
		/**
		 * 购物车单品信息中下半部赠品信息框
		 */
		public static final int shopping_cart_item_product_linearLayout_context_height = 2131362626;
		/**
		 * 购物车单品信息图片间距
		 */
		public static final int shopping_cart_item_product_imageview_image_margin = 2131362625;
		/**
		 * 购物车单品信息图片外框左间距
		 */
		public static final int shopping_cart_item_product_frameLayout_image_padding = 2131362624;
		public static final int shopping_cart_textsize_small = 2131362601;
		/**
		 * 购物车按钮的宽与高
		 */
		public static final int shopping_cart_button_width = 2131362602;

		public static final int shopping_cart_button_height = 2131362603;
		public static final int shopping_cart_textsize_common = 2131362599;
		public static final int shopping_cart_textsize_button_cala = 2131362598;
		/**
		 * 购物车顶部商品大类分栏高度
		 */
		public static final int shopping_cart_linear_top_height = 2131362604;
		/**
		 * 购物车顶部分栏后的直接间隔高度
		 */
		public static final int shopping_cart_linear_top_gap_height = 2131362610;
		/**
		 * 购物车商品大类分栏高度
		 */
		public static final int shopping_cart_linear_bottom_height = 2131362611;

		public static final int shopping_cart_linear_relativelayout_marginLeft = 2131362612;

		public static final int shopping_cart_textview_price_marginLeft = 2131362613;
		/**
		 * 购物车商品大类分栏中，有货的运费控制宽度
		 */
		public static final int shopping_cart_linear_yunfee_width = 2131362618;
		public static final int shopping_cart_textview_yunfee_marginRight = 2131362619;
		public static final int stroll_item_height = 2131362588;
		/**
		 * 横向列表项目文字大小
		 */
		public static final int stroll_text_big = 2131362589;
		public static final int stroll_text_small = 2131362590;
		/**
		 * 横向列表项目文字是样式1的Y值偏移
		 */
		public static final int stroll_price_big_y = 2131362591;
		/**
		 * 横向列表项目文字是样式1的Y值偏移
		 */
		public static final int stroll_price_small_y = 2131362592;
		/**
		 * 横向列表项目文字是样式2的Y值偏移
		 */
		public static final int stroll_title_big_y = 2131362593;
		/**
		 * 横向列表项目文字是样式2的Y值偏移
		 */
		public static final int stroll_title_small_y = 2131362594;
		/**
		 * 教头列表项目布局高度
		 */
		public static final int stroll_item_layout_height = 2131362595;
		/**
		 * 橱窗无货的title布局高度
		 */
		public static final int stroll_title_layout_height = 2131362596;
		public static final int stroll_title_layout_title_text_size = 2131362597;

		public static final int top_fragment_height = 2131361917;
		/** top_fragment中控件的高度 */
		public static final int top_fragment_icon_height = 2131361918;
		/** top_fragment中控件的宽度 */
		public static final int top_fragment_icon_width = 2131361919;
		/**
		 * top_fragment,该界面的小边框阔度
		 */
		public static final int top_fragment_edittext_radius = 2131361920;
		/**
		 * top_fragment,edittext_clear的padding_left
		 */
		public static final int top_fragment_edittext_pdding_left = 2131361921;
		/**
		 * top_fragment,edittext_clear的padding_right
		 */
		public static final int top_fragment_edittext_pdding_right = 2131361922;
		/**
		 * top_fragment去购物车到中padding的
		 */
		public static final int top_fragment_go_pdding = 2131361923;

		/**
		 * top_fragment 去购物车的右间距
		 */
		public static final int top_fragment_go_margin_right = 2131361924;
		public static final int theme_default_font_size = 2131361792;
		public static final int topFragment_height = 2131361810;
		public static final int title_order_details_button_height = 2131362417;
		public static final int you_should_pay_margin_left = 2131362807;
		public static final int zi_ti_margin_right = 2131362805;
		
		public static final int wantbuy_layout_marginLeft = 2131362752;
		// 悬浮对话框，文字大小
		public static final int web_dialog_title_text_size = 2131362420;
		// 悬浮对话框，WebView的左右margin大小
		public static final int web_dialog_wv_margin_left = 2131362419;
		// 悬浮对话框高度
		public static final int webdialog_title_height = 2131362418;
		public static final int vender_filter_layout_marginTop = 2131362750;



		/**
		 * top_fragment 搜索框的宽度
		 */
		public static final int top_fragment_search_editext_width = 2131361911;
		/**
		 * top_fragment 搜索框的高度
		 */
		public static final int top_fragment_search_editext_height = 2131361912;
		/**
		 * top_fragment 搜索按钮右间距
		 */
		public static final int top_fragment_search_button_margin_right = 2131361913;
		/**
		 * top_fragment 搜索按钮左的间距
		 */
		public static final int top_fragment_search_button_margin_left = 2131361914;
		/**
		 * top_fragment 搜索提交按钮的padding
		 */
		public static final int top_search_submmit_button_padding = 2131361915;
		/**
		 * top_fragment 搜索提交按钮的高度
		 */
		public static final int top_search_submmit_button_height = 2131361916;
	}

	public static final class drawable {
		/**
		 * 中灰色标题条背景
		 */
		public static final int bottom_bar_highlight = 2130837610;

		// 搜索图标。
		public static final int index_icon = 0x7f0200d3;

		public static final int goldmetal = 2130837706;

		// 背景图案样式。
		public static final int background_corners = 0x7f020066;

		// 底部线条背景图案。
		public static final int dashed_line = 0x7f0200ad;

		// 自提列表左边点图案。
		public static final int dash_point_line = 0x7f0200ac;

		// 订单修改的按钮背景文件
		public static final int fill_order_edit_style = 0x7f0200c4;

		// 完成页图标。
		public static final int complete_order_icon_finish = 0x7f02009e;

		// 去支付按钮背景文件
		public static final int complete_order_pay_now_seclector = 0x7f0200a2;

		// 去支付按钮选中背景图片。
		public static final int complete_order_pay_now_focus = 0x7f0200a0;

		// 去支付按钮正常显示背景图片。
		public static final int complete_order_pay_now_normal = 0x7f0200a1;

		// 提示框背景图片。
		public static final int complete_order_layout_bg_shape = 0x7f02009f;

		// 查看订单按钮背景文件
		public static final int complete_order_check_order_selector = 0x7f02009d;

		// 查看订单按钮被选中的背景图片。
		public static final int complete_order_check_order_focus = 0x7f02009b;

		// 查看订单按钮正常显示的背景图片。
		public static final int complete_order_check_order_normal = 0x7f02009c;

		// 提示框tip
		public static final int complete_order_tip_bg_shape = 0x7f0200a4;

		// 提示框正常显示tip
		public static final int complete_order_tip_bg = 0x7f0200a3;

		public static final int bind_card_or_get_coupon_btn_selector = 0x7f020067;
		public static final int bind_gift_card_or_get_coupon_nomal = 0x7f020068;
		public static final int bind_gift_card_or_get_coupon_selected = 0x7f020069;
		public static final int get_coupon_bg = 0x7f0200c5;
		public static final int get_coupon_bg_selector = 0x7f0200c6;
		public static final int get_coupon_nomal = 0x7f0200c7;
		public static final int get_coupon_selected = 0x7f0200c8;

		// 商品组合图标。
		public static final int icon_order_commodity_pack = 0x7f0200d0;

		// 有配件的图片
		public static final int icon_order_commodity_affix = 0x7f0200ce;

		// 有配送的图片。
		public static final int icon_order_commodity_gift = 0x7f0200cf;

		public static final int icon_order_commodity_yanbao = 0x7f0200d1;

		/* 订单修改页面中的相关控制数量文件 */
		/************************************************/
		/**
		 * 订单修改页面中-减按钮
		 */
		public static final int edit_product_num_des_selector = 0x7f0200bb;
		/**
		 * 订单修改页面中-减-选中的背景图片
		 */
		public static final int edit_product_num_des_focus = 0x7f0200b8;
		/**
		 * 订单修改页面中-减-正常显示的背景图片
		 */
		public static final int edit_product_num_des_normal = 0x7f0200ba;
		/**
		 * 订单修改页面中-加按钮
		 */
		public static final int edit_product_num_add_selector = 0x7f0200b4;
		/**
		 * 订单修改页面中-加-选中的背景图片
		 */
		public static final int edit_product_num_add_focus = 0x7f0200b1;
		/**
		 * 订单修改页面中-加-正常显示的背景图片
		 */
		public static final int edit_product_num_add_normal = 0x7f0200b3;
		/**
		 * 订单修改页面中-提交修改的按钮
		 */
		public static final int edit_product_num_ok_selector = 0x7f0200be;
		/**
		 * 订单修改页面中-提交修改-选中的背景图片
		 */
		public static final int edit_product_num_ok_focus = 0x7f0200bc;
		/**
		 * 订单修改页面中-提交修改-正常显示的背景图片
		 */
		public static final int edit_product_num_ok_normal = 0x7f0200bd;
		/**
		 * 订单修改页面中-取消修改的按钮
		 */
		public static final int edit_product_num_cancle_selector = 0x7f0200b7;
		/**
		 * 订单修改页面中-取消修改-选中的背景图片
		 */
		public static final int edit_product_num_cancle_focus = 0x7f0200b5;
		/**
		 * 订单修改页面中-取消修改-正常显示的背景图片
		 */
		public static final int edit_product_num_cancle_normal = 0x7f0200b6;
		/**
		 * 订单修改页面中-加-不可点
		 */
		public static final int edit_product_num_add_no_enable = 0x7f0200b2;
		/**
		 * 订单修改页面中-减-不可点
		 */
		public static final int edit_product_num_des_no_enable = 0x7f0200b9;
		
		
		/** 当前选项卡为侧背景颜色 */
		public static final int cart_item_bg_no_corner = 0x7f020071;

		/** 当前选项卡为正常背景颜色 */
		public static final int cart_item_bg = 0x7f020070;
		
		/** 购物车，赠品背景 */
		public static final int cart_item_pack_bg =  0x7f020072;
		public static final int cart_item_pack_product_title_bg =  0x7f020073;
		public static final int cart_item_single_product_bg    =  0x7f020074;
		public static final int cart_item_single_product_price_bg    =  0x7f020075;
		public static final int cart_item_single_top_bg          = 0x7f020076;
		/** 购物车边框的背景背景 */
		public static final int cart_listview_gap= 0x7f020077;
		/**购物车,单品信息左侧图片背景*/
		public static final int cart_main_product_image_bg=0x7f020078;
		/** 购物车没有商品时的图片背景 */
		public static final int cart_no_data_bg = 0x7f020079;
		/** 购物车没有商品时的图片 */
		public static final int cart_no_data_icon = 0x7f02007a;
		/** 购物车未登录后，按钮背景 */
		public static final int cart_no_login_layout_bg = 0x7f02007b;
		/** 价格背景 */
		public static final int cart_price_bg = 0x7f02007c;
		/** 价格背景 */
		public static final int cart_price_bg_content = 0x7f02007d;
		/** 价格背景阴影1 */
		public static final int cart_price_bg_shadow_1 = 0x7f02007e;
		/** 价格背景阴影2 */
		public static final int cart_price_bg_shadow_2 = 0x7f02007f;
		/** 购物车，全选未选图片 */
		public static final int cart_product_all_select_off     = 0x7f020080;
		/** 购物车，全选选中图片 */
		public static final int cart_product_all_select_on     =  0x7f020081;
		/** 购物车，修改数量文本柜 */
		public static final int cart_product_edittext_bg     =  0x7f020082;
		public static final int cart_product_edittext_default  = 0x7f020083;
		public static final int cart_product_edittext_down     =  0x7f020084;
		/** 购物车删除按钮 */
		public static final int cart_delete_but_default        = 0x7f02006d;
		public static final int cart_delete_but_down            = 0x7f02006e;
		/** 购物车去结算按钮 */
		public static final int cart_settle_accounts_but_bg    = 0x7f020087;
		public static final int  cart_settle_accounts_but_default=0x7f020088;
		public static final int cart_settle_accounts_but_down  = 0x7f020089;
		/** 商品单选未选状态 */
		public static final int cart_product_select_off = 0x7f020085;
		/** 商品单选选中状态 */
		public static final int cart_product_select_on = 0x7f020086;
		public static final int cart_check_selector            =0x7f02006b;
		/**购物车赠品样式*/
		public static final int cart_zeng_icon            =0x7f02008a;

		/** 商品单选勾选框选中状态 */
		public static final int checkbox_on = 0x7f020095;
		/** 商品单选勾选框未选中状态 */
		public static final int checkbox_off = 0x7f020094;
		/** 购物车单品信息按钮 */
		public static final int cart_delete_button = 0x7f02006f;// 删除按钮
        public static final int mall_delete_button = 0x7f0200e3;// 调准商城专用删除按钮
		public static final int cart_checkbox = 0x7f02006c;// 选择框

		/** 去购物车的背景 */
		public static final int easybuy_button_bg_selector = 0x7f0200b0;

		public static final int android_web_title_button = 0x7f020065;
		public static final int android_web_title_bg = 0x7f020064;
		public static final int company_logo = 0x7f02009a;
		/** 用户头像 */
		public static final int android_user_no_image = 0x7f020063;
		public static final int android_top_bg = 0x7f020062;
		public static final int android_title_bg_progress = 0x7f020061;
		public static final int android_title_bg = 0x7f020060;
		public static final int android_sort_up = 0x7f020059;
		public static final int android_sort_right_pressed = 0x7f020058;
		public static final int android_sort_right = 0x7f020057;
		public static final int android_sort_middle_pressed = 0x7f020056;
		public static final int android_sort_middle = 0x7f020055;
		public static final int android_sort_left_pressed = 0x7f020054;
		public static final int android_sort_left = 0x7f020053;
		public static final int android_sort_down = 0x7f020052;
		public static final int android_search_bg = 0x7f020051;

		public static final int android_ratingbar_single_small = 0x7f020050;
		public static final int android_ratingbar_single_light_small = 0x7f02004f;
		public static final int android_ratingbar_single = 0x7f02004d;
		public static final int android_ratingbar_single_light = 0x7f02004e;

		public static final int android_spinner_right_x = 0x7f02005f;

		public static final int android_spinner_right_pressed = 0x7f02005e;
		public static final int android_spinner_right = 0x7f02005d;
		public static final int android_spinner_lef_x = 0x7f02005a;
		public static final int android_spinner_left_pressed = 0x7f02005c;
		public static final int android_spinner_left = 0x7f02005b;

		public static final int android_productlist_top_sort_button_selector = 0x7f02004c;
		public static final int android_productlist_top_sort_button_focused_up = 0x7f02004b;
		public static final int android_productlist_top_sort_button_focused_down = 0x7f02004a;
		public static final int android_productlist_top_sort_button_focused = 0x7f020049;
		public static final int android_productlist_top_sort_button = 0x7f020048;

		public static final int android_productlist_top_right_line = 0x7f020047;
		public static final int android_productlist_top_list = 0x7f020046;
		public static final int android_productlist_top_left_line = 0x7f020045;
		public static final int android_productlist_top_grid = 0x7f020044;
		public static final int android_productlist_top_gap = 0x7f020043;
		public static final int android_productlist_top_filter = 0x7f020042;
		public static final int android_productlist_top_button_selector = 0x7f020041;
		public static final int android_productlist_top_button_reverse_selector = 0x7f020040;
		public static final int android_productlist_top_button_focused = 0x7f02003f;
		public static final int android_productlist_top_button = 0x7f02003e;
		public static final int android_productlist_top_bg = 0x7f02003d;

		/**
		 * 商品促销右侧渐变条
		 */
		public static final int android_product_present;
		/**
		 * 产品详情信息
		 */
		public static final int android_product_info_little4_x = 0x7f020034;

		public static final int android_product_detail_comment_headbutton = 0x7f020033;

		public static final int android_personal_shortcuts_red_selector = 0x7f020032;
		public static final int android_personal_shortcuts_green_selector = 0x7f020031;
		public static final int android_personal_shortcuts_blue_selector = 0x7f020030;

		public static final int android_panicbuying_product_item_countdown_bg = 0x7f02002b;
		public static final int android_panicbuying_product_item_bg = 0x7f020027;
		public static final int android_panicbuying_product_item_defalut_button_seletor = 0x7f02002e;
		public static final int android_panicbuying_product_item_defalut_button_focused = 0x7f02002d;
		public static final int android_panicbuying_product_item_defalut_button = 0x7f02002c;
		public static final int android_panicbuying_product_item_discoun = 0x7f02002f;

		public static final int android_panicbuying_product_item_button_selector = 0x7f02002a;
		public static final int android_panicbuying_product_item_button_focused = 0x7f020029;

		public static final int android_panicbuying_product_item_button = 0x7f020028;
		public static final int android_panicbuying_go_selector = 0x7f020026;
		public static final int android_panicbuying_go_focused = 0x7f020025;
		public static final int android_panicbuying_go = 0x7f020024;
		public static final int android_panicbuying_background = 0x7f020023;
		public static final int android_my_order_normal = 0x7f020022;
		public static final int android_my_order_no_pay_button = 0x7f020021;
		public static final int android_my_order_item_bg = 0x7f020020;
		public static final int android_my_order_focus = 0x7f02001f;
		public static final int android_my_order_button_selector = 0x7f02001e;
		public static final int android_login_checkbox_pressed = 0x7f02001d;
		public static final int android_login_checkbox = 0x7f02001c;
		public static final int android_list_idex = 0x7f02001b;
		public static final int android_jd_buy_loading = 0x7f020019;

		public static final int android_jd_notification;
		public static final int android_horizontal_button_4_selected = 0x7f020018;
		public static final int android_horizontal_button_4 = 0x7f020017;
		public static final int android_home_shortcuts_selector = 0x7f020016;
		public static final int android_home_shortcuts_item_red_bg_focused = 0x7f020015;
		public static final int android_home_shortcuts_item_green_bg_focused = 0x7f020014;
		public static final int android_home_shortcuts_item_blue_bg_focused = 0x7f020013;
		public static final int android_home_shortcuts_item_bg_focused = 0x7f020012;
		public static final int android_consultation_question = 0x7f02000e;
		public static final int android_consultation_answer = 0x7f02000d;
		public static final int android_home_shortcuts_item_bg = 0x7f020011;
		public static final int android_home_search_clean2 = 0x7f020010;
		/**
		 * 搜索。
		 */
		public static final int android_home_search_clean = 0x7f02000f;

		/**
		 * 滚动栏（图标）
		 */
		public static final int android_activities_gap;
		public static final int android_activities_cur;
		public static final int android_activities_bg;
		public static final int android_big_button_x = 0x7f02000c;
		public static final int android_big_button_pressed = 0x7f02000b;
		public static final int android_big_button_normal = 0x7f02000a;
		public static final int android_big_button_focus = 0x7f020009;
		public static final int android_big_button_disable = 0x7f020008;
		/**
		 * 筛选。
		 */
		public static final int android_productlist_filter_left_bg = 0x7f02003c;
		public static final int android_productlist_filter_item_selector = 0x7f02003b;
		public static final int android_productlist_filter_item_focused = 0x7f02003a;
		public static final int android_productlist_filter_item_check_selector = 0x7f020039;
		public static final int android_productlist_filter_item = 0x7f020038;
		public static final int android_productlist_filter_button = 0x7f020037;
		public static final int android_productlist_filter_bg = 0x7f020036;

		/** 边框阴影 */
		public static final int common_shadow = 0x7f020099;

		/** 虚线 */
		public static final int dash_line = 0x7f0200ab;

		/** 选中文本框 */
		public static final int edit_text_focused = 0x7f0200c2;
		/** 去购物车 */
		public static final int add_to_car_button_normal = 0x7f020003;

		/** 去购物车按钮被选中背景 */
		public static final int add_to_car_button_press = 0x7f020004;

		/** 去购物车 按钮背景选择器 */
		public static final int add_to_car_button_bg_selector = 0x7f020000;
		/** 去购物车，按钮不可用背景 */
		public static final int add_to_car_button_disable = 0x7f020001;
		/** 记住用户名密码 */
		public static final int login_remember = 0x7f0200db;
		/** 登陆按钮背景色 */
		public static final int login_button_bg = 0x7f0200d8;
		/** 登陆按钮选中背景色 */
		public static final int login_button_bg_selected = 0x7f0200d9;
		public static final int login_button_bg_x = 0x7f0200da;
		// 分隔线
		public static final int line = 0x7f0200d6;
		// 弹出框关闭按钮
		public static final int message_dialog_close = 0x7f0200ef;
		// 弹出框里面的按钮
		public static final int message_dialog_button_selector = 0x7f0200ee;
		public static final int map_model_button_icon = 0x7f0200ed;
		public static final int dashed_line_y = 0x7f0200ae;
		public static final int dimensional_code_download = 0x7f0200af;
		/**
		 * more_pages
		 */
		public static final int more_arrow = 0x7f0200f4;
		public static final int more_button_background = 0x7f0200f6;
		public static final int more_setting_background = 0x7f0200fd;
		public static final int more_background = 0x7f0200f5;
		public static final int more_feedback_button_background = 0x7f0200f8;
		public static final int more_feedback_editext_background = 0x7f0200f9;
		public static final int more_feedback_editext_background_selected = 0x7f0200fa;
		public static final int more_clear_cache_picture_selector = 0x7f0200f7;
		public static final int more_acitivity_item_selector_top_corners = 0x7f0200f1;
		public static final int more_activity_item_selector_bottom_corners = 0x7f0200f2;
		public static final int more_activity_item_selector_no_corners = 0x7f0200f3;
		public static final int more_feedback_editext_selector = 0x7f0200fb;
		public static final int more_lebook = 0x7f0200fc;
		public static final int more_setting_button_selector = 0x7f0200fe;
		public static final int more_setting_checkbox_checked = 0x7f0200ff;
		public static final int line_y = 0x7f0200d7;
		public static final int mall_item_loading_bg=0x7f0200e7;
		public static final int jdtoast_bg = 0x7f0200d5;// toast背景

		public static final int icon = 0x7f0200cd;// 订单 主界面 中订单的图标
		// 同时也在桌面上可以看到资源
		public static final int add_to_car_button_disabled = 0x7f020002;// 已加入购物车
		public static final int edit_text = 0x7f0200bf;// 文本框未点击前 密码输入框的背景
		public static final int edit_text_x = 0x7f0200c3;
		public static final int logo = 0x7f0200dc;// JD老的背景
		public static final int list_row_pressed = 0x7f02029d;// 在我的订单 订单列表中 点击一条订单显示背景
		public static final int image_logo;// 在我的订单列表中显示产品后的JD老图标
		public static final int ic_launcher = 0x7f0200cc;// 桌面上的图标
		public static final int list_row_zeng = 0x7f02029b;// 在我的订单 订单列表中 的赠品的背景，看界面就可以猜出来了
		public static final int list_row_active = 0x7f02029c;// 在我的订单 订单列表中 点击一条订单显示背景
		public static final int list_row_mormal = 0x7f02029a;// 在我的订单 订单列表中 正常一条订单显示背景
		public static final int edit_text_bg_shape_normal = 0x7f0200c1;// 文本框正常显示
		public static final int edit_text_bg_shape_focus = 0x7f0200c0;// 文本框选中效果

		public static final int category_list_level3_bg = 0x7f020091;
		public static final int category_level1_bg_selector = 0x7f02008e;
		public static final int category_level1_bg_normal = 0x7f02008c;
		public static final int category_level1_bg_selected = 0x7f02008d;
		public static final int category_level3_divider = 0x7f02008f;
		public static final int category_promotion_entry_bg = 0x7f020093;

		public static final int category_even_row_normal = 0x7f020297;
		public static final int category_odd_row_normal = 0x7f020296;

		public static final int jd_buy_icon = 0x7f0200d4;
		// 可选颜色/容量 边框（红色）
		public static final int color_size_bg_selected = 0x7f020096;
		// 可选颜色/容量 边框（白底红边）
		public static final int color_size_bg_unselected = 0x7f020097;
		// 可选颜色/容量 背景（白色），不可用
		public static final int color_size_unchoosed_bg = 0x7f020098;
		public static final int category_add_to_mall_icon = 0x7f02008b;
		public static final int guess_you_like = 0x7f0200cb;

		public static final int category_list_even_row = 0x7f020090;
		public static final int category_list_odd_row = 0x7f020092;
		// 京东抵用券
		public static final int coupon_jing_background_corners = 0x7f0200a8;
		// 京东抵用券，虚线
		public static final int coupon_jing_dashed_line_y = 0x7f0200a9;
		// 京东抵用券，左右半圆
		public static final int coupon_jing_point = 0x7f0200aa;
		// 购物车，列表项背景
		public static final int mall_itemlayout_bg = 0x7f0200e9;
		// 专用于调出编辑时进行的"删除","转移",
		public static final int mall_edit_layout_bg = 0x7f0200e6;
		// 专门用于调出编辑时 进行删除，转移的图标
		public static final int mall_control_delete = 0x7f0200e0;
		// 专门用于调出编辑时 进行删除，转移的图标
		public static final int mall_control_move = 0x7f0200e1;
		public static final int mall_dialog_bg = 0x7f0200e4;
		public static final int mall_delete_bg = 0x7f0200e2;
		// 京东抵用券
		public static final int coupon_dong_background_corners = 0x7f0200a5;
		public static final int coupon_dong_dashed_line_y = 0x7f0200a6;
		public static final int coupon_dong_point = 0x7f0200a7;
		//'+'号
		public static final int mall_add_item_icon = 0x7f0200dd;
		//编辑图标
		public static final int mall_edit_item_icon = 0x7f0200e5;
		//底部阴影
		public static final int mall_item_shadow = 0x7f0200e8;
		//抬头
		public static final int mall_title_icon = 0x7f0200ea;
		// 购物车，商品名称背景
		public static final int mall_child_item_box = 0x7f0200de;
		// 购物车，商品名称背景
		public static final int mall_child_item_price_bg = 0x7f0200df;

		public static final int gift_background_corners = 0x7f0200c9;
		// 购物车——提示信息弹出框
		public static final int more_about_corner_background = 0x7f0200f0;
		public static final int manjian_icon = 0x7f0200eb;
		public static final int manzeng_icon = 0x7f0200ec;
	}
}
