package pl.rendator.sdk;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int counter_1=0x7f07007b;
        public static final int counter_10=0x7f07007c;
        public static final int counter_100=0x7f07007d;
        public static final int counter_100k=0x7f07007e;
        public static final int counter_100m=0x7f07007f;
        public static final int counter_10k=0x7f070080;
        public static final int counter_10m=0x7f070081;
        public static final int counter_1_0=0x7f070082;
        public static final int counter_1_1=0x7f070083;
        public static final int counter_1_2=0x7f070084;
        public static final int counter_1_3=0x7f070085;
        public static final int counter_1_4=0x7f070086;
        public static final int counter_1_5=0x7f070087;
        public static final int counter_1_6=0x7f070088;
        public static final int counter_1_7=0x7f070089;
        public static final int counter_1_8=0x7f07008a;
        public static final int counter_1_9=0x7f07008b;
        public static final int counter_1k=0x7f07008c;
        public static final int counter_1m=0x7f07008d;
        public static final int ic_launcher=0x7f07009b;
        public static final int ic_notification=0x7f0700a2;
        public static final int segment_0=0x7f0700be;
        public static final int segment_1=0x7f0700bf;
        public static final int segment_2=0x7f0700c0;
        public static final int segment_3=0x7f0700c1;
        public static final int segment_4=0x7f0700c2;
        public static final int segment_5=0x7f0700c3;
        public static final int segment_6=0x7f0700c4;
        public static final int segment_7=0x7f0700c5;
        public static final int segment_8=0x7f0700c6;
        public static final int segment_9=0x7f0700c7;
        public static final int segment_dot=0x7f0700c8;
        public static final int segment_kbps=0x7f0700c9;
        public static final int segment_mbps=0x7f0700ca;

        private drawable() {}
    }

    public static final class string {
        public static final int background_location_usage_description=0x7f0f001f;
        public static final int converter_latency_unit_miliseconds=0x7f0f0057;
        public static final int converter_speed_kilobytes=0x7f0f0058;
        public static final int converter_speed_megabytes=0x7f0f0059;
        public static final int converter_test_error=0x7f0f005a;
        public static final int converter_test_unit_unknown=0x7f0f005b;
        public static final int converter_test_unknown=0x7f0f005c;
        public static final int google_analytics_id=0x7f0f0065;
        public static final int gsm_service_connected=0x7f0f006a;
        public static final int gsm_service_disconnected=0x7f0f006b;
        public static final int gsm_service_exiting=0x7f0f006c;
        public static final int gsm_service_high_accuracy=0x7f0f006d;
        public static final int gsm_service_label=0x7f0f006e;
        public static final int gsm_service_low_power=0x7f0f006f;
        public static final int gsm_service_permission_error=0x7f0f0070;
        public static final int gsm_service_started=0x7f0f0071;
        public static final int gsm_service_starter_label=0x7f0f0072;
        public static final int gsm_service_stopped=0x7f0f0073;
        public static final int open_usage_permission_problem=0x7f0f00a6;
        public static final int parse_app_id=0x7f0f00a7;
        public static final int parse_client_key=0x7f0f00a8;
        public static final int permission_usage_description=0x7f0f00ae;
        public static final int profile_login_button_label=0x7f0f00af;
        public static final int profile_logo_content_description=0x7f0f00b0;
        public static final int profile_logout_button_label=0x7f0f00b1;
        public static final int profile_title_logged_in=0x7f0f00b2;
        public static final int profile_title_logged_out=0x7f0f00b3;
        public static final int ranking_all_operators=0x7f0f00b7;
        public static final int report_address_refresh=0x7f0f00b8;
        public static final int report_category_blocked_outgoing_call=0x7f0f00b9;
        public static final int report_category_dropped_call=0x7f0f00ba;
        public static final int report_category_no_service=0x7f0f00bb;
        public static final int report_category_other=0x7f0f00bc;
        public static final int report_category_poor_voice_quality=0x7f0f00bd;
        public static final int report_category_slow_data_transfer=0x7f0f00be;
        public static final int report_category_weak_signal=0x7f0f00bf;
        public static final int report_place_bus=0x7f0f00c0;
        public static final int report_place_car=0x7f0f00c1;
        public static final int report_place_indoors=0x7f0f00c2;
        public static final int report_place_other=0x7f0f00c3;
        public static final int report_place_outdoors=0x7f0f00c4;
        public static final int report_place_select=0x7f0f00c5;
        public static final int report_place_train=0x7f0f00c6;

        private string() {}
    }

}
