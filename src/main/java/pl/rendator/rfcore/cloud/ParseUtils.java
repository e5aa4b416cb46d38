/*
 * Connects the app's Parse-backed data objects with a local measurement database and with the
 * Parse server. Objects are saved to the server either blocking or with a timeout, pinned into or
 * removed from the local store, and loaded back by pin id, class name or key; after a successful
 * save a pinned object is written to the store again. Paired helpers write values into JSONObjects
 * and read them back from either the pinned JSON form or from Parse fields, with fixed fallbacks
 * for absent or null values. initParse must succeed before the cloud and user calls are useful: it
 * picks the server URL from shared preferences, registers the subclasses and sets the static
 * initialized flag. Factory methods create report objects already filled with the user and device
 * from the remote config state.
 */
package pl.rendator.rfcore.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;

import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.AppSettings;
import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.storage2.MeasurementDatabase;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.AppUsage;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.Average;
import pl.rendator.rfcore.parse.BaseParseObject;
import pl.rendator.rfcore.parse.BaseParseReport;
import pl.rendator.rfcore.parse.Device;
import pl.rendator.rfcore.parse.Export;
import pl.rendator.rfcore.parse.Feedback;
import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.Installation;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Measurement;
import pl.rendator.rfcore.parse.Pinnable;
import pl.rendator.rfcore.parse.PinnableParseObject;
import pl.rendator.rfcore.parse.Report;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.BestTarget;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.WarmUp;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.parse.live.Command;
import pl.rendator.rfcore.signal.CellInfoSource;
import pl.rendator.rfcore.signal.SignalState;

public class ParseUtils {

    /**
     * Log tag used by every Logs call in this class.
     */
    public static final String TAG = "c";
    /**
     * Fallback for optString in getStringFromJson, so an unusable value reads back as null rather
     * than an empty string.
     */
    private static final String defaultString = null;
    private static final File cacheFile = null;
    /**
     * Set only at the end of a successful initParse; getCurrentUser returns null while it is
     * false.
     */
    private static boolean initialized;

    /**
     * Holds a file as a remote ParseFile, a local File, or both, together with its display name;
     * createFromTransfer writes it to JSON and getFileFromJson rebuilds it.
     */
    public static class FileAttachment
    {
        public final String fileName;
        public final ParseFile parseFile;
        public final File localFile;

        public FileAttachment(File localFile, String fileName) {
            this(null, localFile, fileName);
        }

        /**
         * The name is taken from the ParseFile, so parseFile must not be null here.
         */
        public FileAttachment(ParseFile parseFile) {
            this(parseFile, null, parseFile.getName());
        }

        public FileAttachment(ParseFile parseFile, File localFile, String fileName) {
            this.parseFile = parseFile;
            this.fileName = fileName;
            this.localFile = localFile;
        }
    }

    /**
     * String.split drops trailing empty pieces, so "a,b," gives [a, b] while ",a" gives ["", a];
     * the returned list is fixed-size.
     */
    public static List<String> splitCsv(String text)
    {
        return Arrays.asList(text.split(","));
    }

    public static String jsonToString(JSONObject json)
    {
        if(json == null) return null;
        return json.toString();
    }

    /**
     * Returns -1 when no store is available, so callers can tell a missing store from a store with
     * zero entries.
     */
    public static <T extends Pinnable> int countPinned(String pinName) {
        Logs.info(TAG, "Count for " + pinName);

        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return -1;
        }

