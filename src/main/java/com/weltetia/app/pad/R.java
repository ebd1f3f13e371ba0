package com.weltetia.app.pad;

/*=========================================================================================================
 * 请注意这个R.java的包名是com.jingdong.app.pad
 * 请注意这个R.java的包名是com.jingdong.app.pad
 * 请注意这个R.java的包名是com.jingdong.app.pad
 * 请注意这个R.java的包名是com.jingdong.app.pad
 * 请注意这个R.java的包名是com.jingdong.app.pad
 * 请注意这个R.java的包名是com.jingdong.app.pad
=========================================================================================================*/

public final class R {

    public static final class dimen {
        public static final int login_page_input_name_padding=2131362239;       //登录页面输入用户名edittext的padding
        public static final int login_page_input_name_textsize=2131362240;       //登录页面输入用户名edittext的textsize
        public static final int login_page_input_name_margin_bottom=2131362237;       //登录页面输入用户名edittext的bottom距离
        public static final int login_page_input_name_margin_left=2131362238;        //登录页面输入用户名edittext的left距离
        public static final int login_register_edit_height=2131362242;       //登录页面输入用户名密码编辑框的高度
        public static final int login_page_input_password_padding=2131362244;       //登录页面输入密码edittext的padding
        public static final int login_page_input_password_textsize=2131362245;       //登录页面输入密码edittext的文本大小
        public static final int login_page_input_password_margin_bottom=2131362243;        //登录页面输入密码edittext的底部边界
        public static final int login_input_name_width=2131362241;
        public static final int login_comfirm_button_width=2131362248;                         //登录按钮宽度
        public static final int login_comfirm_button_height=2131362249;                        //登录按钮高度
        public static final int login_comfirm_button_textsize=2131362250;                      //登录按钮文字大小
        public static final int login_union_button_width=2131362251;                            //联合登录按钮宽度
        public static final int login_union_button_height=2131362252;                            //联合登录按钮高度
        public static final int login_union_button_margin_left=2131362253;
        public static final int login_union_button_textsize=2131362254;           //联合登录按钮文字大小
        public static final int login_failed_margin_top=2131362255;                   //登录失败margin_top
        public static final int login_failed_textsize=2131362256;                      //登录失败文字大小
        public static final int login_padding_top=2131362257;                                     //登录页padding_top
        public static final int line_height=2131361841;                                                        //通用线高度
        public static final int line_width=2131361842;                                                         //通用线宽度

        public static final int message_dialog_textsize=2131362682;

        //more页面
        public static final int more_dialog_height=2131362187;                                 //dialog的高度
        public static final int more_dialog_width=2131362186;                                  //dialog的宽度
        public static final int more_tab_height=2131362189;                                    //more_tab_height的高度
        public static final int more_tab_width=2131362188;
        public static final int more_row_height=2131362190;                                    //more_row的高度
        public static final int more_linearlayout_height=2131362191;                          //more页面linearlayout的高度
        public static final int more_feedback_content_editext_height=2131362192;                       //more页面反馈内容edittext的高度
        public static final int more_feedback_content_editext_width=2131362193;
        public static final int more_feedback_contact_way_editext_height=2131362194;
        public static final int more_feedback_contact_way_editext_width=2131362195;
        public static final int more_feedback_button_height=2131362196;
        public static final int more_feedback_button_width=2131362197;
        public static final int more_feedback_margin_top=2131362198;
        public static final int more_feedback_spacing=2131362199;
        public static final int more_margin_left=2131362200;
        public static final int more_setting_margin_top=2131362201;
        public static final int more_setting_row_width=2131362202;                            //more_setting每一行的宽度
        public static final int more_setting_margin_spacing=2131362203;
        public static final int more_setting_spacing=2131362204;
        public static final int more_setting_margin_right_imageview=2131362205;
        public static final int more_textsize=2131362206;                                      //more页面的字体大小
        public static final int more_setting_checkbox_height=2131362207;                     //more_setting页面checkbox的高度
        public static final int more_setting_layout_margin_left=2131362208;
        public static final int more_margin=2131362209;                                       //more页面的间隔
        public static final int more_margin_m=2131362210;
        public static final int more_margin_left_button=2131362211;
        public static final int more_padding=2131362212;
        public static final int more_setting_checkbox_margin_top=2131362213;                  //more_setting页面checkbox边界
        public static final int more_setting_checkbox_margin_bottom=2131362214;
        public static final int more_feedback_spinner_height=2131362215;   //more页面反馈spinner的高度
        public static final int more_feedback_spinner_width=2131362216;   //more页面反馈spinner的宽度
        public static final int more_setting_spinner_height=2131362217;   //more_setting页面spinner高度
        public static final int more_setting_spinner_width=2131362218;    //more_setting页面spinner宽度
        public static final int more_setting_padding_small=2131362219;    //more_setting页面padding_small
        public static final int more_about_padding=2131362220;           //more页面关于我们的padding
        public static final int more_about_textSize=2131362221;          //more页面关于我们的fontSize
        public static final int more_about_margin_l=2131362222;
        public static final int more_about_margin_m=2131362223;
        public static final int more_setting_toggle_button_height=2131362224;
        public static final int more_setting_toggle_button_width=2131362225;
        public static final int more_setting_arrow_image_height_width = 2131362226;
        public static final int more_setting_gap_between_clear_picture_and_msg = 2131362227;

