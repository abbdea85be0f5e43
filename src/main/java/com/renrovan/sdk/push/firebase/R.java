package com.renrovan.sdk.push.firebase;

public final class R {
    private R() {}

    public static final class string {
        public static final int tgs_str_cancel = 0x7f0f01fd;
        public static final int tgs_str_push_permission_request_msg = 0x7f0f01fe;
        public static final int tgs_str_request_permission = 0x7f0f01ff;
        public static final int tgs_str_sure = 0x7f0f0200;

        private string() {}
    }
}
