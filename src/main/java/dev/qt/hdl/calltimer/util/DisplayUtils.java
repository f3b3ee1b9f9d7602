/*
 * Static helpers for screens and services: sizes in pixels, tinting, the overlay permission, the
 * warning and end of a timed call, and the list of recordings. Several of them only call the
 * Kotlin helpers or objects from the injector. The recording helpers read AppSettings, check each
 * stored path on disk, and open files through a FileProvider.
 */
package dev.qt.hdl.calltimer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.compat.CallUtilsKt;
import app.compat.DisplayUtilsKt;
import dev.qt.hdl.calltimer.activity.MainActivity;
import dev.qt.hdl.calltimer.base.BaseService;
import dev.qt.hdl.calltimer.helpers.media.Vibrator;
import dev.qt.hdl.calltimer.model.CallRecordList;
import dev.qt.hdl.calltimer.utils.AppSettings;
import di.Injector;

/**
 * Helpers of the older screens and services; where the current program has the same job, they
 * hand on to it.
 */
public class DisplayUtils {
    /**
     * The activity compares the request code it gets back in onActivityResult with this value.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 5469;

    /** Called with true when the warning second is reached and the ringtone may start. */
    public interface WarningCallback {
        void onWarning(Boolean isNormalMode);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        return BaseService.Companion.isServiceRunning(context, serviceClass);
    }

    public static int dpToPx(Context context, int dp) {
        return DisplayUtilsKt.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtilsKt.getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name. getIdentifier gives 0 when the name is not
        // found, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate gives the wrapper its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * True when the app may draw over other apps. Otherwise the system page opens for
     * REQUEST_OVERLAY_PERMISSION and the activity goes on in onActivityResult.
     */
    public static boolean hasOverlayPermission(Activity activity) {
        // Before Android M there is no run-time check, so true is returned at once and no page
        // opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) return true;
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY_PERMISSION);
        return false;
    }

    /** The warning before the limit, as the current timers give it (vibration, then the ringtone). */
    public static void checkWarningTime(Context context, long second, WarningCallback callback) {
        // The lambda returns Unit so that it can stand for a Kotlin function from Java. It always
        // passes true.
        Injector.INSTANCE.get(Vibrator.class, null).vibrateIfDue(null, second, () -> {
            callback.onWarning(true);
            return kotlin.Unit.INSTANCE;
        });
    }

    /** Ends the call at the limit; the callback runs after it (the services stop themselves there). */
    public static void handleTimerFinish(Context context, Runnable callback) {
        // endCall is called first, then the callback, on the same thread.
        CallUtilsKt.endCall(context, null);
        callback.run();
    }

    public static void showAfterCall(Context context, String phoneNumber) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the context may be a service or a receiver rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notify", "timer");
        context.startActivity(intent);
    }

    public static List<CallRecordList.CallRecord> filterByType(List<CallRecordList.CallRecord> records, String type) {
        List<CallRecordList.CallRecord> filtered = new ArrayList<>();
        for (CallRecordList.CallRecord record : records) {
            // Calling equals on type means a record with a null type simply does not match, but
            // type itself must be non-null. For "1", the result holds only incoming calls, in
            // stored order.
            if (type.equals(record.getType())) filtered.add(record);
        }
        return filtered;
    }

    /** Drops the stored records whose audio file is gone. */
    public static void syncRecords(Context context) {
        CallRecordList records = AppSettings.getInstance().getCallRecords();
        // When nothing has been stored yet, the records are null and there is nothing to drop.
        if (records == null) return;
        List<CallRecordList.CallRecord> kept = new ArrayList<>();
        for (CallRecordList.CallRecord record : records.getRecords()) {
            if (new File(record.getFilePath()).exists()) kept.add(record);
        }
        // Saved only when some file was missing: with 5 stored and 5 found, nothing is written.
        if (kept.size() != records.getRecords().size()) {
            records.setRecords(kept);
            AppSettings.getInstance().setCallRecords(records);
        }
    }

    public static void openRecord(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is shared as a content URI with a generic audio type, and the read grant lets
        // the chosen player open it.
        intent.setDataAndType(recordUri(context, filePath), "audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser gets NEW_TASK too, since the flag on the inner intent does not apply to the
        // chooser itself.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static Uri recordUri(Context context, String filePath) {
        // The authority is the package name plus ".records". It must match a FileProvider declared
        // in the manifest, and the file must lie under a path that provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".records", new File(filePath));
    }
}
