package com.draralio.sdk.report;

public class VideoClickReportBody extends ReportBody {

    private String taskid;

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }
}
