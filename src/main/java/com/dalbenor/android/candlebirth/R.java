package com.dalbenor.android.candlebirth;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010001;
        public static final int age=0x7f010004;
        public static final int gender=0x7f010003;
        public static final int interests=0x7f010005;
        public static final int inventoryId=0x7f010000;
        public static final int onlyXml=0x7f010002;
    }
    public static final class drawable {
        public static final int action_help=0x7f020000;
        public static final int candle_2b=0x7f020001;
        public static final int candle_2u1=0x7f020002;
        public static final int candle_2u2=0x7f020003;
        public static final int candle_2u3=0x7f020004;
        public static final int candle_2u4=0x7f020005;
        public static final int candle_2u5=0x7f020006;
        public static final int help=0x7f020007;
        public static final int ic_action_search=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int icon_96=0x7f02000a;
    }
    public static final class id {
        public static final int LayoutL=0x7f080003;
        public static final int adView=0x7f080001;
        public static final int ad_line=0x7f080000;
        public static final int btn_help=0x7f080002;
        public static final int btn_r=0x7f080004;
        public static final int menu_settings=0x7f080005;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int help=0x7f030001;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class raw {
        public static final int sound_a=0x7f040000;
        public static final int sound_off=0x7f040001;
        public static final int sound_on=0x7f040002;
        public static final int sound_on2=0x7f040003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int menu_settings=0x7f050001;
        public static final int title_activity_main=0x7f050002;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class styleable {
        public static final int[] AdHubView={ 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int AdHubView_adSize=1;
        public static final int AdHubView_age=4;
        public static final int AdHubView_gender=3;
        public static final int AdHubView_interests=5;
        public static final int AdHubView_inventoryId=0;
        public static final int AdHubView_onlyXml=2;
    }
}
