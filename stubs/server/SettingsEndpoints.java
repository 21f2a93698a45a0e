/*
 * Stand-in for the app's server: the endpoints of one area of the app, over the shared Store.
 * Settings area: feedback and reports, mobile and ID card verification, the helper, auto-reply
 * and matchmaker settings. All of it is kept in this object's fields, in memory.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsEndpoints {

    /** A feedback message (/sysservice/leavemessage) or a report (/sysservice/report). */
    public static class Note {
        public long mid;
        public long otherid;
        public String content;
        public String mobile;
        public String time;
    }

    /** A submitted ID card: state 2 pending, 1 verified. */
    public static class Card {
        public String cardid;
        public String name;
        public int state;
    }

    private final AppServer server;
    public final List<Note> feedback = new ArrayList<Note>();
    public final List<Note> reports = new ArrayList<Note>();
    /** Codes sent and not yet used, by uid + "/" + mobile. */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** Verified mobile numbers by uid. */
    public final Map<Long, String> mobiles = new HashMap<Long, String>();
    public final Map<Long, Card> cards = new HashMap<Long, Card>();
    /** Helper (1 on), auto-reply (0 all, 1 part) and matchmaker (1 on) by uid; absent is 0. */
    public final Map<Long, Integer> aide = new HashMap<Long, Integer>();
    public final Map<Long, Integer> reply = new HashMap<Long, Integer>();
    public final Map<Long, Integer> hongniang = new HashMap<Long, Integer>();

    SettingsEndpoints(AppServer server) {
        this.server = server;
    }

    /** The code last sent to this mobile for this user, or null. */
    public String sentCode(long uid, String mobile) {
        synchronized (server.store) {
            return codes.get(uid + "/" + mobile);
        }
    }

    void register() {
        server.on("/sysservice/leavemessage", req -> {
            feedback.add(note(req.getLong("mid"), 0, req.get("content"), req.get("mobile")));
            return "true";
        });
        server.on("/sysservice/report", req -> {
            reports.add(note(req.getLong("mid"), req.getLong("otherid"), req.get("content"), null));
            return "true";
        });

        // 手机验证：发码后同一号码带上正确的码才算验证
        server.on("/validateservice/sendstate", req -> {
            String mobile = req.get("mobile").trim();
            if (!known(req.getLong("uid")) || !mobile.matches("1\\d{10}")) {
                return "0";
            }
            String code = String.format("%06d", server.store.random.nextInt(1000000));
            codes.put(req.getLong("uid") + "/" + mobile, code);
            return "1";
        });
        server.on("/validateservice/mobile", req -> {
            long uid = req.getLong("uid");
            String mobile = req.get("mobile").trim();
            String code = codes.get(uid + "/" + mobile);
            if (code == null || !code.equals(req.get("code").trim())) {
                return "0";
            }
            codes.remove(uid + "/" + mobile);
            mobiles.put(uid, mobile);
            return "1";
        });
        server.on("/validateservice/mobilestate", req -> mobiles.containsKey(req.getLong("uid")) ? "1" : "0");

        // 身份证：提交后待审核
        server.on("/validateservice/cardidstate", req -> {
            Card card = cards.get(req.getLong("uid"));
            return card == null ? "0" : String.valueOf(card.state);
        });
        server.on("/validateservice/cardid", req -> {
            if (!known(req.getLong("uid")) || req.get("cardid").trim().isEmpty() || req.get("name").trim().isEmpty()) {
                return "0";
            }
            Card card = new Card();
            card.cardid = req.get("cardid").trim();
            card.name = req.get("name").trim();
            card.state = 2;
            cards.put(req.getLong("uid"), card);
            return "1";
        });

        stateEndpoints("/setservice/aidestate", "/setservice/aide", "state", aide);
        stateEndpoints("/setservice/replystate", "/setservice/reply", "type", reply);
        stateEndpoints("/setservice/hongniangstate", "/setservice/hongniang", "state", hongniang);
    }

    /** A read path (uid → state) and a save path (uid, field → the saved state); -1 for no such user. */
    private void stateEndpoints(String getPath, String setPath, String field, Map<Long, Integer> states) {
        server.on(getPath, req -> {
            if (!known(req.getLong("uid"))) {
                return "-1";
            }
            Integer state = states.get(req.getLong("uid"));
            return String.valueOf(state == null ? 0 : state);
        });
        server.on(setPath, req -> {
            if (!known(req.getLong("uid"))) {
                return "-1";
            }
            states.put(req.getLong("uid"), req.getInt(field));
            return String.valueOf(req.getInt(field));
        });
    }

    private boolean known(long uid) {
        return server.store.user(uid) != null;
    }

    private Note note(long mid, long otherid, String content, String mobile) {
        Note n = new Note();
        n.mid = mid;
        n.otherid = otherid;
        n.content = content;
        n.mobile = mobile;
        n.time = server.store.now();
        return n;
    }
}
