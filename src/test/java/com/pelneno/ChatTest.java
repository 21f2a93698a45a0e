/*
 * Drives ChatActivity for a chat between a logged-in male user and anna, whose messages are put
 * straight into the server store. Each test opens the screen through open(), which waits with
 * settle() until the conversation has loaded. The test then clicks views and checks the screen,
 * the toasts, the started activity and the store. question() sets up the message that switches the
 * screen into its question-and-answer and pay-wall modes.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelneno.activity.ChatActivity;
import com.pelneno.activity.MainActivity;
import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A chat with one user: the conversation, sending, question messages and the pay wall. */
public class ChatTest extends AppTestBase {

    private User me;
    private User anna;

    @Before
    public void login() {
        me = loginNewUser(0);
        anna = server.store.addUser(1, 23);
        anna.setNickname("安娜");
        // These class-level fields keep their values from one test to the next, so each test
        // resets them first; a test that wants a badge sets its own view.
        Commons.unReadMsgCount = 0;
        MainActivity.main_tab_new_message = null;
    }

    private ChatActivity open() throws InterruptedException {
        // The activity reads the other user's id and nickname from these extras; setup() runs
        // create through visible before settle() waits for the load.
        Intent intent = new Intent(app(), ChatActivity.class);
        intent.putExtra("otheruserid", anna.getId());
        intent.putExtra("nickname", "安娜");
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        return a;
    }

    private static String content(ListView lv, int position) {
        // A new row is inflated with no view to reuse, so the text comes from the adapter's
        // current data rather than from whatever is on screen.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    /** A question from anna to me with three answers. */
    private Messages question() {
        // The chosen cell's text replaces #OP# in the problem: picking "爬山" sends "我周末喜欢爬山" with
        // problem id 7, as aQuestionIsAnsweredFromItsCells checks.
        Messages q = server.store.addMessage(anna.getId(), me.getId(), "你周末喜欢做什么？", 3);
        q.setProblemId(7);
        q.setProblem("我周末喜欢#OP#");
        q.setAnswer(Arrays.asList("看电影", "爬山", "宅家"));
        return q;
    }

    private String nextActivity(ChatActivity a) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // only activities started since the last call.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chatShowsTheConversationAndMarksItRead() throws Exception {
        server.store.addMessage(anna.getId(), me.getId(), "你好", 1);
        server.store.addMessage(me.getId(), anna.getId(), "你好呀", 1);
        server.store.addMessage(anna.getId(), me.getId(), "在做什么", 1);
        ChatActivity a = open();
        ListView lv = a.findViewById(R.id.listview);
        assertEquals("安娜", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("你好", content(lv, 0));
        assertEquals("在做什么", content(lv, 2));
        // hers on the left, mine on the right
        assertEquals(0, lv.getAdapter().getItemViewType(0));
        assertEquals(1, lv.getAdapter().getItemViewType(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_bottom).getVisibility());
        assertTrue(server.store.messages.stream().allMatch(m -> m.getRecevStatus() == 1 || m.getRecevUserId() != me.getId()));
    }

    @Test
    public void sendingReachesTheOtherUser() throws Exception {
        ChatActivity a = open();
        EditText edit = a.findViewById(R.id.et_sendmessage);
        a.findViewById(R.id.btn_send).performClick();
        // An empty field is rejected on the device with a toast, before any request.
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());

        edit.setText("周末一起看电影吧");
        a.findViewById(R.id.btn_send).performClick();
        settle();
        ListView lv = a.findViewById(R.id.listview);
        assertEquals("周末一起看电影吧", content(lv, lv.getAdapter().getCount() - 1));
        assertEquals("", edit.getText().toString());
        Messages sent = server.store.messages.get(server.store.messages.size() - 1);
        assertEquals(me.getId(), sent.getSendUserId());
        assertEquals(anna.getId(), sent.getRecevUserId());
        assertEquals("周末一起看电影吧", sent.getContent());
        // The new message starts unread for anna.
        assertEquals(0, sent.getRecevStatus());

        // a send that fails says so
        server.on("/msgservice/writemsg", req -> { throw new IllegalStateException("down"); });
        // The handler replaced just above throws on every write, so this send takes the failure
        // path.
        edit.setText("还在吗");
        a.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuestionIsAnsweredFromItsCells() throws Exception {
        question();
        ChatActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_ll_qa_answer).getVisibility());
        ViewGroup cells = a.findViewById(R.id.chat_clv_answer);
        // One cell for each of the question's three answers, in their given order.
        assertEquals(3, cells.getChildCount());
        assertEquals("爬山", ((TextView) cells.getChildAt(1)).getText().toString());

