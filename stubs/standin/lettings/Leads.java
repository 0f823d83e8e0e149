/* Stand-in for the listings server the app calls (see ListingsServer): the lead portal, which checks and keeps the check-availability forms it is sent. */
package standin.lettings;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

final class Leads {
    private static int leadCount;

    private Leads() {
    }

    /** Accepts a form with a name, a valid e-mail and a known listing; the server keeps its body. */
    static synchronized ListingsServer.Response submit(Map<String, String> form, Set<String> listingIds) {
        String problem = null;
        if (isBlank(form.get("first_name")) || isBlank(form.get("last_name"))) {
            problem = "first_name and last_name are required";
        } else if (form.get("email") == null || !form.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            problem = "a valid email is required";
        } else if (!listingIds.contains(form.get("listing_id"))) {
            problem = "unknown listing_id " + form.get("listing_id");
        }
        if (problem != null) {
            return ListingsServer.Response.error(400, problem);
        }
        leadCount++;
        return new ListingsServer.Response(200, "application/json; charset=utf-8",
                ("{\"status\":\"submitted\",\"lead_id\":" + leadCount + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
