package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.beans.LoginErr;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.beans.RegisterInfo;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.beans.SendErr;
import com.dramevik.stubs.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The app started (MainActivity) with the server stand-in on the manifest's port, and SDK calls that wait for their answer. */
abstract class ServerTestBase {
    protected ReportServer server;

    @Before
    public void startApp() throws Exception {
        server = ReportServer.start(18080);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until done, at most 10 s. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike Link.waitFor, this idles once before the first check, so callbacks already posted
        // run first. It then polls every 5 ms and fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int register(String name, String password) throws InterruptedException {
        // Only name and password are set; the other fields keep RegisterInfo's defaults.
        RegisterInfo info = new RegisterInfo();
        info.userName = name;
        info.password = password;
        Answer answer = new Answer();
        EcgOpenApiHelper.getInstance().registerUser(info, answer);
        return answer.await();
    }

    static int login(String name, String password) throws InterruptedException {
        Answer answer = new Answer();
        EcgOpenApiHelper.getInstance().login(name, password, answer);
        return answer.await();
    }

    /** Registers the user (a taken name is fine) and logs in. */
    static void signIn(String name, String password) throws InterruptedException {
        register(name, password);
        assertEquals(0, login(name, password));
    }

    static int send(String path) throws InterruptedException {
        Answer answer = new Answer();
        // The device serial SN01 and the other fixed arguments are the same for every send; only
        // the path varies.
        EcgOpenApiHelper.getInstance().sendEcg(path, "SN01", true, "test", "55", "1", "", answer);
        return answer.await();
    }

    static int query(String reportId) throws InterruptedException {
        Answer answer = new Answer();
        EcgOpenApiHelper.getInstance().queryEcg(reportId, answer);
        return answer.await();
    }

    static int reply(String reportId, String content) throws InterruptedException {
        Answer answer = new Answer();
        EcgOpenApiHelper.getInstance().replyEcg(reportId, content, answer);
        return answer.await();
    }

    /** The one answer of an SDK call: 0 for ok, the report status or the error code. */
    static final class Answer implements EcgOpenApiCallback.LoginCallback, EcgOpenApiCallback.RegisterCallback,
            EcgOpenApiCallback.SendCallback, EcgOpenApiCallback.QueryCallback, EcgOpenApiCallback.ReplyCallback {
        /**
         * -1 marks that no answer has come yet. volatile lets a callback on another thread publish
         * the code to the thread polling in await.
         */
        private volatile int code = -1;

        int await() throws InterruptedException {
            // A call that never calls back fails at waitUntil's 10 s limit instead of hanging.
            waitUntil(() -> code != -1);
            return code;
        }

        public void loginOk() { code = 0; }
        public void loginFailed(LoginErr err) { code = err.getCode(); }
        public void registerOk() { code = 0; }
        public void registerFailed(RegisterErr err) { code = err.getCode(); }
        /**
         * On success, a report call returns the report's status, for example 50011 for a first
         * send. Callers therefore compare statuses and error codes with one assertEquals.
         */
        public void sendOk(Report report) { code = report.getReportStatus(); }
        public void sendFailed(SendErr err) { code = err.getCode(); }
        public void queryOk(Report report) { code = report.getReportStatus(); }
        public void queryFailed(QueryErr err) { code = err.getCode(); }
        public void replyOk(Report report) { code = report.getReportStatus(); }
        public void replyFailed(ReplyErr err) { code = err.getCode(); }
    }
}
