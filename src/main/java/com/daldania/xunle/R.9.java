package com.daldania.xunle;

public final class R {

    public static final class string {
        public static final int video_authing = 2131099868;
        
        public static final int umeng_common_start_download_notification = 2131100092;
        public static final int umeng_common_start_patch_notification = 2131100093;
        public static final int umeng_common_silent_download_finish = 2131100098;
        
        public static final int umeng_fb_write_contact_title = 2131100103;
        public static final int umeng_fb_change_contact_title = 2131100104;
        public static final int umeng_fb_contact_info = 2131100105;
        public static final int umeng_fb_contact_info_hint = 2131100100;
        public static final int umeng_fb_send = 2131100106;
        public static final int umeng_fb_reply_content_default = 2131100107;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131100109;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131100110;
        public static final int umeng_fb_feedback = 2131100111;
        public static final int umeng_fb_contact_save = 2131100112;
        public static final int umeng_fb_time_right_now = 2131100113;
        public static final int umeng_fb_time_minutes_ago = 2131100114;
        public static final int umeng_fb_time_this_year_format = 2131100115;
        public static final int umeng_fb_time_pre_year_format = 2131100116;
        public static final int umeng_fb_contact_qq = 2131100117;
        public static final int umeng_fb_contact_email = 2131100118;
        public static final int umeng_fb_contact_phone = 2131100119;
        public static final int umeng_fb_contact_other = 2131100120;
        public static final int umeng_fb_send_fail = 2131100121;
        public static final int umeng_fb_sending = 2131100122;
        public static final int umeng_fb_contact_key_qq = 2131100123;
        public static final int umeng_fb_contact_key_email = 2131100124;
        public static final int umeng_fb_contact_key_phone = 2131100125;
        public static final int umeng_fb_contact_key_other = 2131100126;
        public static final int umeng_fb_contact_update_at = 2131100138;
        public static final int umeng_fb_reply_date_default = 2131100139;
        public static final int xunle_use_agreement = 2131099838;
        
        public static final int video_error = 2131099936;
        
        public static final int video_max_10 = 2131099937;
        
        public static final int video_convenient = 2131099863;
        
        public static final int video_convenient_3 = 2131099864;
        
        public static final int video_del = 2131099869;
        
        public static final int xunle_id = 2131099801;
        
        public static final int user_captcha = 2131099686;

        public static final int user_getcaptcha = 2131099688;
        
        public static final int user_nickname  = 2131099692;

        public static final int user_gender = 2131099696;
        
        public static final int verify_empty = 2131099815;
        public static final int verify_idcard = 2131099787;
        public static final int verify_bankcard = 2131099786;
        public static final int user_password_new = 2131099773;
        public static final int user_headimg = 2131099777;
        public static final int user_password_reset = 2131099778;
        
        public static final int verify_telephone = 2131099709;
        public static final int verify_telephone_null = 2131099710;
        public static final int verify_cap_null  = 2131099711;
        public static final int verify_country_null = 2131099712;
        public static final int verify_password_null = 2131099713;
        public static final int user_starsign = 2131099775;
        public static final int user_seat = 2131099774;
        public static final int user_male = 2131099697;
        public static final int user_female = 2131099698;
        public static final int user_birthday = 2131099695;
        
        public static final int wifi_download_package = 2131099837;
        
        public static final int umeng_fb_back = 2131100101;
        public static final int umeng_fb_title = 2131100102;
        public static final int umeng_example_home_btn_plus = 2131100192; 
        public static final int upload_error = 2131099939;
        
        public static final int user_district = 2131099776;
        public static final int umeng_fb_notification_ticker_text = 2131100108;
        public static final int video_tip = 2131099788;

        public static final int up_vedio_2_server = 2131099866;

        public static final int xlistview_footer_hint_normal = 2131099903;
        public static final int xlistview_footer_hint_ready = 2131099904;
        public static final int xlistview_header_hint_loading = 2131099901;
        public static final int xlistview_header_hint_normal = 2131099899;
        public static final int xlistview_header_hint_ready = 2131099900;
        public static final int xlistview_header_last_time = 2131099902;

