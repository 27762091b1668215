package com.velnenor.venturus.companion;

public final class R {
    private R() {}

    public static final class attr {
        public static final int fontPath=0x7f0400bb;
        public static final int gravity=0x7f0400c8;
        public static final int swr30ControlName=0x7f040193;
        public static final int swr30ExtensionMinApiVersion=0x7f040197;
        public static final int swr30ControlSingleInstance=0x7f040195;
        public static final int swr30ControlStartImage=0x7f040196;
        public static final int swr30ControlLabel=0x7f040192;
        public static final int swr30ControlPreviewImage=0x7f040194;
        public static final int timeType=0x7f0401c7;
        public static final int template=0x7f0401a8;
        public static final int timeOffset=0x7f0401c6;
        public static final int textSize=0x7f0401b6;
        public static final int textArray=0x7f0401b2;

        private attr() {}
    }
    public static final class color {
        public static final int smart_watch_2_text_color_grey=0x7f0601e3;
        public static final int smart_watch_2_text_color_orange=0x7f0601e4;
        public static final int smart_watch_2_text_color_white=0x7f0601e5;
        public static final int smart_watch_text_color_grey=0x7f0601e6;
        public static final int smart_watch_text_color_orange=0x7f0601e7;
        public static final int smart_watch_text_color_white=0x7f0601e8;

        private color() {}
    }
    public static final class dimen {
        public static final int smart_watch_2_widget_height=0x7f0701fb;
        public static final int swr30_display_size_longest=0x7f070211;
        public static final int swr30_display_size_shortest=0x7f070212;
        public static final int smart_watch_text_size_widget_name=0x7f070202;
        public static final int swr30_text_size_large=0x7f070213;
        public static final int headset_pro_text_size=0x7f0700e2;
        public static final int smart_watch_2_widget_cell_height=0x7f0701f9;
        public static final int smart_watch_text_size_widget_text=0x7f070203;
        public static final int swr30_text_size_medium=0x7f070214;
        public static final int smart_watch_2_widget_cell_width=0x7f0701fa;
        public static final int smart_watch_widget_width_inner=0x7f070209;
        public static final int smart_watch_widget_height_outer=0x7f070206;
        public static final int smart_watch_text_size_widget_time=0x7f070204;
        public static final int smart_watch_2_statusbar_height=0x7f0701f5;
        public static final int smart_watch_2_control_height=0x7f0701f3;
        public static final int smart_watch_widget_width_outer=0x7f07020a;
        public static final int smart_watch_text_size_normal=0x7f0701ff;
        public static final int headset_pro_control_width=0x7f0700e1;
        public static final int smart_watch_control_width=0x7f0701fe;
        public static final int smart_watch_2_widget_width=0x7f0701fc;
        public static final int smart_watch_text_size_widget_badge=0x7f070201;
        public static final int smart_watch_widget_text_background_height=0x7f070207;
        public static final int smart_watch_widget_text_background_width=0x7f070208;
        public static final int smart_watch_2_text_size_small=0x7f0701f8;
        public static final int smart_watch_text_size_small=0x7f070200;
        public static final int smart_watch_2_control_width=0x7f0701f4;
        public static final int smart_watch_widget_height_inner=0x7f070205;
        public static final int smart_watch_control_height=0x7f0701fd;
        public static final int smart_watch_2_text_size_large=0x7f0701f6;
        public static final int headset_pro_control_height=0x7f0700e0;
        public static final int smart_watch_2_text_size_medium=0x7f0701f7;
        public static final int swr30_text_size_small=0x7f070215;

        private dimen() {}
    }
    public static final class drawable {
        public static final int widget_frame=0x7f0801d2;
        public static final int headset_pro_cancel_icn=0x7f0800d6;
        public static final int badge_counter=0x7f08005b;
        public static final int ic_launcher=0x7f0800f1;
        public static final int headset_pro_focus_xs_icn=0x7f0800d7;
        public static final int text_bg=0x7f0801cd;
        public static final int headset_pro_ok_icn=0x7f0800d8;

