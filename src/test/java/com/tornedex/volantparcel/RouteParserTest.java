/*
 * Checks how a directions JSON response is read into paths of latitude and longitude strings. A
 * response that can be read becomes one path per route, with the points of all its legs joined in
 * order. A response that cannot be read in full gives null, and no partial route.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class RouteParserTest extends AppTest {

    // Two legs of one step each: (38.5,-120.2) to (40.7,-120.95), then from there to (43.252,-126.453).
    private static final String TWO_LEGS = "{\"routes\":[{\"legs\":["
            + "{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]},"
            + "{\"steps\":[{\"polyline\":{\"points\":\"_flwFn`faV_mqNvxq`@\"}}]}]}]}";

    @Test
    public void aRouteWithTwoLegsIsOnePathThroughAllTheirPointsInOrder() throws Exception {
        // Each leg has one step whose polyline gives two points. The second leg starts where the
        // first ends, so that shared point appears twice, at indexes 1 and 2, and the final point
        // sits at index 3.
        List<List<HashMap<String, String>>> routes = new RouteParser().parseRoutes(new JSONObject(TWO_LEGS));
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals(4, path.size());
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("40.7", path.get(1).get("lat"));
        assertEquals("-120.95", path.get(1).get("lng"));
        assertEquals("43.252", path.get(3).get("lat"));
        assertEquals("-126.453", path.get(3).get("lng"));
    }

    @Test
    public void aResponseThatCannotBeReadWholeGivesNoRoutes() throws Exception {
        // A response without a routes array, such as a bare status, also gives null rather than an
        // empty list.
        assertNull(new RouteParser().parseRoutes(new JSONObject("{\"status\":\"NOT_FOUND\"}")));
        // The second leg's step lacks its polyline: no path of the first leg alone
        assertNull(new RouteParser().parseRoutes(new JSONObject(TWO_LEGS.replace("\"polyline\":{\"points\":\"_flwFn`faV_mqNvxq`@\"}", "\"distance\":{}"))));
    }
}
