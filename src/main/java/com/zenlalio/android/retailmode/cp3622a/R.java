package com.zenlalio.android.retailmode.cp3622a;

public final class R {
    public static final class array {
        public static final int screen_timeout_entries=0x7f060001;
        public static final int screen_timeout_titles=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int button_close=0x7f020000;
        public static final int button_down=0x7f020001;
        public static final int button_open=0x7f020002;
        public static final int ic_light_large=0x7f020003;
        public static final int ic_light_small=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int res=0x7f020006;
        public static final int yl_btn_close_state=0x7f020007;
        public static final int yl_btn_open_state=0x7f020008;
        public static final int yl_choose_content_bigscreen=0x7f020009;
        public static final int yl_choose_content_easyuse=0x7f02000a;
        public static final int yl_choose_content_fashion=0x7f02000b;
        public static final int yl_choose_content_format=0x7f02000c;
        public static final int yl_choose_content_gallery=0x7f02000d;
        public static final int yl_choose_content_parts=0x7f02000e;
        public static final int yl_choose_content_product=0x7f02000f;
        public static final int yl_choose_content_secure=0x7f020010;
    }
    public static final class id {
        public static final int VideoPlayer=0x7f090017;
        public static final int VideoSurface=0x7f090018;
        public static final int backgroud=0x7f090014;
        public static final int bigscreen=0x7f090006;
        public static final int cancel=0x7f09001f;
        public static final int cancel_button=0x7f090003;
        public static final int change_password_entry=0x7f090002;
        public static final int fashion=0x7f090009;
        public static final int format=0x7f090007;
        public static final int gallery_container=0x7f090013;
        public static final int headerText=0x7f090000;
        public static final int info=0x7f090011;
        public static final int input=0x7f090012;
        public static final int item_image=0x7f090016;
        public static final int login=0x7f09000e;
        public static final int login_form=0x7f09000c;
        public static final int login_status=0x7f09000a;
        public static final int login_status_message=0x7f09000b;
        public static final int menu_forgot_password=0x7f09001e;
        public static final int menu_settings=0x7f09001d;
        public static final int mlistview=0x7f090010;
        public static final int next_button=0x7f090004;
        public static final int no_data=0x7f09000f;
        public static final int no_movie_view=0x7f090019;
        public static final int no_view_text=0x7f09001a;
        public static final int parts=0x7f090008;
        public static final int password=0x7f09000d;
        public static final int product=0x7f090005;
        public static final int setting_normal=0x7f09001b;
        public static final int setting_press=0x7f09001c;
        public static final int spacerBottom=0x7f090001;
        public static final int vPager=0x7f090015;
    }
    public static final class layout {
        public static final int activity_change_password=0x7f030000;
        public static final int activity_choose_content=0x7f030001;
        public static final int activity_login=0x7f030002;
        public static final int activity_product=0x7f030003;
        public static final int activity_setting=0x7f030004;
        public static final int close_dialog=0x7f030005;
        public static final int gallery_view=0x7f030006;
        public static final int list_item=0x7f030007;
        public static final int movie_view=0x7f030008;
        public static final int no_movie_view=0x7f030009;
        public static final int setting_button=0x7f03000a;
    }
    public static final class menu {
        public static final int activity_change_password=0x7f080000;
        public static final int activity_login=0x7f080001;
        public static final int activity_setting=0x7f080002;
        public static final int setting=0x7f080003;
    }
    public static final class string {
        public static final int action_sign_in_register=0x7f05002e;
        public static final int action_sign_in_short=0x7f05002f;
        public static final int app_name=0x7f050000;
        public static final int change_password_title=0x7f050009;
        public static final int close_retail=0x7f050012;
        public static final int confirm_new_password=0x7f05001d;
        public static final int data_import_summary=0x7f05001a;
        public static final int demo_data_import_time=0x7f050018;
        public static final int desktop_edit=0x7f05000e;
        public static final int desktop_edit_summary=0x7f05000f;
        public static final int dialog_cancel_button=0x7f050026;
        public static final int dialog_info=0x7f050028;
        public static final int dialog_ok_button=0x7f050027;
        public static final int dialog_title=0x7f050025;
        public static final int end_time_title=0x7f050017;
        public static final int enter_new_password=0x7f05001c;
        public static final int enter_password=0x7f050001;
        public static final int error_field_required=0x7f050036;
        public static final int error_incorrect_password=0x7f050030;
        public static final int error_invalid_email=0x7f050031;
        public static final int error_invalid_password=0x7f050032;
        public static final int finger_print_demo=0x7f05002b;
        public static final int finger_print_demo_summary=0x7f05002a;
        public static final int import_time=0x7f050019;
        public static final int lockpassword_cancel_label=0x7f050003;
        public static final int lockpassword_continue_label=0x7f050004;
        public static final int lockpassword_ok_label=0x7f050002;
        public static final int login_progress_signing_in=0x7f050033;
        public static final int menu_forgot_password=0x7f050034;
        public static final int menu_settings=0x7f050005;
        public static final int no_picture=0x7f050024;
        public static final int no_video=0x7f050021;
        public static final int open_retail=0x7f050011;
        public static final int prompt_email=0x7f050038;
        public static final int prompt_password=0x7f050035;
        public static final int restore=0x7f050010;
        public static final int retail_content_text_message=0x7f050020;
        public static final int retail_mode_summary=0x7f050014;
        public static final int retail_mode_title=0x7f050013;
        public static final int retail_statubar_title=0x7f05001f;
        public static final int retail_ticker_message=0x7f05001e;
        public static final int screen_timeout_summary=0x7f050008;
        public static final int screen_timeout_title=0x7f050007;
        public static final int show_timer_summary=0x7f050037;
        public static final int show_timer_title=0x7f050015;
        public static final int slide_show=0x7f05002c;
        public static final int slide_summary=0x7f05002d;
        public static final int sound_off=0x7f05000d;
        public static final int sound_on=0x7f05000c;
        public static final int sound_summary=0x7f05000b;
        public static final int sound_title=0x7f05000a;
        public static final int start_hint=0x7f050029;
        public static final int start_time_title=0x7f050016;
        public static final int title_activity_change_password=0x7f05001b;
        public static final int title_activity_setting=0x7f050006;
        public static final int video_landscape_vertial_summary=0x7f050023;
        public static final int video_landscape_vertial_title=0x7f050022;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int LoginFormContainer=0x7f070002;
        public static final int SecurityPreferenceButton=0x7f070004;
        public static final int SecurityPreferenceButtonContainer=0x7f070003;
    }
    public static final class xml {
        public static final int finger_print_setting_preference=0x7f040000;
        public static final int setting_preference=0x7f040001;
    }
}
