// Stand-in for the DVR vendor SDK's NetClient (the real native library and device can't be had
// here): a stand-in device whose recordings and monitor audio are computed from each request.
package com.renvonia.gviewer;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetClient {
    /** Each recording lasts this long; the stand-in device records at these hours of every day. */
    static final int REC_SECONDS = 1800;
    static final int[] REC_HOURS = {8, 12, 18};
    /** A search's results are ready this long after it starts. */
    static final int SEARCH_MS = 250;
    /** Monitor audio: mono 16-bit PCM at this rate, a tone whose pitch depends on the channel. */
    static final int WAV_RATE = 8000;

    private static final Map<Long, Object> sHandles = new HashMap<>();
    private static long sNextHandle = 1;

    private static class Search {
        String devIdno;
        int location;
        List<String> records = new ArrayList<>();
        int next;
        long readyAt;
    }

    private static class Wav {
        int chn;
        long startMs;
        long sentBytes;
    }

    /** Nothing to load: the stand-in device is in this class. */
    public static void Initialize(String path) {
    }

    public static void UnInitialize() {
    }

    /** The stand-in device answers whatever directory server is named. */
    public static void SetDirSvr(String ip, String lanIp, int port, int type) {
    }

    private static synchronized long open(Object o) {
        long h = sNextHandle++;
        sHandles.put(h, o);
        return h;
    }

    private static synchronized Object get(long handle) {
        return sHandles.get(handle);
    }

    private static synchronized void close(long handle) {
        sHandles.remove(handle);
    }

    public static long SFOpenSrchFile(String devIdno, int location, int type) {
        Search s = new Search();
        s.devIdno = devIdno;
        s.location = location;
        return open(s);
    }

    /**
     * Finds the recordings of channel chn on that day whose start lies in [begin, end) seconds of
     * the day and that have ended by now. Each record is
     * name;year;month;day;begin;end;devIdno;chn;length;fileType;location;svrId.
     */
    public static int SFStartSearchFile(long handle, int year, int month, int day, int fileType,
                                        int chn, int begin, int end) {
        Object o = get(handle);
        if (!(o instanceof Search)) return -1;
        Search s = (Search) o;
        s.records.clear();
        s.next = 0;
        s.readyAt = SystemClock.uptimeMillis() + SEARCH_MS;
        if (fileType > 0) return 0; // the stand-in device only keeps normal (type 0) recordings
        Calendar c = Calendar.getInstance();
        for (int hour : REC_HOURS) {
            int b = hour * 3600, e = b + REC_SECONDS;
            c.clear();
            c.set(year, month - 1, day, 0, 0, 0);
            c.add(Calendar.SECOND, e);
            if (b < begin || b >= end || c.getTimeInMillis() > System.currentTimeMillis()) continue;
            String name = String.format("%s_CH%d_%04d%02d%02d_%02d0000.mp4", s.devIdno, chn + 1, year, month, day, hour);
            int length = REC_SECONDS * (40000 + Math.floorMod(name.hashCode(), 20000));
            s.records.add(name + ";" + year + ";" + month + ";" + day + ";" + b + ";" + e + ";" + s.devIdno
                    + ";" + chn + ";" + length + ";0;" + s.location + ";0");
        }
        return 0;
    }

    /**
     * 0: one record written (zero-terminated) into buf; 99: no more records; 100: no such search;
     * 1: the results are not ready yet.
     */
    public static int SFGetSearchFile(long handle, byte[] buf, int len) {
        Object o = get(handle);
        if (!(o instanceof Search)) return 100;
        Search s = (Search) o;
        if (SystemClock.uptimeMillis() < s.readyAt) return 1;
        if (s.next >= s.records.size()) return 99;
        byte[] rec = s.records.get(s.next++).getBytes();
        int n = Math.min(rec.length, len - 1);
        System.arraycopy(rec, 0, buf, 0, n);
        buf[n] = 0;
        return 0;
    }

    public static void SFStopSearchFile(long handle) {
        Object o = get(handle);
        if (o instanceof Search) ((Search) o).records.clear();
    }

    public static void SFCloseSearchFile(long handle) {
        close(handle);
    }

    public static long MTOpenMonitor(String devIdno, int chn, int type) {
        Wav w = new Wav();
        w.chn = chn;
        return open(w);
    }

    public static void MTStartMonitor(long handle) {
        Object o = get(handle);
        if (o instanceof Wav) ((Wav) o).startMs = SystemClock.uptimeMillis();
    }

    public static void MTStopMonitor(long handle) {
        Object o = get(handle);
        if (o instanceof Wav) ((Wav) o).startMs = 0;
    }

    public static void MTCloseMonitor(long handle) {
        close(handle);
    }

    /** format: channels, samples per second, bits per sample, bytes per read (40 ms). */
    public static int MTGetWavFormat(long handle, int[] format) {
        if (!(get(handle) instanceof Wav)) return -1;
        format[0] = 1;
        format[1] = WAV_RATE;
        format[2] = 16;
        format[3] = WAV_RATE * 2 / 25;
        return 0;
    }

    /** Gives the PCM the channel has produced since the last read (at most len bytes). */
    public static int MTGetWavData(long handle, byte[] buf, int len) {
        Object o = get(handle);
        if (!(o instanceof Wav) || ((Wav) o).startMs == 0) return 0;
        Wav w = (Wav) o;
        long due = (SystemClock.uptimeMillis() - w.startMs) * WAV_RATE / 1000 * 2;
        int n = (int) Math.min(len, due - w.sentBytes) & ~1;
        double hz = 400 + 100 * w.chn;
        for (int i = 0; i < n; i += 2) {
            long k = (w.sentBytes + i) / 2;
            short v = (short) (8000 * Math.sin(2 * Math.PI * hz * k / WAV_RATE));
            buf[i] = (byte) v;
            buf[i + 1] = (byte) (v >> 8);
        }
        w.sentBytes += Math.max(n, 0);
        return Math.max(n, 0);
    }
}
