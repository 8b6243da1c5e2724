package com.sonyericsson.trackid3.client.model.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
   
	/**
	 * The attr class enables reading attributes and style set in the xml file.
	 */
	public static final class attr {
	}

	/***
	 * The string class is for constants regarding strings as described in the strings.xml file.
	 */
	public static final class string {

		/**
		 * ti_advise_fail_message_fb_txt.
		 */
		public static final int ti_advise_fail_message_fb_txt = 2130837626;

		/**
		 * ti_advise_message_fb_txt.
		 */
		public static final int ti_advise_message_fb_txt = 2130837504;
		/**
		 * ti_application_name_txt.
		 */
		public static final int ti_application_name_txt = 2130837505;

		/**
		 * ti_button_artist_txt.
		 */
		public static final int ti_button_artist_txt = 2130837506;

		/**
		 * ti_button_cancel_txt.
		 */
		public static final int ti_button_cancel_txt = 2130837507;

		/**
		 * ti_button_delete_txt.
		 */
		public static final int ti_button_delete_txt = 2130837508;

		/**
		 * ti_button_no_txt.
		 */
		public static final int ti_button_no_txt = 2130837509;

		/**
		 * ti_button_ok_txt.
		 */
		public static final int ti_button_ok_txt = 2130837510;

		/**
		 * ti_button_record_txt.
		 */
		public static final int ti_button_record_txt = 2130837511;

		/**
		 * ti_button_tryagain_txt.
		 */
		public static final int ti_button_tryagain_txt = 2130837512;

		/**
		 * ti_button_yes_txt.
		 */
		public static final int ti_button_yes_txt = 2130837513;

		/**
		 * ti_comment_like_inputfield_txt.
		 */
		public static final int ti_comment_like_inputfield_txt = 2130837624;

		/**
		 * ti_comment_like_textfield_txt.
		 */
		public static final int ti_comment_like_textfield_txt = 2130837514;

		/**
		 * ti_confirm_message_txt.
		 */
		public static final int ti_confirm_message_txt = 2130837515;

		/**
		 * ti_confirmation_message_fb_txt.
		 */
		public static final int ti_confirmation_message_fb_txt = 2130837516;

		/**
		 * ti_dialog_chart_help_10_txt.
		 */
		public static final int ti_dialog_chart_help_10_txt = 2130837518;

		/**
		 * ti_dialog_chart_help_1_txt.
		 */
		public static final int ti_dialog_chart_help_1_txt = 2130837517;

		/**
		 * ti_dialog_chart_help_2_txt.
		 */
		public static final int ti_dialog_chart_help_2_txt = 2130837519;

		/**
		 * ti_dialog_chart_help_3_txt.
		 */
		public static final int ti_dialog_chart_help_3_txt = 2130837520;

		/**
		 * ti_dialog_chart_help_4_txt.
		 */
		public static final int ti_dialog_chart_help_4_txt = 2130837521;

		/**
		 * ti_dialog_chart_help_5_txt.
		 */
		public static final int ti_dialog_chart_help_5_txt = 2130837522;

		/**
		 * ti_dialog_chart_help_6_txt.
		 */
		public static final int ti_dialog_chart_help_6_txt = 2130837523;

		/**
		 * ti_dialog_chart_help_7_txt.
		 */
		public static final int ti_dialog_chart_help_7_txt = 2130837524;

		/**
		 * ti_dialog_chart_help_8_txt.
		 */
		public static final int ti_dialog_chart_help_8_txt = 2130837525;

		/**
		 * ti_dialog_chart_help_9_txt.
		 */
		public static final int ti_dialog_chart_help_9_txt = 2130837526;

		/**
		 * ti_dialog_help_1_txt.
		 */
		public static final int ti_dialog_help_1_txt = 2130837527;

		/**
		 * ti_dialog_help_2_txt.
		 */
		public static final int ti_dialog_help_2_txt = 2130837528;

		/**
		 * ti_dialog_help_3_txt.
		 */
		public static final int ti_dialog_help_3_txt = 2130837529;

		/**
		 * ti_dialog_help_4_txt.
		 */
		public static final int ti_dialog_help_4_txt = 2130837530;

		/**
		 * ti_dialog_help_5_txt.
		 */
		public static final int ti_dialog_help_5_txt = 2130837531;

		/**
		 * ti_dialog_help_6_txt.
		 */
		public static final int ti_dialog_help_6_txt = 2130837532;

		/**
		 * ti_dialog_help_7_txt.
		 */
		public static final int ti_dialog_help_7_txt = 2130837533;

		/**
		 * ti_dialog_help_8_txt.
		 */
		public static final int ti_dialog_help_8_txt = 2130837534;

		/**
		 * ti_dialog_help_title_txt.
		 */
		public static final int ti_dialog_help_title_txt = 2130837535;

		/**
		 * ti_dialog_identifying_txt.
		 */
		public static final int ti_dialog_identifying_txt = 2130837536;

		/**
		 * ti_dialog_legal_10_txt.
		 */
		public static final int ti_dialog_legal_10_txt = 2130837538;

		/**
		 * ti_dialog_legal_1_txt.
		 */
		public static final int ti_dialog_legal_1_txt = 2130837537;

		/**
		 * ti_dialog_legal_2_txt.
		 */
		public static final int ti_dialog_legal_2_txt = 2130837539;

		/**
		 * ti_dialog_legal_3_txt.
		 */
		public static final int ti_dialog_legal_3_txt = 2130837540;

		/**
		 * ti_dialog_legal_4_txt.
		 */
		public static final int ti_dialog_legal_4_txt = 2130837541;

		/**
		 * ti_dialog_legal_5_txt.
		 */
		public static final int ti_dialog_legal_5_txt = 2130837542;

		/**
		 * ti_dialog_legal_6_txt.
		 */
		public static final int ti_dialog_legal_6_txt = 2130837543;

		/**
		 * ti_dialog_legal_7_txt.
		 */
		public static final int ti_dialog_legal_7_txt = 2130837544;

		/**
		 * ti_dialog_legal_8_txt.
		 */
		public static final int ti_dialog_legal_8_txt = 2130837545;

		/**
		 * ti_dialog_legal_9_txt.
		 */
		public static final int ti_dialog_legal_9_txt = 2130837546;

		/**
		 * ti_dialog_legal_title_txt.
		 */
		public static final int ti_dialog_legal_title_txt = 2130837547;

		/**
		 * ti_dialog_recording_txt.
		 */
		public static final int ti_dialog_recording_txt = 2130837548;

		/**
		 * ti_email_message_txt.
		 */
		public static final int ti_email_message_txt = 2130837549;

		/**
		 * ti_email_subject_txt.
		 */
		public static final int ti_email_subject_txt = 2130837550;

		/**
		 * ti_like_fail_txt.
		 */
		public static final int ti_like_fail_txt = 2130837551;

		/**
		 * ti_like_music_txt.
		 */
		public static final int ti_like_music_txt = 2130837552;

		/**
		 * ti_like_status_fail_txt.
		 */
		public static final int ti_like_status_fail_txt = 2130837553;

		/**
		 * ti_like_this_on_facebook_txt.
		 */
		public static final int ti_like_this_on_facebook_txt = 2130837554;

		/**
		 * ti_like_title_header_txt.
		 */
		public static final int ti_like_title_header_txt = 2130837555;

		/**
		 * ti_list_download_txt.
		 */
		public static final int ti_list_download_txt = 2130837556;

		/**
		 * ti_list_email_txt.
		 */
		public static final int ti_list_email_txt = 2130837557;

		/**
		 * ti_list_google_txt.
		 */
		public static final int ti_list_google_txt = 2130837558;

		/**
		 * ti_list_play_in_txt.
		 */
		public static final int ti_list_play_in_txt = 2130837559;

		/**
		 * ti_list_sms_txt.
		 */
		public static final int ti_list_sms_txt = 2130837560;

		/**
		 * ti_list_twitter_txt.
		 */
		public static final int ti_list_twitter_txt = 2130837561;

		/**
		 * ti_list_youku_txt.
		 */
		public static final int ti_list_youku_txt = 2130837562;

		/**
		 * ti_list_youtube_txt.
		 */
		public static final int ti_list_youtube_txt = 2130837563;

		/**
		 * ti_listheader_biography_txt.
		 */
		public static final int ti_listheader_biography_txt = 2130837564;

		/**
		 * ti_listheader_discography_txt.
		 */
		public static final int ti_listheader_discography_txt = 2130837565;

		/**
		 * ti_listheader_maps_legend_me_txt.
		 */
		public static final int ti_listheader_maps_legend_me_txt = 2130837566;

		/**
		 * ti_listheader_maps_legend_others_txt.
		 */
		public static final int ti_listheader_maps_legend_others_txt = 2130837567;

		/**
		 * ti_listheader_toptracks_txt.
		 */
		public static final int ti_listheader_toptracks_txt = 2130837568;

		/**
		 * ti_login_error_txt.
		 */
		public static final int ti_login_error_txt = 2130837569;

		/**
		 * ti_logout_error_txt.
		 */
		public static final int ti_logout_error_txt = 2130837570;

		/**
		 * ti_logout_option_menu_txt.
		 */
		public static final int ti_logout_option_menu_txt = 2130837571;

		/**
		 * ti_logout_toast_txt.
		 */
		public static final int ti_logout_toast_txt = 2130837572;

		/**
		 * ti_never_show_this_again_txt.
		 */
		public static final int ti_never_show_this_again_txt = 2130837573;

		/**
		 * ti_options_menu_help_txt.
		 */
		public static final int ti_options_menu_help_txt = 2130837574;

		/**
		 * ti_options_menu_legal_txt.
		 */
		public static final int ti_options_menu_legal_txt = 2130837575;

		/**
		 * ti_options_menu_region_txt.
		 */
		public static final int ti_options_menu_region_txt = 2130837576;

		/**
		 * ti_options_menu_settings_txt.
		 */
		public static final int ti_options_menu_settings_txt = 2130837577;

		/**
		 * ti_popup_delete_all_confirmation_txt.
		 */
		public static final int ti_popup_delete_all_confirmation_txt = 2130837578;

		/**
		 * ti_popup_delete_confirmation_txt.
		 */
		public static final int ti_popup_delete_confirmation_txt = 2130837579;

		/**
		 * ti_popup_error_msg_authentication_txt.
		 */
		public static final int ti_popup_error_msg_authentication_txt = 2130837580;

		/**
		 * ti_popup_error_msg_date_time_txt.
		 */
		public static final int ti_popup_error_msg_date_time_txt = 2130837581;

		/**
		 * ti_popup_error_msg_flightmode_txt.
		 */
		public static final int ti_popup_error_msg_flightmode_txt = 2130837582;

		/**
		 * ti_popup_error_msg_generic_txt.
		 */
		public static final int ti_popup_error_msg_generic_txt = 2130837583;

		/**
		 * ti_popup_error_msg_no_signal_txt.
		 */
		public static final int ti_popup_error_msg_no_signal_txt = 2130837584;

		/**
		 * ti_popup_error_msg_phone_not_supported_txt.
		 */
		public static final int ti_popup_error_msg_phone_not_supported_txt = 2130837585;

		/**
		 * ti_popup_error_msg_sdcard_txt.
		 */
		public static final int ti_popup_error_msg_sdcard_txt = 2130837586;

		/**
		 * ti_popup_error_msg_update_txt.
		 */
		public static final int ti_popup_error_msg_update_txt = 2130837587;

		/**
		 * ti_popup_error_simcard_txt.
		 */
		public static final int ti_popup_error_simcard_txt = 2130837588;

		/**
		 * ti_popup_message_disclaimer_cost_txt.
		 */
		public static final int ti_popup_message_disclaimer_cost_txt = 2130837589;

		/**
		 * ti_popup_no_match_txt.
		 */
		public static final int ti_popup_no_match_txt = 2130837590;

		/**
		 * ti_popup_no_stores_txt.
		 */
		public static final int ti_popup_no_stores_txt = 2130837591;

		/**
		 * ti_popup_reminder_critical_version_txt.
		 */
		public static final int ti_popup_reminder_critical_version_txt = 2130837592;

		/**
		 * ti_popup_reminder_new_version_txt.
		 */
		public static final int ti_popup_reminder_new_version_txt = 2130837593;

		/**
		 * ti_popup_title_message_disclaimer_cost_txt.
		 */
		public static final int ti_popup_title_message_disclaimer_cost_txt = 2130837594;

		/**
		 * ti_popup_title_select_store_txt.
		 */
		public static final int ti_popup_title_select_store_txt = 2130837595;

		/**
		 * ti_popup_twitter_error_txt.
		 */
		public static final int ti_popup_twitter_error_txt = 2130837596;

		/**
		 * ti_progress_charts_loading_txt.
		 */
		public static final int ti_progress_charts_loading_txt = 2130837597;

		/**
		 * ti_progress_charts_regions_loading_txt.
		 */
		public static final int ti_progress_charts_regions_loading_txt = 2130837598;

		/**
		 * ti_progress_deleting_txt.
		 */
		public static final int ti_progress_deleting_txt = 2130837599;

		/**
		 * ti_progress_general_loading_txt.
		 */
		public static final int ti_progress_general_loading_txt = 2130837625;

		/**
		 * ti_share_button_txt.
		 */
		public static final int ti_share_button_txt = 2130837600;

		/**
		 * ti_sms_message_txt.
		 */
		public static final int ti_sms_message_txt = 2130837601;

		/**
		 * ti_statusbar_download_failed_txt.
		 */
		public static final int ti_statusbar_download_failed_txt = 2130837602;

		/**
		 * ti_statusbar_download_success_txt.
		 */
		public static final int ti_statusbar_download_success_txt = 2130837603;

		/**
		 * ti_statusbar_new_version_txt.
		 */
		public static final int ti_statusbar_new_version_txt = 2130837604;

		/**
		 * ti_statusbar_update_failed_txt.
		 */
		public static final int ti_statusbar_update_failed_txt = 2130837605;

		/**
		 * ti_statusbar_update_starting_download_txt.
		 */
		public static final int ti_statusbar_update_starting_download_txt = 2130837606;

		/**
		 * ti_statusbar_update_success_txt.
		 */
		public static final int ti_statusbar_update_success_txt = 2130837607;

		/**
		 * ti_tab_charts_txt.
		 */
		public static final int ti_tab_charts_txt = 2130837608;

		/**
		 * ti_tab_friends_txt.
		 */
		public static final int ti_tab_friends_txt = 2130837609;

		/**
		 * ti_tab_history_txt.
		 */
		public static final int ti_tab_history_txt = 2130837610;

		/**
		 * ti_tab_maps_txt.
		 */
		public static final int ti_tab_maps_txt = 2130837611;

		/**
		 * ti_textview_charts_title_txt.
		 */
		public static final int ti_textview_charts_title_txt = 2130837612;

		/**
		 * ti_textview_delete_all_txt.
		 */
		public static final int ti_textview_delete_all_txt = 2130837613;

		/**
		 * ti_textview_error_msg_charts_txt.
		 */
		public static final int ti_textview_error_msg_charts_txt = 2130837614;

		/**
		 * ti_textview_recognition_failure_reason_1_txt.
		 */
		public static final int ti_textview_recognition_failure_reason_1_txt = 2130837615;

		/**
		 * ti_textview_recognition_failure_reason_2_txt.
		 */
		public static final int ti_textview_recognition_failure_reason_2_txt = 2130837616;

		/**
		 * ti_textview_recognition_failure_reason_3_txt.
		 */
		public static final int ti_textview_recognition_failure_reason_3_txt = 2130837617;

		/**
		 * ti_textview_recognition_failure_reason_4_txt.
		 */
		public static final int ti_textview_recognition_failure_reason_4_txt = 2130837618;

		/**
		 * ti_textview_slogan_txt.
		 */
		public static final int ti_textview_slogan_txt = 2130837619;

		/**
		 * ti_textview_welcome_txt.
		 */
		public static final int ti_textview_welcome_txt = 2130837620;

		/**
		 * ti_twitter_message_txt.
		 */
		public static final int ti_twitter_message_txt = 2130837621;

		/**
		 * ti_unlike_fail_txt.
		 */
		public static final int ti_unlike_fail_txt = 2130837622;

		/**
		 * ti_unlike_music_txt.
		 */
		public static final int ti_unlike_music_txt = 2130837623;
	}
}