        private drawable() {}
    }
    public static final class id {
        public static final int years_digit3=0x7f0901ec;
        public static final int years_digit4=0x7f0901ed;
        public static final int days_of_month=0x7f09005b;
        public static final int smart_watch_widget_event_counter_badge=0x7f090189;
        public static final int days_of_year=0x7f09005f;
        public static final int smart_watch_widget_event_counter_text=0x7f09018a;
        public static final int years_digit2=0x7f0901eb;
        public static final int smart_watch_widget_custom_image=0x7f090187;
        public static final int smart_watch_widget_custom_text_view=0x7f090188;
        public static final int months=0x7f090109;
        public static final int days_of_week=0x7f09005e;
        public static final int years_digit1=0x7f0901ea;
        public static final int seconds_digit2=0x7f090165;
        public static final int smart_watch_notification_widget_text_title=0x7f090186;
        public static final int am_pm=0x7f090024;
        public static final int smart_watch_notification_widget_background=0x7f090182;
        public static final int minutes_digit1=0x7f090102;
        public static final int days_of_month_digit1=0x7f09005c;
        public static final int days_of_month_digit2=0x7f09005d;
        public static final int smart_watch_notification_widget_text_time=0x7f090185;
        public static final int seconds=0x7f090163;
        public static final int minutes_digit2=0x7f090103;
        public static final int constant=0x7f090051;
        public static final int months_digit2=0x7f09010b;
        public static final int months_digit1=0x7f09010a;
        public static final int hours_digit2=0x7f0900a6;
        public static final int smart_watch_notification_widget_text_background=0x7f090183;
        public static final int match_parent=0x7f0900ca;
        public static final int seconds_digit1=0x7f090164;
        public static final int smart_watch_widget_icon=0x7f09018b;
        public static final int days_of_year_digit2=0x7f090061;
        public static final int days_of_year_digit3=0x7f090062;
        public static final int days_of_year_digit1=0x7f090060;
        public static final int smart_watch_notification_widget_text_name=0x7f090184;
        public static final int hours_digit1=0x7f0900a5;
        public static final int hours=0x7f0900a4;
        public static final int minutes=0x7f090101;

        private id() {}
    }
    public static final class layout {
        public static final int smart_watch_notification_widget=0x7f0b00c1;
        public static final int smart_watch_widget=0x7f0b00c2;

        private layout() {}
    }
    public static final class string {
        public static final int app_name=0x7f0f019b;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f100006;

        /** Application theme. All customizations that are used globally throughout the application should go in this style. 
        Other, more situationally specific styles should inherit this as their parent.
             */
        public static final int AppTheme=0x7f10000d;

        public static final int EugeneRobotoCondensedTextStyle=0x7f1000b8;
        public static final int EugeneRobotoTextStyle=0x7f1000b9;

        private style() {}
    }
    public static final class styleable {
        /** Attributes that can be used with a timeView.
         */
        public static final int[] TimeView = { 0x7f0400bb, 0x7f0401a8, 0x7f0401b2, 0x7f0401b6, 0x7f0401c7 };
        public static final int TimeView_fontPath = 0;
        public static final int TimeView_template = 1;
        public static final int TimeView_textArray = 2;
        public static final int TimeView_textSize = 3;
        public static final int TimeView_timeType = 4;

        public static final int[] TimeLayout = { 0x7f0400c8, 0x7f0401c6 };
        public static final int TimeLayout_gravity = 0;
        public static final int TimeLayout_timeOffset = 1;

        public static final int[] SWR30Attrs = { 0x7f040192, 0x7f040193, 0x7f040194, 0x7f040195, 0x7f040196, 0x7f040197 };

        public static final int SWR30Attrs_swr30ControlLabel = 0;

        public static final int SWR30Attrs_swr30ControlName = 1;
        public static final int SWR30Attrs_swr30ControlPreviewImage = 2;

        public static final int SWR30Attrs_swr30ControlSingleInstance = 3;
        public static final int SWR30Attrs_swr30ControlStartImage = 4;
        public static final int SWR30Attrs_swr30ExtensionMinApiVersion = 5;

        private styleable() {}
    }
}
