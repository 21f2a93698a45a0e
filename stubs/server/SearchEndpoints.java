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
import java.util.Random;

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
        // the other users, nearest first, each with its distance from the asker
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
    private User shown(User u, long viewer) {
        User c = server.store.gson.fromJson(server.store.gson.toJson(u), User.class);
        c.setPassword(null);
        c.setDistance(distance(viewer, u.getId()));
        c.setCall(greetings.callCode(viewer, u.getId()) == 1 ? 1 : 0);
        return c;
    }

    /**
     * The store keeps no coordinates, so each user stands at a fixed spot of its own (from its id)
     * within 10 km of the city centre; distances between those spots are real.
     */
    static double km(long a, long b) {
        Random ra = new Random(a * 0x9E3779B97F4A7C15L);
        Random rb = new Random(b * 0x9E3779B97F4A7C15L);
        double dx = (ra.nextDouble() - rb.nextDouble()) * 20;
        double dy = (ra.nextDouble() - rb.nextDouble()) * 20;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** The distance text the nearby rows show, e.g. "3.2km". */
    static String distance(long a, long b) {
        return String.format(Locale.US, "%.1fkm", km(a, b));
    }
}
