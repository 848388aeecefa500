package com.solretix.coloringbook;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int unity_static_splash = 0x7f070188;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 0x7f0d0000;
        public static int app_icon_round = 0x7f0d0003;
        public static int ic_launcher_background = 0x7f0d0005;
        public static int ic_launcher_foreground = 0x7f0d0006;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f0022;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f0036;
        public static int default_web_client_id = 0x7f0f0064;
        public static int game_view_content_description = 0x7f0f0072;
        public static int gcm_defaultSenderId = 0x7f0f0073;
        public static int google_api_key = 0x7f0f0074;
        public static int google_app_id = 0x7f0f0075;
        public static int google_crash_reporting_api_key = 0x7f0f0076;
        public static int google_storage_bucket = 0x7f0f0077;
        public static int project_id = 0x7f0f0097;

        private string() {
        }
    }
}
