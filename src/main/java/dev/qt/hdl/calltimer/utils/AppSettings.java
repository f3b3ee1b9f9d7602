/*
 * A process-wide singleton over three stores. Its own SharedPreferences file "app_settings" holds
 * recorder, PIN, tutorial and after-call keys. The injected SettingLocalSource and
 * AppInstructionPrefs hold timer and start-screen values. Each getter reads its store again on
 * every call, so nothing is cached here. Many method pairs are aliases of one key under another
 * name, some translate between this class's strings or numbers and the codes of the injected
 * stores, and call records and record filters are kept as Gson JSON strings.
 */
package dev.qt.hdl.calltimer.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.ads.AppInstructionPrefs;
import app.ads.SettingLocalSource;
import dev.qt.hdl.calltimer.model.CallRecordList;
import dev.qt.hdl.calltimer.model.RecordFilter;
import di.Injector;

/**
 * The settings of the older screens, services and receivers. What the current program keeps too
 * (timers, style, size, limit, warning, beep, auto re-call, welcome, ...) is read and written in
 * its own store, so both show the same value; the rest (recorder, PIN, tutorial, after-call) is
 * kept here.
 */
public class AppSettings {
    /**
     * The index order matches the clock size number of the timer store: 0 large, 1 medium, 2
     * small.
     */
    private static final String[] SIZES = {"large", "medium", "small"};
    private static final AppSettings instance = new AppSettings();
    /**
     * Stays null unless init runs, and prefs then falls back to the injected context.
     */
    private static Context context;

    private final Gson gson = new Gson();

    public static void init(Application application) {
        context = application;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** The older application class never runs: without it, the application context comes from the injector. */
    private SharedPreferences prefs() {
        Context app = context != null ? context : Injector.INSTANCE.get(Context.class, null);
        // Both contexts open the same file by name within the app, so the values do not depend on
        // which one is used.
        return app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private SettingLocalSource timer() {
        return Injector.INSTANCE.get(SettingLocalSource.class, null);
    }

    private AppInstructionPrefs instructions() {
        return Injector.INSTANCE.get(AppInstructionPrefs.class, null);
    }

    private boolean bool(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        // apply writes in the background and returns at once, while the call records use commit
        // instead.
        prefs().edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // Timers, shared with the current settings
    public boolean isCallTimerEnabled() {
        // Defaults to true, so a fresh install has the timer on.
        return bool("call_timer", true);
    }

    public void setCallTimerEnabled(boolean enabled) {
        put("call_timer", enabled);
    }

    public boolean isTimerEnabled() {
        return isCallTimerEnabled();
    }

    public boolean isIncomingCallEnabled() {
        // The direction switches live only in the timer store, and nothing is written to
        // app_settings.
        return timer().getHasIncomingCall();
    }

    public void setIncomingCallEnabled(boolean enabled) {
        timer().updateIncomingCall(enabled);
    }

    public boolean isIncomingTimerEnabled() {
        return isIncomingCallEnabled();
    }

    public boolean isOutgoingCallEnabled() {
        return timer().getHasOutgoingCall();
    }

    public void setOutgoingCallEnabled(boolean enabled) {
        timer().updateOutgoingCall(enabled);
    }

    public boolean isOutgoingTimerEnabled() {
        return isOutgoingCallEnabled();
    }

    /** "clock" for the horizontal timer (type 2), "round" for the bubble (type 0 or random). */
    public String getCountingDownStyle() {
        // Reads the stored choice, while getTimerStyle resolves the random one instead.
        return timer().getClockType() == 2 ? "clock" : "round";
    }

    public void setCountingDownStyle(String style) {
        // Writing always gives 2 or 0, so choosing here replaces a random setting with a fixed
        // style.
        timer().setClockType("clock".equals(style) ? 2 : 0);
    }

    /** The style for a call that starts now: the random type picks one. */
    public String getTimerStyle() {
        return timer().resolveClockType() == 2 ? "clock" : "round";
    }

    public String getFontSize() {
        int size = timer().getClockSize();
        // An out-of-range size falls back to "medium": 1 gives "medium", and so do 5 and -1.
        return size >= 0 && size < SIZES.length ? SIZES[size] : SIZES[1];
    }

    public void setFontSize(String size) {
        // A name that is not in SIZES, such as "huge", leaves the stored size unchanged.
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i].equals(size)) timer().setClockSize(i);
        }
    }

