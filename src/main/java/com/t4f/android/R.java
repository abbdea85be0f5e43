package com.t4f.android;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int t4f_profile_bottom_bar_in = 2130772025;
        public static final int t4f_profile_bottom_bar_out = 2130772026;
    }

    public static final class attr {
        private attr() {
        }

        public static final int civ_border_color = 2130903284;
        public static final int civ_border_overlay = 2130903285;
        public static final int civ_border_width = 2130903286;
        public static final int civ_fill_color = 2130903287;
        public static final int clipBorderWidth = 2130903289;
        public static final int clipType = 2130903290;
        public static final int mHorizontalPadding = 2130903788;
    }

    public static final class color {
        private color() {
        }

        public static final int t4falbum_transparent_full = 2131034747;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int btn_back_white = 2131165355;
    }

    public static final class id {
        private id() {
        }

        public static final int bottom = 2131230950;
        public static final int bt_ok = 2131230959;
        public static final int btn_camera = 2131230960;
        public static final int btn_cancel = 2131230961;
        public static final int btn_photo = 2131230962;
        public static final int circle = 2131230981;
        public static final int clipViewLayout1 = 2131230984;
        public static final int clipViewLayout2 = 2131230985;
        public static final int clip_image_activity_root_layout = 2131230987;
        public static final int iv_back = 2131231160;
        public static final int rectangle = 2131231330;
        public static final int stock_name = 2131231408;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_t4f_sdkfileserver_clip_image = 2131427357;
        public static final int activity_t4f_sdkfileserver_profile = 2131427358;
        public static final int activity_t4_falbum = 2131427356;
        public static final int t4f_camera_album_popupwindow = 2131427526;
    }

    public static final class string {
        private string() {
        }

        public static final int t4f_sdk_file_server_choose_album = 2131689812;
        public static final int t4f_sdk_file_server_choose_camera = 2131689813;
        public static final int t4f_sdk_file_server_title_clip_image = 2131689814;
        public static final int t4f_str_camera_permission_prompt = 2131689815;
        public static final int t4f_str_request_camera = 2131689816;
        public static final int t4f_str_request_confirm = 2131689817;
        public static final int t4f_str_request_storage = 2131689818;
        public static final int t4f_str_retry_camera_prompt = 2131689819;
        public static final int t4f_str_retry_request_confirm = 2131689820;
        public static final int t4f_str_retry_storage_prompt = 2131689821;
        public static final int t4f_str_setting = 2131689822;
        public static final int t4f_str_storage_permission_prompt = 2131689823;
    }

    public static final class style {
        private style() {
        }

        public static final int T4FAlbum_Activity = 2131755401;
        public static final int T4FAlbum_Activity_Translucent = 2131755402;
        public static final int T4FAlbum_Bottom_Bar = 2131755403;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] T4FAlbum_CircleImageView = {2130903284, 2130903285, 2130903286, 2130903287};
        public static final int T4FAlbum_CircleImageView_civ_border_color = 0;
        public static final int T4FAlbum_CircleImageView_civ_border_overlay = 1;
        public static final int T4FAlbum_CircleImageView_civ_border_width = 2;
        public static final int T4FAlbum_CircleImageView_civ_fill_color = 3;
        public static final int[] T4FAlbum_ClipViewLayout = {2130903289, 2130903290, 2130903788};
        public static final int T4FAlbum_ClipViewLayout_clipBorderWidth = 0;
        public static final int T4FAlbum_ClipViewLayout_clipType = 1;
        public static final int T4FAlbum_ClipViewLayout_mHorizontalPadding = 2;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_t4falbum = 2131886084;
    }
}
