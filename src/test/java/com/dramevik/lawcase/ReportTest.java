/*
 * Exercises sending, querying and replying to reports in two ways: through the buttons of the tab
 * that showReview opens, and through ServerTestBase's direct SDK calls. Each test writes its own
 * file from a distinct seed, so each gets its own report. click fills the form, clears the result
 * view and waits for new text. line rebuilds the text the tab is expected to write.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenex.osdk.EcgOpenApiHelper;
import com.dramevik.lawcase.snapo.utils.EcgDataSource;
import com.dramevik.lawcase.snapo.utils.EcgFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.regex.Pattern;

/** Send, query and reply from the review tab against the server stand-in, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends ServerTestBase {
    private XindianActivity main;

    /** A 3 s recording of its own (so a report of its own), written where the app keeps them. */
    private static File record(int seed) throws Exception {
        EcgDataSource source = new EcgDataSource(1500000000000L + seed, 500);
        int[] samples = new int[1500];
        for (int i = 0; i < samples.length; i++) {
            // Values stay in 0..999 and shift with the seed. Seed 1 gives 1, 38, 75 for i = 0, 1,
            // 2.
            samples[i] = (i * 37 + seed) % 1000;
        }
        source.addPackage(samples);
        File file = new File(XindianActivity.getRootDir(), seed + ".ecg");
        EcgFile.write(file, source);
        return file;
    }

    /** Signs in and opens the review tab on a new recording. */
    private void openReview(int seed) throws Exception {
        signIn("eve", "secret5");
        main = Robolectric.buildActivity(XindianActivity.class).setup().get();
        String path = record(seed).getPath();
        Bundle bundle = new Bundle();
        bundle.putString("ECG_FILE", path);
        bundle.putString("DEVICE_SN", "SN01");
        // ECG_FILE is the path the wait below looks for in tv_file_name. The two percent arrays
        // are left at three zeros.
        bundle.putIntArray("RHYTHM_PERCENT", new int[3]);
        bundle.putIntArray("HR_PERCENT", new int[3]);
        main.showReview(bundle);
        waitUntil(() -> path.equals(text(R.id.tv_file_name)));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Fills the fields, clicks and returns what the result view then shows. */
    private String click(int button, int result, String... fields) throws Exception {
        // Fields fill these ids in order, and any id beyond the given fields keeps its text. That
        // is why a reply passes an empty report id first.
        int[] ids = {R.id.edt_report_id, R.id.edt_reply_report_id, R.id.edt_reply_content};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) main.findViewById(ids[i])).setText(fields[i]);
        }
        ((TextView) main.findViewById(result)).setText("");
        main.findViewById(button).performClick();
        waitUntil(() -> !text(result).isEmpty());
        return text(result);
    }

    private String s(int id) {
        return main.getString(id);
    }

    /** A result line as the tab writes it: label, code, its text, report id 1. */
    private String line(int label, int code, int text) {
        return s(label) + code + s(R.string.return_code_value) + s(text) + s(R.string.report_id) + "1";
    }

    @Test
    public void sendMakesAReportOnceAFile() throws Exception {
        openReview(1);
        // The first send of a file makes report 1 with 50011. Sending the same file again finds
        // that report and answers 50012, no reply yet.
        assertEquals(line(R.string.send_value, 50011, R.string.sent_success), click(R.id.btn_send, R.id.tv_send_result));
        assertEquals(line(R.string.send_value, 50012, R.string.sent_no_reply), click(R.id.btn_send, R.id.tv_send_result));
    }

    @Test
    public void queryTellsWhetherReplied() throws Exception {
        openReview(2);
        click(R.id.btn_send, R.id.tv_send_result);
        // Report 1 exists without a reply (60003). Id 9 was never made, so the result is 60002
        // with no report id part.
        assertEquals(line(R.string.search_value, 60003, R.string.sent_no_reply), click(R.id.btn_query, R.id.tv_query_result, "1"));
        assertEquals(s(R.string.search_value) + 60002 + s(R.string.return_code_value) + s(R.string.query_no_report),
                click(R.id.btn_query, R.id.tv_query_result, "9"));
    }

    @Test
    public void replyOnceThenTheReportIsReplied() throws Exception {
        openReview(3);
        click(R.id.btn_send, R.id.tv_send_result);
        String first = click(R.id.btn_reply, R.id.tv_reply_result, "", "1", "Sinus rhythm");
        // A first reply gives 70005, then the reply time as digits shaped like 20yy-MM-dd
        // HH:mm:ss, then the reply text.
        assertTrue(first.matches(Pattern.quote(line(R.string.reply_value, 70005, R.string.reply_success) + s(R.string.diagnostic_reply_time))
                + "20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d" + Pattern.quote(s(R.string.diagnostic_reply) + "Sinus rhythm")));
        // A second reply is refused with 70006. The time and text stay those of the first reply,
        // so "Other" is never shown.
        assertEquals(first.replace(line(R.string.reply_value, 70005, R.string.reply_success),
                line(R.string.reply_value, 70006, R.string.replyed)), click(R.id.btn_reply, R.id.tv_reply_result, "", "1", "Other"));
        assertEquals(line(R.string.search_value, 60004, R.string.sent_and_reply) + s(R.string.diagnostic_reply) + "Sinus rhythm",
                click(R.id.btn_query, R.id.tv_query_result, "1"));
        assertEquals(line(R.string.send_value, 50013, R.string.sent_and_reply), click(R.id.btn_send, R.id.tv_send_result));
    }

    @Test
    public void mistakesAreRefusedBeforeAnyRequest() throws Exception {
        String path = record(4).getPath();
        // Signed out, every call is refused with 10009, even with a valid path.
        EcgOpenApiHelper.getInstance().loginOut();
        assertEquals(10009, send(path));
        assertEquals(10009, query("1"));
        assertEquals(10009, reply("1", "ok"));
        signIn("fay", "secret6");
        // Signed in, an empty or missing path gives 50002, an empty report id gives 60001 or
        // 70001, and empty reply text gives 70002.
        assertEquals(50002, send(""));
        assertEquals(50002, send(path + ".gone"));
        assertEquals(60001, query(""));
        assertEquals(70001, reply("", "ok"));
        assertEquals(70002, reply("1", ""));
    }

    @Test
    public void serverOutOfReachGives10008() throws Exception {
        signIn("gus", "secret7");
        String path = record(5).getPath();
        // With the server stopped, even register and login answer 10008.
        server.stop();
        assertEquals(10008, register("hal", "secret8"));
        assertEquals(10008, login("gus", "secret7"));
        assertEquals(10008, send(path));
        assertEquals(10008, query("1"));
        assertEquals(10008, reply("1", "ok"));
    }
}
