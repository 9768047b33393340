/*
 * Result of the send, query and reply calls, built by ReportResponse.toReport and handed to the
 * success callbacks. Its four values are set once in the constructor and only read afterwards.
 */
package com.calnenex.osdk.beans;

/**
 * A report of the server: its status code (50011.., 60003.., 70005..), id, reply and reply time
 * (seconds).
 */
public class Report {
    private int reportStatus;
    private String reportId;
    private String replyContent;
    private String replyTime;

    public Report(int reportStatus, String reportId, String replyContent, String replyTime) {
        this.reportStatus = reportStatus;
        this.reportId = reportId;
        this.replyContent = replyContent;
        this.replyTime = replyTime;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public String getReportId() {
        return reportId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }
}
