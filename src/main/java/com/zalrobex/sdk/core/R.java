package com.zalrobex.sdk.core;

@SuppressWarnings("all")
public final class R {
    private R() {}

    public static final class bool {
        public static final int DATABASE_SHORTCUT=0x7f050000;

        private bool() {}
    }

    public static final class color {
        public static final int notification_coverage_2g=0x7f0603b7;
        public static final int notification_coverage_3g=0x7f0603b8;
        public static final int notification_coverage_4g=0x7f0603b9;
        public static final int notification_coverage_5g=0x7f0603ba;
        public static final int notification_coverage_default=0x7f0603bb;
        public static final int notification_coverage_limited=0x7f0603bc;
        public static final int notification_coverage_null=0x7f0603bd;
        public static final int notification_coverage_off=0x7f0603be;
        public static final int notification_coverage_sim=0x7f0603bf;
        public static final int notification_coverage_unknown=0x7f0603c0;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_network_cell=0x7f080284;
        public static final int ic_settings_remote=0x7f080288;
        public static final int sdk_coverage_2g;
        public static final int sdk_coverage_3g;
        public static final int sdk_coverage_4g;
        public static final int sdk_coverage_5g;
        public static final int sdk_coverage_limited;
        public static final int sdk_coverage_null;
        public static final int sdk_coverage_off;
        public static final int sdk_coverage_unknown;
        public static final int sdk_logo_animated_color=0x7f08042e;
        public static final int sdk_notification_white_logo;
        public static final int sdk_throughput_swap_both;
        public static final int sdk_throughput_swap_in;
        public static final int sdk_throughput_swap_none;
        public static final int sdk_throughput_swap_out;
        public static final int usage_round_top_box=0x7f08049a;

        // Assigned at class initialization, so these ids are not compile-time constants
        static {
            sdk_coverage_2g=0x7f080426;
            sdk_coverage_3g=0x7f080427;
            sdk_coverage_4g=0x7f080428;
            sdk_coverage_5g=0x7f080429;
            sdk_coverage_limited=0x7f08042a;
            sdk_coverage_null=0x7f08042b;
            sdk_coverage_off=0x7f08042c;
            sdk_coverage_unknown=0x7f08042d;
            sdk_notification_white_logo=0x7f08042f;
            sdk_throughput_swap_both=0x7f080430;
            sdk_throughput_swap_in=0x7f080431;
            sdk_throughput_swap_none=0x7f080432;
            sdk_throughput_swap_out=0x7f080433;
        }

        private drawable() {}
    }

    public static final class id {
        public static final int cellChannel=0x7f0a013b;
        public static final int cellDbm=0x7f0a013c;
        public static final int cellPci=0x7f0a013d;
        public static final int cellRsrq=0x7f0a013e;
        public static final int cellType=0x7f0a013f;
        public static final int coverage2g;
        public static final int coverage3g;
        public static final int coverage4g;
        public static final int coverage5g;
        public static final int coverageLimited;
        public static final int coverageNull;
        public static final int coverageOff;
        public static final int kpiName=0x7f0a0381;

        static {
            coverage2g=0x7f0a0177;
            coverage3g=0x7f0a0178;
            coverage4g=0x7f0a0179;
            coverage5g=0x7f0a017a;
            coverageLimited=0x7f0a017b;
            coverageNull=0x7f0a017c;
            coverageOff=0x7f0a017d;
        }

        private id() {}
    }

    public static final class layout {
        public static final int notification_coverage_layout;
        public static final int overlay_kpi_status_monitor_item_view=0x7f0d01f7;
        public static final int overlay_neighbouring_cell_item=0x7f0d01f8;

        static {
            notification_coverage_layout=0x7f0d01e8;
        }

        private layout() {}
    }

    public static final class raw {
        public static final int weplan_ormlite_config_auth;
        public static final int weplan_ormlite_config_sdk;
        public static final int youtube_embed_player;

        static {
            weplan_ormlite_config_auth=0x7f1205e2;
            weplan_ormlite_config_sdk=0x7f1205e3;
            youtube_embed_player=0x7f120610;
        }

        private raw() {}
    }

    public static final class xml {
        public static final int sdk_remote_config_defaults;

        static {
            sdk_remote_config_defaults=0x7f160007;
        }

        private xml() {}
    }

    public static final class string {
        public static final int SDK_VERSION_NAME=0x7f130001;
        public static final int analytics_sdk_api_key;
        public static final int analytics_sdk_app_core_id;
        public static final int analytics_sdk_app_extended_id;
        public static final int analytics_sdk_project_id;
        public static final int app_name=0x7f13002e;
        public static final int google_api_key=0x7f130185;
        public static final int google_app_id=0x7f130186;
        public static final int google_storage_bucket=0x7f130187;
        public static final int heartbeat_name;
        public static final int notification_channel_name;
        public static final int notification_coverage_2g;
        public static final int notification_coverage_3g;
        public static final int notification_coverage_4g;
        public static final int notification_coverage_5g;
        public static final int notification_coverage_body;
        public static final int notification_coverage_default_title;
        public static final int notification_coverage_limited;
        public static final int notification_coverage_null;
        public static final int notification_coverage_off;
        public static final int notification_coverage_title;
        public static final int notification_coverage_unknown;
        public static final int notification_default_body;
        public static final int notification_default_title;
        public static final int notification_throughput_body;
        public static final int notification_throughput_connection_mobile;
        public static final int notification_throughput_connection_unknown;
        public static final int notification_throughput_connection_wifi;
        public static final int notification_throughput_title;
        public static final int project_id=0x7f1302b4;
        public static final int service_name;

        static {
            analytics_sdk_api_key=0x7f130028;
            analytics_sdk_app_core_id=0x7f130029;
            analytics_sdk_app_extended_id=0x7f13002a;
            analytics_sdk_project_id=0x7f13002b;
            heartbeat_name=0x7f13018b;
            notification_channel_name=0x7f130283;
            notification_coverage_2g=0x7f130284;
            notification_coverage_3g=0x7f130285;
            notification_coverage_4g=0x7f130286;
            notification_coverage_5g=0x7f130287;
            notification_coverage_body=0x7f130288;
            notification_coverage_default_title=0x7f130289;
            notification_coverage_limited=0x7f13028a;
            notification_coverage_null=0x7f13028b;
            notification_coverage_off=0x7f13028c;
            notification_coverage_title=0x7f13028d;
            notification_coverage_unknown=0x7f13028e;
            notification_default_body=0x7f13028f;
            notification_default_title=0x7f130290;
            notification_throughput_body=0x7f130291;
            notification_throughput_connection_mobile=0x7f130292;
            notification_throughput_connection_unknown=0x7f130293;
            notification_throughput_connection_wifi=0x7f130294;
            notification_throughput_title=0x7f130295;
            service_name=0x7f1302df;
        }

        private string() {}
    }
}