        return db.countEntries(pinName);
    }

    /**
     * Collects the ids whose stored value matches pinClass and hands them to saveAllPinnedIds,
     * which uploads each one.
     */
    public static int saveAllPinnedOfClass(String pinClass) {
        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return -1;
        }

        List<Long> pinIds = db.findIdsByValue(pinClass);
        return saveAllPinnedIds(pinIds);
    }

    /**
     * The store is fetched from Util.instance on every call, so each public method checks it
     * separately and gives up when it is absent.
     */
    private static MeasurementDatabase getLocalStore()
    {
        return Util.instance.getMeasurementDatabase();
    }

    private static boolean isStoreReady(MeasurementDatabase db)
    {
        return db != null;
    }

    /**
     * Uploads stored Device entries again when their resaved stamp is older than updatedResaved.
     * With updatedResaved 3, a device at 2 is stamped 3 and saved, while one at 3 or 4 is skipped
     * and not counted.
     */
    public static int resaveDevices(int updatedResaved) {
        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return -1;
        }
        int count = 0;

        // A null id list means nothing is stored for the class and gives 0, unlike the -1 for a
        // missing store.
        List<Long> pinIds = db.findIds("Device");
        if (pinIds == null)
            return 0;

        for (Long pinId : pinIds) {
            if (!isStoreReady(db)) {
                return -1;
            }
            Pinnable pin = db.findEntryById(pinId);
            if (pin == null) {
                Logs.debug(TAG, "Corrupted (null) pinned object at pinId " + pinId);
                continue;
            }

            // processFromPin rebuilds the object from its stored form; entries that cannot be
            // rebuilt are skipped without being counted.
            boolean ready = pin.processFromPin();
            if (!ready)
                continue;

            if (pin instanceof Device) {
                Device device = (Device) pin;
                if(updatedResaved <= device.getResaved())
                    continue;
                device.setResaved(updatedResaved);
                // The new stamp is copied into the Parse fields before the save, so the server
                // receives it.
                device.refreshToObject();
                saveObject(device);
            }
            else {
                Logs.error(TAG, "Corrupted (not parse) pinned object " + pin.getClassName());
            }
            // The count includes non-Device entries that were only logged, and devices whatever
            // saveObject returned.
            count++;
        }
        return count;
    }
    /**
     * Same walk as resaveDevices, but every rebuilt PinnableParseObject is uploaded without a
     * stamp check; a null list gives 0.
     */
    private static int saveAllPinnedIds(List<Long> pinIds) {
        if (pinIds == null)
            return 0;

        MeasurementDatabase db = getLocalStore();
        int count = 0;
        for (Long pinId : pinIds) {
            if (!isStoreReady(db)) {
                return -1;
            }
            Pinnable pin = db.findEntryById(pinId);
            if (pin == null) {
                Logs.debug(TAG, "Corrupted (null) pinned object at pinId " + pinId);
                continue;
            }

            boolean ready = pin.processFromPin();
            if (!ready)
                continue;

            if (pin instanceof PinnableParseObject) {
                PinnableParseObject pinnableParseObject = (PinnableParseObject) pin;
                saveObject(pinnableParseObject);
            }
            else {
                Logs.error(TAG, "Corrupted (not parse) pinned object " + pin.getClassName());
            }
            count++;
        }
        return count;
    }

    /**
     * Blocking save. A null object counts as success. Preparation runs first and its failure stops
     * the save, and both ParseException and any other exception are logged and turned into false.
     */
    public static boolean saveObject(PinnableParseObject object) {
        if (object == null) {
            return true;
        }

        // Passes -1 where saveObjectWithTimeout passes its caller's timeout.
        boolean prepared = object.prepareForSave(-1);
        if (!prepared) {
            Logs.debug(TAG, "Save " + object.getClassName() + " failed (preparation)");
            return false;
        }

        try {
            object.save();
        } catch (ParseException e) {
            Logs.debug(TAG, "Save " + object.getClassName() + " failed (" + e.getCode() + ")", e);
            return false;
        }
        catch (Exception e) {
            Logs.debug(TAG, "Save " + object.getClassName() + " failed with unexpected exception", e);
            return false;
        }

        // Pulls the state after the save back from the Parse object. This comes before re-pinning,
        // so the stored copy includes what the save produced.
        object.refreshFromObject();

        if (object.isPinned())
            pinObject(object);

        return true;
    }

    /**
     * Like saveObject, but runs the save as a background task and waits for it. A timeout of 0 or
     * less waits without limit; with 5000 it waits up to five seconds and returns false if the
     * task is still running.
     */
    public static boolean saveObjectWithTimeout(PinnableParseObject object, int timeoutMs) {
        if (object == null) {
            return true;
        }

        boolean prepared = object.prepareForSave(timeoutMs);
        if (!prepared) {
            Logs.debug(TAG, "Save " + object.getClassName() + " failed (preparation)");
            return false;
        }

        try {
            Task<Void> task = object.saveInBackground();
            if(timeoutMs <= 0)
                task.waitForCompletion();
            else if(!task.waitForCompletion(timeoutMs, TimeUnit.MILLISECONDS))
            {
                Logs.debug(TAG, "Save " + object.getClassName() + " failed with because of timeout");
                // Only the wait is given up here; the background task itself is not cancelled by
                // this code.
                return false;
            }
            // A faulted task leaves its error on the task rather than throwing, so it is checked
            // explicitly and logged.
            if (task.isFaulted()) {
                Logs.debug(TAG, "Save " + object.getClassName() + " failed with exception, because: " + Logs.messageOf(task.getError()));
                return false;
            }

        }
        catch (InterruptedException e) {
            Logs.debug(TAG, "Save " + object.getClassName() + " failed with exception, because: " + Logs.messageOf(e));
            return false;
        }

        object.refreshFromObject();

        if (object.isPinned())
            pinObject(object);

        return true;
    }

    /**
     * Uploads a ParseFile with the same timeout rule as saveObjectWithTimeout; a null file counts
     * as success, and a timeout, fault or interruption returns false after logging.
     */
    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public static boolean saveFile(ParseFile parseFile, int timeoutMs) throws ParseException {

        Logs.info(TAG, "File save");

        if (parseFile == null)
            return true;

        try {
            Task<Void> task = parseFile.saveInBackground();
            if(timeoutMs <= 0)
                task.waitForCompletion();
            else if(!task.waitForCompletion(timeoutMs, TimeUnit.MILLISECONDS))
            {
                Logs.debug(TAG, "Save parseFile failed with because of timeout");
                return false;
            }
            if (task.isFaulted()) {
                Logs.debug(TAG, "Save parseFile failed with exception, because: " + Logs.messageOf(task.getError()));
                return false;
            }

        }
        catch (InterruptedException e) {
            Logs.debug(TAG, "Save parseFile failed with exception, because: " + Logs.messageOf(e));
            return false;
        }

        return true;
    }

    /**
     * Removes a stored object. A null pin, a missing store or a failed prepareForUnpin gives
     * false; otherwise the store's delete result is returned.
     */
    public static boolean unpinObject(Pinnable pin) {
        if (pin == null) {
            return false;
        }

        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return false;
        }

        boolean ready = pin.prepareForUnpin();
        if (!ready) {
            Logs.debug(TAG, "Unpin " + pin.getClassName() + " failed (preparation)");
            return false;
        }

        return db.deleteEntry(pin);
    }

    /**
     * Stores an object locally after prepareForPin succeeds; the result is the store's insert
     * result, and a null pin or a missing store gives false.
     */
    public static boolean pinObject(Pinnable pin) {
        if (pin == null) {
            return false;
        }

        boolean prepared = pin.prepareForPin();
        if (!prepared) {
            Logs.debug(TAG, "Pin " + pin.getClassName() + " failed (preparation)");
            return false;
        }

        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return false;
        }

        return db.insertEntry(pin);
    }

    /**
     * Loads an entry of any class by its pin id. Returns null when the id is null, the store is
     * missing, nothing is stored under the id, or the object cannot be rebuilt.
     */
    public static Pinnable getPinned(Long pinId) {
        if (pinId == null)
            return null;

        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return null;
        }

        Pinnable ret = db.findEntryById(pinId);
        if (ret == null) {
            return null;
        }
        boolean prepared = ret.processFromPin();
        if (!prepared) {
            return null;
        }

        return ret;
    }

    /**
     * Looks the entry up under the simple class name, e.g. "Device" for Device.class, and returns
     * null if the stored object is not of that class.
     */
    public static <T extends Pinnable> T getPinnedAs(Long pinId, Class<T> clazz) {
        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return null;
        }

        Pinnable ret = db.findEntry(clazz.getSimpleName(), pinId);
        if (ret == null) {
            return null;
        }
        boolean prepared = ret.processFromPin();
        if (!prepared) {
            return null;
        }
        return castTo(ret, clazz);
    }

    /**
     * The key alone selects the entry; clazz is used only for the final cast, which yields null on
     * a mismatch.
     */
    public static <T extends Pinnable> T getPinnedByKey(String key, Class<T> clazz) {
        MeasurementDatabase db = getLocalStore();
        if (!isStoreReady(db)) {
            return null;
        }

        Pinnable ret = db.findEntryByKey(key);
        if (ret == null) {
            return null;
        }
        boolean prepared = ret.processFromPin();
        if (!prepared) {
            return null;
        }
        return castTo(ret, clazz);
    }

    // Recreates a pinnable Parse object of the class named by the transfer object
    public static Pinnable createPinnable(Pinnable.PinData transfer) {
        // ParseObject.create returns the registered subclass for a class name, so this depends on
        // initParse's registrations; names that are not registered give a plain ParseObject and
        // therefore null.
        ParseObject object = ParseObject.create(transfer.getClassName());
        if (!(object instanceof BaseParseObject))
            return null;
        BaseParseObject baseObject = (BaseParseObject) object;
        baseObject.setTO(transfer);
        return baseObject;
    }

    /**
     * Returns null instead of throwing when the object has another type; a null object also yields
     * null.
     */
    public static <T> T castTo(Object object, Class<T> clazz) {
        try {
            return clazz.cast(object);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Synchronized with the initialized flag, so only the first successful call configures Parse.
     * A call that fails leaves the flag false, and later calls try again.
     */
    public static synchronized boolean initParse(Context context)
    {
        if(initialized)
            return true;

        // Stops before touching Parse when no usable server URL can be saved in preferences.
        if(!ensureServerConfigured())
            return false;

        // Parse requires subclasses to be registered before Parse.initialize, so that objects
        // created or queried by class name come back as these types.
        ParseInstallation.registerSubclass(Installation.class);
        ParseObject.registerSubclass(Device.class);
        ParseObject.registerSubclass(Measurement.class);
        ParseObject.registerSubclass(Latency.class);
        ParseObject.registerSubclass(Download.class);
        ParseObject.registerSubclass(Upload.class);
        ParseObject.registerSubclass(Composite.class);
        ParseObject.registerSubclass(Report.class);
        ParseObject.registerSubclass(Youtube.class);
        ParseObject.registerSubclass(BestTarget.class);
        ParseObject.registerSubclass(Target.class);
        ParseObject.registerSubclass(Average.class);
        ParseObject.registerSubclass(WarmUp.class);
        ParseObject.registerSubclass(Youtube.class);
        ParseObject.registerSubclass(Vkontakte.class);
        ParseObject.registerSubclass(Streaming.class);
        ParseObject.registerSubclass(Export.class);
        ParseObject.registerSubclass(Command.class);
        ParseObject.registerSubclass(AppUsage.class);
        ParseObject.registerSubclass(Feedback.class);
        ParseObject.registerSubclass(MapImage.class);
        ParseObject.registerSubclass(Indoor.class);
        ParseObject.registerSubclass(Script.class);
        ParseObject.registerSubclass(Attachment.class);

        // Must run before Parse.initialize for the local datastore to be turned on.
        Parse.enableLocalDatastore(context);

        // ensureServerConfigured has just made sure a known URL is saved, so this read returns it.
        String parseLink = getSavedParseLink();

        Parse.initialize(new Parse.Configuration.Builder(context)
                        .applicationId(context.getString(AppSettings.applicationIdRes))
                        .clientKey(context.getString(AppSettings.clientKeyRes))
                        .server(parseLink)
                        .build()
        );

        ParseUser.enableRevocableSessionInBackground();

        Parse.setLogLevel(Parse.LOG_LEVEL_ERROR);

        Target.init();

        // Set last, so an exception in any earlier step leaves the class uninitialized.
        initialized = true;
        return true;
    }

    /**
     * Runs a cloud function and waits with the same timeout rule as the save methods. A timeout or
     * interruption returns null, while a failed call throws: a ParseException as is, any other
     * error wrapped in one.
     */
    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public static <T> T callCloudFunction(String name, Map<String, ?> params, int timeoutMs) throws ParseException {

        try {
            Task<Object> task = ParseCloud.callFunctionInBackground(name, params);
            if(timeoutMs <= 0)
                task.waitForCompletion();
            else if(!task.waitForCompletion(timeoutMs, TimeUnit.MILLISECONDS)) {
                Logs.debug(TAG, "CallFunction " + name + " failed because of timeout");
                return null;
            }
            if (task.isFaulted()) {
                Exception error = task.getError();
                if (error instanceof ParseException)
                    throw (ParseException) error;
                throw new ParseException(error);
            }
            // The cast is unchecked, so a result of another type fails only when the caller uses
            // it as T.
            return (T)task.getResult();
        }
        catch (InterruptedException e) {
            Logs.debug(TAG, "CallFunction " + name + " failed with exception, because: " + Logs.messageOf(e));
            return null;
        }
    }

    /**
     * Returns null before initParse has succeeded.
     */
    public static ParseUser getCurrentUser() {
        if(!initialized)
            return null;
        return ParseUser.getCurrentUser();
    }

    public static Installation getCurrentInstallation()
    {
        // The cast relies on Installation being registered as the installation subclass in
        // initParse.
        return (Installation)ParseInstallation.getCurrentInstallation();
    }

    /**
     * Builds a new Device from app build info, OS build fields and the secure Android id. SIM and
     * cell details are added only when given, and the subscriber id only when withSubscriberId is
     * set and cellInfo is present.
     */
    public static Device createDevice(Context context, Installation installation, CellInfoSource.OperatorInfo simInfo, SignalState cellInfo, boolean withSubscriberId) {
        BuildInfo buildInfo = Util.instance.getBuildInfo();
        Device device = new Device();
        device.setAppName(buildInfo.appLabel);
        device.setAppVersion(buildInfo.versionName);
        device.setSdk(buildInfo.sdkVersion);
        device.setRelease(Build.VERSION.RELEASE);
        device.setDevice(Build.DEVICE);
        device.setHardware(Build.HARDWARE);
        device.setRadio(getRadioVersion());
        device.setManufacturer(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setProduct(Build.PRODUCT);
        device.setSerial(Build.SERIAL);
        // "android_id" is the key of Settings.Secure.ANDROID_ID.
        device.setAndroidId(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        if (simInfo != null)
            device.setSimOperator(simInfo.operatorCode);
        if (cellInfo != null) {
            device.setDeviceId(cellInfo.getDeviceId().getValue());
            if (withSubscriberId)
                device.setSubscriberId(cellInfo.getSubscriberId().getValue());
        }
        if (installation != null)
            device.setInstallationId(installation.getInstallationId());
        return device;
    }

    /**
     * Three-valued comparison: true for the same reference or equal object ids, false when exactly
     * one side is null or the ids differ, and null when either object has no id yet. Two different
     * unsaved objects therefore give null.
     */
    public static Boolean sameObjectId(ParseObject one, ParseObject two) {
        if (one == two)
            return true;
        if (one == null || two == null)
            return false;

        if (one.getObjectId() == null || two.getObjectId() == null)
            return null;

        return equalsNullSafe(one.getObjectId(), two.getObjectId());
    }

    /**
     * A user counts only when it has a non-empty object id, meaning the server knows it.
     */
    public static boolean hasValidUser(ParseUser user) {
        if (user == null) {
            return false;
        }
        if (user.getObjectId() == null)
            return false;
        if (user.getObjectId().length() == 0)
            return false;
        return true;
    }

    public static boolean equalsNullSafe(Object objectOne, Object objectTwo) {
        return (objectOne == null) ? (objectTwo == null) : objectOne.equals(objectTwo);
    }

    /**
     * The separator is empty before the first element, so [a, b, c] gives "a,b,c" and an empty
     * list gives "".
     */
    public static String joinWithComma(List<String> list) {
        StringBuilder builder = new StringBuilder();
        String SEPARATOR = "";
        for (String element: list) {
            builder.append(SEPARATOR).append(element);
            SEPARATOR = ",";
        }
        return builder.toString();

    }

    /**
     * Each FromJson reader handles the pinned JSON form and its Field twin reads the Parse object.
     * A null json, a missing key or JSON null gives false, 0 or null, and the JSON readers use the
     * same fallback for values of the wrong type.
     */
    public static boolean getBooleanFromJson(JSONObject json, String key)  {
        if (json == null || json.isNull(key))
            return false;
        return json.optBoolean(key, false);
    }

    public static boolean getBooleanField(PinnableParseObject object, String key) {
        return object.getBoolean(key);
    }

    public static long getLongFromJson(JSONObject json, String key) {
        if (json == null || json.isNull(key))
            return 0L;
        return json.optLong(key, 0L);
    }

    public static long getLongField(PinnableParseObject object, String key) {
        return object.getLong(key);
    }

    /**
     * Reads the millisecond value written by putDate; a missing or null key gives null.
     */
    public static Date getDateFromJson(JSONObject json, String key) {
        if (json.isNull(key))
            return null;
        return new Date(json.optLong(key));
    }

    public static Date getDateField(PinnableParseObject object, String key) {
        return object.getDate(key);
    }

    public static int getIntFromJson(JSONObject json, String key) {
        if (json == null || json.isNull(key))
            return 0;
        return json.optInt(key, 0);
    }

    public static int getIntField(PinnableParseObject object, String key) {
        return object.getInt(key);
    }

    public static double getDoubleFromJson(JSONObject json, String key) {
        if (json == null || json.isNull(key))
            return 0.0d;
        return json.optDouble(key, 0.0d);
    }

    public static double getDoubleField(PinnableParseObject object, String key) {
        return object.getDouble(key);
    }



    /**
     * A missing key, JSON null or a null json gives null.
     */
    public static String getStringFromJson(JSONObject json, String key) {

        if (json == null || json.isNull(key))
            return null;

        return json.optString(key, defaultString);
    }

    public static String getStringField(PinnableParseObject object, String key) {

        if(object == null)
            return null;
        return object.getString(key);
    }

    /**
     * Rebuilds a pointer from the reference written by toJsonRef. createWithoutData makes an
     * object with no loaded data, and its objectId is null for objects that were only pinned.
     */
    public static ParseObject parseObjectFromJson(JSONObject json, String key) {
        if (json.isNull(key))
            return null;
        JSONObject item = json.optJSONObject(key);
        String objectId = item.optString("objectId", null);
        String className = item.optString("className");
        if (className == null)
            return null;
        ParseObject ret = ParseObject.createWithoutData(className, objectId);

        if (ret instanceof PinnableParseObject) {
            BaseParseObject base = (BaseParseObject)ret;
            // toJsonRef leaves pId out when there is no pin id, so both an absent and a null pId
            // mean the object has no local copy.
            if (item.has("pId") && !item.isNull("pId"))
                base.setPinId(item.optLong("pId"));
            else {
                base.setPinId(null);
            }
        }
        return ret;
    }

    /**
     * Returns null when the referenced object is not of the requested class.
     */
    public static <T extends ParseObject> T parseObjectFromJson(JSONObject json, String key, Class<T> clazz){
        return castTo(parseObjectFromJson(json, key), clazz);
    }

    /**
     * Keys whose data is not loaded in this object give null instead of being read.
     */
    public static <T extends ParseObject> T getParseObjectField(PinnableParseObject object, String key, Class<T> clazz) {
        if (!object.isDataAvailable(key))
            return null;
        return castTo(object.getParseObject(key), clazz);
    }

    public static ParseUser getUserField(PinnableParseObject object, String key) {
        if (!object.isDataAvailable(key))
            return null;
        return object.getParseUser(key);
    }

    public static JSONObject getNestedJson(JSONObject json, String key) {
        if (json == null || json.isNull(key))
            return null;

        return json.optJSONObject(key);
    }

    public static JSONObject getJsonField(PinnableParseObject object, String key) {
        if(object == null)
            return null;
        return object.getJSONObject(key);
    }

    /**
     * Decodes a nested JSON object into the given type with Gson; a missing key, a value that is
     * not an object, or JSON that does not fit the type gives null.
     */
    public static <T> T jsonToObject(JSONObject json, String key, Type type) {

        JSONObject subData = json.optJSONObject(key);
        if (subData == null)
            return null;
        Gson gson = new Gson();
        try {
            return gson.fromJson(subData.toString(), type);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Same Gson decoding as jsonToObject, applied to a JSON field of the Parse object.
     */
    public static <T> T getObjectField(PinnableParseObject object, String key, Type type) {
        JSONObject subData = object.getJSONObject(key);
        if (subData == null)
            return null;
        Gson gson = new Gson();
        try {
            return gson.fromJson(subData.toString(), type);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
    }


    /**
     * Reads the form written by createFromTransfer. A non-blank fileUrl gives a remote ParseFile
     * plus any local path; without one only the local file and name are kept, because optString
     * returns "" for a missing fileUrl.
     */
    public static FileAttachment getFileFromJson(JSONObject json, String key) {
        if (json.isNull(key))
            return null;

        JSONObject subData = json.optJSONObject(key);

        String fileName = subData.optString("fileName");
        File localFile = subData.has("filePath") ? new File(subData.optString("filePath")) : null;
        String fileUrl = subData.optString("fileUrl");

        if (!isBlank(fileUrl))
            return new FileAttachment(remoteFile(fileUrl, fileName), localFile, fileName);
        else
            return new FileAttachment(localFile, fileName);
    }

    /**
     * Wraps the field's ParseFile without a local copy; an empty field gives null.
     */
    public static FileAttachment getFileField(PinnableParseObject object, String key) {

        ParseFile parseFile = object.getParseFile(key);
        if (parseFile == null)
            return null;
        return new FileAttachment(parseFile);
    }

    /**
     * A JSONException is printed and swallowed, so the key is left as it was; this is why
     * putDouble keeps NaN and infinity out of JSONObject.put.
     */
    private static void putSafe(JSONObject json, String key, Object value)
    {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.NULL keeps the key present, whereas put with a Java null would remove it, so the
     * readers see an explicit null.
     */
    public static void putValue(JSONObject json, String key, Object value) {

        putSafe(json, key, (value == null) ? JSONObject.NULL : value);
    }

    /**
     * JSONObject rejects NaN and infinite numbers, so these are stored as NULL and read back by
     * getDoubleFromJson as 0.0.
     */
    public static void putDouble(JSONObject json, String key, Double value) {

        putSafe(json, key, (value == null || value.isInfinite() || value.isNaN()) ? JSONObject.NULL : value);
    }

    /**
     * Stored as epoch milliseconds, the form getDateFromJson reads.
     */
    public static void putDate(JSONObject json, String key, Date value) {
        putSafe(json, key, (value == null) ? JSONObject.NULL : value.getTime());
    }

    public static void putParseObject(JSONObject json, String key, ParseObject value) {
        putSafe(json, key, toJsonRef(value));
    }

    // Stores a reference to the object (id, class and local pin id) instead of its data
    private static Object toJsonRef(ParseObject parseObject) {
        if (parseObject == null)
            return JSONObject.NULL;

        String objectId = parseObject.getObjectId();

        Long pinId = null;
        if (parseObject instanceof PinnableParseObject) {
            pinId = ((PinnableParseObject)parseObject).getPinId();
        }

        // An object with neither a server id nor a pin id could never be found again, so NULL is
        // stored and the case is logged.
        if (objectId == null && pinId == null) {
            Logs.error(TAG, "Converting ParseObject that was neither saved nor pinned: " + parseObject);
            return JSONObject.NULL;
        }

        String className = parseObject.getClassName();
        JSONObject json = new JSONObject();
        putSafe(json, "objectId", objectId);
        putSafe(json, "className", className);
        // A null pin id removes the key, because JSONObject.put with null removes it; a full
        // reference looks like {"objectId":"abc","className":"Device","pId":12}.
        putSafe(json, "pId", pinId);
        return json;
    }

    /**
     * Serializes with Gson and stores the result as a nested object. A null object, or a type Gson
     * writes as something other than an object, such as a list written as "[...]", ends up as
     * NULL.
     */
    public static void putObjectAs(JSONObject json, String key, Object object, Type type) {
        if(object != null) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(object, type);
            try {
                putSafe(json, key, new JSONObject(jsonString));
                return;
            }
            catch (JSONException e) {
            }
        }
        putSafe(json, key, JSONObject.NULL);
    }

    public static void putFile(JSONObject json, String key, FileAttachment value) {

        putSafe(json, key, createFromTransfer(value));
    }

    /**
     * Null is written to the Parse object as JSONObject.NULL so the field is cleared explicitly.
     */
    public static void putField(PinnableParseObject object, String key, Object value) {

        object.put(key, (value == null) ? JSONObject.NULL : value);
    }

    /**
     * Same Gson conversion and NULL fallback as putObjectAs, written into a Parse field.
     */
    public static void putFieldAs(PinnableParseObject object, String key, Object object2, Type type) {
        if(object2 != null) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(object2, type);
            try {
                object.put(key, new JSONObject(jsonString));
                return;
            }
            catch (JSONException e) {
            }
        }
        object.put(key, JSONObject.NULL);
    }

    /**
     * The file name is always written, while filePath and fileUrl appear only when the matching
     * part exists; a ParseFile with no url yet leaves fileUrl out, since put with null removes the
     * key.
     */
    private static Object createFromTransfer(FileAttachment transferable) {

        if (transferable == null)
            return JSONObject.NULL;

        JSONObject value = new JSONObject();
        putSafe(value, "fileName", transferable.fileName);
        if(transferable.localFile != null)
            putSafe(value, "filePath", transferable.localFile.getAbsolutePath());
        if(transferable.parseFile != null)
            putSafe(value, "fileUrl", transferable.parseFile.getUrl());
        return value;
    }

    /**
     * Malformed text is printed and gives null.
     */
    public static JSONObject parseJson(String resultString) {
        try {
            return new JSONObject(resultString);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact string match against the configured server list; null or empty is never known.
     */
    private static boolean isKnownServer(String serverUrl) {
        if(serverUrl == null || serverUrl.isEmpty())
            return false;
        List<String> knownServers = Arrays.asList(AppSettings.serverUrls);
        return knownServers.contains(serverUrl);
    }

    // Falls back to the only configured server when no known one has been saved
    private static boolean ensureServerConfigured() {
        // Cases: no configured servers gives false; a saved known URL gives true; a single
        // configured server is saved and gives true; several servers with none saved gives false,
        // so initParse waits until saveParseLink picks one.
        if (AppSettings.serverUrls == null || AppSettings.serverUrls.length == 0)
            return false;

        String saveUrl = getSavedParseLink();
        if(isKnownServer(saveUrl))
            return true;
        if(AppSettings.serverUrls.length == 1) {
            saveParseLink(AppSettings.serverUrls[0]);
            return true;
        }
        return false;
     }

    /**
     * Null when preferences are unavailable or nothing has been saved.
     */
    private static String getSavedParseLink() {
        SharedPreferences preferences = Util.instance.getSharedPreferences();
        if(preferences == null)
            return null;
        return preferences.getString("parseLink", null);
    }

    /**
     * commit writes synchronously, so an initParse right after this call reads the new URL; once
     * initParse has succeeded, a later change has no effect on the running Parse setup.
     */
    public static void saveParseLink(String serverUrl) {
        SharedPreferences preferences = Util.instance.getSharedPreferences();
        if(preferences == null)
            return;
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("parseLink", serverUrl);
        prefEditor.commit();
    }

    /**
     * Reads the whole file into memory; a missing or empty file gives null, which exportFile
     * reports as an empty file.
     */
    private static byte[] readFileBytes(File file)
    {
        if(file.exists() == false)
            return null;

        int size = (int)file.length();
        if(size == 0)
            return null;

        byte[] bytes = new byte[size];
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            Logs.error(TAG, "File not found: " + Logs.messageOf(e));
            return null;
        } catch (IOException e) {
            Logs.error(TAG, "IO error: " + Logs.messageOf(e));
            return null;
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bytes;
    }

    public static void setPaused(boolean pause) {
        // This Parse SDK keeps its eventually queue package-private. Its pause() stops the queue
        // for good (resume() starts no sending again), so the queue is held as offline instead.
        try {
            // getEventuallyQueue is static, so it is invoked with a null receiver.
            Method getQueue = Parse.class.getDeclaredMethod("getEventuallyQueue");
            getQueue.setAccessible(true);
            Object queue = getQueue.invoke(null);
            Method toggle = Class.forName("com.parse.ParseEventuallyQueue").getDeclaredMethod("setConnected", boolean.class);
            toggle.setAccessible(true);
            // Pausing marks the queue as disconnected (setConnected(false)) and resuming marks it
            // connected again.
            toggle.invoke(queue, !pause);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // On any reflection failure the queue keeps its current state and only the error is
            // logged.
            Logs.error(TAG, "Parse queue not " + (pause ? "paused" : "resumed"), e);
        }
    }

    // A saved file known only by its url and name, rebuilt through ParseFile's Parcelable form
    private static ParseFile remoteFile(String fileUrl, String fileName) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(fileUrl);
        parcel.writeString(fileName);
        parcel.writeByte((byte) 0);
        // Rewinds to the start so createFromParcel reads the values in the order they were
        // written.
        parcel.setDataPosition(0);
        ParseFile parseFile = ParseFile.CREATOR.createFromParcel(parcel);
        // The parcel is returned to the pool once the ParseFile has been built from it.
        parcel.recycle();
        return parseFile;
    }

    /**
     * Reads the file into memory and uploads it under exportFileName; returns the saved ParseFile,
     * whose url is then set, or null for a null, missing or empty file and for a failed or
     * timed-out upload.
     */
    public static ParseFile exportFile(File file, String exportFileName, int timeoutMs) throws ParseException {

        if (file == null)
            return null;

        Logs.info(TAG, "Exporting file " + file.getAbsolutePath());
        byte[] fileBytes = readFileBytes(file);
        if(fileBytes == null) {
            Logs.info(TAG, "File is empty!");
            return null;
        }
        ParseFile parseFile = new ParseFile(exportFileName, fileBytes);

        boolean fileResult = saveFile(parseFile, timeoutMs);
        if (fileResult) {
            Logs.info(TAG, "File saved to Parse " + parseFile.getUrl());
            return parseFile;
        } else {
            Logs.info(TAG, "File not saved to Parse");
            return null;
        }
    }

    /**
     * Each factory creates a report through fillReport with the version number it passes;
     * Measurement is also stamped with its preparation time.
     */
    public static Measurement createMeasurement() {
        Measurement measurement = new Measurement();
        fillReport(measurement, 1);
        measurement.setPreparedAt(new Date());
        return measurement;
    }

    public static Latency createLatency() {
        Latency latency = new Latency();
        fillReport(latency, 9);
        return latency;
    }

    public static Download createDownload() {
        Download download = new Download();
        fillReport(download, 9);
        return download;
    }

    public static Upload createUpload() {
        Upload upload = new Upload();
        fillReport(upload, 9);
        return upload;
    }

    public static Composite createComposite() {
        Composite composite = new Composite();
        fillReport(composite, 9);
        return composite;
    }

    public static Youtube createYoutube() {
        Youtube youtube = new Youtube();
        fillReport(youtube, 2);
        return youtube;
    }

    public static Vkontakte createVkontakte() {
        Vkontakte vkontakte = new Vkontakte();
        fillReport(vkontakte, 2);
        return vkontakte;
    }

    public static Streaming createStreaming() {
        Streaming streaming = new Streaming();
        fillReport(streaming, 2);
        // Attaches the traffic source from the remote config quality store as the network stats.
        streaming.setNetworkStats(Util.instance.getRemoteConfig().getState().getQualityStore().getTrafficSource());
        return streaming;
    }

    public static AppUsage createAppUsage() {
        AppUsage appUsage = new AppUsage();
        fillReport(appUsage, 3);
        return appUsage;
    }

    public static MapImage createMapImage() {
        MapImage mapImage = new MapImage();
        fillReport(mapImage, 1);
        return mapImage;
    }

    public static Attachment createAttachment() {
        Attachment attachment = new Attachment();
        fillReport(attachment, 1);
        return attachment;
    }

    public static WarmUp createWarmUp() {
        WarmUp warmUp = new WarmUp();
        fillReport(warmUp, 2);
        return warmUp;
    }

    public static BestTarget createBestTarget() {
        BestTarget bestTarget = new BestTarget();
        fillReport(bestTarget, 6);
        return bestTarget;
    }

    /**
     * User and device are read from the remote config state when the report is created, so they
     * reflect that state at creation time.
     */
    private static void fillReport(BaseParseReport report, int resourceVersion) {

        RemoteConfig.SdkState sdkState = Util.instance.getRemoteConfig().getState();
        report.setUser(sdkState.getUser());
        report.setDevice(sdkState.getDevice());
        report.setVersion(resourceVersion);
    }

    // Build.getRadioVersion() is only available from API level 14
    private static String getRadioVersion() {
        if (Build.VERSION.SDK_INT < 14)
            return Build.RADIO;
        return Build.getRadioVersion();
    }

    /**
     * Whitespace-only text also counts as blank, e.g. "  " gives true.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

}
