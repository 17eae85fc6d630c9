package com.draralio.sdk.report;

public class ReportBody {

    protected String videoid;
    protected String logid;
    protected String referpage;
    protected String prid;

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setReferpage(String referpage) {
        this.referpage = referpage;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }
}
