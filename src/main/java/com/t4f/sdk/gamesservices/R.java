package com.t4f.sdk.gamesservices;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int tgs_gs_conflict_message = 2131689977;

        public static final int tgs_gs_conflict_no = 2131689978;

        public static final int tgs_gs_conflict_title = 2131689979;

        public static final int tgs_gs_conflict_yes = 2131689980;
    }
}
