// Project stand-in for the company backend (which can't be had here): Google encoded polyline
// (precision 1e5), the format Gps.kt sends in the last CarPosition's `polyline`.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private Polyline() {}

    /** Decodes an encoded polyline into [lat, lng] pairs; throws IllegalArgumentException if malformed. */
    public static List<double[]> decode(String s) {
        List<double[]> out = new ArrayList<>();
        int i = 0, lat = 0, lng = 0;
        while (i < s.length()) {
            int[] r = next(s, i); lat += r[0]; i = r[1];
            if (i >= s.length()) throw new IllegalArgumentException("polyline ends after a latitude");
            r = next(s, i); lng += r[0]; i = r[1];
            out.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return out;
    }

    private static int[] next(String s, int i) {
        int result = 0, shift = 0, b;
        do {
            if (i >= s.length()) throw new IllegalArgumentException("truncated polyline");
            b = s.charAt(i++) - 63;
            if (b < 0 || b > 63) throw new IllegalArgumentException("bad polyline character at " + (i - 1));
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return new int[]{(result & 1) != 0 ? ~(result >> 1) : (result >> 1), i};
    }

    /** Encodes [lat, lng] pairs (used by tests and the self-check). */
    public static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            put(sb, lat - pLat); put(sb, lng - pLng);
            pLat = lat; pLng = lng;
        }
        return sb.toString();
    }

    private static void put(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        sb.append((char) (v + 63));
    }
}
