package com.example.androidresources;

public final class R {

    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2131886086;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689564;
        public static final int game_view_content_description = 2131689653;
    }
}
