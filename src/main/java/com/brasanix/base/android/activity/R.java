package com.brasanix.base.android.activity;

public final class R {

    public static final class string {
    	public static final int mc_forum_load_fail = 2131099672;
		public static final int mc_forum_loaded = 2131099673;
		public static final int mc_forum_more = 2131099671;
		public static final int mc_forum_no_content = 2131099674;
		public static final int mc_forum_release_update = 2131099668;
		public static final int mc_forum_just_now = 2131099675;
		public static final int mc_forum_save = 2131099768;
		public static final int mc_forum_please_wait = 2131099770;
		public static final int mc_forum_no_permission_tag = 2131099776;
		public static final int mc_forum_no_permission = 2131099777;
		public static final int mc_forum_other_error = 2131099774;
		public static final int mc_forum_json_error = 2131099775;
		public static final int mc_forum_new_user_not_exist = 2131099781;
		public static final int mc_forum_key_invalid = 2131099791;
		//两次密码不一致
		public static final int mc_forum_pwd_no_same = 2131099793;
		//接口版本低于sdk版本
		public static final int mc_forum_sdk_type_version_too_low = 2131099794;
		public static final int mc_forum_subject_no_exist = 2131099795;
		public static final int mc_forum_no_keywords = 2131099800;
		public static final int mc_forum_search_topic_position = 2131099758;
		public static final int mc_forum_pic_topic_position = 2131099759;
		public static final int mc_forum_search_not_within_the_time_allowed_to_search_open = 2131099802;
		public static final int mc_forum_search_function_has_been_closed = 2131099801;
		public static final int mc_forum_search_you_only_in_some_seconds_for_a_search = 2131099803;
		public static final int mc_forum_search_net_time_out = 2131099804;
		public static final int mc_forum_minute_before = 2131099764;
		public static final int mc_forum_hour_before = 2131099763;
		public static final int mc_forum_repeat_favorit = 2131099786;
		public static final int mc_forum_main_posts_position = 2131099736;
		public static final int mc_forum_public_topic_position = 2131099737;
		public static final int mc_forum_reply_topic_position = 2131099738;
		public static final int mc_forum_reply_prompt_top_position = 2131099742;
		public static final int mc_forum_reply_prompt_middle_position = 2131099743;
		public static final int mc_forum_reply_prompt_bottom_position = 2131099744;
		public static final int mc_forum_no_recommend_list = 2131099933;
		public static final int mc_forum_friend = 2131099929;
		//登录
		public static final int mc_forum_login_tip_info = 2131099934;
		public static final int mc_forum_platform_show_tag_setting = 2131100508;
		
		
		//搜索和版块
		public static final int mc_forum_search_division_board = 2131099935;
		public static final int mc_forum_search_keywords = 2131099936;
		public static final int mc_forum_search_title = 2131099937;
		public static final int mc_forum_no_search_topic = 2131099938;
		public static final int mc_forum_search_over_times = 2131099939;
		public static final int mc_forum_keywords_length_warn = 2131099940;
		public static final int mc_forum_hot_posts = 2131099942;
		public static final int mc_forum_hot_posts_mark = 2131099945;
		public static final int mc_forum_poll_mark = 2131099947;
		public static final int mc_forum_posts_time = 2131099944;
		public static final int mc_forum_new_topic = 2131100131;
		public static final int mc_forum_max_picture = 2131100434;
		//next
		public static final int mc_forum_next = 2131100433;
		public static final int mc_forum_gallery_pic = 2131100043;
		public static final int mc_forum_posts_voice = 2131100428;
		public static final int mc_forum_posts_text = 2131100429;
		public static final int mc_forum_posts_location = 2131100431;
		public static final int mc_forum_posts_face = 2131100430;
		public static final int mc_forum_re_record = 2131100414;
		public static final int mc_forum_record_sure = 2131100415;
		public static final int mc_forum_old_password_invalid_tip = 2131099893;
		public static final int mc_forum_new_password_invalid_tip = 2131099894;
		public static final int mc_forum_old_password = 2131099895;
		public static final int mc_forum_new_password = 2131099896;
		public static final int mc_forum_showpassword = 2131099897;
		public static final int mc_forum_password_over_length_warn = 2131099891;
		public static final int mc_forum_password_over_short_warn = 2131099892;

		public static final int mc_forum_seed_board = 2131099948;
		public static final int mc_forum_last_update = 2131100148;
		public static final int mc_forum_load_more = 2131100317;
		