        public static final int upload_success = 2131099938;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131100156;
        
        public static final int umeng_socialize_ucenter_login_title_platform = 2131100157;

        public static final int umeng_socialize_login_qq = 2131100159;
        public static final int umeng_socialize_login = 2131100160;
        
        public static final int umeng_socialize_text_choose_account = 2131100161;
        public static final int umeng_socialize_text_authorize = 2131100162;
        public static final int umeng_socialize_text_unauthorize = 2131100163;
        public static final int umeng_socialize_text_ucenter = 2131100164;
        public static final int umeng_socialize_text_login_fail = 2131100165;
        public static final int umeng_socialize_text_comment_hint = 2131100166;
        public static final int umeng_socialize_text_friend_list = 2131100167;
        
        public static final int umeng_socialize_text_visitor = 2131100168;
        public static final int umeng_socialize_text_tencent_no_connection = 2131100169;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131100170;
        
        public static final int umeng_socialize_text_tencent_version_no_match = 2131100171;
        public static final int umeng_socialize_text_tencent_no_install = 2131100172;
        public static final int umeng_socialize_text_waitting = 2131100173;
        public static final int umeng_socialize_text_waitting_weixin = 2131100174;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131100175;
        public static final int umeng_socialize_text_waitting_yixin = 2131100176;
        
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131100177;
        public static final int umeng_socialize_text_waitting_qq = 2131100178;
        public static final int umeng_socialize_text_waitting_qzone = 2131100179;
        
        public static final int umeng_socialize_text_waitting_redirect = 2131100180;
        public static final int umeng_socialize_text_waitting_message = 2131100181;
        
        public static final int umeng_socialize_text_loading_message = 2131100182;
        public static final int umeng_socialize_text_tencent_key = 2131100183;
        public static final int umeng_socialize_text_sina_key = 2131100184;
        public static final int umeng_socialize_text_qq_key = 2131100185;
        public static final int umeng_socialize_text_qq_zone_key = 2131100186;
        
        public static final int umeng_socialize_text_renren_key = 2131100187;
        public static final int umeng_socialize_text_douban_key = 2131100188;
        public static final int umeng_socialize_text_weixin_key = 2131100189;
        public static final int umeng_socialize_text_weixin_circle_key = 2131100190;
        public static final int umeng_socialize_text_add_custom_platform = 2131100191;
        
        public static final int umeng_socialize_text_waitting_share = 2131100193;
        public static final int umeng_socialize_content_hint = 2131100194;
        
        public static final int umeng_socialize_cancel_btn_str = 2131100195;
        public static final int umeng_socialize_send_btn_str = 2131100196;
        public static final int umeng_socialize_img_des = 2131100197;
        public static final int umeng_socialize_share = 2131100198;
        
        public static final int umeng_socialize_share_content = 2131100158;
        public static final int umeng_socialize_msg_hor = 2131100155;
        public static final int umeng_socialize_msg_min = 2131100154;
        public static final int umeng_socialize_msg_sec = 2131100153;
        public static final int umeng_socialize_tip_loginfailed = 2131100152;
        
        public static final int umeng_socialize_tip_blacklist = 2131100151;
        public static final int umeng_socialize_send = 2131100150;
        
        public static final int umeng_socialize_friends = 2131100149;
        public static final int umeng_socialize_near_At = 2131100148;
        
        public static final int umeng_socialize_back = 2131100147;
        public static final int umeng_socialize_comment_detail = 2131100146;
        public static final int umeng_socialize_comment = 2131100145;
        
        public static final int umeng_socialize_network_break_alert = 2131100144;
        
        public static final int umeng_fb_questions_question = 2131100136;
        public static final int umeng_fb_questions_anwser = 2131100137;
        
        public static final int umeng_fb_press_speech = 2131100127;
        public static final int umeng_fb_release_send = 2131100128;
        
