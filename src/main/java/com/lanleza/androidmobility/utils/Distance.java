/*
 * Geodesic helpers: degree and radian conversion, an ellipsoidal distance in meters between two
 * points given in degrees, and text formatting of meters as metric or imperial, plus a status enum
 * with fixed integer codes.
 */
package com.lanleza.androidmobility.utils;

public class Distance {
    public enum DistanceStatus {
        NONE(0),
        NOTIFY(1),
        AUTO_ARRIVE_OR_DROP_OFF(2);
        private final int code;

        DistanceStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static double DEG2RAD(double x) {
        return (x * Math.PI) / 180.0;
    }

    public static double RAD2DEG(double x) {
        return (x / Math.PI) * 180.0;
    }


    // return distance in meters, using Andoyer's approximation on the WGS-84 ellipsoid
    public static double RadialDistance(double lat1, double lng1, double lat2, double lng2) {
        // Identical points would make s and ang zero and the later divisions give NaN, so they
        // return 0 directly.
        if (lat1 == lat2 && lng1 == lng2)
            return 0;

        // Mean latitude, half the latitude difference and half the longitude difference.
        double lg_m = (DEG2RAD(lat1) + DEG2RAD(lat2)) / 2d;
        double dlg_m = (DEG2RAD(lat1) - DEG2RAD(lat2)) / 2d;
        double dlt_m = (DEG2RAD(lng1) - DEG2RAD(lng2)) / 2d;

        double sin_lg_m = Math.pow(Math.sin(lg_m), 2);
        double cos_lg_m = Math.pow(Math.cos(lg_m), 2);
        double sin_dlg_m = Math.pow(Math.sin(dlg_m), 2);
        double cos_dlg_m = Math.pow(Math.cos(dlg_m), 2);
        double sin_dlt_m = Math.pow(Math.sin(dlt_m), 2);
        double cos_dlt_m = Math.pow(Math.cos(dlt_m), 2);

        double s = sin_dlg_m * cos_dlt_m + cos_lg_m * sin_dlt_m;
        double c = cos_dlt_m * cos_dlg_m + sin_dlt_m * sin_lg_m;

        // ang is half the central angle between the points, so multiplying it by the equatorial
        // diameter equals the radius times the full angle.
        double ang = Math.atan(Math.sqrt(s / c));

        double r = Math.sqrt(s * c) / ang * 3.0;
        double h_g = (r - 1) / (c * 2);
        double h_1 = (r + 1) / (s * 2);


        // equatorial diameter and flattening of the WGS-84 ellipsoid
        double p = 1.2756274E07 * ang * ((h_g * sin_lg_m * cos_dlg_m - h_1 * cos_lg_m * sin_dlg_m) * 0.003352813 + 1.0);


        return p;
    }


    /**
     * Metric: below 1000 m prints whole meters, e.g. 500 m; otherwise three-decimal km, e.g. 1500
     * gives 1.500 km. Imperial: 1500 m is about 0.932 miles, not over 1, so 1640 yards; 2000 m
     * gives 1.243 miles with a trailing space. String.format uses the default locale, so the
     * decimal separator can vary.
     */
    public static String FormatMeters(double meters, boolean imperial) {

        double km = (meters / 1000.0);

        if (imperial) {
            // mi
            km = km * 0.621371192;

            if (km > 1d)
                return String.format("%.3f miles ", km);
            else
                return (int) (km * 1760.0) + " yards";
        } else {
            if (meters < 1000)
                return (int) meters + " m";
            else
                return String.format("%.3f km", km);
        }
    }
}
