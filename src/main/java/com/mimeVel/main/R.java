package com.mimeVel.main;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int possible_result_points = 2131034114;
		public static final int result_view = 2131034112;
		public static final int viewfinder_mask = 2131034113;
	}

	public static final class dimen {
		public static final int padding_large = 2131099650;
		public static final int padding_medium = 2131099649;
		public static final int padding_small = 2131099648;
	}

	public static final class drawable {
		public static final int account_tab_nor = 2130837504;
		public static final int accountpassword_edit_bg = 2130837505;
		public static final int add = 2130837506;
		public static final int add_button_bg = 2130837507;
		public static final int add_nor = 2130837508;
		public static final int add_ser = 2130837509;
		public static final int auto_button_bg = 2130837510;
		public static final int auto_nor = 2130837511;
		public static final int auto_sel = 2130837512;
		public static final int bind_image = 2130837513;
		public static final int button_bg = 2130837514;
		public static final int button_nor = 2130837515;
		public static final int button_ser = 2130837516;
		public static final int checkbox_bg = 2130837517;
		public static final int checkbox_sel = 2130837518;
		public static final int countdown_bg = 2130837519;
		public static final int edit_phonenumbers = 2130837520;
		public static final int head = 2130837521;
		public static final int home_btn_bg_s = 2130837522;
		public static final int ic_action_search = 2130837523;
		public static final int ic_launcher = 2130837524;
		public static final int icon = 2130837525;
		public static final int icon_home_nor = 2130837526;
		public static final int icon_home_sel = 2130837527;
		public static final int icon_meassage_nor = 2130837528;
		public static final int icon_meassage_sel = 2130837529;
		public static final int icon_more_nor = 2130837530;
		public static final int icon_more_sel = 2130837531;
		public static final int icon_selfinfo_nor = 2130837532;
		public static final int icon_selfinfo_sel = 2130837533;
		public static final int icon_square_nor = 2130837534;
		public static final int icon_square_sel = 2130837535;
		public static final int leftarrow_button_bg = 2130837536;
		public static final int leftarrow_nor = 2130837537;
		public static final int leftarrow_ser = 2130837538;
		public static final int list_item = 2130837539;
		public static final int list_item_bg = 2130837540;
		public static final int list_item_nor = 2130837541;
		public static final int list_item_nor1 = 2130837542;
		public static final int list_item_rightarrow = 2130837543;
		public static final int list_item_sel = 2130837544;
		public static final int list_item_sel1 = 2130837545;
		public static final int listen_button_bg = 2130837546;
		public static final int listen_nor = 2130837547;
		public static final int listen_sel = 2130837548;
		public static final int maintab_toolbar_bg = 2130837549;
		public static final int mm_title_back_btn = 2130837550;
		public static final int mm_title_back_focused = 2130837551;
		public static final int mm_title_back_normal = 2130837552;
		public static final int mm_title_back_pressed = 2130837553;
		public static final int mmtitle_bg_alpha = 2130837554;
		public static final int moble_listen_button_bg = 2130837555;
		public static final int moble_listen_nor = 2130837556;
		public static final int moble_listen_sel = 2130837557;
		public static final int my_cheakbox_style = 2130837558;
		public static final int my_edittext_style = 2130837559;
		public static final int network = 2130837560;
		public static final int recommand_tab_nor = 2130837561;
		public static final int scan = 2130837562;
		public static final int set_list_bottom_bg = 2130837563;
		public static final int set_list_bottom_nor = 2130837564;
		public static final int set_list_bottom_sel = 2130837565;
		public static final int set_list_center_bg = 2130837566;
		public static final int set_list_center_nor = 2130837567;
		public static final int set_list_center_sel = 2130837568;
		public static final int set_list_top_bg = 2130837569;
		public static final int set_list_top_nor = 2130837570;
		public static final int set_list_top_sel = 2130837571;
		public static final int set_tab_nor = 2130837572;
		public static final int small_button_bg = 2130837573;
		public static final int small_button_nor = 2130837574;
		public static final int small_button_ser = 2130837575;
		public static final int split = 2130837576;
		public static final int start_now_button_bg = 2130837577;
		public static final int start_now_nor = 2130837578;
		public static final int start_now_sel = 2130837579;
		public static final int start_now_tip1 = 2130837580;
		public static final int start_now_tip2 = 2130837581;
		public static final int tab_divider = 2130837582;
		public static final int tab_item_bg = 2130837583;
		public static final int time_bg = 2130837584;
		public static final int title_home_selected = 2130837585;
		public static final int titlebar_bg_nor = 2130837586;
		public static final int toolbar_saysomething_icon_res = 2130837587;
		public static final int top_bg = 2130837588;
		public static final int two_dimensional_code = 2130837589;
		public static final int unbind_list_bottom_bg = 2130837590;
		public static final int unbind_list_bottom_nor = 2130837591;
		public static final int unbind_list_bottom_sel = 2130837592;
		public static final int unbind_list_center_bg = 2130837593;
		public static final int unbind_list_center_nor = 2130837594;
		public static final int unbind_list_center_sel = 2130837595;
		public static final int unbind_list_top_1_bg = 2130837596;
		public static final int unbind_list_top_1_nor = 2130837597;
		public static final int unbind_list_top_1_sel = 2130837598;
		public static final int unbind_list_top_bg = 2130837599;
		public static final int unbind_list_top_nor = 2130837600;
		public static final int unbind_list_top_sel = 2130837601;
		public static final int verificationcode_bottom_bg = 2130837602;
		public static final int verificationcode_code_text_bg = 2130837603;
		public static final int verificationcode_tab_nor = 2130837604;
		public static final int voicenumber_0 = 2130837605;
		public static final int voicenumber_1 = 2130837606;
		public static final int voicenumber_2 = 2130837607;
		public static final int voicenumber_3 = 2130837608;
		public static final int voicenumber_4 = 2130837609;
		public static final int voicenumber_5 = 2130837610;
		public static final int voicenumber_6 = 2130837611;
		public static final int voicenumber_7 = 2130837612;
		public static final int voicenumber_8 = 2130837613;
		public static final int voicenumber_9 = 2130837614;
	}

	public static final class id {
		public static final int AccountlistView1 = 2131165200;
		public static final int NametextView1 = 2131165266;
		public static final int NewAccount2 = 2131165201;
		public static final int about_version_code = 2131165198;
		public static final int accountItemimageView1 = 2131165203;
		public static final int accountItemimagetextView2 = 2131165205;
		public static final int accountpasswordbutton1 = 2131165208;
		public static final int accountpasswordbutton2 = 2131165211;
		public static final int accountpasswordeditText1 = 2131165213;
		public static final int accountpasswordeditText2 = 2131165212;
		public static final int auto_focus = 2131165184;
		public static final int bindingsuccessbutton1 = 2131165222;
		public static final int btScanning = 2131165267;
		public static final int button1 = 2131165227;
		public static final int button11 = 2131165229;
		public static final int button2 = 2131165246;
		public static final int button_back = 2131165220;
		public static final int calibration_time_button1 = 2131165224;
		public static final int checkBox1 = 2131165209;
		public static final int decode = 2131165185;
		public static final int decode_failed = 2131165186;
		public static final int decode_succeeded = 2131165187;
		public static final int editText1 = 2131165215;
		public static final int encode_failed = 2131165188;
		public static final int encode_succeeded = 2131165189;
		public static final int gridview = 2131165196;
		public static final int imageButton1 = 2131165226;
		public static final int imageView1 = 2131165204;
		public static final int imageView2 = 2131165268;
		public static final int include1 = 2131165218;
		public static final int launch_product_query = 2131165190;
		public static final int mainID = 2131165219;
		public static final int main_body = 2131165231;
		public static final int main_bottom = 2131165232;
		public static final int main_top = 2131165230;
		public static final int menu_settings = 2131165269;
		public static final int phonenumbers_editText1 = 2131165236;
		public static final int phonenumbers_textView4 = 2131165235;
		public static final int phonenumbersbutton1 = 2131165233;
		public static final int phonenumbersbutton2 = 2131165234;
		public static final int preview_view = 2131165216;
		public static final int progress = 2131165237;
		public static final int question = 2131165263;
		public static final int quit = 2131165191;
		public static final int receivesmsbutton1 = 2131165238;
		public static final int receivesmsbutton2 = 2131165239;
		public static final int receivesmsbutton3 = 2131165240;
		public static final int relativeLayout1 = 2131165206;
		public static final int relativeLayout2 = 2131165210;
		public static final int restart_preview = 2131165192;
		public static final int return_scan_result = 2131165193;
		public static final int search_book_contents_failed = 2131165194;
		public static final int search_book_contents_succeeded = 2131165195;
		public static final int setlistItemimageView1 = 2131165248;
		public static final int setlistItemtextView1 = 2131165249;
		public static final int setlistView1 = 2131165247;
		public static final int split = 2131165199;
		public static final int tab_item_tv = 2131165251;
		public static final int tab_top = 2131165250;
		public static final int text = 2131165252;
		public static final int text1 = 2131165228;
		public static final int textView1 = 2131165207;
		public static final int textView2 = 2131165214;
		public static final int textView3 = 2131165223;
		public static final int textView4 = 2131165225;
		public static final int textViewNA = 2131165202;
		public static final int textview_title = 2131165221;
		public static final int title_center = 2131165256;
		public static final int title_left = 2131165254;
		public static final int title_right = 2131165255;
		public static final int top1 = 2131165253;
		public static final int unbind_1_button1 = 2131165257;
		public static final int unbind_1_listView1 = 2131165258;
		public static final int unbind_1_listitem_imageView1 = 2131165260;
		public static final int unbind_1_listitem_imageView2 = 2131165259;
		public static final int unbind_1_listitem_textView2 = 2131165261;
		public static final int unbind_2_button3 = 2131165242;
		public static final int unbind_2_textView1 = 2131165244;
		public static final int unbind_2_textView2 = 2131165243;
		public static final int unbind_2_textView3 = 2131165245;
		public static final int unbind_4_button1 = 2131165262;
		public static final int verificationcodeView1 = 2131165265;
		public static final int verificationcode_relativeLayout = 2131165264;
		public static final int viewfinder_view = 2131165217;
		public static final int webView01 = 2131165241;
		public static final int webview = 2131165197;
	}

	public static final class layout {
		public static final int accountlist = 2130903040;
		public static final int accountlistitem = 2130903041;
		public static final int accountpassword = 2130903042;
		public static final int activity_capture = 2130903043;
		public static final int activity_main = 2130903044;
		public static final int activity_title = 2130903045;
		public static final int bindingsuccess = 2130903046;
		public static final int calibration_time = 2130903047;
		public static final int failedtips = 2130903048;
		public static final int home = 2130903049;
		public static final int home_1 = 2130903050;
		public static final int main = 2130903051;
		public static final int network1 = 2130903052;
		public static final int phonenumbers = 2130903053;
		public static final int progress = 2130903054;
		public static final int receivesms = 2130903055;
		public static final int recommand = 2130903056;
		public static final int sendsms = 2130903057;
		public static final int setlist = 2130903058;
		public static final int setlistitem = 2130903059;
		public static final int tab_host = 2130903060;
		public static final int tab_host_item = 2130903061;
		public static final int temp = 2130903062;
		public static final int top_title = 2130903063;
		public static final int top_title_1 = 2130903064;
		public static final int unbind_1 = 2130903065;
		public static final int unbind_1_listitem = 2130903066;
		public static final int unbind_2 = 2130903067;
		public static final int unbind_4 = 2130903068;
		public static final int usersafeguard = 2130903069;
		public static final int verificationcode = 2130903070;
		public static final int welcome = 2130903071;
	}

	public static final class menu {
		public static final int activity_main = 2131361792;
	}

	public static final class raw {
		public static final int beep = 2130968576;
	}

	public static final class string {
		public static final int app_name = 2131230720;
		public static final int hello_world = 2131230721;
		public static final int menu_settings = 2131230722;
		public static final int recommand_web = 2131230725;
		public static final int scan_text = 2131230726;
		public static final int title_activity_main = 2131230723;
		public static final int title_web = 2131230724;
	}

	public static final class style {
		public static final int AppTheme = 2131296256;
		public static final int TextView = 2131296260;
		public static final int TextView_Middle = 2131296259;
		public static final int TextView_Middle_Black = 2131296262;
		public static final int TextView_Middle_White = 2131296261;
		public static final int Theme = 2131296257;
		public static final int Theme_Tabhost = 2131296258;
		public static final int my_edittext_style = 2131296263;
	}
}
