package com.me.dc.patch.api.v1.model.settings.cleanupSettings;

/**
 * One patch download window (a DownloadWindowDetails row): the days of the week as comma separated
 * numbers, 1 to 7, and the start and end time of day as HH:mm.
 */
public class DownloadWindow {

    private String dayOfWeek;
    private String startTime;
    private String endTime;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "DownloadWindow{dayOfWeek='" + dayOfWeek + "', startTime='" + startTime + "', endTime='" + endTime + "'}";
    }
}
