package org.garleza.jhx2;

public final class R {
    public static final class anim {
        public static final int landscape_anim=0x7f040000;
        public static final int portrait_anim=0x7f040001;
        public static final int zoomin=0x7f040002;
        public static final int zoomout=0x7f040003;
    }
    public static final class attr {
        public static final int delta=0x7f010001;
        public static final int src=0x7f010000;
    }
    public static final class color {
        public static final int color_radiobutton_text=0x7f060001;
        public static final int tvColor=0x7f060000;
    }
    public static final class drawable {
        public static final int activity_download_bg=0x7f020000;
        public static final int activity_download_line=0x7f020001;
        public static final int box_bg=0x7f020002;
        public static final int box_bg_checked=0x7f020003;
        public static final int box_bg_normal=0x7f020004;
        public static final int btn_bg_green_down=0x7f020005;
        public static final int btn_bg_green_login_down=0x7f020006;
        public static final int btn_bg_green_login_up=0x7f020007;
        public static final int btn_bg_green_up=0x7f020008;
        public static final int btn_bg_orange_down=0x7f020009;
        public static final int btn_bg_orange_up=0x7f02000a;
        public static final int btn_bg_white_down=0x7f02000b;
        public static final int btn_bg_white_down_landing=0x7f02000c;
        public static final int btn_bg_white_orange_down=0x7f02000d;
        public static final int btn_bg_white_orange_up=0x7f02000e;
        public static final int btn_bg_white_quick_down=0x7f02000f;
        public static final int btn_bg_white_quick_up=0x7f020010;
        public static final int btn_bg_white_up=0x7f020011;
        public static final int btn_bg_white_up_landing=0x7f020012;
        public static final int btn_green_download=0x7f020013;
        public static final int btn_green_download_down=0x7f020014;
        public static final int btn_green_download_up=0x7f020015;
        public static final int btn_green_landing=0x7f020016;
        public static final int btn_green_login=0x7f020017;
        public static final int btn_green_quick_save=0x7f020018;
        public static final int btn_green_quick_save_down=0x7f020019;
        public static final int btn_green_quick_save_up=0x7f02001a;
        public static final int btn_orange=0x7f02001b;
        public static final int btn_orange_gogame=0x7f02001c;
        public static final int btn_orange_gogame_down=0x7f02001d;
        public static final int btn_orange_gogame_land=0x7f02001e;
        public static final int btn_orange_gogame_land_down=0x7f02001f;
        public static final int btn_orange_gogame_land_up=0x7f020020;
        public static final int btn_orange_gogame_up=0x7f020021;
        public static final int btn_orange_quick=0x7f020022;
        public static final int btn_orange_quick_down=0x7f020023;
        public static final int btn_orange_quick_up=0x7f020024;
        public static final int btn_pay_top_left=0x7f020025;
        public static final int btn_pay_top_right=0x7f020026;
        public static final int btn_pay_top_right_down=0x7f020027;
        public static final int btn_pay_top_right_up=0x7f020028;
        public static final int btn_white_download=0x7f020029;
        public static final int btn_white_download_down=0x7f02002a;
        public static final int btn_white_download_up=0x7f02002b;
        public static final int btn_white_landing_quickgame=0x7f02002c;
        public static final int btn_white_login=0x7f02002d;
        public static final int btn_white_login_landing=0x7f02002e;
        public static final int btn_white_login_landing_down=0x7f02002f;
        public static final int btn_white_login_landing_up=0x7f020030;
        public static final int btn_white_login_quickgame=0x7f020031;
        public static final int btn_white_login_quickgame_down=0x7f020032;
        public static final int btn_white_login_quickgame_up=0x7f020033;
        public static final int btn_white_orange=0x7f020034;
        public static final int btn_white_quick_landing2=0x7f020035;
        public static final int btn_white_quick_landing2_down=0x7f020036;
        public static final int btn_white_quick_landing2_up=0x7f020037;
        public static final int btn_white_quick_newlogin=0x7f020038;
        public static final int btn_white_quick_newlogin_down=0x7f020039;
        public static final int btn_white_quick_newlogin_up=0x7f02003a;
        public static final int et_bg=0x7f02003b;
        public static final int gameserver_iv_bg=0x7f02003c;
        public static final int icon=0x7f02003d;
        public static final int info=0x7f02003e;
        public static final int infoicon=0x7f02003f;
        public static final int landing_layout_bg=0x7f020040;
        public static final int landscape_0=0x7f020041;
        public static final int landscape_1=0x7f020042;
        public static final int login_layout_bg=0x7f020043;
        public static final int notification_icon=0x7f020044;
        public static final int pay_bg_box=0x7f020045;
        public static final int pay_radiobtn_group_left=0x7f020046;
        public static final int pay_radiobtn_group_left_down=0x7f020047;
        public static final int pay_radiobtn_group_left_up=0x7f020048;
        public static final int pay_top_bg=0x7f020049;
        public static final int pay_top_bg_landing=0x7f02004a;
        public static final int pay_top_bg_login=0x7f02004b;
        public static final int pay_top_two_bg=0x7f02004c;
        public static final int portrait_0=0x7f02004d;
        public static final int portrait_1=0x7f02004e;
        public static final int quick_game_et_bg=0x7f02004f;
        public static final int server_layout_top_bg=0x7f020050;
    }
    public static final class id {
        public static final int btn_cancel=0x7f090005;
        public static final int btn_download=0x7f090004;
        public static final int buy_layout=0x7f090006;
        public static final int buy_portrait_top_layout_left=0x7f090007;
        public static final int buy_portrait_top_tv=0x7f090008;
        public static final int buy_top_tvDoing=0x7f09000a;
        public static final int buy_top_tvTitle=0x7f090009;
        public static final int game_gl_surfaceview=0x7f09000d;
        public static final int game_server_Rbtn_four=0x7f090013;
        public static final int game_server_Rbtn_one=0x7f090012;
        public static final int game_server_adapter_item_btn=0x7f090015;
        public static final int game_server_gv=0x7f090014;
        public static final int game_server_layout=0x7f09000e;
        public static final int gameserver_top_layout=0x7f09000f;
        public static final int gameserver_tvServerName=0x7f090010;
        public static final int gameserver_tvServerTime=0x7f090011;
        public static final int landing_EVpassWord=0x7f090019;
        public static final int landing_EVuserName=0x7f090018;
        public static final int landing_dialog_layout=0x7f090017;
        public static final int landing_layout=0x7f090016;
        public static final int linear_downloadview=0x7f090001;
        public static final int login_layout=0x7f09001b;
        public static final int login_remember_password=0x7f09001a;
        public static final int main_EVpassWord=0x7f09001d;
        public static final int main_EVuserName=0x7f09001c;
        public static final int one_iv=0x7f09001e;
        public static final int progress=0x7f09001f;
        public static final int progressBar=0x7f090002;
        public static final int quick_game_layout=0x7f090020;
        public static final int quick_game_tvPassWord=0x7f090022;
        public static final int quick_game_tvUserName=0x7f090021;
        public static final int textField=0x7f09000c;
        public static final int tv_show=0x7f090003;
        public static final int tv_updateInfo=0x7f090000;
        public static final int webview=0x7f09000b;
    }
    public static final class layout {
        public static final int activity_download=0x7f030000;
        public static final int buy=0x7f030001;
        public static final int game_demo=0x7f030002;
        public static final int gameserver=0x7f030003;
        public static final int gameserver_adapter_item=0x7f030004;
        public static final int landing=0x7f030005;
        public static final int login=0x7f030006;
        public static final int main=0x7f030007;
        public static final int progress=0x7f030008;
        public static final int quick_game=0x7f030009;
    }
    public static final class string {
        public static final int Cancel=0x7f070012;
        public static final int Ensure=0x7f070011;
        public static final int app_name=0x7f070001;
        public static final int check_sign_failed=0x7f070013;
        public static final int confirm_install=0x7f070010;
        public static final int confirm_install_hint=0x7f07000f;
        public static final int game_server_RB_four=0x7f07000c;
        public static final int game_server_RB_one=0x7f07000b;
        public static final int game_server_top_tv=0x7f07000a;
        public static final int hello=0x7f070000;
        public static final int landing=0x7f070006;
        public static final int login=0x7f070005;
        public static final int login_cancel=0x7f070008;
        public static final int login_submit=0x7f070007;
        public static final int main_email=0x7f07000e;
        public static final int main_passWord=0x7f070003;
        public static final int main_rePassWord=0x7f070004;
        public static final int main_userName=0x7f070002;
        public static final int pay_tvTitle_tv=0x7f070009;
        public static final int remote_call_failed=0x7f07000d;
    }
    public static final class style {
        public static final int TextCenterPayRadioButton=0x7f080000;
        public static final int Theme_PayActivity=0x7f080001;
        public static final int pay_TwoView_tv_left=0x7f080002;
        public static final int pay_TwoView_tv_right=0x7f080003;
    }
    public static final class styleable {
        public static final int[] mygifView={
            0x7f010000, 0x7f010001
        };
        public static final int mygifView_delta=1;
        public static final int mygifView_src=0;
    }
    public static final class xml {
        public static final int tuiguang_id=0x7f050000;
    }
}
