package com.calnenex.osdk.network.request;

import java.util.LinkedHashMap;

public final class ReplyReportRequest extends RequestBase {

    public String reportId = "";
    public String replyContent = "";

    @Override
    public final LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("report_id", reportId);
        map.put("reply_content", replyContent);
        return map;
    }

    @Override
    public final String getPath() {
        return "/sdk/report/reply";
    }
}
