package com.etsy.android.sample;

public final class R {
    public static final class attr {
        public static final int column_count = 0x7f01000c;
        public static final int column_count_portrait = 0x7f01000d;
        public static final int column_count_landscape = 0x7f01000e;
        public static final int item_margin = 0x7f01000f;
        public static final int grid_paddingLeft = 0x7f010010;
        public static final int grid_paddingRight = 0x7f010011;
        public static final int grid_paddingTop = 0x7f010012;
        public static final int grid_paddingBottom = 0x7f010013;
    };
    public static final class color {
        public static final int blue = 0x7f080010;
        public static final int green = 0x7f08000f;
        public static final int grey = 0x7f08000e;
        public static final int orange = 0x7f08000d;
        public static final int yellow = 0x7f080011;
        public static final int red = 0x7f080012;
        public static final int list_item_pressed = 0x7f080013;
    };
    public static final class drawable {
        public static final int ic_launcher = 0x7f020043;
        public static final int list_item_selector = 0x7f0201cd;
    };
    public static final class id {
        public static final int txt_line1 = 0x7f0b038f;
        public static final int txt_title = 0x7f0b038d;
        public static final int panel_content = 0x7f0b038e;
        public static final int btn_go = 0x7f0b0390;
        public static final int grid_view = 0x7f0b01d4;
        public static final int list_view = 0x7f0b0100;
    };
    public static final class integer {
        public static final int grid_column_count = 0x7f0a0000;
    };
    public static final class layout {
        public static final int activity_main = 0x7f030022;
        public static final int activity_list_view = 0x7f03001f;
        public static final int activity_sgv = 0x7f03004a;
        public static final int activity_sgv_empy_view = 0x7f03004b;
        public static final int list_item_header_footer = 0x7f0300cc;
        public static final int list_item_sample = 0x7f0300cd;
    };
    public static final class menu {
        public static final int activity_sgv_empty_view = 0x7f0c0000;
        public static final int menu_sgv_dynamic = 0x7f0c0001;
    };
    public static final class string {
        public static final int app_name = 0x7f06003c;
    };
    public static final class styleable {
        public static final int[] StaggeredGridView = {
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int StaggeredGridView_column_count = 0;
        public static final int StaggeredGridView_column_count_portrait = 1;
        public static final int StaggeredGridView_column_count_landscape = 2;
        public static final int StaggeredGridView_grid_paddingBottom = 7;
        public static final int StaggeredGridView_grid_paddingLeft = 4;
        public static final int StaggeredGridView_grid_paddingRight = 5;
        public static final int StaggeredGridView_grid_paddingTop = 6;
        public static final int StaggeredGridView_item_margin = 3;
    };
    public static final class style {
        public static final int AppBaseTheme = 0x7f070021;
        public static final int AppTheme = 0x7f070022;
    };
}
