/*
 * Holds the SDK's runtime state and reads remote Parse config values, each with a built-in
 * fallback used when no config is cached or a key is missing. Per-app, per-operator settings are
 * chosen by building a filter key from the app label, a colon and the network operator code. That
 * key is matched against config arrays that alternate a regex and its value. initialize is the
 * entry point: it refreshes config and preferences, wires the usage collector and measurement
 * database into the registered sources, builds the device record, saves the installation, then
 * calls refresh and clear on each registered source and marks the context ready.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.content.SharedPreferences;

import bolts.Task;

import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.storage2.MeasurementSource;
import pl.rendator.rfcore.storage2.MeasurementUploader;
import pl.rendator.rfcore.e.column.SignalColumn;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.m.Marker;
import pl.rendator.rfcore.m.StateHolder;
import pl.rendator.rfcore.network.TrafficProvider;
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
import pl.rendator.rfcore.parse.check.Resolution;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.WarmUp;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.signal.CellInfoSource;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.metrics.InternedText;
import pl.rendator.rfcore.signal.metrics.TextMeasurement;
import pl.rendator.rfcore.usage.ApplicationUsageCollector;
import pl.rendator.rfcore.usage.ApplicationUsageSource;
import pl.rendator.rfcore.usage.UsageStatScheduler;

@Singleton
public class RemoteConfig {
    public static final String TAG = "d";
    /**
     * Default stream qualities, used when config has no matching entry; the Vkontakte default
     * below is this same list object.
     */
    private static final List<Resolution> defaultYoutubeQualities = Arrays.asList(Resolution.P240, Resolution.P360, Resolution.P720, Resolution.P1080);
    /**
     * Default request headers, filled in the static block; getYoutubeHeaders returns this very map
     * when config lacks the key.
     */
    private static final Map<String, String> youtubeHeaders = new HashMap<>();
    private static final List<Resolution> defaultVkontakteQualities = defaultYoutubeQualities;
    /**
     * Fallback headers for Vkontakte requests, also set in the static block and returned unchanged
     * when config has no override.
     */
    private static final Map<String, String> vkontakteHeaders = new HashMap<>();
    /**
     * Fallback live columns: position time, coordinates and accuracy, plus connection and network
     * type; the same array is returned on every fallback.
     */
    private static final SignalColumn<?>[] liveFields = {SignalColumn.posDate, SignalColumn.posLatitude, SignalColumn.posLongitude, SignalColumn.posAccuracy, SignalColumn.netConType, SignalColumn.netType};

    /**
     * The one state object this instance hands out from initialize and getState; config callbacks
     * and installation saves update it.
     */
    private SdkState state = new SdkState();
    /**
     * Time of the last config fetch request. Starting at 0 lets the first refreshConfig call fetch
     * at once, and a failed fetch sets it back to 0.
     */
    private long lastFetchTime = 0;

    static {
        // Filled once at class load, before any getter can return these maps.
        youtubeHeaders.put("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.2; AFTMM) AppleWebKit/537.36 (KHTML, like Gecko) Silk/89.1.159 like Chrome/89.0.4389.105 Safari/537.36");

        vkontakteHeaders.put("User-Agent", "MobileSafari/602.1 CFNetwork/811.4.18 Darwin/16.5.0");
        vkontakteHeaders.put("Cookie", "remixmdevice=1920/1080/1/!!-!!!!;");
    }

    /**
     * Empty constructor so the injector can build the instance; all state comes from the field
     * initializers.
     */
    @Inject
    public RemoteConfig() {
    }

    /**
     * Reaches the shared instance through Util.instance, so that holder must be set up first; the
     * config-driven getters in SdkState go through here.
     */
    public static RemoteConfig getInstance() {
        return Util.instance.getRemoteConfig();
    }

    /**
     * Mutable SDK status shared by the config, the installation save and the check modules:
     * readiness flags, the device record, the registry of check factories and scheduling values.
     * Only RemoteConfig can create it, because the constructor is private.
     */
    public static class SdkState {
        /**
         * contextReady is set at the end of initialize and installationSaved from a Parse task
         * callback; volatile makes these writes visible to readers on other threads.
         */
        private volatile boolean contextReady = false;
        private volatile boolean installationSaved = false;
        /**
         * EULA value loaded from preferences; saveInstallation copies it to the installation when
         * the two differ.
         */
        private int eulaVersion;
        private boolean enabled = true;

        /**
         * Device record built by createUsage; saveInstallation may replace it with the pinned copy
         * when both are equal.
         */
        private Device device = null;
        private boolean mapSignalLayer;
        /**
         * Last resave interval written to preferences; needsResave compares it with the config
         * value.
         */
        private int deviceResave = 0;

        /**
         * Registry of check factories and value sources; initialize attaches the database to each
         * measurement source in it, then refreshes and clears every entry.
         */
        private final Registry factories = new HandlerRegistry();
        private final MeasurementUploader liveProvider;
        private final Marker signalMetrics;

        private final UsageStatScheduler usage;
        private final TrafficProvider qualityStore;
        private ApplicationUsageSource usageCounter;

        private boolean exitBlocked;
        private boolean stopped;
        private boolean running;
        private TestSchedule schedule;
        /**
         * Minimum update interval from the config key sdkMinUpdateInterval; it stays 1000 until a
         * fetch succeeds.
         */
        private int updateInterval;

        /**
         * Registers the check factories in a fixed order, then the live uploader, which is also
         * kept in a field for direct access. The usage scheduler receives this state object before
         * the constructor finishes, and the schedule is built with the builder's defaults.
         */
        private SdkState() {
            factories.register(Download.createFactory());
            factories.register(Upload.createFactory());
            factories.register(Report.createFactory());
            factories.register(Latency.createFactory());
            factories.register(Composite.createFactory());
            factories.register(BestTarget.createFactory());
            factories.register(WarmUp.createFactory());
            factories.register(Streaming.createFactory());
            factories.register(Youtube.createFactory());
            factories.register(Vkontakte.createFactory());
            factories.register(AppUsage.createFactory());
            factories.register(Measurement.createFactory());
            factories.register(Attachment.createFactory());
            factories.register(MapImage.createFactory());
            liveProvider = new MeasurementUploader();
            factories.register(liveProvider);
            signalMetrics = new StateHolder();
            usage = new UsageStatScheduler(this);
            qualityStore = new TrafficProvider();
            exitBlocked = false;
            stopped = false;
            running = true;
            schedule = new TestSchedule.TestScheduleBuilder().build();
            updateInterval = 1000;
        }

        public UsageStatScheduler getUsage() {
            return usage;
        }

        public MeasurementUploader getLiveProvider() {
            return liveProvider;
        }

        public TrafficProvider getQualityStore() {
            return qualityStore;
        }

        public boolean isInstallationSaved() {
            return installationSaved;
        }

        public boolean isContextReady() {
            return contextReady;
        }

        /**
         * User and installation are read from the Parse SDK's current objects on each call;
         * nothing is cached here.
         */
        public ParseUser getUser() {
            return ParseUtils.getCurrentUser();
        }

        public Device getDevice() {
            return device;
        }

        public Installation getInstallation() {
            return ParseUtils.getCurrentInstallation();
        }

        public Registry getCheckRegistry() {
            return factories;
        }

        /**
         * Current network state from the cell signal reporter, or null when no report exists yet.
         */
        private SignalState getSignalInfo() {
            final SignalReport report = Util.instance.getCellSignalReporter().getUploader();
            return report == null ? null : report.getNetwork();
        }

        /**
         * Returns an empty string at any missing step, so the filter key then ends in a bare colon
         * and the default operator patterns cannot match.
         */
        private String getOperator() {
            final SignalState state = getSignalInfo();
            if (state == null) return "";
            final InternedText op = state.getNetworkOperator();
            if (op == null) return "";
            final String raw = op.getRawValue();
            return raw == null ? "" : raw;
        }

        /**
         * Subscriber ID of the current network, or null when there is no signal state.
         */
        private TextMeasurement getSubscriber() {
            final SignalState state = getSignalInfo();
            if (state == null) return null;
            return state.getSubscriberId();
        }

        /**
         * True only when the subscriber ID matches the subscriberInclude pattern or its built-in
         * default; a missing ID gives false.
         */
        public boolean isSubscriberIncluded() {
            return getInstance().matchesSubscriber(getSubscriber());
        }

        /**
         * Ping and stat both test the filter key. Without config, the built-in pattern needs a
         * colon followed by 2570 somewhere in the key: "Demo:25701" passes and "Demo:12345" fails.
         */
        public boolean isPingEnabled() {
            return getInstance().matchesPing(getFilterKey());
        }

        public boolean isStatEnabled() {
            return getInstance().matchesStat(getFilterKey());
        }

        public boolean isExportEnabled() {
            return enabled;
        }

        /** Remote switches of the measurement sync, on unless the config turns them off. */
        public boolean isSyncEnabled() {
            final ParseConfig config = ParseConfig.getCurrentConfig();
            return config == null || config.getBoolean("sync", true);
        }

        /**
         * Same default-on rule as isSyncEnabled, read from the remoteSync key.
         */
        public boolean isRemoteSyncEnabled() {
            final ParseConfig config = ParseConfig.getCurrentConfig();
            return config == null || config.getBoolean("remoteSync", true);
        }

        /**
         * True only when config sets filterDisabledInclude and it matches the filter key; there is
         * no built-in pattern, so without config this is false.
         */
        public boolean isFilterDisabled() {
            return getInstance().matchesFilter(getFilterKey());
        }

        /**
         * Quality lists and page URLs depend on the filter key; the patterns and headers below are
         * global config values.
         */
        public List<Resolution> getYoutubeQualities() {
            return getInstance().getYoutubeQualities(getFilterKey());
        }

        public String getYoutubeUrl() {
            return getInstance().getYoutubeUrl(getFilterKey());
        }

        public String getYoutubeStreamPattern() {
            return getInstance().getYoutubeStreamPattern();
        }

        public String getYoutubeFormatPattern() {
            return getInstance().getYoutubeFormatPattern();
        }

        public String getYoutubeUrlPattern() {
            return getInstance().getYoutubeUrlPattern();
        }

        public Map<String, String> getYoutubeHeaders() {
            return getInstance().getYoutubeHeaders();
        }

        public List<Resolution> getVkQualities() {
            return getInstance().getVkQualities(getFilterKey());
        }

        public String getVkUrl() {
            return getInstance().getVkUrl(getFilterKey());
        }

        public String getVkStreamPattern() {
            return getInstance().getVkStreamPattern();
        }

        public String getVkFormatPattern() {
            return getInstance().getVkFormatPattern();
        }

        public String getVkUrlPattern() {
            return getInstance().getVkUrlPattern();
        }

        public Map<String, String> getVkHeaders() {
            return getInstance().getVkHeaders();
        }

        public String getWarmUpUrl() {
            return getInstance().getWarmUpUrl();
        }

        /**
         * Builds "appLabel:operator"; for example, label Demo on operator 12345 gives
         * "Demo:12345". Every per-app lookup matches config patterns against this string.
         */
        private String getFilterKey() {
            return Util.instance.getBuildInfo().appLabel + ":" + getOperator();
        }

        public SignalColumn<?>[] getLiveFields() {
            return getInstance().getLiveFields(getFilterKey());
        }

        /**
         * Called after each successful config fetch; a missing key resets the value to 1000.
         */
        private void updateInterval(ParseConfig config) {
            updateInterval = readMinInterval(config);
        }

        private int readMinInterval(ParseConfig config) {
            return config == null ? 1000 : config.getInt("sdkMinUpdateInterval", 1000);
        }

        public int getUpdateInterval() {
            return updateInterval;
        }

        public ApplicationUsageSource getUsageCounter() {
            return usageCounter;
        }
    }

    /**
     * Returns true only when the whole value matches the regex. A null or empty value, a null
     * pattern, or an invalid pattern (the exception is logged) returns def. String.matches needs a
     * full match, so "^App" does not match "App:1" but "^App.*" does.
     */
    private static boolean matchesOption(String value, String pattern, boolean def) {
        if (value == null || value.isEmpty()) return def;
        if (pattern == null) return def;
        try {
            if (value.matches(pattern)) return true;
        } catch (Exception e) {
            Logs.error(TAG, "Error getting option " + value, e);
        }
        return def;
    }

    /**
     * These helpers fall back to def, or to null for arrays, when no config has been fetched or
     * cached. The current config is read on every call, so values from a later fetch are used from
     * the next call on.
     */
    private static String getConfigString(String key, String def) {
        final ParseConfig config = ParseConfig.getCurrentConfig();
        return config == null ? def : config.getString(key, def);
    }

    private static Map<String, String> getConfigMap(String key, Map<String, String> def) {
        final ParseConfig config = ParseConfig.getCurrentConfig();
        return config == null ? def : config.getMap(key, def);
    }

    private static JSONArray getConfigArray(String key) {
        final ParseConfig config = ParseConfig.getCurrentConfig();
        return config == null ? null : config.getJSONArray(key, null);
    }

    /**
     * Fills the SIM operator only when it is empty and cell info has a non-empty operator code.
     * Returns true only when it wrote a value.
     */
    private boolean fillSimOperator(Device device) {
        if (device == null) return false;
        final String value = device.getSimOperator();
        if (value != null && !value.isEmpty()) return false;
        // Operator info comes from the SIM info held in the signal store; a null value leaves the
        // device unchanged.
        final CellInfoSource.OperatorInfo info = Util.instance.getSignalStore().simInfo.getValue().getValue();
        if (info == null || info.operatorCode == null || info.operatorCode.isEmpty()) return false;
        device.setSimOperator(info.operatorCode);
        return true;
    }

    /**
     * Links the installation to the current user and device, then queues server saves. The device
     * is saved first when it has no object ID, and the installation save is chained after it only
     * if some field changed. state.device must already be set, as createUsage does before calling
     * this.
     */
    public void saveInstallation(SdkState state) {
        final Installation installation = state.getInstallation();
        installation.setUser(state.getUser());

        // Device pinned locally by an earlier run, looked up under the class's simple name.
        final Device prevDevice = ParseUtils.getPinnedByKey(Device.class.getSimpleName(), Device.class);
        final Device device = state.device;
        fillSimOperator(device);
        // An equal pinned device is kept, since that copy may already carry a server object ID and
        // need no new save; otherwise the new device replaces it both in the installation and in
        // the local pin.
        if (Device.equals(device, prevDevice)) {
            state.device = prevDevice;
        } else {
            state.device = device;
            installation.setDevice(device);
            ParseUtils.pinObject(device);
        }

        final Device instDevice = state.device;
        // equalsNullSafe can return null, which is treated as a mismatch, so the device is set
        // again.
        final Boolean deviceCheck = ParseUtils.equalsNullSafe(installation.getDevice(), instDevice);
        if (deviceCheck == null || !deviceCheck) installation.setDevice(instDevice);

        // Not yet on the server, so the save is queued; the device is pinned again once the save
        // succeeds. The installation, which points at it, is saved after it.
        Task<?> deviceSaved = Task.forResult(null);
        if (instDevice.getObjectId() == null) {
            deviceSaved = instDevice.saveEventually().continueWithTask(task -> onDeviceSaved(instDevice, task));
        }

        // The EULA version is read from this instance's own state, not from the state argument.
        if (installation.getEulaVersion() != this.state.eulaVersion)
            installation.setEulaVersion(this.state.eulaVersion);
        final BuildInfo buildInfo = Util.instance.getBuildInfo();

        final String buildVersionName = buildInfo.versionName;
        final String currentVersionName = installation.getRfSdkVersion();
        // Each field is written only when it differs, so unchanged values do not mark the
        // installation dirty.
        if (!buildInfo.libVersion.equals(currentVersionName))
            installation.setRfSdkVersion(buildInfo.libVersion);

        // Language is the default locale's language code, for example "en".
        final String lang = Locale.getDefault().getLanguage();
        if (!lang.equals(installation.getLanguage()))
            installation.setLanguage(lang);

        // Saved only after a real change, so an unchanged installation is not resent. The Parse
        // SDK sets the read-only deviceType itself.
        if (installation.isDirty()) {
            deviceSaved.continueWithTask(task -> installation.saveEventually()).continueWith(this::onInstallationSaved);
        }
        onSyncDone();
    }

    private void onSyncDone() {
    }

    /**
     * Runs after the chained device and installation saves; only success sets installationSaved,
     * which isInstallationSaved then reports.
     */
    private Object onInstallationSaved(Task<Void> task) throws Exception {
        if (task.isFaulted())
            Logs.info(TAG, "Installation not saved", task.getError());
        else {
            Logs.info(TAG, "Installation saved");
            this.state.installationSaved = true;
        }
        return null;
    }

    /**
     * Pins the device again after a successful save, so the local copy includes the
     * server-assigned object ID for the next comparison in saveInstallation; a failure is only
     * logged.
     */
    private static Task onDeviceSaved(Device device, Task<Void> task) throws Exception {
        if (task.isFaulted()) {
            Logs.info(TAG, "Device not saved", task.getError());
        } else {
            Logs.info(TAG, "Device saved");
            ParseUtils.pinObject(device);
        }
        return null;
    }

    /**
     * The "eula" preference holds an int. getEula returns it as the EULA version, or 0 when unset
     * or when prefs are null, while acceptance needs exactly 1.
     */
    private static int getEula(SharedPreferences prefs) {
        return prefs == null ? 0 : prefs.getInt("eula", 0);
    }

    private static boolean isEulaAccepted(SharedPreferences prefs) {
        return prefs == null ? false : prefs.getInt("eula", 0) == 1;
    }

    private boolean matchesSubscriber(TextMeasurement subscriber) {
        final ParseConfig config = ParseConfig.getCurrentConfig();
        final String op = config == null ? null : config.getString("subscriberInclude");
        final String value = subscriber == null ? null : subscriber.getRawValue();
        // Without config or without the key, the built-in pattern "^2570.*" is used. A missing
        // subscriber always gives false.
        return matchesOption(value, op == null ? "^2570.*" : op, false);
    }

    private boolean matchesPing(String operator) {
        final ParseConfig config = ParseConfig.getCurrentConfig();
        final String op = config == null ? null : config.getString("pingInclude");
        return matchesOption(operator, op == null ? "^.*:2570.*" : op, false);
    }

    private boolean matchesStat(String operator) {
        final ParseConfig config = ParseConfig.getCurrentConfig();
        final String op = config == null ? null : config.getString("statInclude");
        return matchesOption(operator, op == null ? "^.*:2570.*" : op, false);
    }

    private boolean matchesFilter(String operator) {
        final ParseConfig config = ParseConfig.getCurrentConfig();
        final String op = config == null ? null : config.getString("filterDisabledInclude");
        return matchesOption(operator, op, false);
    }

    // Entries alternate between a key pattern and its value; returns the index of the value
    private static int findIndex(JSONArray array, String regex) {
        try {
            if (array == null) return -1;
            // The pattern sits at even index i and its value at i + 1, and the first matching pair
            // wins. The loop stops before the last entry, so an unpaired trailing pattern is never
            // tested. The filter key is the tested value and the config entry is the regex: with
            // key "Demo:12345", the array ["^Demo:.*", X] returns 1.
            for (int i = 0; i < array.length() - 1; i += 2) {
                if (matchesOption(regex, array.getString(i), false))
                    return i + 1;
            }
        } catch (JSONException e) {
            Logs.error(TAG, "Error getting index", e);
        }
        return -1;
    }

    public List<Resolution> getYoutubeQualities(String regex) {
        return getQualities(regex, "youtubeQuality", defaultYoutubeQualities);
    }

    public List<Resolution> getVkQualities(String regex) {
        return getQualities(regex, "vkontakteQuality", defaultVkontakteQualities);
    }

    /**
     * Falls back to def when the key is missing, no pattern matches, the matched value is not an
     * array, or it parses to an empty list; otherwise the parsed list replaces the default.
     */
    public List<Resolution> getQualities(String regex, String key, List<Resolution> def) {
        final JSONArray array = getConfigArray(key);
        if (array == null) return def;
        final int index = findIndex(array, regex);
        final JSONArray value = index < 0 ? null : array.optJSONArray(index);
        if (value == null) return def;
        final List<Resolution> resolutions = Resolution.parseList(value);
        return resolutions.size() == 0 ? def : resolutions;
    }

    /**
     * A missing array or no matching pattern gives the default URL, and optString also falls back
     * to it when the matched slot holds no value.
     */
    public String getYoutubeUrl(String regex) {
        final String defUrl = "https://m.youtube.com/watch?v=PkkV1vLHUvQ";
        final JSONArray array = getConfigArray("youtube");
        if (array == null) return defUrl;
        final int index = findIndex(array, regex);
        return index < 0 ? defUrl : array.optString(index, defUrl);
    }

    public String getVkUrl(String regex) {
        final String defUrl = "https://m.vk.com/video570673537_456239017";
        final JSONArray array = getConfigArray("vkontakte");
        if (array == null) return defUrl;
        final int index = findIndex(array, regex);
        return index < 0 ? defUrl : array.optString(index, defUrl);
    }

    /**
     * Same pair lookup as getQualities, but a matched array is converted by column name with no
     * empty-list fallback.
     */
    public SignalColumn<?>[] getLiveFields(String regex) {
        final JSONArray array = getConfigArray("liveFields");
        if (array == null) return liveFields;
        final int index = findIndex(array, regex);
        final JSONArray value = index < 0 ? null : array.optJSONArray(index);
        if (value == null) return liveFields;
        return SignalColumn.fromNames(value);
    }

    /**
     * Regex defaults for the streaming checks' text matching; each one is replaced by a config
     * string under its key when present.
     */
    public String getYoutubeFormatPattern() {
        return getConfigString("youtubeFormatPattern", "\"qualityLabel\":\"(.*?)p\"");
    }

    public Map<String, String> getVkHeaders() {
        return getConfigMap("vkontakteHeaders", vkontakteHeaders);
    }

    public String getVkStreamPattern() {
        return getConfigString("vkontakteStreamPattern", "<source\\s+src=\"([^\"]+)\"");
    }

    public String getVkUrlPattern() {
        return getConfigString("vkontakteUrlPattern", "(.*)");
    }

    public String getVkFormatPattern() {
        return getConfigString("vkontakteFormatPattern", "\\.(\\d+)\\.mp4");
    }

    /**
     * Warm-up URL from config, or the built-in address otherwise.
     */
    public String getWarmUpUrl() {
        return getConfigString("warmUpUrl", "https://testfiles.example/testfile/100kb.bin");
    }

    /**
     * getInt returns 0 for a missing key, so a missing or zero deviceResave value gives 4.
     */
    public int getDeviceResaveInterval() {
        final int val = ParseConfig.getCurrentConfig().getInt("deviceResave");
        return val == 0 ? 4 : val;
    }

    public String getYoutubeUrlPattern() {
        return getConfigString("youtubeUrlPattern", "\"url\":\"(.*?)\"");
    }

    public Map<String, String> getYoutubeHeaders() {
        return getConfigMap("youtubeHeaders", youtubeHeaders);
    }

    public String getYoutubeStreamPattern() {
        return getConfigString("youtubeStreamPattern", "\\{\"itag\":.*?(\"url\".*?\"qualityLabel\":\".*?\")");
    }

    /**
     * Writes synchronously with commit; missing preferences make this a no-op.
     */
    public static void disableStartOnBoot() {
        final SharedPreferences prefs = Util.instance.getSharedPreferences();
        if (prefs == null) return;
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("startOnBoot", false);
        edit.commit();
    }

    /**
     * Start on boot requires the EULA to be accepted first. Null prefs fail that check, so
     * getBoolean is never reached with null.
     */
    public static boolean isStartOnBoot() {
        final SharedPreferences prefs = Util.instance.getSharedPreferences();
        return !isEulaAccepted(prefs) ? false : prefs.getBoolean("startOnBoot", false);
    }

    public static boolean needsEula() {
        return !isEulaAccepted(Util.instance.getSharedPreferences());
    }

    /**
     * Throttles fetches to one per hour (3,600,000 ms): after a request at time 0, calls made
     * before 60 minutes return at once. The timestamp is set before the background fetch, so calls
     * made while it runs do not start a second one.
     */
    public void refreshConfig() {
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastFetchTime < 1000 * 60 * 60) return;
        lastFetchTime = currentTime;
        ParseConfig.getInBackground(this::onConfigFetched);
    }

    /**
     * Success updates the interval in state; failure resets the timestamp, so the next
     * refreshConfig tries again instead of waiting an hour.
     */
    private void onConfigFetched(ParseConfig config, ParseException e) {
        if (e == null) {
            Logs.info(TAG, "Parse config fetched");
            state.updateInterval(config);
        } else {
            lastFetchTime = 0;
            Logs.error(TAG, "Parse config fetch failed", e);
        }
    }

    /**
     * Stores 1, the only value isEulaAccepted treats as accepted; reset removes it again.
     */
    public static void acceptEula() {
        final SharedPreferences prefs = Util.instance.getSharedPreferences();
        if (prefs == null) return;
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("eula", 1);
        edit.commit();
    }

    /**
     * Order matters. Config and preferences are refreshed first, the usage collector exists before
     * createUsage saves the installation, and the database is attached before each source's
     * refresh and clear run. contextReady is set last, so true means every earlier step has run.
     */
    public SdkState initialize(Context context) {
        fetchUser(null);
        state.usageCounter = new ApplicationUsageCollector(context);
        state.usage.loadStatDates(context);
        state.liveProvider.loadExportDate(context);
        // Only measurement sources get the database; other registered values are skipped.
        for (final ValueSource<?> src : state.getCheckRegistry().getAll()) {
            if (src instanceof MeasurementSource<?>) {
                ((MeasurementSource<?>) src).attachDatabase(Util.instance.getMeasurementDatabase());
            }
        }
        createUsage(context);
        stopModules(state);
        startModules(state);
        Logs.info(TAG, "Context initialized");
        state.contextReady = true;
        return state;
    }

    /**
     * Also refreshes config and preferences. With no current user, nothing is fetched and the
     * callback is never called.
     */
    public void fetchUser(GetCallback<ParseUser> callback) {
        refreshConfig();
        loadPreferences();
        final ParseUser user = ParseUtils.getCurrentUser();
        if (user != null) {
            Logs.warn(user.getObjectId());
            user.fetchInBackground(callback);
        }
    }

    /**
     * Reads the EULA value, map layer flag and last resave interval into state. It also writes
     * startOnBoot true on every call, so start on boot is re-enabled each time this runs.
     */
    private void loadPreferences() {
        final SharedPreferences prefs = Util.instance.getSharedPreferences();
        state.eulaVersion = getEula(prefs);
        state.mapSignalLayer = prefs.getBoolean("mapSignalLayer", true);
        state.deviceResave = prefs.getInt("deviceResave", 0);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("startOnBoot", true);
        edit.commit();
    }

    /**
     * Builds the device record from the context, current installation, SIM operator info, network
     * state and subscriber match, then saves the installation with it.
     */
    public void createUsage(Context context) {
        final CellInfoSource.OperatorInfo operatorInfo = Util.instance.getSignalStore().simInfo.getValue().getValue();
        state.device = ParseUtils.createDevice(context, state.getInstallation(), operatorInfo, state.getSignalInfo(), state.isSubscriberIncluded());
        saveInstallation(state);
    }

    /** Withdraws the EULA acceptance. */
    public static void reset() {
        Util.instance.getSharedPreferences().edit().remove("eula").commit();
    }

    /**
     * Clears the hold set by markHold, then ends the process with System.exit(0) unless
     * exitBlocked is set.
     */
    public void stopSdk() {
        state.stopped = false;
        exitIfIdle();
    }

    /**
     * While this flag is set, exitIfIdle skips the exit.
     */
    public void markHold() {
        state.stopped = true;
    }

    private void exitIfIdle() {
        if (!state.exitBlocked) {
            if (!state.stopped) {
                System.exit(0);
            }
        }
    }
    public SdkState getState() {
        return state;
    }
    /**
     * Calls refresh on each non-null registered source; initialize runs this before startModules.
     */
    private void stopModules(SdkState state) {
        for (ValueSource<?> factory : state.getCheckRegistry().getAll()) {
            if (factory != null)
                factory.refresh();
        }
    }

    /**
     * Calls clear on each non-null registered source, after stopModules has run.
     */
    private void startModules(SdkState state) {
        for (ValueSource<?> factory : state.getCheckRegistry().getAll()) {
            if (factory != null)
                factory.clear();
        }
    }

    /**
     * True while the config interval exceeds the stored one, for example config 6 over stored 4.
     * saveResaveInterval stores the config value, making this false until config raises it again;
     * a lower config value never triggers it.
     */
    public boolean needsResave() {
        return getDeviceResaveInterval() > state.deviceResave;
    }

    public void saveResaveInterval() {
        final int interval = getDeviceResaveInterval();
        state.deviceResave = interval;
        final SharedPreferences.Editor edit = Util.instance.getSharedPreferences().edit();
        edit.putInt("deviceResave", interval);
        edit.commit();
    }
}
