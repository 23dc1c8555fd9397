package com.dalnorix.library.codescan;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_back=0x7f020094;
        public static final int mm_title_back_btn=0x7f02009f;
        public static final int mm_title_back_focused=0x7f0200a0;
        public static final int mm_title_back_normal=0x7f0200a1;
        public static final int mm_title_back_pressed=0x7f0200a2;
        public static final int mmtitle_bg_alpha=0x7f0200a3;
    }
    public static final class layout {
        public static final int activity_capture=0x7f04001e;
        public static final int activity_dialog_new_msg=0x7f0400c4;
        public static final int activity_title=0x7f04002d;
    }
    public static final class id {
        public static final int button_back=0x7f0e00e9;
        public static final int include1=0x7f0e009a;
        public static final int iv_content=0x7f0e02a3;
        public static final int layout_root=0x7f0e02a2;
        public static final int preview_view=0x7f0e0098;
        public static final int textview_title=0x7f0e00ea;
        public static final int viewfinder_view=0x7f0e0099;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
        public static final int realm_properties=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f070052;
        public static final int camera_open_error=0x7f070055;
        public static final int hello_world=0x7f07007d;
        public static final int menu_settings=0x7f070083;
        public static final int scan_confirm=0x7f07009f;
        public static final int scan_multi_not_connect=0x7f0700a0;
        public static final int scan_result_not_parse=0x7f0700a1;
        public static final int scan_text=0x7f0700a2;
        public static final int scan_title=0x7f0700a3;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f09000d;
        public static final int ATheme=0x7f09000c;
    }
    public static final class color {
        public static final int possible_result_points=0x7f0a0066;
        public static final int result_view=0x7f0a0070;
        public static final int viewfinder_mask=0x7f0a008e;
    }
}
