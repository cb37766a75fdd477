package za.co.rallalia.plugins.telematics;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_notification = 2131230902;

        private drawable() {
        }
    }

    public static final class string {
        public static int missing_permission_activity_body = 2131820749;
        public static int missing_permission_activity_title = 2131820750;
        public static int missing_permission_auto_reset_body = 2131820751;
        public static int missing_permission_auto_reset_title = 2131820752;
        public static int missing_permission_battery_body = 2131820753;
        public static int missing_permission_battery_title = 2131820754;
        public static int missing_permission_location_body = 2131820755;
        public static int missing_permission_location_service_body = 2131820756;
        public static int missing_permission_location_service_title = 2131820757;
        public static int missing_permission_location_title = 2131820758;
        public static int missing_permission_multi_body = 2131820759;
        public static int missing_permission_multi_title = 2131820760;
        public static int missing_permission_nearby_body = 2131820761;
        public static int missing_permission_nearby_title = 2131820762;
        public static int trip_detected = 2131820855;
        public static int trip_simulator_city_trip_description = 2131820856;
        public static int trip_simulator_city_trip_title = 2131820857;
        public static int trip_simulator_confirmed_20kmh_trip_description = 2131820858;
        public static int trip_simulator_confirmed_20kmh_trip_title = 2131820859;
        public static int trip_simulator_confirmed_30kmh_trip_description = 2131820860;
        public static int trip_simulator_confirmed_30kmh_trip_title = 2131820861;
        public static int trip_simulator_error = 2131820862;
        public static int trip_simulator_error_dev_mode = 2131820863;
        public static int trip_simulator_error_mock_location = 2131820864;
        public static int trip_simulator_highway_trip_description = 2131820865;
        public static int trip_simulator_highway_trip_title = 2131820866;
        public static int trip_simulator_mixed_trip_description = 2131820867;
        public static int trip_simulator_mixed_trip_title = 2131820868;
        public static int trip_simulator_short_trip_description = 2131820869;
        public static int trip_simulator_short_trip_title = 2131820870;
        public static int trip_simulator_suburban_trip_description = 2131820871;
        public static int trip_simulator_suburban_trip_title = 2131820872;
        public static int trip_simulator_unconfirmed_0kmh_trip_description = 2131820873;
        public static int trip_simulator_unconfirmed_0kmh_trip_title = 2131820874;

        private string() {
        }
    }
}
