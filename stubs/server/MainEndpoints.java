/*
 * Stand-in for the app's server: the endpoints of one area of the app, over the shared Store.
 * Main area: recommended people and the next profile, profile visits and albums, the recent
 * visitor for the bottom window, greetings with their daily limit, today's picks and the newest
 * version of the app.
 */
package server;

import com.pelneno.bean.Messages;
import com.pelneno.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainEndpoints {

    /** Greetings a day for users who are not members; the next one answers 2 (must pay). */
    static final int DAILY_LIMIT = 10;
    /** Greetings a day allowed before the profile (height) must be filled in (3). */
    static final int FREE_BEFORE_PROFILE = 3;
    /** Greetings a day allowed before a photo is needed (4). */
    static final int FREE_BEFORE_PHOTO = 5;
    /** The newest version of the app the server offers. */
    public volatile String latestVersion = "1.0";

    private final AppServer server;
    /** The last uid handed out by nextuid, by asker. */
    private final Map<Long, Long> lastNext = new HashMap<Long, Long>();

    MainEndpoints(AppServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        server.on("/searchservice/getrecommenduserlist", req -> {
            long uid = req.getLong("uid");
            int page = Math.max(1, req.getInt("page"));
            int size = req.getInt("showsize") > 0 ? req.getInt("showsize") : 6;
            List<User> others = others(uid);
            List<User> shown = new ArrayList<User>();
            for (int i = (page - 1) * size; i < Math.min(others.size(), page * size); i++) {
                shown.add(server.search.shown(others.get(i), uid));
            }
            return store.gson.toJson(shown);
        });
        // the users in turn after the last one given to this asker, from the first again at the end
        server.on("/searchservice/nextuid", req -> {
            long myid = req.getLong("myid");
            List<User> others = others(myid);
            if (others.isEmpty()) {
                return "0";
            }
            long last = lastNext.containsKey(myid) ? lastNext.get(myid) : 0;
            long next = others.get(0).getId();
            for (User u : others) {
                if (u.getId() > last) {
                    next = u.getId();
                    break;
                }
            }
            lastNext.put(myid, next);
            return String.valueOf(next);
        });
        server.on("/userservice/touserinfo", req -> {
            long mid = req.getLong("mid");
            long otherid = req.getLong("otherid");
            if (store.user(mid) != null && store.user(otherid) != null && mid != otherid) {
                List<Long> ids = store.visitors.get(otherid);
                if (ids == null) {
                    ids = new ArrayList<Long>();
                    store.visitors.put(otherid, ids);
                }
                ids.remove(Long.valueOf(mid));
                ids.add(0, mid);
            }
            return "";
        });
        server.on("/userservice/getalbumphotolist", req -> {
            List<String> album = store.albums.get(req.getLong("uid"));
            List<String> shown = new ArrayList<String>();
            int size = req.getInt("showsize");
            for (int i = 0; album != null && i < album.size() && (size <= 0 || i < size); i++) {
                shown.add(album.get(i));
            }
            return store.gson.toJson(shown);
        });
        // the newest visitor of mid, or nothing
        server.on("/userservice/getvisits", req -> {
            List<Long> ids = store.visitors.get(req.getLong("mid"));
            User v = ids == null || ids.isEmpty() ? null : store.user(ids.get(0));
            if (v == null) {
                return "";
            }
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("uid", v.getId());
            bean.put("icon", v.getIcon());
            bean.put("sex", v.getSex());
            bean.put("msgContext", v.getNickname() + "（" + v.getAge() + "岁）刚刚看了你的资料，打个招呼吧");
            return store.gson.toJson(bean);
        });
        server.on("/msgservice/cancall", req -> String.valueOf(callCode(req.getLong("sendid"), req.getLong("recevid"))));
        server.on("/msgservice/sayhello", req -> {
            long sendid = req.getLong("sendid");
            long recevid = req.getLong("recevid");
            int code = callCode(sendid, recevid);
            if (code == 0) {
                store.addMessage(sendid, recevid, helloText(req.getInt("type")), 0);
            }
            return String.valueOf(code);
        });
        // two users of the other sex (others when there are too few), in random order
        server.on("/loginservice/getloginpkuser", req -> {
            long mid = req.getLong("mid");
            User me = store.user(mid);
            List<User> others = others(mid);
            Collections.shuffle(others, store.random);
            List<User> pair = new ArrayList<User>();
            for (User u : others) {
                if (pair.size() < 2 && (me == null || u.getSex() != me.getSex())) {
                    pair.add(server.search.shown(u, mid));
                }
            }
            for (User u : others) {
                if (pair.size() < 2 && me != null && u.getSex() == me.getSex()) {
                    pair.add(server.search.shown(u, mid));
                }
            }
            return store.gson.toJson(pair);
        });
        // the address of a newer package, or nothing when the asker's version is the newest
        server.on("/sysservice/checkversion", req ->
                compareVersions(latestVersion, req.get("version")) > 0
                        ? server.url() + "/download/jimo-" + latestVersion + ".apk" : "");
    }

    /**
     * 0 may say hello; 1 already greeted today; 2 daily limit reached, must pay; 3 profile (height)
     * missing; 4 photo missing; -1 no such user.
     */
    int callCode(long sendid, long recevid) {
        User sender = server.store.user(sendid);
        if (sender == null || server.store.user(recevid) == null || sendid == recevid) {
            return -1;
        }
        Set<Long> today = greetedToday(sendid);
        if (today.contains(recevid)) {
            return 1;
        }
        if (today.size() >= FREE_BEFORE_PROFILE && sender.getStature() <= 0) {
            return 3;
        }
        List<String> album = server.store.albums.get(sendid);
        boolean hasPhoto = (sender.getIcon() != null && !sender.getIcon().isEmpty())
                || (album != null && !album.isEmpty());
        if (today.size() >= FREE_BEFORE_PHOTO && !hasPhoto) {
            return 4;
        }
        if (today.size() >= DAILY_LIMIT && sender.getMemberCertification() <= 0) {
            return 2;
        }
        return 0;
    }

    /** Users sendid greeted today: the receivers of its greetings (message type 0). */
    private Set<Long> greetedToday(long sendid) {
        String day = server.store.now().substring(0, 10);
        Set<Long> ids = new HashSet<Long>();
        for (Messages m : server.store.messages) {
            if (m.getType() == 0 && m.getSendUserId() == sendid && m.getAddTime().startsWith(day)) {
                ids.add(m.getRecevUserId());
            }
        }
        return ids;
    }

    private static String helloText(int type) {
        switch (type) {
            case 1:
                return "我喜欢你，可以认识一下吗？";
            case 3:
                return "在今日推荐里我选择了你，交个朋友吧！";
            case 4:
                return "看到你来看过我，打个招呼吧！";
            case 6:
                return "我就在你附近，认识一下吧！";
            default:
                return "你好，很高兴认识你！";
        }
    }

    private List<User> others(long uid) {
        List<User> others = new ArrayList<User>();
        for (User u : server.store.users.values()) {
            if (u.getId() != uid) {
                others.add(u);
            }
        }
        return others;
    }

    /** Compares dotted version names part by part as numbers: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
