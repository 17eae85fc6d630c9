package com.draralio.sdk.report;

public class ReportEntity {

    private String event;
    private long ts;
    private String udid;
    private String loadid;
    private String pkg;
    private ReportBody body;

    ReportEntity(String event, long ts, String udid, String loadid, String pkg) {
        this.event = event;
        this.ts = ts;
        this.udid = udid;
        this.loadid = loadid;
        this.pkg = pkg;
    }

    public void setBody(ReportBody body) {
        this.body = body;
    }
}
