/*
 * Stand-in for the directions web service, part of the backend stand-in. A route runs straight
 * from point to point: each leg's distance is the great-circle distance through its points, and
 * its duration that distance at a set speed. Stop-over waypoints split legs; "via:" ones do not.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a single route whose legs list one straight step between each pair of consecutive points,
 * each step with its own two-point polyline. The overview polyline joins all points and keeps
 * shared leg ends only once. Unlike the directions service, only origin, destination and waypoints
 * are read, so mode, avoid and alternatives have no effect. At most one route comes back, and
 * fields such as bounds, summary, geocoded_waypoints and the steps' html_instructions are left
 * out.
 */
final class Directions {
    private static final double EARTH_RADIUS_M = 6371000;
    private static final double SPEED_M_PER_S = 30 / 3.6;

    static JsonObject answer(Map<String, String> query, JsonArray places) {
        JsonObject response = new JsonObject();
        JsonArray routes = new JsonArray();
        response.add("routes", routes);
        double[] origin = point(query.get("origin"), places);
        double[] destination = point(query.get("destination"), places);
        if (origin == null || destination == null) {
            response.addProperty("status", "NOT_FOUND");
            return response;
        }
        List<List<double[]>> legs = new ArrayList<>();
        List<double[]> leg = new ArrayList<>();
        leg.add(origin);
        String waypoints = query.get("waypoints");
        if (waypoints != null && !waypoints.isEmpty()) {
            // A leading "optimize:true" entry, which the directions service accepts for reordering
            // stops, does not parse as a point here and turns the whole answer into NOT_FOUND.
            for (String waypoint : waypoints.split("\\|")) {
                if (waypoint.isEmpty()) continue;
                boolean via = waypoint.startsWith("via:");
                double[] at = point(via ? waypoint.substring(4) : waypoint, places);
                if (at == null) {
                    response.addProperty("status", "NOT_FOUND");
                    return response;
                }
                leg.add(at);
                if (!via) {
                    legs.add(leg);
                    leg = new ArrayList<>();
                    leg.add(at);
                }
            }
        }
        leg.add(destination);
        legs.add(leg);

        JsonObject route = new JsonObject();
        JsonArray jsonLegs = new JsonArray();
        List<double[]> all = new ArrayList<>();
        for (List<double[]> points : legs) {
            JsonArray steps = new JsonArray();
            double legMetres = 0;
            for (int i = 0; i + 1 < points.size(); i++) {
                double metres = metres(points.get(i), points.get(i + 1));
                legMetres += metres;
                JsonObject step = section(metres, points.get(i), points.get(i + 1));
                JsonObject polyline = new JsonObject();
                polyline.addProperty("points", encode(points.subList(i, i + 2)));
                step.add("polyline", polyline);
                steps.add(step);
            }
            JsonObject jsonLeg = section(legMetres, points.get(0), points.get(points.size() - 1));
            jsonLeg.add("steps", steps);
            jsonLegs.add(jsonLeg);
            all.addAll(all.isEmpty() ? points : points.subList(1, points.size()));
        }
        route.add("legs", jsonLegs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(all));
        route.add("overview_polyline", overview);
        routes.add(route);
        response.addProperty("status", "OK");
        return response;
    }

    /** "place_id:ID" is looked up among the known places; anything else is "lat,lng". */
    private static double[] point(String value, JsonArray places) {
        if (value == null) return null;
        if (value.startsWith("place_id:")) {
            String id = value.substring("place_id:".length());
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("id").getAsString().equals(id)) {
                    return new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
                }
            }
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double metres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    private static JsonObject section(double metres, double[] start, double[] end) {
        long distance = Math.round(metres);
        long seconds = Math.round(metres / SPEED_M_PER_S);
        JsonObject section = new JsonObject();
        section.add("distance", measure(distance, distance < 1000 ? distance + " m"
                : String.format(Locale.US, "%.1f km", distance / 1000.0)));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : (minutes / 60) + (minutes / 60 == 1 ? " hour " : " hours ") + (minutes % 60) + " mins";
        section.add("duration", measure(seconds, text));
        section.add("start_location", location(start));
        section.add("end_location", location(end));
        return section;
    }

    private static JsonObject measure(long value, String text) {
        JsonObject measure = new JsonObject();
        measure.addProperty("text", text);
        measure.addProperty("value", value);
        return measure;
    }

    private static JsonObject location(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", point[0]);
        location.addProperty("lng", point[1]);
        return location;
    }

    /** The encoded polyline format: scaled, delta-coded, zig-zagged 5-bit groups. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
