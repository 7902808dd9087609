/*
 * Setters fill the fields one at a time. The only values read back are the raw record with its
 * length, and getFileTime, which formats the date and the begin and end seconds into one line.
 */
package com.example.johnny.car360.activity;

/**
 * One recorded file found by PlayBackSelectTimeActivity's search. The original record bytes are
 * kept so that PlayBackActivity receives them unchanged.
 */
public class RecordFile {
    private byte[] originalFile;
    private int originalLen;
    private String fileInfo;
    private String devIdno;
    private String name;
    private int year, month, day;
    // seconds of the day
    private int beginTime, endTime;
    private int chn;
    private int fileLength;
    private int fileType;
    private int location;
    private int svrId;
    private boolean isPlaying;

    /**
     * Keeps the array reference as passed rather than a copy, so later changes to that array show
     * in what getOriginalFile returns.
     */
    public void setOriginalFileInfo(byte[] file, int len) {
        originalFile = file;
        originalLen = len;
    }

    public byte[] getOriginalFile() {
        return originalFile;
    }

    public int getOriginalLen() {
        return originalLen;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setDevIdno(String devIdno) {
        this.devIdno = devIdno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setChn(int chn) {
        this.chn = chn;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setSvrId(int svrId) {
        this.svrId = svrId;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    // e.g. "2024-03-05 08:00:00 ~ 08:30:00"
    public String getFileTime() {
        // Year, month and day print as stored, so the month must already count from 1 for display;
        // a month of 3 prints as "03".
        return String.format("%04d-%02d-%02d %s ~ %s", year, month, day, clock(beginTime), clock(endTime));
    }

    private static String clock(int seconds) {
        // Splits seconds into hours, minutes and seconds: 30600 gives "08:30:00" and 86399 gives
        // "23:59:59". Hours are not wrapped, so 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