		public static final int mc_forum_posts_notices = 2131100512;
		
		//群聊相关
		public static final int mc_forum_msg_chat_room_send = 2131100032;
		public static final int mc_forum_msg_chat_room_edit = 2131100029;
		public static final int mc_forum_msg_chat_room_len_error = 2131100030;
		public static final int mc_forum_msg_send_user_error = 2131100031;
		public static final int mc_forum_msg_send_status = 2131100033;
		
		public static final int mc_forum_login_out = 2131100488;
		
		public static final int mc_forum_share_to_wx = 2131099722;
		//分享到朋友圈
		public static final int mc_forum_share_to_friend = 2131099723;
		//第三方平台分享
		public static final int mc_forum_share_to_platform = 2131099724;
		
		public static final int mc_forum_no_info = 2131100203;
		public static final int mc_forum_msg_user_title = 2131100074;
		public static final int mc_forum_no_msg_user = 2131100075;
		public static final int mc_forum_no_myselft = 2131100300;
		public static final int mc_forum_setting = 2131100076;
		
		
		public static final int mc_forum_password_setting = 2131100092;
		//publish
		public static final int mc_forum_publish_title = 2131100001;
		public static final int mc_forum_publish_input_title = 2131100002;
		public static final int mc_forum_publish_min_title_length_error = 2131100003;
		public static final int mc_forum_publish_max_title_length_error = 2131100005;
		public static final int mc_forum_publish_content = 2131100006;
		public static final int mc_forum_publish_input_content = 2131100007;
		public static final int mc_forum_publish_min_length_error = 2131100008;
		public static final int mc_forum_publish_max_length_error = 2131100009;
		public static final int mc_forum_publish_select_board = 2131100004;
		public static final int mc_forum_publish_choose = 2131100189;
		public static final int mc_forum_publish_poll = 2131100191;
		
		public static final int mc_forum_plug_sign = 2131100466;
		
		public static final int mc_forum_publish_load_photo = 2131100010;
		
		public static final int mc_forum_publish_update = 2131099997;
		public static final int mc_forum_reply_update = 2131099998;
		//注册
		public static final int mc_forum_registe = 2131100467;
		//登录
		public static final int mc_forum_login = 2131100468;
		public static final int mc_forum_qq_login = 2131100494;
		//微博登录
		public static final int mc_forum_sina_login = 2131100493;
		public static final int mc_forum_publish_poll_topic = 2131100503;
		
		public static final int mc_forum_publish_poll_permission = 2131099950;
		
		public static final int mc_forum_parssword_not_null = 2131099906;
		
		public static final int mc_forum_password_tip = 2131099900;
		public static final int mc_forum_pasword_save_fail = 2131099902;
		
		//输入旧密码
		public static final int mc_forum_input_old_password = 2131099898;
		//输入新密码
		public static final int mc_forum_input_new_password = 2131099899;
		//密码保存成功
		public static final int mc_forum_password_save_succ = 2131099901;
		//建议修改密码
		public static final int mc_forum_platform_change_password_warn = 2131099907;
		//检测到您的账号为第三方登录
		public static final int mc_forum_other_platform_login_warn = 2131099970;
		public static final int mc_forum_platform_bind_fail_warn = 2131099959;
		public static final int mc_forum_forget_password_sina = 2131100248;
		
		public static final int mc_forum_post_list = 2131100458;
		public static final int mc_forum_send_post = 2131100459;
		public static final int mc_forum_refresh= 2131100147;
		
		//publish
		public static final int mc_forum_publish_announce = 2131100000;
		
		public static final int mc_forum_publish_choose_photo = 2131100011;
		public static final int mc_forum_publish_photo_finish = 2131100012;
		public static final int mc_forum_publish_photo_not_choose = 2131100013;
		public static final int mc_forum_publish_photo_upload_succ = 2131100014;
		public static final int mc_forum_publish_photo_upload_fail = 2131100015;
		public static final int mc_forum_publish_choose_photo_num_max = 2131100016;
		public static final int mc_forum_multipic_crop_help = 2131100264;
		
		public static final int mc_forum_sd_no_support = 2131100023;
		
		public static final int mc_forum_publish_select_board_hint = 2131100196;
		public static final int mc_forum_publish_select_type_hint = 2131100197;
		
		public static final int mc_forum_publish_permission = 2131100271;
		public static final int mc_forum_invite_title = 2131100269;
		public static final int mc_forum_reject = 2131100268;
		public static final int mc_forum_posts_share = 2131100322;
		public static final int mc_forum_posts_favorites = 2131100323;
		public static final int mc_forum_posts_more = 2131100324;
		
