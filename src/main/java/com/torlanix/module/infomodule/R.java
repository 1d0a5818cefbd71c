package com.torlanix.module.infomodule;

public final class R {
    public static final class drawable {
        public static int bg_info_basket_gradient = 0x7f0800c6;
        public static int ic_bg_info_basket = 0x7f08024f;
        public static int icon_info_basket_arrow = 0x7f080307;
    }
    public static final class id {
        public static int floating_toolbox = 0x7f0a0422;
        public static int info_module_empty_img = 0x7f0a0516;
        public static int info_module_recyclerview = 0x7f0a0517;
        public static int infomodule_article_detail_main_pic_img = 0x7f0a0518;
        public static int infomodule_detail_album_indicator = 0x7f0a0519;
        public static int infomodule_detail_album_layout = 0x7f0a051a;
        public static int infomodule_detail_album_pager_layout = 0x7f0a051b;
        public static int infomodule_detail_album_viewpager = 0x7f0a051c;
        public static int infomodule_detail_content_webview = 0x7f0a051d;
        public static int infomodule_detail_post_date_txt = 0x7f0a051e;
        public static int infomodule_detail_progressbar = 0x7f0a051f;
        public static int infomodule_detail_recyclerview = 0x7f0a0520;
        public static int infomodule_detail_subtitle_txt = 0x7f0a0521;
        public static int infomodule_detail_title_layout = 0x7f0a0522;
        public static int infomodule_detail_title_txt = 0x7f0a0523;
        public static int infomodule_detail_youtube_group = 0x7f0a0524;
        public static int infomodule_detail_youtube_icon = 0x7f0a0525;
        public static int infomodule_detail_youtube_thumbnail = 0x7f0a0526;
        public static int infomodule_recommandation_empty_img = 0x7f0a0527;
        public static int infomodule_recommandation_recyclerview = 0x7f0a0528;
    }
    public static final class layout {
        public static int infomodule_detail_layout = 0x7f0d0353;
        public static int infomodule_list_main = 0x7f0d0354;
        public static int infomodule_recommandation_layout = 0x7f0d0356;
        public static int infomodule_viewholder_album = 0x7f0d0357;
        public static int infomodule_viewholder_article = 0x7f0d0358;
        public static int infomodule_viewholder_empty = 0x7f0d0359;
        public static int infomodule_viewholder_video = 0x7f0d035a;
        public static int layout_infomodule_detail_header = 0x7f0d036a;
    }
    public static final class string {
        public static int info_detail_basket_switch_text = 0x7f13076e;
        public static int infomodule_album = 0x7f13076f;
        public static int infomodule_article = 0x7f130771;
        public static int infomodule_detail_outdateMessage = 0x7f130773;
        public static int infomodule_detail_related_products = 0x7f130774;
        public static int infomodule_recommandation = 0x7f130775;
        public static int infomodule_update_date = 0x7f130778;
        public static int infomodule_video = 0x7f130779;
        public static int video_error = 0x7f13110d;
    }
}