        public static final int umeng_fb_release_cancel = 2131100129;
        public static final int umeng_fb_slide_up_cancel = 2131100130;
        public static final int umeng_fb_record_time_short = 2131100131;
        public static final int umeng_fb_count_down = 2131100132;
        public static final int umeng_fb_record_fail = 2131100133;
        public static final int umeng_fb_no_record_permission = 2131100134;
        public static final int umeng_fb_please_select_picture = 2131100135;
        public static final int user_telephone = 2131099685;

        public static final int upload_pic_notfound = 2131099860;
    }

    public static final class style {
        public static final int ActionDynamicTabText = 2131165323;
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int AppTheme_start = 2131165265;
        public static final int BASE_H_0 = 2131165194;
        public static final int BASE_H_1 = 2131165200;
        public static final int BASE_H_40 = 2131165201;
        public static final int BASE_H_42 = 2131165206;
        public static final int BASE_H_50 = 2131165202;
        public static final int BASE_H_55 = 2131165203;
        public static final int BASE_H_60 = 2131165204;
        public static final int BASE_H_80 = 2131165205;
        public static final int BASE_H_MATCH = 2131165189;
        public static final int BASE_WH_MATCH = 2131165191;
        public static final int BASE_WH_WRAP = 2131165188;
        public static final int BASE_W_0 = 2131165192;
        public static final int BASE_W_1 = 2131165195;
        public static final int BASE_W_100 = 2131165196;
        public static final int BASE_W_104 = 2131165198;
        public static final int BASE_W_107 = 2131165197;
        public static final int BASE_W_230 = 2131165199;
        public static final int BASE_W_40 = 2131165207;
        public static final int BASE_W_80 = 2131165193;
        public static final int BASE_W_MATCH = 2131165190;
        public static final int Dynamic_Content = 2131165212;
        public static final int Dynamic_ImageView = 2131165213;
        public static final int FlowLeader = 2131165290;
        public static final int NPWidget = 2131165326;
        public static final int NPWidget_Holo_Light_NumberPicker = 2131165329;
        public static final int NPWidget_Holo_NumberPicker = 2131165328;
        public static final int NPWidget_NumberPicker = 2131165327;
        public static final int NavPage = 2131165325;
        public static final int PopOneMenu = 2131165289;
        public static final int PopupAnimation = 2131165295;
        public static final int PopupWindowAnimation = 2131165322;
        public static final int Radio_Button = 2131165216;
        public static final int Radio_Group = 2131165217;
        public static final int Register_edittext = 2131165237;
        public static final int Register_feedback = 2131165252;
        public static final int Register_interest_txt_left = 2131165240;
        public static final int Register_interest_txt_right = 2131165242;
        public static final int Register_item_rela = 2131165247;
        public static final int Register_item_rela_arrow = 2131165245;
        public static final int Register_item_rela_show = 2131165246;
        public static final int Register_item_txt_left = 2131165248;
        public static final int Register_item_txt_right = 2131165249;
        public static final int Register_nextButton = 2131165238;
        public static final int Register_next_button = 2131165250;
        public static final int Register_profile_txt_left = 2131165241;
        public static final int Register_profile_txt_right = 2131165243;
        public static final int Register_ringht_imageview = 2131165244;
        public static final int Register_titleBack = 2131165234;
        public static final int Register_titleSave = 2131165235;
        public static final int Register_titleTxt = 2131165236;
        public static final int Register_top_txt = 2131165251;
        public static final int Register_view = 2131165239;
        public static final int SampleTheme_Light = 2131165321;
        public static final int Theme_UMDefault = 2131165346;
        public static final int Theme_UMDialog = 2131165345;
        public static final int Title_Center_TextView = 2131165332;
        public static final int Title_Left_ImageButton = 2131165331;
        public static final int Title_Left_TextView = 2131165334;
        public static final int Title_Relative = 2131165330;
        public static final int Title_Right_TextView = 2131165333;
        public static final int Transparent = 2131165288;
        public static final int View_Horizontal = 2131165215;
        public static final int View_Vertical = 2131165214;
        public static final int act_publish_btn = 2131165318;
        public static final int act_publish_edit = 2131165319;
        public static final int act_publish_layout = 2131165316;
        public static final int act_publish_mixed = 2131165317;
        public static final int act_publish_theme = 2131165314;
        public static final int act_select_img_btn = 2131165320;
        public static final int act_select_img_text_theme = 2131165315;
        public static final int action_appeal_reason_txt = 2131165324;
        public static final int action_info_bar_style = 2131165228;
        public static final int action_info_bar_text = 2131165269;
        public static final int activity_dialog = 2131165292;
        public static final int base_sv = 2131165313;
        public static final int bind_card_edittext = 2131165277;
        public static final int button_blue_long = 2131165307;
        public static final int button_cancel = 2131165286;
        public static final int button_delete = 2131165285;
        public static final int button_red_long = 2131165306;
        public static final int button_text_black = 2131165276;
        public static final int button_toggle = 2131165287;
        public static final int buy_button = 2131165274;
        public static final int buy_flower_text = 2131165275;
        public static final int chat_item_content = 2131165302;
        public static final int chat_item_nickname = 2131165301;
        public static final int chat_item_time = 2131165303;
        public static final int chat_receive_text = 2131165299;
        public static final int chat_text_send = 2131165298;
        public static final int chat_time_text = 2131165300;
        public static final int com_sina_weibo_sdk_loginview_default_style = 2131165186;
        public static final int com_sina_weibo_sdk_loginview_silver_style = 2131165187;
        public static final int common_button_back = 2131165304;
        public static final int edittext = 2131165278;
        public static final int edittext_single = 2131165283;
        public static final int edittext_single_contact = 2131165284;
        public static final int exchange_radiobutton = 2131165279;
        public static final int filter_button = 2131165294;
        public static final int group_activities_item_arrow_right = 2131165221;
        public static final int group_activities_item_left = 2131165218;
        public static final int group_activities_item_left_below = 2131165219;
        public static final int group_activities_item_right = 2131165220;
        public static final int group_profile_bottom_bar_item_style = 2131165305;
        public static final int group_profile_invite_linear = 2131165233;
        public static final int loading_dialog = 2131165291;
        public static final int login_edittext_new = 2131165280;
        public static final int main_tab_bottom = 2131165267;
        public static final int main_tab_msgcount_text = 2131165311;
        public static final int main_tab_publish = 2131165268;
        public static final int mask_dialog = 2131165297;
        public static final int my_tips_dialog = 2131165293;
        public static final int nickname_shadow = 2131165296;
        public static final int noAnimation = 2131165266;
        public static final int other_profile_bar_linear = 2131165227;
        public static final int other_profile_grid_left = 2131165225;
        public static final int other_profile_grid_right = 2131165226;
        public static final int other_profile_linear = 2131165222;
        public static final int other_profile_txt_left = 2131165223;
        public static final int other_profile_txt_right = 2131165224;
        public static final int profile_edittext = 2131165281;
        public static final int profile_image_left = 2131165230;
        public static final int profile_rela = 2131165229;
        public static final int profile_text = 2131165282;
        public static final int profile_txt_left = 2131165231;
        public static final int profile_txt_right = 2131165232;
        public static final int red_count_textview = 2131165312;
        public static final int relation_item_content = 2131165309;
        public static final int relation_item_nickname = 2131165308;
        public static final int relation_item_tip = 2131165310;
        public static final int setting_desc_item_rela_txt = 2131165263;
        public static final int setting_grid_linear = 2131165253;
        public static final int setting_grid_txt_down = 2131165256;
        public static final int setting_grid_txt_up = 2131165255;
        public static final int setting_imageview_left = 2131165209;
        public static final int setting_imageview_right = 2131165210;
        public static final int setting_item_img_right = 2131165264;
        public static final int setting_item_left_image = 2131165260;
        public static final int setting_item_linear = 2131165257;
        public static final int setting_item_linear_txt = 2131165259;
        public static final int setting_item_rela = 2131165258;
        public static final int setting_item_rela_txt = 2131165261;
        public static final int setting_item_time_txt = 2131165262;
        public static final int setting_linear = 2131165208;
        public static final int setting_person_grid_linear = 2131165254;
        public static final int setting_textview = 2131165211;
        public static final int text_normal = 2131165273;
        public static final int title = 2131165270;
        public static final int title_button = 2131165271;
        public static final int title_button_right = 2131165272;
        public static final int umeng_fb_image_dialog_anim = 2131165336;
        public static final int umeng_fb_speech_dialog_style = 2131165335;
        public static final int umeng_socialize_action_bar_item_im = 2131165338;
        public static final int umeng_socialize_action_bar_item_tv = 2131165339;
        public static final int umeng_socialize_action_bar_itemlayout = 2131165337;
        public static final int umeng_socialize_dialog_anim_fade = 2131165343;
        public static final int umeng_socialize_dialog_animations = 2131165342;
        public static final int umeng_socialize_divider = 2131165347;
        public static final int umeng_socialize_edit_padding = 2131165349;
        public static final int umeng_socialize_list_item = 2131165348;
        public static final int umeng_socialize_popup_dialog = 2131165341;
        public static final int umeng_socialize_popup_dialog_anim = 2131165340;
        public static final int umeng_socialize_shareboard_animation = 2131165344;
    }