		//tab栏图标标题
		public static final int mc_forum_home_btn = 2131099908;
		public static final int mc_forum_pic_btn = 2131099909;
		public static final int mc_forum_personal_btn = 2131099910;
		public static final int mc_forum_message_btn = 2131099911;
		public static final int mc_forum_recommend_btn = 2131099912;
		public static final int mc_forum_plaza_btn = 2131099913;
		public static final int mc_forum_home_publish = 2131100211;
		public static final int mc_forum_home_feeds = 2131100210;
		public static final int mc_forum_home_reply = 2131100213;
		public static final int mc_forum_home_my_reply = 2131100214;
		public static final int mc_forum_home_mention1 = 2131100215;
		public static final int mc_forum_home_mention2 = 2131100216;
		public static final int mc_forum_home_mention3 = 2131100217;
		public static final int mc_forum_home_follow = 2131100218;
		public static final int mc_forum_home_favorite = 2131100219;
		public static final int mc_forum_home_post = 2131100220;
		public static final int mc_forum_home_my_post = 2131100221;
		public static final int mc_forum_home_top = 2131100222;
		public static final int mc_forum_home_enssence = 2131100223;
		public static final int mc_forum_home_register = 2131100224;
		public static final int mc_forum_home_title = 2131100225;
		public static final int mc_forum_home_poll_publish = 2131100226;
		public static final int mc_forum_home_my_poll_reply = 2131100227;
		public static final int mc_forum_home_poll_reply = 2131100228;
		public static final int mc_forum_home_topic = 2131100315;
		public static final int mc_forum_mention_friend_count = 2131100274;
		
		public static final int mc_forum_portal_topic = 2131100301;
		public static final int mc_forum_portal_comment = 2131100302;
		public static final int mc_forum_portal_image = 2131100303;
		public static final int mc_forum_no_classcation_type = 2131100304;
		public static final int mc_forum_plug_sign_succees = 2131100309;
		public static final int mc_forum_plug_sign_string = 2131100310;
		public static final int mc_forum_sorry_you_have_been_blacklisted = 2131100312;
		public static final int mc_forum_sorry_your_group_not_allow_join_in_signlist = 2131100314;
		public static final int mc_forum_no_select_poll = 2131100316;

		public static final int mc_forum_posts_mention_friend_admin = 2131100195;
		
		public static final int mc_forum_posts_mention_friend = 2131100194;

		public static final int mc_forum_forget_password_qq = 2131100249;
		
		public static final int mc_forum_select_poi = 2131100193;
		
		public static final int mc_forum_reply_succ = 2131100020;
		public static final int mc_forum_reply_quote_topic = 2131100022;
		
		public static final int mc_forum_loading = 2131100149;

		public static final int mc_forum_poll_intro = 2131100171;
		public static final int mc_forum_poll_single = 2131100173;
		public static final int mc_forum_poll_add = 2131100172;
		public static final int mc_forum_poll_select = 2131100174;
		public static final int mc_forum_poll_item_not_null = 2131100176;
		public static final int mc_forum_poll_item_len = 2131100175;
		public static final int mc_forum_poll = 2131100177;
		public static final int mc_forum_posts_repost = 2131100180;
		public static final int mc_forum_posts_repost_mark = 2131100181;
		public static final int	mc_forum_poll_count = 2131100182;
		public static final int	mc_forum_poll_deatime = 2131100183;
		
		//feed and topic
		public static final int mc_forum_posts_reply_lab = 2131100158;
		public static final int mc_forum_posts_topic_lab = 2131100157;	
		public static final int mc_forum_posts_detail = 2131100155;
		public static final int mc_forum_posts_by_asc = 2131100152;
		public static final int mc_forum_posts_by_all = 2131100153 ;
		public static final int mc_forum_posts_by_desc = 2131100154;
		public static final int mc_forum_posts_by_author = 2131100151 ; 

		public static final int	mc_forum_img_first = 2131100159;	
		public static final int	mc_forum_img_last = 2131100160;
		public static final int	mc_forum_no_data = 2131100156;
		public static final int	mc_forum_posts_share_content = 2131100523;
		
		public static final int	mc_forum_loading_board = 2131100150 ;
		
		public static final int mc_forum_posts_flash_message = 2131100423;
		
		public static final int mc_forum_no_friend = 2131100190;
		
