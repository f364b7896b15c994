/*
 * Turns a directions JSON feed into point lists for drawing. parseRoutes walks each route's legs
 * and steps and hands every step's encoded polyline to decodePolyline. It then flattens all
 * decoded points of one route into one ordered list of lat/lng string maps. Any read or decode
 * failure makes the whole result null rather than a partial list.
 */
package com.tornedex.volantparcel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteParser {

    /**
     * Decodes an encoded polyline into its points.
     */
    private List<LatLng> decodePolyline(String encodedPoints) {
        // Each point is stored as a difference from the one before, so lat and lng carry running
        // totals across loop passes, in units of 1e-5 degrees.
        final List<LatLng> path = new ArrayList<>();
        int len = encodedPoints.length();
        int index = 0;
        int lat = 0, lng = 0;

        while (index < len) {
            int result = 0;
            int shift = 0;
            int b;
            do {
                // Each character holds 5 data bits after subtracting 63, and a chunk of 0x20 or
                // more means another chunk follows, filled in from the low bits up. A string that
                // ends mid-value makes charAt throw, which parseRoutes turns into null.
                b = encodedPoints.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit is the sign: 'A' gives b = 2, result 2, delta +1, while '@' gives result
            // 1 and delta ~0 = -1.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 0;
            shift = 0;
            do {
                b = encodedPoints.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // For example "AA" decodes to one point at 0.00001, 0.00001.
            path.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }

        return path;
    }

    /**
     * Transform the Json object into a valid list of map object
     *
     * @param jObject The feed
     * @return List of Locations, or null when the feed cannot be read whole
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes, jLegs, jSteps;

        try {

            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            for(int i=0;i<jRoutes.length();i++){
                // All legs and steps of one route feed the same path, so leg boundaries are not
                // kept.
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();

                /** Traversing all legs */
                for(int j=0;j<jLegs.length();j++){
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");

                    /** Traversing all steps */
                    for(int k=0;k<jSteps.length();k++){
                        String polyline = "";
                        // A points value that is not a string throws ClassCastException, which the
                        // generic handler below turns into null.
                        polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePolyline(polyline);

                        /** Traversing all points */
                        for(int l=0;l<list.size();l++){
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(((LatLng)list.get(l)).latitude) );
                            hm.put("lng", Double.toString(((LatLng)list.get(l)).longitude) );
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            // A route that cannot be read whole is no answer
            e.printStackTrace();
            return null;
        } catch (Exception e){
            return null;
        }
        return routes;
    }


}