        public static final int navigation_bar_margin_top=2131361796;

        public static final int divider_line_height=2131362870;

        public static final int navigationFragment_button_height=2131361794;

        public static final int navigationFragment_button_width=2131361793;

        public static final int navigationFragment_width=2131361795;

        public static final int navigationFragment_margin=2131361797;

        public static final int navigationFragment_icon_width=2131361798;

        public static final int navigationFragment_icon_height=2131361799;

        public static final int navigationFragment_new_width=2131361800;
        public static final int navigationFragment_new_height=2131361801;
        public static final int navigationFragment_text_size=2131361802;

        public static final int navigationFragment_gap = 2131361803;

        public static final int navigationFragment_center_x = 2131361804;

        public static final int navigationFragment_center_y = 2131361805;

        public static final int navigationFragment_center_y_top = 2131361806;

        public static final int navigationFragment_center_width_gap = 2131361807;
        public static final int navigationFragment_icon_center_modify=2131361808;
        public static final int navigation_button_padding_top=2131361809;

        public static final int home_shortcuts_icon_padding=2131361948;

        //home首页快捷键的垂直间距
        public static final int home_shortcuts_vertical_spacing=2131361949;

        //首页地区选择文本大小
        public static final int home_area_text_size=2131361950;

        public static final int home_left_top_layout_height=2131361925;

        //home 图文列表中的列表项的高度
        public static final int home_image_text_item_height=2131361926;

        public static final int home_shortcuts_image_height=2131361946;
        public static final int home_shortcuts_image_width=2131361945;
        public static final int home_shortcuts_bottom_gap=2131361947;

        public static final int home_panicbuying_image_height=2131361928;

        public static final int home_panicbuying_image_width=2131361927;

        //首页倒计时字体大小
        public static final int home_panicbuying_countdown_size=2131361929;

        public static final int order_cancel_button_height = 2131362457;
        public static final int order_check_logistics_marginTop = 2131362450;  //查看物流按钮底部布局的marginTop
        public static final int order_check_logistics_marginRight = 2131362451;  //查看物流按钮底部布局的marginRight
        public static final int order_logistics_layout_textview_textsize = 2131362452;  //物流布局的textview主题大小
        public static final int order_details_layout_marginBottom = 2131362453;
        public static final int order_details_layout_marginLeft = 2131362454;
        public static final int order_details_layout_marginRight = 2131362455;
        public static final int order_details_layout_marginTop = 2131362456;  //详情布局的marginTop
        public static final int order_contact_title_id_marginLeft = 2131362458;
        public static final int order_contact_paddingBottom = 2131362459;
        public static final int order_contact_paddingTop = 2131362460;
        public static final int order_contact_textview_textsize = 2131362462;
        public static final int order_contact_marginRight = 2131362461;
        public static final int order_contact_show_comment_marginLeft = 2131362463;

