package com.draralio.sdk.report;

import IxdaLor.JsonHelper;

import com.draralio.sdk.net.request.Request;

public class ReportRequest extends Request {

    public ReportRequest() {

    }

    public void sendReport(String url,ReportEntity body) {
        String json = new JsonHelper().toJson(body);
        post(url, json,null);
    }


}
