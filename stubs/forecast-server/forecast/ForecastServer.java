// Stand-in for the Dark Sky forecast server, which can't be had here (see the class comment below).
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Dark Sky forecast server (api.darksky.net), which can't be had here. It answers
 * GET /forecast/<key>/<lat>,<lon>?units=si|us&exclude=..&lang=.. with a forecast in Dark Sky's
 * JSON form (currently, hourly, daily with sunrise and sunset, flags, offset, timezone). Every
 * value is worked out from the coordinates and the current time by a plain climate model: the
 * temperature follows latitude, season and hour of day, clouds and rain follow slow waves over
 * days, the sun times come from the solar declination (none on polar days and nights, as the
 * service gives none). The key is not checked.
 *
 * Start: java stubs/forecast-server/forecast/ForecastServer.java [port]   (default 8089), then run the app
 * with the system property forecast.url=http://127.0.0.1:<port>. Tests start it through
 * StubServers.forecast().
 */
public class ForecastServer {

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Forecast stand-in on http://127.0.0.1:" + port);
    }

    /** Starts the server on this loopback port (0 takes a free one) and returns the port. */
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forecast/", ForecastServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        String body;
        int status = 200;
        try {
            String[] latLon = parts[3].split(",");
            double lat = Double.parseDouble(latLon[0]);
            double lon = Double.parseDouble(latLon[1]);
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException();
            // Any units value other than "us", and no units at all, gives SI here. Dark Sky
            // defaults to us when units is left out and also accepts auto, ca and uk2.
            body = json(forecast(lat, lon, System.currentTimeMillis() / 1000, "us".equals(query.get("units")),
                    Arrays.asList(query.getOrDefault("exclude", "").split(","))));
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"code\":400,\"error\":\"The given location is invalid.\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The whole forecast for a place at time now (epoch seconds). */
    public static Map<String, Object> forecast(double lat, double lon, long now, boolean us, List<String> exclude) {
        Place p = new Place(lat, lon, us);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("latitude", lat);
        f.put("longitude", lon);
        // Dark Sky gives the place's IANA time zone name and an offset that follows daylight
        // saving. Here both come from longitude alone, one hour for each 15 degrees.
        f.put("timezone", p.offset == 0 ? "Etc/GMT" : "Etc/GMT" + (p.offset > 0 ? "-" : "+") + Math.abs(p.offset));
        f.put("offset", p.offset);
        if (!exclude.contains("currently")) f.put("currently", p.point(now));
        if (!exclude.contains("hourly")) {
            List<Object> hours = new ArrayList<>();
            for (int i = 0; i < 49; i++) hours.add(p.point(now - now % 3600 + i * 3600L));
            f.put("hourly", block(hours));
        }
        if (!exclude.contains("daily")) {
            List<Object> days = new ArrayList<>();
            long midnight = p.localMidnight(now);
            for (int i = 0; i < 8; i++) days.add(p.day(midnight + i * 86400L));
            f.put("daily", block(days));
        }
        if (!exclude.contains("flags")) {
            Map<String, Object> flags = new LinkedHashMap<>();
            flags.put("sources", Arrays.asList("stand-in"));
            flags.put("darksky-stations", Arrays.asList(String.format("ST%+03d%+04d", (int) lat, (int) lon)));
            flags.put("units", us ? "us" : "si");
            f.put("flags", flags);
        }
        return f;
    }

    private static Map<String, Object> block(List<Object> points) {
        @SuppressWarnings("unchecked")
        Map<String, Object> first = (Map<String, Object>) points.get(0);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("summary", first.get("summary") + " at first.");
        b.put("icon", first.get("icon"));
        b.put("data", points);
        return b;
    }

    /** The weather of one place. */
    static final class Place {
        final double lat, lon;
        final int offset;
        final boolean us;

        Place(double lat, double lon, boolean us) {
            this.lat = lat;
            this.lon = lon;
            this.us = us;
            this.offset = (int) Math.round(lon / 15);
        }

        long localMidnight(long t) {
            return Math.floorDiv(t + offset * 3600L, 86400) * 86400 - offset * 3600L;
        }

        /** Celsius: warmer near the equator and in summer, warmest at 15:00 local, with slow waves of days. */
        double temperature(long t) {
            double season = Math.cos(2 * Math.PI * (dayOfYear(t) - 200) / 365.25) * Math.signum(lat);
            double hour = ((t / 3600.0 + offset) % 24 + 24) % 24;
            return 27 - 0.35 * Math.abs(lat) + 0.12 * Math.abs(lat) * season
                    + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24) + 2 * Math.sin(t / 86400.0 * 0.9 + lat + lon);
        }

        double cloudCover(long t) {
            return clamp(0.5 + 0.5 * Math.sin(t / 86400.0 * 1.3 + lat / 7), 0, 1);
        }

        /** Rain or snow falls when clouds cover more than seven tenths of the sky. */
        double precipIntensity(long t) {
            return Math.max(0, cloudCover(t) - 0.7) / 0.3 * 2;
        }

        /** Sunrise and sunset (epoch seconds) of the local day starting at midnight. */
        long[] sun(long midnight) {
            double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear(midnight + 43200) + 10) / 365));
            double phi = Math.toRadians(lat);
            double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
            double halfDay = Math.toDegrees(Math.acos(clamp(cosH, -1, 1))) / 15 * 3600;
            double noon = midnight + offset * 3600L + (12 - lon / 15) * 3600;
            return new long[]{Math.round(noon - halfDay), Math.round(noon + halfDay)};
        }

        Map<String, Object> point(long t) {
            double temp = temperature(t), clouds = cloudCover(t), precip = precipIntensity(t);
            double humidity = clamp(0.55 + 0.3 * Math.sin(t / 86400.0 * 0.7 + lon / 10) + 0.1 * clouds, 0.1, 1);
            double wind = 2 + 3 * Math.abs(Math.sin(t / 86400.0 * 1.7 + lon));
            long[] sun = sun(localMidnight(t));
            boolean day = t >= sun[0] && t < sun[1];
            String type = temp <= 0 ? "snow" : "rain";
            String icon = precip > 0.1 ? type : clouds > 0.75 ? "cloudy"
                    : clouds > 0.35 ? (day ? "partly-cloudy-day" : "partly-cloudy-night") : (day ? "clear-day" : "clear-night");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", t);
            m.put("summary", summary(icon));
            m.put("icon", icon);
            m.put("precipIntensity", round(us ? precip / 25.4 : precip));
            m.put("precipProbability", round(Math.min(1, precip / 2 + (clouds > 0.6 ? 0.1 : 0))));
            if (precip > 0) m.put("precipType", type);
            m.put("temperature", degrees(temp));
            m.put("apparentTemperature", degrees(temp - 0.3 * wind));
            m.put("dewPoint", degrees(temp - (1 - humidity) * 20));
            m.put("humidity", round(humidity));
            m.put("pressure", round(1013 + 8 * Math.sin(t / 86400.0 * 0.5 + lat)));
            m.put("windSpeed", round(us ? wind * 2.237 : wind));
            m.put("windBearing", (long) (((lat * 7 + lon * 3 + t / 3600.0 * 2) % 360 + 360) % 360));
            m.put("cloudCover", round(clouds));
            m.put("visibility", round((16 - 10 * Math.min(1, precip / 2)) / (us ? 1.609 : 1)));
            m.put("ozone", round(300 + 20 * Math.sin(lat)));
            return m;
        }

        /** A day: the noon values, the low at 03:00 and the high at 15:00 local, the sun times if any. */
        Map<String, Object> day(long midnight) {
            Map<String, Object> noon = point(midnight + 12 * 3600);
            Map<String, Object> m = new LinkedHashMap<>(noon);
            long low = midnight + 3 * 3600, high = midnight + 15 * 3600;
            long[] sun = sun(midnight);
            m.put("time", midnight);
            // As the service does, a day when the sun neither rises nor sets has no sun times.
            if (sun[1] > sun[0] && sun[1] - sun[0] < 86400) {
                m.put("sunriseTime", sun[0]);
                m.put("sunsetTime", sun[1]);
            }
            m.put("moonPhase", round(((midnight - 947182440L) / 86400.0 / 29.530588853 % 1 + 1) % 1));
            m.put("precipIntensityMax", noon.get("precipIntensity"));
            m.put("precipIntensityMaxTime", midnight + 12 * 3600);
            if ("snow".equals(noon.get("precipType")))
                m.put("precipAccumulation", round(precipIntensity(midnight + 12 * 3600) * 24 / (us ? 2.54 : 1)));
            m.put("temperatureMin", degrees(temperature(low)));
            m.put("temperatureMinTime", low);
            m.put("temperatureMax", degrees(temperature(high)));
            m.put("temperatureMaxTime", high);
            m.put("apparentTemperatureMin", point(low).get("apparentTemperature"));
            m.put("apparentTemperatureMinTime", low);
            m.put("apparentTemperatureMax", point(high).get("apparentTemperature"));
            m.put("apparentTemperatureMaxTime", high);
            m.remove("temperature");
            m.remove("apparentTemperature");
            return m;
        }

        private double degrees(double celsius) {
            return round(us ? celsius * 9 / 5 + 32 : celsius);
        }
    }

    /**
     * The lang parameter is parsed but never used, so summaries are always English, whereas Dark
     * Sky translates them.
     */
    private static String summary(String icon) {
        switch (icon) {
            case "rain": return "Rain";
            case "snow": return "Snow";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    private static int dayOfYear(long t) {
        return java.time.Instant.ofEpochSecond(t).atZone(java.time.ZoneOffset.UTC).getDayOfYear();
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Writes maps, lists, strings and numbers as JSON. */
    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(item));
            }
            return sb.append(']').toString();
        }
        if (o instanceof String) return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        return String.valueOf(o);
    }
}