        public static final int order_money_layout_marginTop = 2131362465;
        public static final int order_money_layout_marginBottom =2131362466;
        public static final int order_money_layout_paddingBottom = 2131362467;
        public static final int order_money_textview_textsize = 2131362468;
        public static final int order_money_content_textview_textsize = 2131362469;
        public static final int order_money_id_marginLeft = 2131362470;
        public static final int order_money_id_marginRight = 2131362471;
        public static final int order_money_marginTop = 2131362472;
        public static final int order_money_marginLeft = 2131362473;
        public static final int order_money_marginRight = 2131362474;
        public static final int order_money_marginBottom = 2131362475;  //订单金额布局的marginBottom；

        public static final int order_product_money_id_marginTop = 2131362476;
        public static final int order_product_item_image_width = 2131362478;
        public static final int order_product_item_image_height = 2131362479;
        public static final int order_product_item_image_padding = 2131362480;
        public static final int order_product_item_paddingLeft = 2131362481;
        public static final int order_product_item_paddingRight = 2131362482;
        public static final int order_product_item_name_margin = 2131362523;
        public static final int order_product_item_name_lineSpacingExtra = 2131362524;

        public static final int order_payment_comfirm_button_height = 2131362447;
        public static final int order_payment_comfirm_button_marginTop = 2131362448;
        public static final int order_payment_comfirm_button_marginRight = 2131362449;
        public static final int order_payment_type_title_comment_marginLeft = 2131362528;

        public static final int order_details_btn_padding = 2131362438;
        public static final int order_details_btn_size = 2131362439;
        public static final int order_details_dialog_title_padding = 2131362497;
        public static final int order_details_dialog_button_height = 2131362498;
        public static final int order_details_dialog_btton_marginRight = 2131362499;

        public static final int order_list_item_marginLeft = 2131362424;

        public static final int order_list_item_order_check_size = 2131362425;
        public static final int order_list_item_order_check_btn_height = 2131362426;
        public static final int order_list_item_marginRight = 2131362527;
        public static final int order_list_item_order_check_btn_marginTop = 2131362432;

        public static final int order_list_order_check_padding = 2131362430;

        public static final int order_list_item_marginBottom = 2131362423;

        public static final int order_item_payment_button_marginBottom = 2131362436;
        public static final int order_item_payment_button_height = 2131362437;

        public static final int order_listview_divider_height = 2131362443;


        /**
         *  my页面
         */
        public static final int my_jd_font_text_sixe=2131361986;

        public static final int my_personal_user_msg_padding=2131361980;
        public static final int my_personal_all_show_width=2131361978;
        public static final int my_personal_user_msg_width=2131361979;

        public static final int my_personal_gift_card_view_line_space = 2131361987;
        public static final int my_personal_gift_card_padding_left = 2131361988;
        public static final int my_personal_gift_card_padding_right = 2131361989;


        public static final int my_personal_gift_card_width = 2131362154;
        public static final int my_personal_gift_card_height = 2131362155;

        public static final int my_personal_left_icon_width = 2131362169;
        public static final int my_personal_left_icon_height = 2131362170;
        public static final int my_personal_left_icon_margin_top = 2131362171;



        public static final int my_personal_user_rank_margin_top= 2131361984;
        public static final int my_personal_icon_width=2131361981;                                           //个人中心图标逻辑宽度
        public static final int my_personal_icon_height=2131361982;                                         //个人中心图标逻辑高度
        public static final int my_personal_user_name_margin_top=2131361983;
        public static final int my_personal_user_name_textsize=2131361985; //个人中心用户名文字大小

        public static final int my_personal_discount_coupon_padding_left = 2131361991;
        public static final int my_personal_discount_coupon_padding_right = 2131361992;
        public static final int my_personal_discount_coupon_view_line_space = 2131361990;

        public static final int my_personal_exit_login_width = 2131361993;
        public static final int my_personal_exit_login_height = 2131361994;
        public static final int my_personal_exit_login_margin_top = 2131361995;
        public static final int my_personal_exit_login_padding_bottom = 2131361996;
        public static final int my_personal_exit_login_padding_left = 2131361997;
        public static final int my_personal_exit_login_padding_right = 2131361998;
        public static final int my_personal_exit_login_padding_top = 2131361999;

        public static final int my_personal_function_nav_margin_top = 2131362001;
        public static final int my_personal_function_nav_padding = 2131362002;


