package in.garrinix.track_and_trace.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Endpoints, messaging keys and channels of each build (dev, local, demo, pre-prod, QA,
 * production). Every build talks to the backend named by the one setting "backend.url" (a system
 * property; default the backend stand-in on this machine, port 8080). Keys are placeholders.
 */
public class ApiConstants {

    public static final String BASE_URL = System.getProperty("backend.url", "http://127.0.0.1:8080/v1/");
    public static final String MAP_API_KEY = "placeholder-maps-key";
    public static final String GOOGLE_MAP_SERVER_KEY_ = "placeholder-maps-server-key";

    public static final Map<String, String> URL_DEV = build("dev");
    public static final Map<String, String> URL_LOCAL = build("local");
    public static final Map<String, String> URL_DEMO = build("demo");
    public static final Map<String, String> URL_PRE_PROD = build("preprod");
    public static final Map<String, String> URL_QA = build("qa");
    public static final Map<String, String> URL_PRODUCTION = build("production");

    private static Map<String, String> build(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("baseUrl", BASE_URL);
        map.put("subscribeKey", "sub-c-" + name);
        map.put("publishKey", "pub-c-" + name);
        map.put("vehicle_channel", name + "_vehicle_");
        map.put("organization_channel", name + "_organization_");
        map.put("user_channel", name + "_user_");
        map.put("trips_local_company_", name + "_trips_company_");
        return map;
    }
}
