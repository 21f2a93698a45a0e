package com.pelneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
        int quiet = -3;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
            quiet = server.isQuiet(120) && !workerRunning() ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while one of the app's plain worker threads (new Thread(...), "Thread-N") runs. */
    private static boolean workerRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }
}