        public static final int my_personal_textsize = 2131362000;
        public static final int my_personal_my_order_icon_image_width=2131362003;
        public static final int my_personal_my_order_icon_image_height=2131362004;
        public static final int my_personal_my_order_icon_padding=2131362005;
        public static final int my_personal_my_order_text_padding=2131362006;
        public static final int my_personal_my_order_text_text_sixe=2131362007;
        public static final int my_personal_my_all_order_minWidth=2131362503;

        public static final int my_personal_padding = 2131362008;
        public static final int my_personal_padding_left = 2131362009;
        public static final int my_personal_padding_top = 2131362010;
        public static final int my_personal_margin = 2131362011;

        public static final int my_personal_score_padding_left = 2131362012;

        public static final int my_persoanl_list_nav_height = 2131362013;
        public static final int my_personal_top_nav_height = 2131362014;
        public static final int my_personal_top_nav_padding_right = 2131362015;

        public static final int my_personal_order_address_all_select_margin_left =2131362100;
        public static final int my_personal_order_address_all_select_text_margin_left =2131362101;

        public static final int my_personal_address_edit_width = 2131362102;
        public static final int my_personal_address_edit_height = 2131362103;
        public static final int my_personal_address_edit_margin_right = 2131362104;
        public static final int my_personal_address_create_margin_right = 2131362105;
        public static final int my_personal_address_data_list_padding = 2131362106;
        public static final int my_personal_address_data_list_devider_height = 2131362107;

        public static final int order_details_layout_margin=2131362397;//订单详情布局的margin
        //物流布局
        public static final int order_logistics_layout_paddingLeft=2131362399;
        public static final int order_logistics_layout_paddingRight=2131362400;
        public static final int order_logistics_layout_paddingTop=2131362401;
        public static final int order_logistics_transport_style_marginTop=2131362402;
        public static final int order_logistics_transport_style_textSize=2131362403;
        public static final int order_logistics_transport_person_marginTop=2131362404;
        public static final int order_logistics_order_num_marginTop=2131362405;
        public static final int order_logistics_order_num_marginBottom=2131362406;
        public static final int order_logistics_order_num_content_marginBottom=2131362407;
        public static final int order_logistics_scroll_container_marginTop=2131362408;
        public static final int order_logistics_scroll_container_paddingBottom=2131362409;
        public static final int order_logistics_trace_list_marginBottom=2131362410;
        public static final int order_logistics_my_order_trace_height=2131362411;
        public static final int order_logistics_my_order_trace_map_height=2131362412;
        public static final int order_logistics_my_order_trace_marginTop=2131362413;
        public static final int order_logistics_my_order_trace_marginRight=2131362414;
        public static final int order_logistics_my_order_trace_map_marginTop=2131362415;
        public static final int order_logistics_my_order_trace_map_marginRight=2131362416;

        public static final int order_details_order_id_number_marginTop=2131362398;//订单详情订单号的margin
        public static final int order_logistics_transport_style_marginLeft=2131362502;
        public static final int order_details_text_size=2131362440;
        public static final int order_details_title_text_size=2131362441;

        //订单链表界面
        public static final int order_list_item_text_size=2131362421;
        public static final int order_list_item_marginTop=2131362422;
        public static final int order_item_payment_button_marginLeft=2131362433;
        public static final int order_item_payment_button_marginRight=2131362434;
        public static final int order_item_payment_button_marginTop=2131362435;

        public static final int order_list_item_paddingTop=2131362427;
        public static final int order_list_item_paddingLeft=2131362428;
        public static final int order_list_item_paddingBottom=2131362429;
        public static final int order_list_before_month_btn_marginLeft=2131362431;

        public static final int order_other_order_text_size = 2131362442;

        public static final int order_padding_5 = 2131362769;
        public static final int order_margin_10 = 2131362768;

