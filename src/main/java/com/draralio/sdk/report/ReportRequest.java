/*
 * Serializes a report entity to JSON with Gson and posts it to the given URL through the inherited
 * post.
 */
package com.draralio.sdk.report;

import com.google.gson.Gson;

import com.draralio.sdk.net.request.Request;

public class ReportRequest extends Request {

    public ReportRequest() {

    }

    public void sendReport(String url,ReportEntity body) {
        String json = new Gson().toJson(body);
        post(url, json,null);
    }


}