    public static final class styleable {

        public static final int[] PullToRefresh = {2130771982, 2130771983, 2130771984, 2130771985};

        public static final int PullToRefresh_adapterViewBackground = 0;

        public static final int PullToRefresh_headerBackground = 1;
        
        public static final int PullToRefresh_headerTextColor = 2;
        
        public static final int PullToRefresh_mode = 3;

        public static final int[] roundedimageview = {2130771969, 2130771970, 2130771971, 2130771972};
        public static final int roundedimageview_rect_roundpx = 0;
        public static final int roundedimageview_border_thickness = 1;
        public static final int roundedimageview_border_inside_color = 2;
        public static final int roundedimageview_border_outside_color = 3;

        public static final int[] swipelistviewstyle = {2130771968};
        public static final int swipelistviewstyle_right_width = 0;

        public static final int[] CropImageView = {2130771977, 2130771978, 2130771979, 2130771980, 2130771981};
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_imageResource = 4;

        public static final int[] AbsSpinner = {2130771993};
        public static final int AbsSpinner_entries = 0;

        public static final int[] ExtendedListView = {2130771973, 2130771974, 2130771975, 2130771976};
        public static final int ExtendedListView_scrollBarPanel = 0;
        public static final int ExtendedListView_scrollBarPanelInAnimation = 1;
        public static final int ExtendedListView_scrollBarPanelOutAnimation = 2;
        public static final int ExtendedListView_colorfulBg = 3;

        public static final int[] Gallery = {2130771994, 2130771996, 2130771997, 2130771998};
        public static final int Gallery_gravity = 0;
        public static final int Gallery_animationDuration = 1;
        public static final int Gallery_spacing = 2;
        public static final int Gallery_unselectedAlpha = 3;

        public static final int[] HorizonScrollBar = {2130771991, 2130771992};
        public static final int HorizonScrollBar_pointCount = 0;
        public static final int HorizonScrollBar_currentPoint = 1;

        public static final int[] MixedTextDrawViewStyleable = {2130771987, 2130771988, 2130771989, 2130771990};
        public static final int MixedTextDrawViewStyleable_mixedText = 0;
        public static final int MixedTextDrawViewStyleable_mixedColor = 1;
        public static final int MixedTextDrawViewStyleable_mixedColorLight = 2;
        public static final int MixedTextDrawViewStyleable_mixedCheck = 3;

        public static final int[] NumberPicker = {2130772000, 2130772001, 2130772002, 2130772003, 2130772004,
                2130772005, 2130772006, 2130772007, 2130772008, 2130772009};
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;

        public static final int[] avatar = {2130771986};
        public static final int avatar_roundRect_Size_Type = 0;
    }
}