        public static final int order_logistics_model_btn_bg_height=2131362509;
        public static final int order_logistics_model_btn_bg_width=2131362510;
        public static final int order_bitmap_draw_Top=2131362512;
        public static final int order_bitmap_draw_left=2131362511;
        public static final int order_bitmap_draw_width_space=2131362513;
        public static final int order_bitmap_draw_mapbtn_width_space=2131362514;
        public static final int order_bitmap_draw_textbtn_height_space=2131362515;
        public static final int order_bitmap_draw_mapbtn_height_space=2131362516;
        public static final int order_bitmap_draw_icon_mapbtn_height_space=2131362517;
        public static final int order_logistics_model_btn_height=2131362518;
        public static final int order_logistics_model_btn_width=2131362519;

        public static final int order_enter_pay_passord_edit_width = 2131362785;
        public static final int order_311_item_height = 2131362787;
        public static final int order_shipment_311_pop_height = 2131362786;
        public static final int order_shipment_311_pop_width = 2131362816;
        public static final int order_commidty_list_item_min_height = 2131362814;
        public static final int order_311_411_margin_top = 2131362815;
        public static final int order_shipment_margin = 2131362809;
        public static final int order_shipment_label_margin_top = 2131362817;

        public static final int order_detail_title_btn_height = 2131362506;
        public static final int order_detail_dialog_title_height = 2131362505;
        public static final int order_info_margin_left = 2131362802;
        public static final int order_info_text_width = 2131362801;
        public static final int order_pay_password_explain_margin_left = 2131362811;
        public static final int order_pay_password_explain_margin_right = 2131362812;

        public static final int order_good_list_textSize = 2131362774;
        public static final int order_price_change_textSize = 2131362776;
        public static final int order_info_small_textSize = 2131362775;
        public static final int order_3 = 2131362790;
        public static final int order_calc_layout_min_height = 2131362789;

        public static final int order_invoice_min_height = 2131362797;
        public static final int order_payment_shipment_min_height = 2131362796;
        public static final int order_security_min_height = 2131362800;



        public static final int gift_coupon_item_money_margin_bottom = 2131362156;
        public static final int gift_coupon_item_id_label_padding_left = 2131362157;

        public static final int mall_title_height = 2131362568;
        public static final int mall_title_text_size = 2131362569;
        public static final int mall_title_witdth = 2131362567;
        public static final int mall_top_title_height = 2131362570;
        public static final int mall_top_title_text_size = 2131362571;
        public static final int mall_top_title_button_width = 2131362572;
        public static final int mall_top_title_button_height = 2131362573;
        public static final int mall_top_title_button_gap = 2131362574;
        public static final int mall_item_control_gap = 2131362575;
        public static final int mall_delete_layout_width = 2131362576;
        public static final int mall_delete_layout_title_text_size = 2131362577;
        public static final int mall_delete_layout_button_height = 2131362579;
        public static final int mall_delete_layout_button_width = 2131362578;
        public static final int mall_delete_layout_button_left = 2131362580;
        public static final int mall_delete_layout_button_right = 2131362582;
        public static final int mall_delete_layout_button_top = 2131362581;
        public static final int mall_delete_layout_top = 2131362583;
        public static final int mall_delete_layout_bottom = 2131362584;
        public static final int mall_title_and_gallery_gap = 2131362566;
        public static final int mall_contorl_layout_width = 2131362564;
        public static final int mall_contorl_layout_height = 2131362565;
        public static final int mall_contorl_child_width = 2131362562;
        public static final int mall_contorl_child_height = 2131362563;
        public static final int mall_horizontal_layout_width = 2131362561;
        public static final int mall_child_autoacycle_text_size = 2131362560;
        public static final int mall_child_autoacycle_shadow_gap = 2131362559;
        public static final int mall_child_autoacycle_price_bg_height = 2131362558;
        public static final int mall_child_autoacycle_price_bg_top_gap = 2131362557;
        public static final int mall_child_autoacycle_title_left_gap = 2131362556;
        public static final int mall_child_autoacycle_title_top_gap = 2131362555;
        public static final int mall_child_autoacycle_top_gap = 2131362553;
        public static final int mall_child_autoacycle_left_gap = 2131362554;
        public static final int mall_child_gridview_item_width = 2131362552;
        public static final int mall_child_height = 2131362551;
        public static final int mall_scrolMoveGap = 2131362585;
        public static final int mall_layout_title_right_gap = 2131362586;
        public static final int mall_layout_title_left_gap = 2131362587;
        public static final int order_index_detail_marginLeft = 2131362507;
        public static final int order_index_detail_marginRight = 2131362508;
        public static final int order_my_jd_month_button_textsize = 2131362500;
        public static final int order_my_jd_month_button_padding = 2131362501;
        public static final int order_my_jd_month_button_paddings = 2131362504;
        public static final int invoice_edit_text_width = 2131362778;
        public static final int order_info_big_textSize = 2131362771;

