/*
 * Gives every Robolectric test its own server replacement, started before and stopped after each
 * test, plus helpers the app tests share. Subclasses call settle() after any step that reaches the
 * server. It takes turns running the main looper and sleeping until the server and the app's plain
 * worker threads stay quiet for several passes in a row. The other helpers log in a new store user
 * and send touch and key events the way a device does.
 */
package com.pelneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelneno.bean.User;
import com.pelneno.service.UserServices;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Starts the server replacement on a free loopback port around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = new AppServer().start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new account in the server's store, logged in on this device. */
    protected User loginNewUser(int sex) {
        User u = server.store.addUser(sex, 25);
        UserServices.setLoginUserId(app(), u.getId());
        return u;
    }

    /** Lets worker threads finish their calls and runs what they posted to the main thread. */
    protected void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        // Starting at -3 forces at least six passes, about 240 ms, before the loop can end, so
        // calls that have not reached the server yet get time to start. A busy pass resets the
        // count to 0, and then three quiet passes in a row end the loop. The 8000 ms deadline ends
        // it in any case.
        int quiet = -3;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
            quiet = server.isQuiet(120) && !workerRunning() ? quiet + 1 : 0;
        }
        // One last idle runs whatever the final pass posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger down (dy > 0) or up (dy < 0) across a pull-to-refresh list. */
    protected static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // A down drag starts at y 50 and an up drag at 300, so a 300 move stays on the view: 50 to
        // 350, or 300 to 0.
        float y = dy > 0 ? 50 : 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Presses and releases the back key, as the device sends it. */
    protected static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** True while one of the app's plain worker threads (new Thread(...), "Thread-N") runs. */
    private static boolean workerRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads made without a name get names such as "Thread-0", so only unnamed threads
            // count as workers.
            if (t.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }
}