    public String getBubbleSize() {
        return getFontSize();
    }

    public Integer getMinuteCall() {
        return timer().getTimeMinuteLimit();
    }

    public void setMinuteCall(Integer minutes) {
        timer().setTimeMinuteLimit(minutes);
    }

    public Integer getSecondCall() {
        return timer().getTimeSecondLimit();
    }

    public void setSecondCall(Integer seconds) {
        timer().setTimeSecondLimit(seconds);
    }

    public int getTimerMinutes() {
        return getMinuteCall();
    }

    public int getTimerSeconds() {
        return getSecondCall();
    }

    /** Seconds before the limit at which the warning starts. */
    public Integer getSecondVibrate() {
        return timer().getNotifyTimeBeforeEndCall();
    }

    public void setSecondVibrate(Integer seconds) {
        timer().setNotifyTimeBeforeEndCall(seconds);
    }

    /** How long the warning vibrates, in seconds. */
    public Integer getSecondVibrateEnd() {
        return timer().getNotifyTimeVibrate();
    }

    public void setSecondVibrateEnd(Integer seconds) {
        timer().setNotifyTimeVibrate(seconds);
    }

    public boolean isVibrateEnabled() {
        return timer().getHasNotifyVibrate();
    }

    public void setVibrateEnabled(boolean enabled) {
        timer().setHasNotifyVibrate(enabled);
    }

    /** 1 vibrate, 2 vibrate and ringtone (the current store: 0 and 1). */
    public int getVibrateMode() {
        // Any stored value other than 1 reads as mode 1, so 0 gives 1 and 1 gives 2.
        return timer().getNotifyTypeBeforeEndCall() == 1 ? 2 : 1;
    }

    public void setVibrateMode(int mode) {
        // Modes other than 2 store 0, so 1, 0 and 3 all mean vibrate only.
        timer().setNotifyTypeBeforeEndCall(mode == 2 ? 1 : 0);
    }

    public boolean isBeepAppRunningEnabled() {
        return timer().getHasBeep();
    }

    public void setBeepAppRunningEnabled(boolean enabled) {
        timer().setHasBeep(enabled);
    }

    public boolean isNormalMode() {
        return isBeepAppRunningEnabled();
    }

    /** The running beep is for a screen that is off. */
    public boolean isMuted() {
        return timer().getHasOnScreen();
    }

    public void setScreenOn(boolean on) {
        timer().setHasOnScreen(on);
    }

    public boolean isAutoRecall() {
        return timer().getHasAutoReCall();
    }

    public void setAutoRecall(boolean enabled) {
        timer().setHasAutoReCall(enabled);
    }

    /** The countdown ended the call: the current receiver redials on the next idle when auto re-call is on. */
    public void setTimerFinished(boolean finished) {
        // The second value is the warning lead capped at 10: a 30-second warning passes 10, and a
        // 5-second one passes 5.
        timer().updateEndCallByApp(finished, Math.min(timer().getNotifyTimeBeforeEndCall(), 10));
    }

    public long getClockTime() {
        return timer().getTimeCurrentCountdown();
    }

    public void saveRemainingTime(long millis) {
        // In milliseconds, read back by getClockTime from the same store field.
        timer().setTimeCurrentCountdown(millis);
    }

    /** The bubble was closed on purpose (moved to the notification, or the call is idle): no restart. */
    public void setMinimized(boolean minimized) {
        timer().setHasOffBubbleService(minimized);
    }

    public void setCallIdle(boolean idle) {
        // An idle call sets the same flag, so the bubble is not restarted after the call ends.
        setMinimized(idle);
    }

    public boolean shouldSkipRestart() {
        // True while the bubble was closed on purpose, and isRestartDisabled reads the same flag.
        return timer().getHasOffBubbleService();
    }

    public boolean isRestartDisabled() {
        return shouldSkipRestart();
    }

    // Instructions, shared with the current start screens
    public boolean isWelcomeShown() {
        // The instruction store keeps whether the screen is still to be shown, so the value is
        // inverted both ways: stored true reads as not shown.
        return !instructions().getHasWelcome();
    }

    public void setWelcomeShown(boolean shown) {
        instructions().setHasWelcome(!shown);
    }

