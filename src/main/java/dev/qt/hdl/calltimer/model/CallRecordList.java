/*
 * Holds the call recordings in a form Gson turns to and from JSON. Each entry has the number, the
 * call direction, the audio file path and a time in milliseconds.
 */
package dev.qt.hdl.calltimer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded calls, kept by AppSettings as JSON.
 */
public class CallRecordList {
    /**
     * Starts empty, and getRecords returns this same list. Callers such as addCallRecord change it
     * in place and then save the whole object.
     */
    private List<CallRecord> records = new ArrayList<>();

    public List<CallRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CallRecord> records) {
        this.records = records;
    }

    public static class CallRecord {
        private String phoneNumber;
        /** "1" incoming, "0" outgoing. */
        private String type;
        private String filePath;
        private long time;

        public CallRecord(String phoneNumber, String type, String filePath, long time) {
            this.phoneNumber = phoneNumber;
            this.type = type;
            this.filePath = filePath;
            this.time = time;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getType() {
            return type;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getTime() {
            return time;
        }
    }
}
