package com.cmcm.osvideo.report;

/**
 * A list item that is reported to analytics: whether its impression was already reported, and the
 * ids, content type, display mode and cpack sent with it.
 */
public interface ReportItem {
    void setWatched(boolean watched);

    boolean watched();

    String getReferId();

    String getReportId();

    String getReportCType();

    String getReportDisplay();

    String getReportCPack();
}
