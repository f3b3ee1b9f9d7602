/*
 * Entries are edited through the live list from getEntries. They are saved by passing the whole
 * filter back to AppSettings.setRecordFilter for its mode.
 */
package dev.qt.hdl.calltimer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbers of one record mode ("record_all": numbers not recorded, "record_only_list": the
 * only numbers recorded), kept by AppSettings as JSON.
 */
public class RecordFilter {
    /**
     * These are the values for an entry's type: a number typed in by hand, or one taken from a
     * contact.
     */
    public static final int TYPE_MANUAL = 0;
    public static final int TYPE_CONTACT = 1;

    private List<RecordFilterEntry> entries = new ArrayList<>();

    public List<RecordFilterEntry> getEntries() {
        return entries;
    }

    public static class RecordFilterEntry {
        private String name;
        private String number;
        private int type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
