// Backend stand-in for tests/start (not the real backend): routes by method + path pattern.
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Patterns are relative to /v1|v2|v3/, with {name} segments, for example "company/{id}/preferences".
 * A pattern starting with "v1/", "v2/" or "v3/" only matches that version and wins over an
 * unversioned one. Trailing slashes are ignored. When several routes match, the one with the most
 * literal segments wins. Every route needs a valid bearer token unless marked {@link Route#noAuth()}.
 */
public final class Router {

    /** A route handler; it returns a reply or throws {@link Reply#fail}. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Route {
        final String method;
        final String version;
        final String[] segments;
        final Handler handler;
        boolean auth = true;

        Route(String method, String pattern, Handler handler) {
            String p = trim(pattern);
            String v = null;
            if (p.matches("v[123](/.*)?")) {
                v = p.substring(0, 2);
                p = trim(p.substring(2));
            }
            this.method = method;
            this.version = v;
            this.segments = p.isEmpty() ? new String[0] : p.split("/");
            this.handler = handler;
        }

        /** Marks the route as callable without a token (a valid token still sets the user). */
        public Route noAuth() {
            auth = false;
            return this;
        }

        Map<String, String> match(String version, String[] path) {
            if (this.version != null && !this.version.equals(version)) return null;
            if (path.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }

        int score() {
            int literals = 0;
            for (String s : segments) if (!s.startsWith("{")) literals++;
            return literals * 10 + (version != null ? 5 : 0);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    public Router(Store store) {
        this.store = store;
    }

    public Route get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Route post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    public Route put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    public Route delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    public Route patch(String pattern, Handler handler) {
        return add("PATCH", pattern, handler);
    }

    public synchronized Route add(String method, String pattern, Handler handler) {
        Route route = new Route(method.toUpperCase(), pattern, handler);
        routes.add(route);
        return route;
    }

    /** Finds the route, checks the token and runs the handler; every failure becomes an error reply. */
    Reply dispatch(String method, String version, String path, Map<String, List<String>> query,
                   Map<String, String> headers, Object body) {
        String[] segments = trim(path).isEmpty() ? new String[0] : trim(path).split("/");
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        synchronized (this) {
            for (Route route : routes) {
                Map<String, String> params = route.match(version, segments);
                if (params == null) continue;
                pathKnown = true;
                if (!route.method.equals(method)) continue;
                if (best == null || route.score() > best.score()) {
                    best = route;
                    bestParams = params;
                }
            }
        }
        if (best == null) {
            return pathKnown ? Reply.error(405, "Method " + method + " not allowed on " + path)
                    : Reply.error(404, "No route for " + method + " /" + version + "/" + trim(path));
        }
        Request request = new Request(method, version, trim(path), query, headers, body, bestParams, store);
        try {
            authenticate(request, best.auth);
            return best.handler.handle(request);
        } catch (Reply.Failure f) {
            return f.reply;
        } catch (org.json.JSONException e) {
            return Reply.error(400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.error(500, "Internal error: " + e);
        }
    }

    private void authenticate(Request request, boolean required) {
        String header = request.header("Authorization");
        String token = null;
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = header.substring(7).trim();
        }
        String userId = token == null || token.isEmpty() ? null : store.userForToken(token);
        if (userId != null && store.find("users", userId) == null) userId = null;
        if (userId != null) {
            request.userId = userId;
            request.token = token;
            return;
        }
        if (!required) return;
        if (token == null || token.isEmpty() || token.equals("null")) {
            throw Reply.fail(401, "Authorization token missing");
        }
        throw Reply.fail(401, store.tokenExpired(token) ? "Access token expired" : "Invalid access token");
    }

    static String trim(String path) {
        int start = 0, end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        return path.substring(start, end);
    }
}
