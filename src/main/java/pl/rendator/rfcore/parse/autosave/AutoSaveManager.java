/*
 * Decides when registry data is exported and runs every export through one shared ExportTask.
 * isAutoSaveDue is the periodic entry point. Once measurements exist and more than 15 minutes have
 * passed since the last finished export, it sets saving and stamps the current installation with
 * an autosave date. After that save succeeds, it exports defaultClasses. The public export methods
 * instead check exporter idleness and the local or remote settings, and report CANCEL to their
 * callback when refused. The saving flag and lastAutoSave are shared between these paths and the
 * exporter's wrapped callback, which records the finish time and broadcasts START, PROGRESS and
 * END intents.
 */
package pl.rendator.rfcore.parse.autosave;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.Registry;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.storage2.ParseEntityRequest;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.AppUsage;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.Device;
import pl.rendator.rfcore.parse.Installation;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Measurement;
import pl.rendator.rfcore.parse.Report;
import pl.rendator.rfcore.parse.check.BestTarget;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.task.Task2;

/**
 * AutoSaveManager provides exports of measurements data
 */
@Singleton
public class AutoSaveManager {
    /**
     * Same classes as defaultClasses plus SignalReport; exportDeviceData exports this full set.
     */
    public static final Class<?>[] allClasses = new Class<?>[] {
            SignalReport.class,
            Installation.class,
            Device.class,
            Measurement.class,
            BestTarget.class,
            Composite.class,
            Latency.class,
            Download.class,
            Upload.class,
            Report.class,
            Youtube.class,
            Vkontakte.class,
            Streaming.class,
            AppUsage.class,
            Attachment.class,
            MapImage.class,
    };
    /**
     * Exported by autosave and exportAll; SignalReport is left out and goes only through
     * exportDeviceData or exportOptional.
     */
    public static final Class<?>[] defaultClasses = new Class<?>[] {
            Installation.class,
            Device.class,
            Measurement.class,
            BestTarget.class,
            Composite.class,
            Latency.class,
            Download.class,
            Upload.class,
            Report.class,
            Youtube.class,
            Vkontakte.class,
            Streaming.class,
            AppUsage.class,
            Attachment.class,
            MapImage.class,
    };
    private static final String TAG = AutoSaveManager.class.getSimpleName();

    private final RemoteConfig app;
    final Registry store;
    final LocalBroadcastManager broadcastManager;
    /**
     * Epoch milliseconds of the last finished export, loaded from "autoSaveDate"; the default 0
     * lets the first due check pass the 15-minute test as soon as measurements exist.
     */
    volatile long lastAutoSave;
    /**
     * Set when an autosave is scheduled or an export starts, cleared when an export reaches
     * FINISHED or when a scheduled autosave cannot start its export.
     */
    volatile boolean saving;
    private final Task2<ExportTask.ExportRequest> exporter;

    @Inject
    public AutoSaveManager(RemoteConfig app, LocalBroadcastManager broadcastManager, SharedPreferences prefs) {
        this.app = app;
        this.store = app.getState().getCheckRegistry();
        this.broadcastManager = broadcastManager;
        this.lastAutoSave = prefs.getLong("autoSaveDate", 0);
        this.saving = false;
        this.exporter = createExporter();
    }

    /**
     * Completion of the installation save begun in scheduleAutoSave. The export starts only when
     * the save had no error and saving is still set. A failed save or a rejected start clears
     * saving so that later due checks can schedule again.
     */
    private void onSaved(ParseException e) {
        if (e == null && saving) {
            // No caller callback is given, yet the wrapper from createExporter still broadcasts
            // and records the finish time.
            if (!exporter.start(new ExportTask.ExportRequest(store,
                    defaultClasses), null)) {
                saving = false;
            }
        } else {
            saving = false;
        }
    }

    /**
     * Runs a full exportDeviceData when the condition holds, otherwise only reports CANCEL to the
     * callback without touching the exporter.
     */
    private void startExport(boolean cloudExport, Task2.Callback<ExportTask.ExportRequest> callback) {
        if (cloudExport) {
            exportDeviceData(callback);
        } else {
            cancelExport(callback);
        }
    }

    private boolean canExport() {
        return exporter.isIdle() && (app.getState().isExportEnabled());
    }

    private boolean isSyncEnabled() {
        // Sync needs both the local preference and the remote sync settings.
        if (!Util.instance.getSharedPreferences().getBoolean("sync", true)) {
            return false;
        }
        return app.getState().isSyncEnabled();
    }

    private boolean hasMeasurements() {
        return store.get(Measurement.class).getVersion() > 0;
    }

    /**
     * Refusals are reported as CANCEL with a null request, so callbacks must not assume the
     * request argument is set.
     */
    private void cancelExport(Task2.Callback<?> callback) {
        if (callback != null) {
            callback.done(Task2.TaskState.CANCEL, null);
        }
    }

