package com.calnenex.osdk.network.response;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.beans.SendErr;
import com.calnenex.osdk.network.base.JsonReader;

/**
 * 报告响应：发送、查询、回复报告。
 * The server's codes: 1001 new report, 1002 sent before and not replied, 1003 sent before and
 * replied, 1004 file MD5 mismatch; 1011 not replied, 1012 replied; 1013 no such report; 1021
 * replied now, 1022 replied before.
 */
public final class ReportResponse extends ResponseBase {
    public String reportId = "";
    public String replyContent = "";
    public String replyTime = "";   //秒

    public ReportResponse(JsonReader reader) {
        super(reader);
    }

    @Override
    public final void parseFields() {
        super.parseFields();

        if (!isBlank(data)) {
            this.reportId = this.readValue("report_id", data);
            this.replyContent = this.readValue("reply_content", data);
            this.replyTime = this.readValue("reply_time", data);
        }
    }

    /**
     * The report for a code that answers with one (50011..50013, 60003/60004, 70005/70006), else
     * null: then toSendErr/toQueryErr/toReplyErr tell why.
     */
    public final Report toReport() {
        int status;
        switch (this.getCode() == 200 ? code : 0) {
            case 1001:
                status = 50011;
                break;
            case 1002:
                status = 50012;
                break;
            case 1003:
                status = 50013;
                break;
            case 1011:
                status = 60003;
                break;
            case 1012:
                status = 60004;
                break;
            case 1021:
                status = 70005;
                break;
            case 1022:
                status = 70006;
                break;
            default:
                return null;
        }
        return new Report(status, reportId, replyContent, replyTime);
    }

    public final SendErr toSendErr() {
        ErrInfo err = this.toErrInfo();
        if (err != null) {
            return new SendErr(err.getCode(), err.getMsg());
        }
        return code == 1004 ? new SendErr(50004) : new SendErr(10011, "未知错误:" + code);
    }

    public final QueryErr toQueryErr() {
        ErrInfo err = this.toErrInfo();
        if (err != null) {
            return new QueryErr(err.getCode(), err.getMsg());
        }
        return code == 1013 ? new QueryErr(60002) : new QueryErr(10011, "未知错误:" + code);
    }

    public final ReplyErr toReplyErr() {
        ErrInfo err = this.toErrInfo();
        if (err != null) {
            return new ReplyErr(err.getCode(), err.getMsg());
        }
        return code == 1013 ? new ReplyErr(70003) : new ReplyErr(10011, "未知错误:" + code);
    }
}