    public boolean isStartupDialogShown() {
        // Inverted the same way as the welcome flag.
        return !instructions().getHasWarningEndCall();
    }

    public void setStartupDialogShown(boolean shown) {
        instructions().setHasWarningEndCall(!shown);
    }

    public boolean isMenuTutorialEnabled() {
        return bool("menu_tutorial", true);
    }

    public void setMenuTutorialEnabled(boolean enabled) {
        put("menu_tutorial", enabled);
    }

    public boolean isShowInstruction() {
        return bool("show_instruction", true);
    }

    public void setShowInstruction(boolean show) {
        put("show_instruction", show);
    }

    public String getPhoneNumber() {
        // An empty string means no number has been saved.
        return prefs().getString("phone_number", "");
    }

    public void setPhoneNumber(String number) {
        put("phone_number", number);
    }

    public boolean isAfterCallEnabled() {
        return bool("after_call", false);
    }

    public boolean isAfterCallPending() {
        return bool("after_call_pending", false);
    }

    public void setAfterCallPending(boolean pending) {
        put("after_call_pending", pending);
    }

    // Recorder
    public boolean isRecordCallEnabled() {
        return bool("record_call", false);
    }

    public void setRecordCallEnabled(boolean enabled) {
        put("record_call", enabled);
    }

    public boolean isRecordEnabled() {
        return isRecordCallEnabled();
    }

    public boolean isRecordIncoming() {
        // Both directions are recorded by default once recording is turned on, while record_call
        // itself defaults to false.
        return bool("record_incoming", true);
    }

    public void setRecordIncoming(boolean enabled) {
        put("record_incoming", enabled);
    }

    public boolean isRecordIncomingEnabled() {
        return isRecordIncoming();
    }

    public boolean isRecordOutgoing() {
        return bool("record_outgoing", true);
    }

    public void setRecordOutgoing(boolean enabled) {
        put("record_outgoing", enabled);
    }

    public boolean isRecordOutgoingEnabled() {
        return isRecordOutgoing();
    }

    /** "record_all" or "record_only_list". */
    public String getRecordMode() {
        return prefs().getString("record_mode", "record_all");
    }

    public void setRecordMode(String mode) {
        put("record_mode", mode);
    }

    public RecordFilter getRecordFilter(String mode) {
        // The key is per mode, such as "record_filter_record_all". With nothing stored, Gson
        // returns null, so callers must handle null.
        return gson.fromJson(prefs().getString("record_filter_" + mode, null), RecordFilter.class);
    }

    public void setRecordFilter(String mode, RecordFilter filter) {
        put("record_filter_" + mode, gson.toJson(filter));
    }

    public boolean isNotificationEnabled() {
        return bool("record_notification", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        put("record_notification", enabled);
    }

    public boolean isAutoDetectEnabled() {
        return bool("auto_detect", false);
    }

    public void setAutoDetectEnabled(boolean enabled) {
        put("auto_detect", enabled);
    }

    public String getSaveFilePath() {
        return prefs().getString("save_file_path", "");
    }

    public void setSaveFilePath(String path) {
        put("save_file_path", path);
    }

    /**
     * Being synchronized, together with the commit in setCallRecords, makes the read, change and
     * write in addCallRecord one step for threads of this process.
     */
    public synchronized CallRecordList getCallRecords() {
        return gson.fromJson(prefs().getString("call_records", null), CallRecordList.class);
    }

    public synchronized void setCallRecords(CallRecordList records) {
        // commit writes before returning, so a read right after sees the new list.
        prefs().edit().putString("call_records", gson.toJson(records)).commit();
    }

    public synchronized void addCallRecord(CallRecordList.CallRecord record) {
        CallRecordList records = getCallRecords();
        // On the first recording there is no stored JSON yet, so a new empty list is started.
        if (records == null) records = new CallRecordList();
        // Index 0 keeps the newest recording first.
        records.getRecords().add(0, record);
        setCallRecords(records);
    }

    // PIN before the recorder
    public boolean isAskPassEnabled() {
        return bool("ask_pass", false);
    }

    public void setAskPassEnabled(boolean enabled) {
        put("ask_pass", enabled);
    }

    public boolean isRecorderLocked() {
        return isAskPassEnabled();
    }
}