        /**
         * DiscussList
         */
        public static final int discuss_mainLayout_minHeight = 2131362375;
        public static final int discuss_list_leftRight_margin = 2131362377;
        public static final int discuss_list_divider_height = 2131362378;
        public static final int discuss_replyList_marginTop = 2131362379;
        public static final int discuss_item_width = 2131362874;
        public static final int discuss_showView_width = 2131362881;
        public static final int discuss_showView_height = 2131362879;
        public static final int invoice_header_edit_height = 2131362779;
        public static final int new_addr_address_layout_nest_padding_top = 2131362863;
        public static final int new_addr_detail_layout_margin_left = 2131362859;
        public static final int new_addr_detail_layout_margin_right = 2131362860;
        public static final int new_addr_detail_layout_margin_top = 2131362861;
        public static final int new_addr_mobile_layout_margin_top = 2131362862;
        public static final int new_addr_item_height = 2131362865;
        public static final int new_addr_city_layout_margin_left = 2131362864;
        public static final int new_addr_edit_text_width = 2131362866;
        public static final int new_addr_half_edit_text_width = 2131362867;
        public static final int new_addr_province_layout_margin_left = 2131362868;
        public static final int new_addr_province_arrow_margin_right = 2131362869;
        public static final int order_coupon_gift_font_size = 2131362871;
        public static final int order_info_bold_text_margin_left = 2131362803;
        public static final int order_balance_min_height = 2131362799;
        public static final int order_balance_content_layout_margin = 2131362839;
        public static final int order_balance_content_balance_margin = 2131362840;
        public static final int order_balance_check_box_wrap_padding = 2131362841;
        public static final int order_balance_check_box_margin_right = 2131362842;
        public static final int order_balance_content_text_size = 2131362843;
        public static final int order_balance_balance_pay_description_margin_top = 2131362844;
        public static final int order_balance_margin_left_2 = 2131362845;
        public static final int order_balance_money_margin_bottom = 2131362846;
        public static final int order_balance_content_balance_minheight = 2131362847;
        public static final int order_nested_content_layout_margin = 2131362848;
        public static final int order_receiver_layout_min_height = 2131362795;
        public static final int order_receiver_text_size = 2131362849;
        public static final int order_receiver_listview_item_padding_top = 2131362852;
        public static final int order_receiver_listview_item_padding_right = 2131362853;
        public static final int order_big_household_margin_top = 2131362813;
        //代金券结算页面
        public static final int order_coupon_tabhost_group_width = 2131362783;
        public static final int order_coupon_gift_warm_tips_width = 2131362784;
        public static final int order_payment_loading_height = 2131362819;
        public static final int order_coupon_gift_height = 2131362821;
        public static final int order_coupon_gift_width = 2131362820;
        public static final int order_coupon_gift_min_height = 2131362798;
        public static final int order_coupon_gift_selected_margin_top = 2131362818;
        public static final int order_shipment_big_household_width = 2131362788;
        public static final int order_margin_big = 2131362770;

        public static final int go_to_get_coupon_layout_margin_bottom = 2131362761;
        public static final int go_to_get_coupon_layout_margin_top = 2131362760;
        public static final int go_to_get_coupon_text_descriptions_margin_left = 2131362762;


        //减号按钮的margin
        public static final int minus_product_button_marginLeft = 2131362754;
        public static final int gift_coupon_item_text_size = 2131362166;
        public static final int gift_coupon_item_type_margin_left = 2131362164;
        public static final int gift_coupon_item_type_margin_bottom = 2131362165;

            public static final int order_commodity_item_image_layout_width = 2131362791;
            public static final int order_commodity_item_image_width = 2131362792;
            public static final int order_commodity_item_title_image_width = 2131362793;
            public static final int order_commodity_item_title_image_height = 2131362794;
    }
}
