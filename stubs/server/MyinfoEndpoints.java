/*
 * Stand-in for the app's server: the endpoints of one area of the app, over the shared Store.
 * My page: album, visitors, membership text, photo upload and partner requirements.
 */
package server;

import com.pelneno.bean.MatcherTerm;
import com.pelneno.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MyinfoEndpoints {

    private final AppServer server;
    /** Partner requirements by user id. */
    final Map<Long, MatcherTerm> terms = new HashMap<Long, MatcherTerm>();

    MyinfoEndpoints(AppServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        server.on("/userservice/getmyalbumphotolist", req -> store.gson.toJson(album(req.getLong("mid"))));
        server.on("/userservice/visitor", req -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            List<Long> ids = store.visitors.get(req.getLong("uid"));
            for (int i = 0; ids != null && i < ids.size(); i++) {
                User v = store.user(ids.get(i));
                Map<String, Object> visitor = new LinkedHashMap<String, Object>();
                visitor.put("uid", ids.get(i));
                visitor.put("icon", v == null ? "" : v.getIcon());
                list.add(visitor);
            }
            return store.gson.toJson(list);
        });
        server.on("/userservice/service", req -> {
            User u = store.user(req.getLong("uid"));
            return u == null ? "" : (u.getMemberCertification() > 0 ? "会员" : "普通用户");
        });
        // The newest photo goes first and becomes the avatar.
        server.on("/fileservice/upload", req -> {
            User u = store.user(req.getLong("uid"));
            byte[] file = req.files.get("file");
            if (u == null || file == null || file.length == 0) {
                return "0";
            }
            List<String> album = album(u.getId());
            String path = "/photo/" + u.getId() + "/" + System.nanoTime() + ".jpg";
            store.photos.put(path, file);
            album.add(0, path);
            store.albums.put(u.getId(), album);
            u.setIcon(path);
            u.setPhotoCount(album.size());
            return String.valueOf(album.size());
        });
        server.on("/userservice/getmatcherterm", req -> {
            MatcherTerm term = terms.get(req.getLong("uid"));
            return term == null ? "" : store.gson.toJson(term);
        });
        // Saves the requirements and copies them to the user's mt* fields.
        server.on("/userservice/savematcherterm", req -> {
            MatcherTerm term = store.gson.fromJson(req.get("matcherterm"), MatcherTerm.class);
            User u = term == null ? null : store.user(term.getUserId());
            if (u == null) {
                return "false";
            }
            MatcherTerm old = terms.get(u.getId());
            term.setId(u.getId());
            term.setAddTime(old == null ? store.now() : old.getAddTime());
            term.setUpdateTime(store.now());
            terms.put(u.getId(), term);
            u.setMtProvinceId(term.getInhabitId());
            u.setMtAge(range(term.getStartAge(), term.getEndAge(), "岁"));
            u.setMtStature(range(term.getStartStature(), term.getEndStature(), "厘米"));
            u.setMtEducationId(term.getEducationId());
            u.setMtWorkMoneyId(term.getWorkmoneyId());
            return "true";
        });
    }

    private List<String> album(long uid) {
        List<String> album = server.store.albums.get(uid);
        return album == null ? new ArrayList<String>() : album;
    }

    /** "20-30岁", "20岁以上", "30岁以下" or "不限" (0 is no limit). */
    private static String range(int start, int end, String unit) {
        if (start > 0 && end > 0) {
            return start + "-" + end + unit;
        } else if (start > 0) {
            return start + unit + "以上";
        } else if (end > 0) {
            return end + unit + "以下";
        }
        return "不限";
    }
}
