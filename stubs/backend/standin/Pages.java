// Project stand-in for the company backend (which can't be had here): the plain HTML pages the app's
// WebViews load (trip report, the transit web app's login / pending contracts / earnings), built
// from the stand-in's own data, and the company logo it serves as customer_img.
package standin;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Pages {
    private Pages() {}
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Map<Integer, String> STATES = Map.ofEntries(Map.entry(0, "None"), Map.entry(10, "Created"),
            Map.entry(20, "Customer confirmed"), Map.entry(21, "Customer said no"), Map.entry(22, "Customer confirmed (LM)"),
            Map.entry(23, "Customer confirmed (WN)"), Map.entry(30, "Assigned"), Map.entry(40, "Confirmed"), Map.entry(50, "Started"),
            Map.entry(55, "Auto-arrived"), Map.entry(60, "Arrived"), Map.entry(65, "Called out"), Map.entry(70, "Picked up"),
            Map.entry(80, "Signed"), Map.entry(85, "Auto-dropped off"), Map.entry(90, "Dropped off"), Map.entry(95, "Cancel requested"),
            Map.entry(97, "Cancelled at door"), Map.entry(100, "Cancelled"), Map.entry(200, "Paused"), Map.entry(300, "Paid"));

    /**
     * Draws the logo instead of serving a stored image: a 160×64 solid blue PNG with the given
     * name in white 16-point bold sans-serif at (8, 38), so a long name is cut off at the right
     * edge, where the real backend serves the company's own logo file.
     */
    static byte[] logoPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1e5aa8));
        g.fillRect(0, 0, 160, 64);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        g.drawString(name, 8, 38);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String css, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse;width:100%}"
                + "td,th{border-bottom:1px solid #8884;padding:6px;text-align:left}.err{color:#c00}" + css + "</style></head><body>" + body + "</body></html>";
    }

    private static void html(StandIn.Req r, int code, String html) throws IOException {
        StandIn.send(r.ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static List<JsonObject> tripsOf(StandIn s, Store.Driver d) {
        List<JsonObject> l = new ArrayList<>();
        synchronized (s.store) {
            for (JsonObject t : s.store.trips.values()) if (s.store.tripOf(d, t.get("ID").getAsLong()) != null) l.add(t.deepCopy());
        }
        l.sort(Comparator.comparingLong(t -> t.get("PUSchedule").getAsLong()));
        return l;
    }

    private static String when(JsonObject t) {
        return DAY_TIME.format(Instant.ofEpochSecond(t.get("PUSchedule").getAsLong()).atZone(ZoneId.systemDefault()));
    }

    private static double money(JsonObject t) {
        return t.has("DriverMoneyAmt") && !t.get("DriverMoneyAmt").isJsonNull() ? t.get("DriverMoneyAmt").getAsDouble() : 0;
    }

    /** GET /TripReport?token=&nightmode=0|1|-1: the driver's trips up to today, newest first. */
    static void tripReport(StandIn s, StandIn.Req r) throws IOException {
        if (!s.auth(r)) { html(r, 401, page("Trip history", "", "<p class=\"err\">Invalid or expired token.</p>")); return; }
        String night = r.q.getOrDefault("nightmode", "-1");
        String dark = "body{background:#121212;color:#eee}";
        String css = "1".equals(night) ? dark : "0".equals(night) ? "" : "@media (prefers-color-scheme: dark){" + dark + "}";
        long endOfToday = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        StringBuilder b = new StringBuilder("<h2>Trip history – " + esc(r.driver.fullName()) + "</h2><table><tr><th>Pick-up</th><th>Trip</th><th>From</th><th>To</th><th>State</th><th>Reports</th></tr>");
        List<JsonObject> trips = tripsOf(s, r.driver);
        trips.sort(Comparator.comparingLong((JsonObject t) -> t.get("PUSchedule").getAsLong()).reversed());
        int shown = 0;
        for (JsonObject t : trips) {
            if (t.get("PUSchedule").getAsLong() >= endOfToday) continue;
            long reports;
            synchronized (s.store) { reports = s.store.gpsReports.stream().filter(g -> g.get("TripID").getAsLong() == t.get("ID").getAsLong()).count(); }
            int st = t.get("Trip_State").getAsInt();
            b.append("<tr><td>").append(when(t)).append("</td><td>").append(esc(StandIn.str(t, "Trip_Num"))).append("</td><td>")
                    .append(esc(StandIn.str(t, "Start_Address"))).append("</td><td>").append(esc(StandIn.str(t, "End_Address"))).append("</td><td>")
                    .append(esc(STATES.getOrDefault(st, String.valueOf(st)))).append("</td><td>").append(reports).append("</td></tr>");
            shown++;
        }
        b.append("</table><p>").append(shown).append(" trip(s)</p>");
        html(r, 200, page("Trip history", css, b.toString()));
    }

    /** The transit web app under /transit/app/: login, LoginSuccess, PendingContracts, Earnings. */
    static void transitApp(StandIn s, StandIn.Req r) throws IOException {
        String p = r.path.replaceFirst("^/transit/app/?", "");
        String appBar = "True".equalsIgnoreCase(r.p("HideAppBar")) ? "" : "<div style=\"background:#1e5aa8;color:#fff;padding:8px\">Demo Transit</div>";
        String back = "<button id=\"topBackButton\" onclick=\"history.back()\">Back</button>";
        switch (p) {
            case "": case "login": {
                if (r.method.equals("POST")) {
                    Store.Driver d;
                    JsonObject info;
                    synchronized (s.store) {
                        d = s.store.checkLogin(r.p("login"), r.p("password"));
                        info = d == null ? null : s.loginInfo(d);
                    }
                    if (d != null) {
                        String token = info.get("token").getAsString();
                        r.ex.getResponseHeaders().add("Set-Cookie", "standin_token=" + token + "; Path=/transit; HttpOnly");
                        r.ex.getResponseHeaders().add("Location", "/transit/app/LoginSuccess?token=" + StandIn.enc(token)
                                + "&phone=" + StandIn.enc(r.p("phone")) + "&country=" + StandIn.enc(r.p("country")));
                        StandIn.send(r.ex, 302, "text/plain", new byte[0]);
                        return;
                    }
                }
                String err = r.method.equals("POST") ? "<p class=\"err\">Incorrect login or password</p>" : "";
                html(r, 200, page("Sign in", "", appBar + "<h2>Driver sign in</h2>" + err
                        + "<form method=\"post\" action=\"/transit/app/login\">"
                        + "<p><input name=\"login\" placeholder=\"PREFIX.login\" value=\"" + esc(r.q.getOrDefault("login", "")) + "\"></p>"
                        + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                        + "<input type=\"hidden\" name=\"phone\" value=\"" + esc(r.q.getOrDefault("phone", "")) + "\">"
                        + "<input type=\"hidden\" name=\"country\" value=\"" + esc(r.q.getOrDefault("country", "")) + "\">"
                        + "<p><button type=\"submit\">Sign in</button></p></form>"));
                return;
            }
            case "LoginSuccess":
                html(r, 200, page("Signed in", "", "<p>Signed in.</p>"));
                return;
            case "PendingContracts": case "Earnings": {
                if (!s.auth(r)) {
                    html(r, 401, page("Sign in", "", appBar + "<p class=\"err\">Not signed in.</p><p><a href=\"/transit/app/\">Sign in</a></p>"));
                    return;
                }
                List<JsonObject> trips = tripsOf(s, r.driver);
                StringBuilder b = new StringBuilder(appBar + back);
                if (p.equals("PendingContracts")) {
                    b.append("<h2>Pending contracts</h2><table><tr><th>Pick-up</th><th>Trip</th><th>From</th><th>To</th><th>State</th><th>Pay</th></tr>");
                    for (JsonObject t : trips) {
                        int st = t.get("Trip_State").getAsInt();
                        if (st >= 90) continue;    // dropped off, cancelled, paid
                        b.append("<tr><td>").append(when(t)).append("</td><td>").append(esc(StandIn.str(t, "Trip_Num"))).append("</td><td>")
                                .append(esc(StandIn.str(t, "Start_Address"))).append("</td><td>").append(esc(StandIn.str(t, "End_Address")))
                                .append("</td><td>").append(esc(STATES.getOrDefault(st, String.valueOf(st)))).append("</td><td>")
                                .append(String.format("%.2f", money(t))).append("</td></tr>");
                    }
                } else {
                    Map<String, double[]> perDay = new TreeMap<>();
                    double total = 0;
                    for (JsonObject t : trips) {
                        int st = t.get("Trip_State").getAsInt();
                        if (st != 90 && st != 300) continue;    // done trips earn
                        double[] v = perDay.computeIfAbsent(when(t).substring(0, 10), k -> new double[2]);
                        v[0]++; v[1] += money(t); total += money(t);
                    }
                    b.append("<h2>Earnings</h2><table><tr><th>Day</th><th>Trips</th><th>Earned</th></tr>");
                    perDay.forEach((day, v) -> b.append("<tr><td>").append(day).append("</td><td>").append((int) v[0])
                            .append("</td><td>").append(String.format("%.2f", v[1])).append("</td></tr>"));
                    b.append("<tr><th>Total</th><th></th><th>").append(String.format("%.2f", total)).append("</th></tr>");
                }
                html(r, 200, page(p, "", b.append("</table>").toString()));
                return;
            }
            default:
                html(r, 404, page("Not found", "", "<p>No such page.</p>"));
        }
    }
}
