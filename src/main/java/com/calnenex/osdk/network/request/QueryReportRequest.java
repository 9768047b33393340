package com.calnenex.osdk.network.request;

import java.util.LinkedHashMap;

public final class QueryReportRequest extends RequestBase {

    public String reportId = "";

    @Override
    public final LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("report_id", reportId);
        return map;
    }

    @Override
    public final String getPath() {
        return "/sdk/report/query";
    }
}
