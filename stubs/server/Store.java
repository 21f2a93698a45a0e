/*
 * Stand-in for the app's server: the in-memory data that the replacement's endpoints share
 * (accounts and profiles, positions, albums, messages and visits). Nothing is kept on disk.
 */
package server;

import com.google.gson.Gson;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Store {

    public final Gson gson = new Gson();
    public final Random random = new Random();
    /** Accounts by id; ids start at 100001 so that each also makes a valid user name. */
    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    /** Photo paths by user id; [0] is the avatar. */
    public final Map<Long, List<String>> albums = new HashMap<Long, List<String>>();
    /** Uploaded photo bytes by photo path, served at that path. */
    public final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    /** All messages, oldest first; a message's id is its index + 1. */
    public final List<Messages> messages = new ArrayList<Messages>();
    /** Positions (latitude, longitude) by user id, as registration sent them; none when it sent 0,0. */
    public final Map<Long, double[]> positions = new HashMap<Long, double[]>();
    /** Visitor ids by visited user id, newest first. */
    public final Map<Long, List<Long>> visitors = new HashMap<Long, List<Long>>();
    private long nextUserId = 100001;

    /** A new account with its id, a user name equal to the id and a random 6-letter password. */
    public User addUser(int sex, int age) {
        User u = new User();
        u.setId(nextUserId++);
        u.setUsername(String.valueOf(u.getId()));
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            pwd.append((char) ('a' + random.nextInt(26)));
        }
        u.setPassword(pwd.toString());
        u.setSex(sex);
        u.setAge(age);
        u.setNickname("会员" + u.getId());
        // No partner requirements yet: no limit.
        u.setMtAge("不限");
        u.setMtStature("不限");
        u.setLastLoginDate(now());
        users.put(u.getId(), u);
        return u;
    }

    public User user(long id) {
        return users.get(id);
    }

    /** Stores a message from one user to another, unread by its receiver. */
    public Messages addMessage(long from, long to, String content, int type) {
        Messages m = new Messages();
        m.setSendUserId(from);
        m.setRecevUserId(to);
        m.setContent(content);
        m.setType(type);
        m.setCanRead(1);
        m.setAddTime(now());
        User sender = user(from);
        if (sender != null) {
            m.setSendNickName(sender.getNickname());
            m.setSendIcon(sender.getIcon());
        }
        messages.add(m);
        return m;
    }

    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
