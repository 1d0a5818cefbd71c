package com.torlanix.module.hotsale;

public final class R {
    public static final class array {
        public static int rank_icons = 0x7f030007;
    }
    public static final class drawable {
        public static int bg_icon_common_rank01 = 0x7f0800bc;
        public static int bg_icon_common_rank02 = 0x7f0800bd;
        public static int bg_icon_common_rank03 = 0x7f0800be;
        public static int bg_icon_common_rank04 = 0x7f0800bf;
        public static int bg_icon_common_rank05 = 0x7f0800c0;
        public static int bg_icon_common_rank06 = 0x7f0800c1;
        public static int bg_icon_common_rank07 = 0x7f0800c2;
        public static int bg_icon_common_rank08 = 0x7f0800c3;
        public static int bg_icon_common_rank09 = 0x7f0800c4;
        public static int bg_icon_common_rank10 = 0x7f0800c5;
        public static int crown = 0x7f0801c0;
        public static int icon_common_rank01 = 0x7f0802c7;
        public static int icon_common_rank02 = 0x7f0802c8;
        public static int icon_common_rank03 = 0x7f0802c9;
        public static int icon_common_rank04 = 0x7f0802ca;
        public static int icon_common_rank05 = 0x7f0802cb;
        public static int icon_common_rank06 = 0x7f0802cc;
        public static int icon_common_rank07 = 0x7f0802cd;
        public static int icon_common_rank08 = 0x7f0802ce;
        public static int icon_common_rank09 = 0x7f0802cf;
        public static int icon_common_rank10 = 0x7f0802d0;
    }
    public static final class id {
        public static int bg_common_rank = 0x7f0a0116;
        public static int hot_sale_item_ranking_text = 0x7f0a0497;
        public static int hot_sale_rank_img = 0x7f0a0498;
        public static int hot_sale_ranking_container = 0x7f0a0499;
        public static int hot_sale_ranking_product_card = 0x7f0a049a;
        public static int hot_sale_top_txt = 0x7f0a049c;
    }
    public static final class layout {
        public static int hot_sale_ranking_product_card_v2 = 0x7f0d034e;
    }
    public static final class string {
        public static int empty_hot_sale_ranking_title = 0x7f1303a7;
        public static int hotsale_top_txt = 0x7f1306fe;
        public static int ranking_mall_home_title = 0x7f130cae;
    }
}
