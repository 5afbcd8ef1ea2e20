package com.telsaro.messenger;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}

        public static int ic_notification = 0x7f040015;
        public static int ic_settings = 0x7f040016;
    }

    public static final class string {
        private string() {}

        public static int gcm_defaultSenderId = 0x7f090013;
        public static int google_api_key = 0x7f090014;
        public static int google_app_id = 0x7f090015;
        public static int google_crash_reporting_api_key = 0x7f090016;
        public static int google_storage_bucket = 0x7f090017;
        public static int project_id = 0x7f090018;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f0a0000;
    }
}
