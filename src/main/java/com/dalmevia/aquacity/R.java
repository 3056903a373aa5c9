package com.dalmevia.aquacity;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int blue=0x7f040005;
        public static final int green=0x7f040002;
        public static final int grey=0x7f040006;
        public static final int lite_blue=0x7f040004;
        public static final int orange=0x7f040003;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int btn_close_off=0x7f020000;
        public static final int btn_close_on=0x7f020001;
        public static final int close=0x7f020002;
        public static final int facebook_icon=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon_small=0x7f020005;
    }
    public static final class id {
        public static final int ReferrerTextView=0x7f07000b;
        public static final int RelativeLayout01=0x7f070009;
        public static final int TapjoySDKVersionView=0x7f07000c;
        public static final int TextView01=0x7f07000a;
        public static final int exit_button=0x7f070005;
        public static final int friend_item=0x7f070000;
        public static final int friends_list=0x7f070006;
        public static final int helloworld_gl_surfaceview=0x7f070008;
        public static final int icon=0x7f07000d;
        public static final int info=0x7f070003;
        public static final int message=0x7f07000f;
        public static final int name=0x7f070002;
        public static final int profile_pic=0x7f070001;
        public static final int relativeLayout1=0x7f070004;
        public static final int subject=0x7f07000e;
        public static final int textField=0x7f070007;
    }
    public static final class layout {
        public static final int friend_item=0x7f030000;
        public static final int friends_list=0x7f030001;
        public static final int helloworld_demo=0x7f030002;
        public static final int main=0x7f030003;
        public static final int notification=0x7f030004;
        public static final int notification_large=0x7f030005;
        public static final int notification_multi_line=0x7f030006;
        public static final int notification_three_lines=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int bold_header=0x7f060003;
        public static final int dark_bold_header=0x7f060004;
        public static final int dark_header_base=0x7f060001;
        public static final int header=0x7f060002;
        public static final int header_base=0x7f060000;
    }
}
