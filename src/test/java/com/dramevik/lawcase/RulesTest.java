/*
 * Tests rules that need no app or server. The first test fixes the order in which
 * RegisterInfo.checkParams reports a form's first fault. The second fixes how each response class
 * turns an HTTP status and a server JSON code into the app's codes.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnenex.osdk.beans.RegisterInfo;
import com.calnenex.osdk.network.base.ParsedBody;
import com.calnenex.osdk.network.response.JsonValueReader;
import com.calnenex.osdk.network.response.LoginResponse;
import com.calnenex.osdk.network.response.RegisterResponse;
import com.calnenex.osdk.network.response.ReportResponse;
import com.calnenex.osdk.network.response.ResponseBase;

import org.junit.Test;

/** The rules the sign-in and report jobs rest on: the form check and the server codes. */
public class RulesTest {

    @Test
    public void checkParamsGivesTheFirstFaultInOrder() {
        // Every field starts wrong and is corrected in turn. Each returned code therefore shows
        // which check runs next: name, password, sex, age, phone, email.
        RegisterInfo info = new RegisterInfo();
        info.userName = "a b";
        info.password = "";
        info.sex = "3";
        info.age = 121;
        info.phone = "1381234567";
        info.email = "amy@example";
        assertEquals(30011, info.checkParams());
        info.userName = "amy";
        assertEquals(30012, info.checkParams());
        info.password = "pw<1>";
        assertEquals(30012, info.checkParams());
        info.password = "pw1";
        // 30014 for the sex while age is still 121 shows that sex is checked before age.
        assertEquals(30014, info.checkParams());
        info.sex = RegisterInfo.FAMALE;
        assertEquals(30013, info.checkParams());
        info.age = -1;
        assertEquals(30013, info.checkParams());
        // 0 and 120 pass, while -1 and 121 do not.
        info.age = 120;
        assertEquals(30015, info.checkParams());
        info.phone = "13812345678";
        assertEquals(30016, info.checkParams());
        info.email = "amy'@example.com";
        assertEquals(30016, info.checkParams());
        info.email = "amy@example.com";
        assertEquals(30010, info.checkParams());
        // An age of 0, an empty phone and a null email still give 30010, the no-fault code.
        info.age = 0;
        info.phone = "";
        info.email = null;
        assertEquals(30010, info.checkParams());
    }

    /**
     * Feeds one HTTP status and JSON body to the response and returns it with its type kept, so a
     * conversion can be chained onto the call.
     */
    private static <T extends ResponseBase> T parse(T response, int status, String json) throws Exception {
        response.parse(new ParsedBody(status, json));
        return response;
    }

    private static String answer(int code) {
        // Every answer carries the same data: token t, user id 7, report id 3 and reply text ok.
        return "{\"code\":" + code + ",\"data\":{\"token\":\"t\",\"user_id\":\"7\",\"report_id\":\"3\",\"reply_content\":\"ok\"}}";
    }

    @Test
    public void serverCodesMapToTheAppsCodes() throws Exception {
        JsonValueReader reader = new JsonValueReader();
        // These server codes map the same way in every response. Each pair's second number must
        // come out of all five error conversions.
        int[][] common = {{0, 10007}, {900, 10003}, {901, 10004}, {902, 10005}, {910, 10006}, {950, 10002}, {951, 10010}};
        for (int[] pair : common) {
            assertEquals(pair[1], parse(new LoginResponse(reader), 200, answer(pair[0])).toLoginErr().getCode());
            assertEquals(pair[1], parse(new RegisterResponse(reader), 200, answer(pair[0])).toRegisterErr().getCode());
            ReportResponse report = parse(new ReportResponse(reader), 200, answer(pair[0]));
            assertEquals(pair[1], report.toSendErr().getCode());
            assertEquals(pair[1], report.toQueryErr().getCode());
            assertEquals(pair[1], report.toReplyErr().getCode());
        }
        // A non-200 status gives 10007 whatever the body holds. The same 905 under status 200
        // gives 40001.
        assertEquals(10007, parse(new LoginResponse(reader), 500, answer(905)).toLoginErr().getCode());
        assertEquals(40001, parse(new LoginResponse(reader), 200, answer(905)).toLoginErr().getCode());
        assertEquals(40002, parse(new LoginResponse(reader), 200, answer(906)).toLoginErr().getCode());
        LoginResponse login = parse(new LoginResponse(reader), 200, answer(200));
        assertEquals("t7", login.isSuccess() ? login.token + login.userId : "");
        assertEquals(30001, parse(new RegisterResponse(reader), 200, answer(903)).toRegisterErr().getCode());
        // For a register, 903 maps to 30001 while 904 falls to 10007.
        assertEquals(10007, parse(new RegisterResponse(reader), 200, answer(904)).toRegisterErr().getCode());

        // Success codes come back as the report's status with id 3 and text ok. For example, 1001
        // gives "500113ok".
        int[][] reports = {{1001, 50011}, {1002, 50012}, {1003, 50013}, {1011, 60003}, {1012, 60004}, {1021, 70005}, {1022, 70006}};
        for (int[] pair : reports) {
            ReportResponse report = parse(new ReportResponse(reader), 200, answer(pair[0]));
            assertEquals(pair[1] + "3ok", report.toReport().getReportStatus() + report.toReport().getReportId()
                    + report.toReport().getReplyContent());
        }
        // Under status 500, even a success code yields no report.
        assertNull(parse(new ReportResponse(reader), 500, answer(1001)).toReport());
        assertEquals(50004, parse(new ReportResponse(reader), 200, answer(1004)).toSendErr().getCode());
        // 1013 yields no report. Its query and reply errors are 60002 and 70003.
        ReportResponse missing = parse(new ReportResponse(reader), 200, answer(1013));
        assertNull(missing.toReport());
        assertEquals(60002, missing.toQueryErr().getCode());
        assertEquals(70003, missing.toReplyErr().getCode());
        // A code in neither table, 999, gives 10011 for a send.
        assertEquals(10011, parse(new ReportResponse(reader), 200, answer(999)).toSendErr().getCode());
    }
}
