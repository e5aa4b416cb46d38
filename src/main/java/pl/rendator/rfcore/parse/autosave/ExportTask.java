/*
 * Runs as a ThreadedTask whose doWork walks the classes in an ExportRequest. For each class it
 * looks up the registry's ValueSource and logs its status. For a Device class with no registered
 * source, it resaves devices when RemoteConfig reports that a resave is needed. The request's
 * exported flag is cleared first and set only after the loop completes, so a run that throws
 * leaves it false.
 */
package pl.rendator.rfcore.parse.autosave;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.Registry;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Device;
import pl.rendator.rfcore.task.ThreadedTask;

/**
 * Exports the entity classes listed in a request.
 * <p>
 * Used by {@link AutoSaveManager} to synchronize data.
 * </p>
 */
public class ExportTask extends ThreadedTask<ExportTask.ExportRequest> {
    private int count;

    public ExportTask() {
        super(false);
    }

    private void startWork() {
        Logs.info(TAG, "Exporting devices");
        RemoteConfig app = RemoteConfig.getInstance();
        int exported = -1;
        if (app.needsResave()) {
            // -1 stands for no resave; the resave interval is saved only when resaveDevices
            // returns any other value.
            exported = ParseUtils.resaveDevices(app.getDeviceResaveInterval());
            if (exported != -1) {
                RemoteConfig.getInstance().saveResaveInterval();
            }
        }
        Logs.info(TAG, "Exported: " + exported);
    }

    /**
     * Delegates to getInterval, so a subclass overriding the interval changes the timeout too.
     */
    @Override
    protected int getTimeout(ExportRequest o) {
        return getInterval(o);
    }

    protected void runExport(ExportRequest request) {
        request.exported = false;
        count = 0;
        Class<?>[] classes = request.classes;
        for (Class<?> clazz : classes) {
            Registry store = request.store;
            ValueSource s = store.get(clazz);
            if (s != null) {
                Logs.info(TAG, "Exporting " + clazz.getSimpleName());
                int exported = s.getStatus();
                Logs.info(TAG, "Exported: " + exported);
            } else {
                // isAssignableFrom also matches subclasses of Device.
                if (Device.class.isAssignableFrom(clazz)) {
                    startWork();
                }
            }
        }
        request.exported = true;
    }

    protected int getProgress(ExportRequest request) {
        return count;
    }

    @Override
    protected void doWork(ExportRequest o) {
        runExport(o);
    }

    /**
     * 30 minutes in milliseconds.
     */
    protected int getInterval(ExportRequest request) {
        return 30 * 60 * 1000;
    }

    public static class ExportRequest {

        private final Registry store;
        private boolean exported;
        private final Class<?>[] classes;

        public ExportRequest(Registry store, Class<?>[] classes) {
            this.store = store;
            this.exported = false;
            this.classes = classes;
        }

        public boolean isExported() {
            return exported;
        }
    }
}
