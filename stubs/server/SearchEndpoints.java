/*
 * Stand-in for the app's server: the endpoints of one area of the app, over the shared Store.
 * Search and nearby: the filtered search, the users nearest to the asker with their distance,
 * and greeting a whole list of users at once.
 */
package server;

import com.google.gson.reflect.TypeToken;
import com.pelneno.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class SearchEndpoints {

    private final AppServer server;
    /** The greeting rules of sayhello (daily limit and intercepts). */
    private final MainEndpoints greetings;

    SearchEndpoints(AppServer server) {
        this.server = server;
        this.greetings = server.main;
    }

    void register() {
        // 0 in any bound means no limit on it
        server.on("/searchservice/search", req -> {
            long uid = req.getLong("uid");
            int province = req.getInt("provinceid");
            int startAge = req.getInt("startage");
            int endAge = req.getInt("endage");
            int startStature = req.getInt("startstature");
            int endStature = req.getInt("endstature");
            List<User> found = new ArrayList<User>();
            for (User u : server.store.users.values()) {
                if (u.getId() == uid
                        || province > 0 && u.getInhabitProvinceId() != province
                        || startAge > 0 && u.getAge() < startAge
                        || endAge > 0 && u.getAge() > endAge
                        || startStature > 0 && u.getStature() < startStature
                        || endStature > 0 && u.getStature() > endStature) {
                    continue;
                }
                found.add(shown(u, uid));
            }
            return server.store.gson.toJson(found);
        });
        // the other users, nearest first (those with no position last), each with its distance
        server.on("/searchservice/nearby", req -> {
            final long uid = req.getLong("uid");
            List<User> near = new ArrayList<User>();
            for (User u : server.store.users.values()) {
                if (u.getId() != uid) {
                    near.add(shown(u, uid));
                }
            }
            Collections.sort(near, Comparator.comparingDouble(u -> km(uid, u.getId())));
            return server.store.gson.toJson(near);
        });
        // greets every listed user as a hello from nearby would: 0, or the code that stopped one
        server.on("/msgservice/calluser", req -> {
            long sendid = req.getLong("sendid");
            List<Long> ids = server.store.gson.fromJson(req.get("recevid"), new TypeToken<List<Long>>() {
            }.getType());
            int result = ids == null ? -1 : 0;
            for (int i = 0; ids != null && i < ids.size(); i++) {
                long id = ids.get(i) == null ? 0 : ids.get(i);
                int code = greetings.callCode(sendid, id);
                if (code == 0) {
                    server.store.addMessage(sendid, id, NEARBY_HELLO, 0);
                } else if (code != 1 && result == 0) {
                    result = code;
                }
            }
            return String.valueOf(result);
        });
    }

    /** The text of a greeting from nearby (sayhello type 6). */
    static final String NEARBY_HELLO = "我就在你附近，认识一下吧！";

    /** A copy of a user as another user sees it: no password, its distance, and whether greeted. */
    User shown(User u, long viewer) {
        User c = server.store.gson.fromJson(server.store.gson.toJson(u), User.class);
        c.setPassword(null);
        c.setDistance(distance(viewer, u.getId()));
        c.setCall(greetings.callCode(viewer, u.getId()) == 1 ? 1 : 0);
        return c;
    }

    /** The great-circle (haversine) distance between two users' positions; NaN when either has none. */
    double km(long a, long b) {
        double[] p = server.store.positions.get(a);
        double[] q = server.store.positions.get(b);
        if (p == null || q == null) {
            return Double.NaN;
        }
        double dLat = Math.toRadians(q[0] - p[0]);
        double dLng = Math.toRadians(q[1] - p[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The distance text the nearby rows show, e.g. "3.2km"; null when either has no position. */
    private String distance(long a, long b) {
        double km = km(a, b);
        return Double.isNaN(km) ? null : String.format(Locale.US, "%.1fkm", km);
    }
}
