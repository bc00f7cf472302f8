package com.zalrobex.sdk.init;

@SuppressWarnings("all")
public final class R {
    private R() {}

    public static final class anim {
        public static final int fade_in=0x7f01001e;
        public static final int fade_out=0x7f01001f;

        private anim() {}
    }

    public static final class color {
        public static final int request_sdk_primary_color=0x7f0603ce;
        public static final int request_sdk_primary_variant_color=0x7f0603cf;

        private color() {}
    }

    public static final class drawable {
        public static final int location_map_image=0x7f0802b9;
        public static final int request_sdk_selector_button=0x7f080420;
        public static final int rounded_dialog=0x7f080425;

        private drawable() {}
    }

    public static final class id {
        public static final int requestLocationButton;
        public static final int requestSdkBody;
        public static final int requestSdkDialog;
        public static final int requestSdkDialogBackground;

        // Assigned at class initialization, so these ids are not compile-time constants
        static {
            requestLocationButton=0x7f0a0515;
            requestSdkBody=0x7f0a0516;
            requestSdkDialog=0x7f0a0517;
            requestSdkDialogBackground=0x7f0a0518;
        }

        private id() {}
    }

    public static final class layout {
        public static final int request_sdk_activity;

        static {
            request_sdk_activity=0x7f0d020b;
        }

        private layout() {}
    }

    public static final class string {
        public static final int request_sdk_body;
        public static final int request_sdk_body_default;
        public static final int request_sdk_button=0x7f1302c2;
        public static final int request_sdk_title=0x7f1302c3;

        static {
            request_sdk_body=0x7f1302c0;
            request_sdk_body_default=0x7f1302c1;
        }

        private string() {}
    }

    public static final class style {
        public static final int RequestSdkTheme=0x7f1401c9;
        public static final int WindowAnimationStyle=0x7f1404f7;

        private style() {}
    }
}
