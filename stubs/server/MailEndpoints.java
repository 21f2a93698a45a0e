/*
 * Stand-in for the app's server: the message endpoints (mail list, chat, read states and unread
 * counts, question messages) over the shared Store. A message's id is its index in
 * store.messages + 1; recevStatus 0 means unread by its receiver.
 */
package server;

import com.pelneno.bean.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MailEndpoints {

    /** The question that writeqamsg sends: problem text with #OP# for the chosen answer. */
    static final int QA_PROBLEM_ID = 1;

    private final AppServer server;

    MailEndpoints(AppServer server) {
        this.server = server;
    }

    void register() {
        Store store = server.store;
        // The inbox: one row per sender, the newest message from each, newest first.
        server.on("/msgservice/getmsglist", req -> {
            long uid = req.getLong("uid");
            List<Messages> rows = new ArrayList<Messages>();
            Set<Long> senders = new HashSet<Long>();
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                Messages m = store.messages.get(i);
                if (m.getRecevUserId() == uid && senders.add(m.getSendUserId())) {
                    rows.add(m);
                }
            }
            return store.gson.toJson(page(rows, req.getInt("page"), req.getInt("showsize")));
        });
        server.on("/msgservice/getmsgcount", req -> {
            int count = 0;
            for (Messages m : store.messages) {
                if (m.getRecevUserId() == req.getLong("uid")) {
                    count++;
                }
            }
            return String.valueOf(count);
        });
        // Both directions between two users; page 1 holds the newest, each page oldest first.
        server.on("/msgservice/getmsgdetaillist", req -> {
            List<Messages> newestFirst = new ArrayList<Messages>();
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                Messages m = store.messages.get(i);
                if (between(m, req.getLong("myid"), req.getLong("otherid"))) {
                    newestFirst.add(m);
                }
            }
            List<Messages> page = page(newestFirst, req.getInt("page"), req.getInt("showsize"));
            Collections.reverse(page);
            return store.gson.toJson(page);
        });
        server.on("/msgservice/writemsg", req -> {
            long sendid = req.getLong("sendid");
            long recevid = req.getLong("recevid");
            if (store.user(sendid) == null || store.user(recevid) == null || req.get("content").trim().isEmpty()) {
                return "-1";
            }
            if (canWrite(sendid, recevid) != 0) {
                return "2";
            }
            store.addMessage(sendid, recevid, req.get("content"), 1);
            return "0";
        });
        // An answer to a question message that recevid sent to sendid.
        server.on("/msgservice/qaanswer", req -> {
            long sendid = req.getLong("sendid");
            long recevid = req.getLong("recevid");
            int problemid = req.getInt("problemid");
            for (Messages m : store.messages) {
                if (m.getType() == 3 && m.getProblemId() == problemid
                        && m.getSendUserId() == recevid && m.getRecevUserId() == sendid) {
                    Messages answer = store.addMessage(sendid, recevid, req.get("answer"), 1);
                    answer.setProblemId(problemid);
                    return "0";
                }
            }
            return "-1";
        });
        // Marks every message from otherid to myid read.
        server.on("/msgservice/setreadmsg", req -> {
            for (Messages m : store.messages) {
                if (m.getSendUserId() == req.getLong("otherid") && m.getRecevUserId() == req.getLong("myid")) {
                    m.setRecevStatus(1);
                }
            }
            return "true";
        });
        server.on("/msgservice/getunredemsgnum", req -> {
            int count = 0;
            for (Messages m : store.messages) {
                if (m.getRecevUserId() == req.getLong("myid") && m.getRecevStatus() == 0) {
                    count++;
                }
            }
            return String.valueOf(count);
        });
        server.on("/msgservice/qacanwritemsg", req -> String.valueOf(canWrite(req.getLong("myid"), req.getLong("otherid"))));
        // Asks otherid the question in myid's name.
        server.on("/msgservice/writeqamsg", req -> {
            if (store.user(req.getLong("myid")) == null || store.user(req.getLong("otherid")) == null) {
                return "-1";
            }
            Messages q = store.addMessage(req.getLong("myid"), req.getLong("otherid"), "你最喜欢的约会方式是什么？", 3);
            q.setProblemId(QA_PROBLEM_ID);
            q.setProblem("我最喜欢的约会方式是#OP#");
            q.setAnswer(new ArrayList<String>(Arrays.asList("看电影", "逛街", "吃饭", "旅行")));
            return "0";
        });
        // The id of the newest message the user received, 0 when none.
        server.on("/msgservice/lastmid", req -> {
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                if (store.messages.get(i).getRecevUserId() == req.getLong("uid")) {
                    return String.valueOf(i + 1);
                }
            }
            return "0";
        });
    }

    /**
     * 1 (may not write) when otherid opened the conversation with a question: the answer is free,
     * further letters need a member (memberCertification > 0, as for greetings).
     */
    private int canWrite(long myid, long otherid) {
        com.pelneno.bean.User me = server.store.user(myid);
        if (me != null && me.getMemberCertification() > 0) {
            return 0;
        }
        for (Messages m : server.store.messages) {
            if (m.getType() == 3 && m.getSendUserId() == otherid && m.getRecevUserId() == myid) {
                return 1;
            }
        }
        return 0;
    }

    private static boolean between(Messages m, long a, long b) {
        return (m.getSendUserId() == a && m.getRecevUserId() == b) || (m.getSendUserId() == b && m.getRecevUserId() == a);
    }

    /** Page (from 1) of showsize rows; a bad page or size gives an empty list. */
    private static List<Messages> page(List<Messages> rows, int page, int showsize) {
        if (page < 1 || showsize < 1) {
            return new ArrayList<Messages>();
        }
        int from = Math.min(rows.size(), (page - 1) * showsize);
        return new ArrayList<Messages>(rows.subList(from, Math.min(rows.size(), from + showsize)));
    }
}