		public static final int mc_forum_face_too_happy = 2131100341;
		public static final int mc_forum_face_white_eye = 2131100362;
		public static final int mc_forum_face_white_query = 2131100363;
		public static final int mc_forum_face_xixi = 2131100328;
		public static final int mc_forum_face_ye = 2131100377;
		public static final int mc_forum_face_yellow_heart = 2131100395;
		public static final int mc_forum_favorite_list = 2131100464;
		public static final int mc_forum_find_friends = 2131100053;
		public static final int mc_forum_follow_succ = 2131099927;
		public static final int mc_forum_follow_user = 2131100483;
		public static final int mc_forum_follow_user_list = 2131100471;
		public static final int mc_forum_forget_password_renren = 2131100250;
		public static final int mc_forum_forum_copyright = 2131100064;
		public static final int mc_forum_forum_url = 2131100531;
		public static final int mc_forum_gender_female = 2131100045;
		public static final int mc_forum_gender_label = 2131100041;
		public static final int mc_forum_gender_male = 2131100044;
		public static final int mc_forum_gender_secrecy = 2131100046;
		public static final int mc_forum_heart = 2131100511;
		public static final int mc_forum_heart_beat_at_content = 2131099885;
		public static final int mc_forum_heart_beat_at_title = 2131099889;
		public static final int mc_forum_heart_beat_msg_content = 2131099883;
		public static final int mc_forum_heart_beat_msg_title = 2131099887;
		public static final int mc_forum_heart_beat_reply_content = 2131099884;
		public static final int mc_forum_heart_beat_reply_title = 2131099888;
		public static final int mc_forum_heart_invite_title = 2131099890;
		public static final int mc_forum_heart_msg = 2131100513;
		public static final int mc_forum_heart_new_message = 2131099886;
		public static final int mc_forum_hide_location_flag = 2131100082;
		public static final int mc_forum_home_attention_topic = 2131100212;
		public static final int mc_forum_hot_topic = 2131100132;
		public static final int mc_forum_icon_label = 2131100040;
		public static final int mc_forum_image_permission = 2131100272;
		public static final int mc_forum_imsdk_url = 2131100532;
		public static final int mc_forum_information_btn = 2131099915;
		public static final int mc_forum_is_it_allowed_to_upload_attachments = 2131100103;
		public static final int mc_forum_loading_poll = 2131100179;
		public static final int mc_forum_location_fail_warn = 2131100139;
		public static final int mc_forum_location_setting_flag = 2131100084;
		public static final int mc_forum_logout = 2131100054;
		public static final int mc_forum_logout_dialog = 2131100202;
		public static final int mc_forum_manage = 2131100072;
		public static final int mc_forum_mc_share_download_url = 2131100527;
		public static final int mc_forum_mention_friend_reply_notification_flag = 2131100079;
		public static final int mc_forum_mention_friends = 2131100056;
		public static final int mc_forum_message_heart = 2131100480;
		public static final int mc_forum_message_voice_flag = 2131100080;
		public static final int mc_forum_mill_before = 2131099765;
		public static final int mc_forum_module_topic_list = 2131100499;
		public static final int mc_forum_more_info = 2131100047;
		public static final int mc_forum_msg_list = 2131100486;
		public static final int mc_forum_msg_reply = 2131100489;
		public static final int mc_forum_msgread = 2131100487;
		public static final int mc_forum_music_share_content = 2131100524;
		public static final int mc_forum_my_favorite = 2131100201;
		public static final int mc_forum_my_friends = 2131100198;
		public static final int mc_forum_nickname_label = 2131100039;
		public static final int mc_forum_no_board = 2131100146;
		public static final int mc_forum_no_follow_user = 2131099926;
		public static final int mc_forum_no_poi = 2131100192;
		public static final int mc_forum_no_topic_receive = 2131100073;
		public static final int mc_forum_no_type_to_select = 2131100027;
		public static final int mc_forum_not_login_warn = 2131100117;
		public static final int mc_forum_obtain_location_info_warn = 2131100141;
		public static final int mc_forum_only_the_author_posts = 2131100102;
		public static final int mc_forum_other_reason = 2131100110;
		public static final int mc_forum_phone_user = 2131100241;
		public static final int mc_forum_pic_hide_location_desc = 2131100083;
		public static final int mc_forum_pic_mode_desc = 2131100086;
		public static final int mc_forum_pic_mode_flag = 2131100085;
		public static final int mc_forum_pic_topic_list = 2131100247;
		public static final int mc_forum_polity_sensi_content = 2131100108;
		public static final int mc_forum_poll_overtime = 2131100184;
		public static final int mc_forum_portal_prompt = 2131100435;
		public static final int mc_forum_portal_prompt_check = 2131100436;
		public static final int mc_forum_portal_recomm_topic_list = 2131100498;
		public static final int mc_forum_post_black = 2131100474;
		public static final int mc_forum_post_friends = 2131100477;
		public static final int mc_forum_post_heart = 2131100479;
		public static final int mc_forum_post_image_perm = 2131100456;
		public static final int mc_forum_post_perm = 2131100457;
		public static final int mc_forum_post_report_user = 2131100476;
		public static final int mc_forum_post_upload_attachment = 2131100516;
		public static final int mc_forum_posting_anonymous = 2131100101;
		public static final int mc_forum_posting_hidden = 2131100100;
		public static final int mc_forum_posts_at_notice_some_reply = 2131100128;
		public static final int mc_forum_posts_notice_some_reply = 2131100126;
		public static final int mc_forum_posts_notice_title = 2131100125;
		public static final int mc_forum_power_by = 2131099882;
		public static final int mc_forum_press_record = 2131100412;
		public static final int mc_forum_publish = 2131099996;
		public static final int mc_forum_publish_activity_topic = 2131100517;
		public static final int mc_forum_publish_and_reply = 2131100460;
		public static final int mc_forum_publish_succ = 2131100018;
		public static final int mc_forum_publish_vote = 2131099999;
		public static final int mc_forum_qq_login_result_openid = 2131100495;
		public static final int mc_forum_qq_login_save_qq_info = 2131100496;
		public static final int mc_forum_recom_app = 2131100091;
		public static final int mc_forum_recommend_user_list = 2131100473;
		public static final int mc_forum_recommend_users = 2131100061;
		public static final int mc_forum_record_permission = 2131100421;
		public static final int mc_forum_recoverable = 2131100255;
		public static final int mc_forum_reg_remark = 2131100242;
		public static final int mc_forum_release_end = 2131100413;
		public static final int mc_forum_reply = 2131100019;
		public static final int mc_forum_reply_edit = 2131100437;
		public static final int mc_forum_reply_list = 2131100452;
		public static final int mc_forum_reply_permission = 2131100270;
		public static final int mc_forum_reply_url = 2131100455;
		public static final int mc_forum_replyed = 2131100123;
		public static final int mc_forum_replyperm = 2131100454;
		public static final int mc_forum_report_adult_content = 2131100107;
		public static final int mc_forum_report_post_safety_warn = 2131100119;
		public static final int mc_forum_report_post_str = 2131100104;
		public static final int mc_forum_report_submit_str = 2131100106;
		public static final int mc_forum_report_succ = 2131100115;
		public static final int mc_forum_report_tip_detail_content_str = 2131100112;
		public static final int mc_forum_report_topic_manage = 2131100260;
		public static final int mc_forum_report_user_manage = 2131100259;
		public static final int mc_forum_report_user_str = 2131100105;
		public static final int mc_forum_reset = 2131100246;
		public static final int mc_forum_reset_desc = 2131100245;
		public static final int mc_forum_reset_password_notice = 2131100244;
		public static final int mc_forum_reset_password_success = 2131100243;
		public static final int mc_forum_retisteperm = 2131100492;
		public static final int mc_forum_role_administrator = 2131100188;
		public static final int mc_forum_role_moderator = 2131100187;
		public static final int mc_forum_role_ordinary_reg_user = 2131100186;
		public static final int mc_forum_role_super_administrator = 2131100278;
		public static final int mc_forum_role_vistor_user = 2131100185;
		public static final int mc_forum_rss_share_content = 2131100522;
		public static final int mc_forum_save_web_registe = 2131100497;
		public static final int mc_forum_select_poll_count = 2131099832;
		public static final int mc_forum_select_report_reason_str = 2131100111;
		public static final int mc_forum_send_msg = 2131100253;
		public static final int mc_forum_service_location_fail_warn = 2131100140;
		public static final int mc_forum_share_back_url = 2131100525;
		public static final int mc_forum_sure_report_posts_str = 2131100113;
		public static final int mc_forum_sure_report_user_str = 2131100114;
		public static final int mc_forum_surround_distance_str1 = 2131100137;
		public static final int mc_forum_surround_distance_str2 = 2131100138;
		
	}	

}
