package com.draralio.sdk.report;

public class VideoShowReportBody extends ReportBody {

}