        cells.getChildAt(1).performClick();
        settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Messages answer = server.store.messages.get(server.store.messages.size() - 1);
        assertEquals("我周末喜欢爬山", answer.getContent());
        assertEquals(7, answer.getProblemId());
        assertEquals(anna.getId(), answer.getRecevUserId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_ll_qa_answered).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.chat_ll_qa_answer).getVisibility());
    }

    @Test
    public void anAnswerToAWithdrawnQuestionFails() throws Exception {
        Messages q = question();
        ChatActivity a = open();
        // The question leaves the store after the screen has loaded it, so the answer refers to a
        // message the server no longer holds, and the test expects a failure toast.
        server.store.messages.remove(q);
        ((ViewGroup) a.findViewById(R.id.chat_clv_answer)).getChildAt(0).performClick();
        settle();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAQuestionThePayWallLeadsToThePayPage() throws Exception {
        question();
        ChatActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_nofee).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.et_sendmessage).getVisibility());
        a.findViewById(R.id.btn_nofee).performClick();
        assertEquals(NoFeeMessageActivity.class.getName(), nextActivity(a));
    }

    @Test
    public void aMemberMayWriteAfterAQuestion() throws Exception {
        // The member flag is set on the store's user object before the screen opens, and with it
        // the pay button stays hidden.
        me.setMemberCertification(1);
        question();
        ChatActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.btn_nofee).getVisibility());
    }

    @Test
    public void anUnreadableLastMessageIsLocked() throws Exception {
        // With canRead 0 the screen shows a placeholder in place of the content and does not mark
        // the message read.
        server.store.addMessage(anna.getId(), me.getId(), "我的微信是……", 1).setCanRead(0);
        ChatActivity a = open();
        ListView lv = a.findViewById(R.id.listview);
        assertEquals("Ta给你发来一条消息，开通写信服务即可查看", content(lv, 0));
        // not read yet, so it still counts as unread
        assertEquals(0, server.store.messages.get(0).getRecevStatus());

        // Each of the three ways to reply, the send button, a touch on the input and a tap on the
        // locked bubble, has to start the pay page again.
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(NoFeeMessageActivity.class.getName(), nextActivity(a));
        long t = SystemClock.uptimeMillis();
        a.findViewById(R.id.et_sendmessage).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(NoFeeMessageActivity.class.getName(), nextActivity(a));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_chatcontent_ll).performClick();
        assertEquals(NoFeeMessageActivity.class.getName(), nextActivity(a));
    }

    @Test
    public void unreadCountReachesTheBadgeAndShowMoreGoesToMail() throws Exception {
        // Fresh views stand in for the main screen's badge and tab group so the chat has something
        // to update.
        MainActivity.main_tab_new_message = new TextView(app());
        MainActivity.group = new RadioGroup(app());
        User bei = server.store.addUser(1, 22);
        server.store.addMessage(bei.getId(), me.getId(), "在吗", 1);
        // The question is already read, so only bei's message, from a chat that is not open, is
        // left to count.
        question().setRecevStatus(1);
        ChatActivity a = open();
        // bei's message is still unread
        assertEquals(1, Commons.unReadMsgCount);
        assertEquals("1", MainActivity.main_tab_new_message.getText().toString());

        ((ViewGroup) a.findViewById(R.id.chat_clv_answer)).getChildAt(0).performClick();
        settle();
        // Show-more returns to the main screen with the mail tab checked and closes the chat.
        a.findViewById(R.id.btn_showmore).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(a));
        assertEquals(R.id.main_mail, MainActivity.group.getCheckedRadioButtonId());
        assertTrue(a.isFinishing());
    }
}
