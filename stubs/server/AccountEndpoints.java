/*
 * Stand-in for the app's server: the endpoints of one area of the app, over the shared Store.
 * Account area: registration, login, user names, profiles, the registration guide and the
 * app's usage logs.
 */
package server;

import com.pelneno.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers its endpoints on the AppServer and keeps per-user state in its own maps beside the
 * shared Store. Registration creates the user through Store.addUser and keeps a position only when
 * lat or lng is nonzero. User names are found by scanning all users, and the first match wins. The
 * guide lists the QUESTIONS not yet answered, and answering records the type field as a question
 * id. No questions are given when fateUser finds no user of the other sex; for an unknown mid it
 * looks for sex 1. isfirstlogin answers 1 only on a user's first call of each day, compared by the
 * first ten characters of Store.now().
 */
class AccountEndpoints {

    /** A registration guide question; {BLOOD} {AGE} {PROVINCE} {MARRIAGE} are the other user's. */
    static class Question {
        int questionId;
        String content;
        List<String> answersList;

        Question(int questionId, String content, String... answers) {
            this.questionId = questionId;
            this.content = content;
            this.answersList = Arrays.asList(answers);
        }
    }

    static final List<Question> QUESTIONS = Arrays.asList(
            new Question(1, "我是{BLOOD}型血，今年{AGE}岁，家在{PROVINCE}。你愿意认识一个外地的朋友吗？",
                    "愿意", "要看缘分", "只想找同城的"),
            new Question(2, "我的婚姻状况是{MARRIAGE}，你介意对方的婚史吗？",
                    "不介意", "有点介意", "很介意", "看缘分"),
            new Question(3, "我今年{AGE}岁，你能接受的年龄差是多少？",
                    "3岁以内", "5岁以内", "10岁以内", "年龄不是问题"),
            new Question(4, "都说{BLOOD}型血的人很固执，你觉得准吗？",
                    "很准", "不太准", "不信这个"),
            new Question(5, "第一次约会，你想去哪里？",
                    "咖啡厅", "电影院", "公园散步", "一起吃饭", "听对方的"));

    private final AppServer server;
    /** Question ids each user has answered. */
    final Map<Long, Set<Integer>> answered = new HashMap<Long, Set<Integer>>();
    /** Day of each user's last login (for the first login of the day). */
    final Map<Long, String> lastLoginDay = new HashMap<Long, String>();
    /** Version each user last reported. */
    final Map<Long, String> versions = new HashMap<Long, String>();
    /** Usage and notification click logs, one line each. */
    final List<String> logs = new ArrayList<String>();

    AccountEndpoints(AppServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        server.on("/userservice/reg", req -> {
            User u = reg(req);
            versions.put(u.getId(), req.get("version"));
            return store.gson.toJson(u);
        });
        server.on("/userservice/reguser", req -> store.gson.toJson(reg(req)));
        server.on("/sysservice/getuidbyname", req -> {
            User u = byName(req.get("username"));
            return String.valueOf(u != null && req.get("password").equals(u.getPassword()) ? u.getId() : 0);
        });
        server.on("/sysservice/editusername", req -> {
            User u = store.user(req.getLong("uid"));
            User other = byName(req.get("username"));
            if (u == null || req.get("username").isEmpty() || (other != null && other != u)) {
                return "false";
            }
            u.setUsername(req.get("username"));
            u.setPassword(req.get("password"));
            return "true";
        });
        server.on("/userservice/canlogin", req -> {
            User u = byName(req.get("username"));
            if (!req.params.containsKey("password")) {
                return String.valueOf(u == null); // the name is free to use
            }
            return String.valueOf(u != null && req.get("password").equals(u.getPassword()));
        });
        server.on("/searchservice/getuser", req -> {
            User u = store.user(req.getLong("uid"));
            return u == null ? "" : store.gson.toJson(server.search.shown(u, req.getLong("mid")));
        });
        // profile fields from the post; account, membership, credit and photos stay the server's
        server.on("/userservice/edituser", req -> {
            User posted = store.gson.fromJson(req.get("user"), User.class);
            User old = posted == null ? null : store.user(posted.getId());
            if (old != null) {
                posted.setUsername(old.getUsername());
                posted.setPassword(old.getPassword());
                posted.setMemberCertification(old.getMemberCertification());
                posted.setAuth(old.getAuth());
                posted.setCreditGrade(old.getCreditGrade());
                posted.setIcon(old.getIcon());
                posted.setPhotoCount(old.getPhotoCount());
                store.users.put(old.getId(), posted);
            }
            return "";
        });
        server.on("/loginservice/isfirstlogin", req -> {
            User u = store.user(req.getLong("mid"));
            String today = store.now().substring(0, 10);
            if (u == null || today.equals(lastLoginDay.get(u.getId()))) {
                return "0";
            }
            lastLoginDay.put(u.getId(), today);
            u.setLastLoginDate(store.now());
            return "1";
        });
        // the questions are about the other user: none when no user of the other sex exists
        server.on("/regservice/regguide", req -> {
            Set<Integer> done = answeredBy(req.getLong("mid"));
            List<Question> left = new ArrayList<Question>();
            for (Question q : fateUser(req.getLong("mid")) == null ? new ArrayList<Question>() : QUESTIONS) {
                if (!done.contains(q.questionId)) {
                    left.add(q);
                }
            }
            return store.gson.toJson(left);
        });
        server.on("/regservice/answer", req -> {
            answeredBy(req.getLong("mid")).add(req.getInt("type"));
            logs.add("answer " + req.get("mid") + " " + req.get("otherid") + " " + req.get("type") + " "
                    + req.get("answerid"));
            return "";
        });
        server.on("/componentservice/fateuser", req -> store.gson.toJson(fateUser(req.getLong("mid"))));
        server.on("/sysservice/userlog", req -> {
            logs.add("userlog " + req.get("uid") + " " + req.get("type"));
            return "";
        });
        server.on("/sysservice/notifyclicklog", req -> {
            logs.add("notifyclick " + req.get("uid") + " " + req.get("msgid"));
            return "";
        });
        server.on("/sysservice/version", req -> {
            versions.put(req.getLong("uid"), req.get("version"));
            return "";
        });
    }

    private User reg(AppServer.Request req) {
        User u = server.store.addUser(req.getInt("sex"), req.getInt("age"));
        u.setFromChannel(req.get("fromChannel"));
        // 0,0 is what the app sends when the phone has no location
        double lat = req.getDouble("lat");
        double lng = req.getDouble("lng");
        if (lat != 0 || lng != 0) {
            server.store.positions.put(u.getId(), new double[] {lat, lng});
        }
        return u;
    }

    private User byName(String username) {
        for (User u : server.store.users.values()) {
            if (username.equals(u.getUsername())) {
                return u;
            }
        }
        return null;
    }

    private Set<Integer> answeredBy(long uid) {
        Set<Integer> done = answered.get(uid);
        if (done == null) {
            done = new HashSet<Integer>();
            answered.put(uid, done);
        }
        return done;
    }

    /** A random user of the other sex, or null when there is none. */
    private User fateUser(long mid) {
        Store store = server.store;
        User me = store.user(mid);
        int sex = me == null ? 1 : 1 - me.getSex();
        List<User> matches = new ArrayList<User>();
        for (User u : store.users.values()) {
            if (u.getId() != mid && u.getSex() == sex) {
                matches.add(u);
            }
        }
        return matches.isEmpty() ? null : matches.get(store.random.nextInt(matches.size()));
    }
}