    /**
     * Returns false with no side effects when saving is set or the exporter is busy. Otherwise
     * saving is set before the asynchronous installation save, which blocks further scheduling
     * until onSaved runs; the export itself starts from onSaved.
     */
    private boolean scheduleAutoSave() {
        if (saving) {
            return false;
        }
        if (!exporter.isIdle()) {
            return false;
        }
        Logs.info(TAG, "Autosave scheduled.");
        saving = true;
        final Installation i = ParseUtils.getCurrentInstallation();
        i.setAutoSaveDate(new Date());
        i.saveEventually(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                onSaved(e);
            }
        });
        return true;
    }

    /**
     * Wraps every start so the caller's callback is replaced by one that first updates this
     * manager's state and broadcasts, then passes the same state and request to the caller's
     * callback if one was given.
     */
    private Task2<ExportTask.ExportRequest> createExporter() {
        return new ExportTask() {
            @Override
            public <W extends ExportRequest> boolean start(W request,
                                                           final Callback<W> callback) {
                return super.start(request, new Callback<W>() {

                    // Only registry sources that are ParseEntityRequest instances are refreshed;
                    // other sources are left as they are.
                    private void refreshSources() {
                        for (ValueSource s : store.getAll()) {
                            if (s instanceof ParseEntityRequest) {
                                s.refresh();
                            }
                        }
                    }

                    public void onStateChanged(Task2.TaskState state,
                                               W request) {
                        // Only STARTED, PROGRESS and FINISHED have bookkeeping; any other state,
                        // such as CANCEL, is just passed on.
                        switch (state) {
                            case STARTED:
                                onStarted(request);
                                break;
                            case PROGRESS:
                                onProgress(request, getProgress(request));
                                break;
                            case FINISHED:
                                onFinished(request);
                                break;
                        }
                        // Forwarded after the internal handling, so a caller that sees FINISHED
                        // finds lastAutoSave updated and saving cleared.
                        if (callback != null) {
                            callback.done(state, request);
                        }
                    }

                    public void onStarted(W request) {
                        // Also set for exports started by the public methods, so isAutoSaveDue
                        // stays false while any export runs.
                        saving = true;
                        Intent intent = new Intent("pl.rendator.sdk.export.START");
                        broadcastManager.sendBroadcast(intent);
                    }

                    public void onProgress(W request, int progress) {
                        Intent intent = new Intent("pl.rendator.sdk.export.PROGRESS");
                        broadcastManager.sendBroadcast(intent);
                    }

                    // Stores the finish time in lastAutoSave and, with a synchronous commit, under
                    // the key the constructor reads. The END intent carries "success" from
                    // isExported(), which is true only when runExport reached its end.
                    public void onFinished(W request) {
                        SharedPreferences prefs = Util.instance.getSharedPreferences();
                        Date date = new Date();
                        lastAutoSave = date.getTime();
                        SharedPreferences.Editor e = prefs.edit();
                        e.putLong("autoSaveDate", lastAutoSave);
                        e.commit();
                        refreshSources();
                        saving = false;
                        Intent intent = new Intent("pl.rendator.sdk.export.END");
                        intent.putExtra("success", request.isExported());
                        broadcastManager.sendBroadcast(intent);
                    }

                    @Override
                    public void done(Task2.TaskState state, W request) {
                        onStateChanged(state, request);
                    }
                });
            }
        };
    }

    /**
     * Exports defaultClasses whenever the exporter is idle and export is enabled, without the sync
     * checks that exportIfEnabled and exportRemote make.
     */
    public void exportAll(Task2.Callback<ExportTask.ExportRequest> callback) {
        if (canExport()) {
            exporter.start(new ExportTask.ExportRequest(store, defaultClasses), callback);
        } else {
            cancelExport(callback);
        }
    }

    /**
     * Exports optional entities such as signal report.
     *
     * @param callback   completion callback
     * @param asExported if true, the export runs even when sync is disabled
     */
    public void exportOptional(Task2.Callback<ExportTask.ExportRequest> callback, boolean asExported) {
        if (asExported || isSyncEnabled()) {
            // A start rejected by a busy exporter falls through to the CANCEL report below.
            if (exporter.start(new ExportTask.ExportRequest(store, new Class<?>[]{SignalReport.class}), callback)) {
                return;
            }
        }
        cancelExport(callback);
    }

    /**
     * Returns true only when this call has just scheduled an autosave, so a true result means the
     * installation save is already under way.
     */
    public boolean isAutoSaveDue() {
        if (saving) {
            return false;
        }
        if (!hasMeasurements()) {
            return false;
        }
        Date date = new Date();
        // The 900000 ms (15-minute) interval must be exceeded. With lastAutoSave at 1,000,000, a
        // check at 1,900,000 returns false and one at 1,900,001 goes on to schedule.
        if (date.getTime() - lastAutoSave <= 900000L) {
            return false;
        }
        return scheduleAutoSave();
    }

    /**
     * Exports measurement data.
     *
     * @param callback completion callback
     */
    public void exportIfEnabled(Task2.Callback<ExportTask.ExportRequest> callback) {
        startExport(isSyncEnabled(), callback);
    }

    public void exportRemote(Task2.Callback<ExportTask.ExportRequest> callback) {
        // Needs the same sync settings as exportIfEnabled plus the remote sync flag; both then
        // export allClasses through exportDeviceData.
        startExport(isSyncEnabled() && app.getState().isRemoteSyncEnabled(), callback);
    }

    /**
     * Exports all measurement data.
     *
     * @param callback completion callback
     * @return whether the exporter accepted the request
     */
    public boolean exportDeviceData(Task2.Callback<ExportTask.ExportRequest> callback) {
        if (canExport()) {
            return exporter.start(new ExportTask.ExportRequest(store, allClasses), callback);
        } else {
            cancelExport(callback);
            return false;
        }
    }
}
