/*
 * Records an indoor measurement: a map image plus a JSON array of pins for user positions, test
 * starts, test ends, test results and radio snapshots, all collected while a scripted test runs.
 * createIndoor builds an unsaved measurement with one user pin. startIndoor runs the script's
 * test, moves the state to STARTED and subscribes to serving-cell updates. While STARTED, user
 * taps, test callbacks and signal updates append pins under `lock`; finishIndoor closes the
 * session and saveIndoor persists it. Pins without coordinates are placed by linear interpolation
 * in time between the user pins around them, and map images and stored measurements are fetched
 * through cloud functions and published via LiveData.
 */
package pl.rendator.sdk.v2.indoor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.BaseParseSpeedTest;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.TestState;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestTrigger;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.storage.MainThreadPoster;
import pl.rendator.rfcore.task.Task2;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.script.ScriptAdapter;

public class IndoorManager {
  private final static String logTag = Indoor.class.getSimpleName();
  private final ParseTemplate templateFactory;
    private final ParseSessionManager parseRepository;
    private final TestManager testRunner;
  private final MainThreadPoster signalBinder;
  private final RatingEvaluator formatter;
  private final RemoteConfig coreComponent;
  private final SignalStore signalStore;
  private final MutableLiveData<List<ISpeedtestManager.IMapImage>> mapImagesLiveData;
  private final MutableLiveData<List<ISpeedtestManager.IIndoorMeasurement>> indoorsLiveData;

  /**
   * The measurement that is running or last finished, replaced by startIndoor; pins are changed
   * only while `lock` is held.
   */
  private volatile Indoor indoor;
  /**
   * Guarded by `lock`. Only STARTED blocks a new startIndoor, so a FINISHED manager can start
   * another measurement.
   */
  private State state;
  private final Object lock = new Object();
  /**
   * True while a save started by scheduleSave is in flight, so frequent pin changes never start
   * overlapping saves; cleared only in onSaveResult or onSaveTimeout.
   */
  private final AtomicBoolean saving;

  @Inject
  public IndoorManager(ParseTemplate templateFactory, ParseSessionManager parseRepository, TestManager testRunner, MainThreadPoster signalBinder, RatingEvaluator formatter, RemoteConfig coreComponent, SignalStore signalStore) {
    this.templateFactory = templateFactory;
    this.parseRepository = parseRepository;
    this.testRunner = testRunner;
    this.signalStore = signalStore;
    this.signalBinder = signalBinder;
    this.formatter = formatter;
    this.coreComponent = coreComponent;
    this.mapImagesLiveData = new MutableLiveData<>();
    this.indoorsLiveData = new MutableLiveData<>();
    this.state = State.NEW;
    this.saving = new AtomicBoolean(false);
  }

  public Task<ISpeedtestManager.IMapImage> addMapImage(final String uri, int width, int height) {
    MapImage mapImage = templateFactory.createMapImage();
    mapImage.setHeight(height);
    mapImage.setWidth(width);
    mapImage.setLastUsed(new Date());
    mapImage.setImage(new ParseUtils.FileAttachment(new File(stripPrefix(uri, "file://")), "mapImage" + fileExtension(uri)));
    try {
      mapImage.add(coreComponent.getState().getCheckRegistry());
    } catch (ValueSource.ValueException ex) {
      Logs.error(logTag, "Couldn't add attachment: " + Logs.messageOf(ex));
    }
    return parseRepository.save(mapImage).continueWithTask(this::onMapImageSaved);
  }

  public ISpeedtestManager.IIndoorMeasurement addUserPinpoint(int x, int y) throws ReasonedException {
    synchronized (lock) {
      if(state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
      MapImage mapImage = indoor.getMapImage();
      // Bounds are inclusive on both ends, so on an 800-wide map x = 800 is accepted and x = 801
      // rejected.
      if(!isInRange(x, 0, mapImage.getWidth()) || !isInRange(y, 0, mapImage.getHeight())) {
        throw new ReasonedException(Reason.WRONG_PINPOINT);
      }
      try {
        addPin(indoor, createUserPoint(x, y));
      } catch(JSONException ex) {
        throw new ReasonedException(Reason.WRONG_PINPOINT);
      }
      // Interpolation gives coordinates to radio and test pins recorded since the previous user
      // pin; the new user pin also closes a path segment.
      indoor.setPins(interpolatePinpoints(indoor.getPins()));
      indoor.setPaths(appendPath(indoor.getPins(), indoor.getPaths()));
      persistIndoor();
      return new IndoorMeasurement(indoor);
    }
  }

  /**
   * Only objects created by this class can be passed in, because of the cast to IndoorMeasurement.
   * If the runner refuses the test, BUSY is thrown and neither the state nor the current
   * measurement changes.
   */
  public ISpeedtestManager.IIndoorMeasurement startIndoor(ISpeedtestManager.IIndoorMeasurement indoorMeasurement) throws ReasonedException {
    final Indoor indoor = ((IndoorMeasurement)indoorMeasurement).indoor;
    synchronized (lock) {
      if(state == State.STARTED) throw new ReasonedException(Reason.BUSY);
      Script script = indoor.getScript();
      if(script == null) throw new ReasonedException(Reason.UNKNOWN_TEST);
      // The test's title, description and category come from the measurement's project, location
      // and tags.
      TestParams2 testParams = new TestParams2.TestParamsBuilder().setTrigger(TestTrigger.USER)
          .setTitle(indoor.getProject()).setDescription(indoor.getLocation()).setCategory(indoor.getTags())
          .build();
      BaseParseTest test = templateFactory.createJsonTest(script.getScript(), testParams, true);
      if (!testRunner.runTest(test, this::onTestEvent)) throw new ReasonedException(Reason.BUSY);

      this.indoor = indoor;
      state = State.STARTED;
      // Serving-cell updates now reach onSignalUpdated until observeSignal removes the observer.
      signalBinder.observe(signalStore.servingCellInfo.getValue(), ProcessLifecycleOwner.get(), this.signalObserver);
      indoor.setStartTime(new Date());
      // The cast requires createJsonTest to return a Composite for this script.
      indoor.setComposite((Composite)test);
      scheduleSave();

      return indoorMeasurement;
    }
  }

  /**
   * Builds a new measurement locally; nothing is saved or started, and unlike addUserPinpoint the
   * first pin is not bounds-checked. With null params, project, location and tags stay unset.
   */
  public ISpeedtestManager.IIndoorMeasurement createIndoor(ISpeedtestManager.IMapImage mapImage, ISpeedtestManager.IScript script, TestParams params, int x, int y) throws ReasonedException {
    Indoor indoor = templateFactory.createIndoor();
    indoor.setMapImage(((MapImageAdapter)mapImage).mapImage);
    indoor.setScript(((ScriptAdapter)script).script);
    if(params != null) {
      indoor.setProject(params.project);
      indoor.setLocation(params.location);
      indoor.setTags(params.tags);
    }
    // Starting from an empty array makes the first user pin get id 0.
    indoor.setPins(new JSONArray());
    try {
      addPin(indoor, createUserPoint(x, y));
    } catch(JSONException ex) {
      throw new ReasonedException(Reason.WRONG_PINPOINT);
    }
    return new IndoorMeasurement(indoor);
  }

  public void loadMapImages() {
    parseRepository.<List<MapImage>>callCloudFunctionNoArgs("mapImage").continueWith(this::onMapImagesLoaded);
  }

  /**
   * Each call starts a reload and returns the same LiveData, which receives the result
   * asynchronously.
   */
  public MutableLiveData<List<ISpeedtestManager.IMapImage>> getMapImages() {
    loadMapImages();
    return mapImagesLiveData;
  }

  public void loadIndoors() {
    parseRepository.<List<Indoor>>callCloudFunctionNoArgs("indoors").continueWith(this::onIndoorsLoaded);
  }

  public MutableLiveData<List<ISpeedtestManager.IIndoorMeasurement>> getIndoors() {
    loadIndoors();
    return indoorsLiveData;
  }

  /**
   * Adds a closing user pin first so that pins recorded after the last tap have a following user
   * pin to interpolate against. It then stops signal updates, cancels the running test and
   * refreshes the stored list.
   */
  public ISpeedtestManager.IIndoorMeasurement finishIndoor() throws ReasonedException {
    synchronized (lock) {
      if(state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
      addLastUserPinpoint(indoor);
      indoor.setPins(interpolatePinpoints(indoor.getPins()));
      persistIndoor();
      state = State.FINISHED;
      observeSignal();
      testRunner.cancel();
      loadIndoors();
      return new IndoorMeasurement(indoor);
    }
  }

  /**
   * Allowed only in FINISHED. The measurement is read under the lock, but it is marked and saved
   * outside it, and the returned task is already completed rather than waiting for the save.
   */
  public Task<ISpeedtestManager.IIndoorMeasurement> saveIndoor() throws ReasonedException {
    Indoor finishedIndoor;
    synchronized (lock) {
      if(state != State.FINISHED) {
        throw new ReasonedException(Reason.BUSY);
      }
      finishedIndoor = indoor;
    }
    finishedIndoor.setIsSaved();
    TaskCompletionSource<ISpeedtestManager.IIndoorMeasurement> finished = new TaskCompletionSource<>();
    finishedIndoor.saveEventually();
    return Task.<ISpeedtestManager.IIndoorMeasurement>forResult(new IndoorMeasurement(finishedIndoor));
  }

  /**
   * A faulted task or a null result still posts an empty list, so observers always get a value.
   * Each map image is refreshed before it is wrapped.
   */
  private Object onIndoorsLoaded(Task<List<Indoor>> task) throws Exception {
    List<ISpeedtestManager.IIndoorMeasurement> indoorMeasurements = new ArrayList<>();
    if(!task.isFaulted()) {
      List<Indoor> indoors = task.getResult();
      if(indoors != null) {
        for(Indoor indoor : indoors) {
          MapImage mapImage = indoor.getMapImage();
          if(mapImage != null) mapImage.refreshFromObject();
          indoorMeasurements.add(new IndoorMeasurement(indoor));
        }
      }
    }
    indoorsLiveData.postValue(indoorMeasurements);
    return null;
  }

  private Object onMapImagesLoaded(Task<List<MapImage>> task) throws Exception {
    List<ISpeedtestManager.IMapImage> mapImages = new ArrayList<>();
    if(!task.isFaulted()) {
      List<MapImage> parseImages = task.getResult();
      if(parseImages != null) {
        for(MapImage parseImage : parseImages) {
          parseImage.refreshFromObject();
          // Map images without an image file are left out of the published list.
          if (parseImage.getImage() == null) continue; //Filter out empty images
          mapImages.add(new MapImageAdapter(parseImage));
        }
      }
    }
    mapImagesLiveData.postValue(mapImages);
    return null;
  }

  private Task<ISpeedtestManager.IMapImage> onMapImageSaved(Task<MapImage> task) throws Exception {
    // Any save failure is reported to the caller as INDOOR_MAP_EMPTY.
    if(task.isFaulted()) return Task.<ISpeedtestManager.IMapImage>forError(new ReasonedException(Reason.INDOOR_MAP_EMPTY));
    loadMapImages();
    return Task.<ISpeedtestManager.IMapImage>forResult(new MapImageAdapter(task.getResult()));
  }

  /**
   * On a ParseTaskException that carries the pending task, it waits again with a 10000 limit and
   * clears `saving` only in onSaveTimeout; until then, scheduleSave calls are dropped. Success and
   * other errors clear the flag at once.
   */
  private Task onSaveResult(Task<Indoor> task) throws Exception {
    if(task.isFaulted()) {
      Exception ex = task.getError();
      if(ex instanceof ParseSessionManager.ParseTaskException) {
        Logs.info(logTag, "Timeout error while saving indoor");
        Task savingTask = ((ParseSessionManager.ParseTaskException)ex).task;
        if(savingTask != null) parseRepository.withTimeout(savingTask, 10000).continueWith(this::onSaveTimeout);
        else this.saving.set(false);
      } else {
        Logs.info(logTag, "Error saving indoor");
        this.saving.set(false);
      }
    } else this.saving.set(false);
    return Task.forResult(null);
  }

  private Task<Void> onSaveTimeout(Task<Void> task) throws Exception {
    Logs.info(logTag, "Long timeout error while saving indoor");
    this.saving.set(false);
    return Task.forResult(null);
  }

  private void scheduleSave() {
    // Calls made while a save is running are skipped, not queued; their changes are sent by the
    // next save of the same object.
    if(saving.compareAndSet(false, true)) {
      parseRepository.saveObject(indoor, 2000).continueWith(this::onSaveResult);
    }
  }

  /**
   * Uses saveEventually instead of the timed save and leaves the `saving` flag alone.
   */
  private void persistIndoor() {
    indoor.saveEventually();
  }

  /**
   * The id is not set here; addPin assigns it from the pin's position.
   */
  private JSONObject createUserPoint(int x, int y) throws JSONException {
    JSONObject userObj = new JSONObject();
    userObj.put("x", x);
    userObj.put("y", y);
    userObj.put("timestamp", new Date().getTime());
    userObj.put("type", EventType.USER.name());
    return userObj;
  }

  /**
   * Every event carries type, test type, test id and timestamp. A finished test adds testSuccess;
   * a successful latency, download or upload test also adds its raw result and a formatted
   * description.
   */
  private JSONObject createTestEvent(EventType type, BaseParseTest<?> test, long timestamp) throws JSONException  {
    JSONObject obj = new JSONObject();
    obj.put("type", type.name());
    obj.put("testType", test.getType().name());
    obj.put("testId", test.getObjectId());
    obj.put("timestamp", timestamp);
    if(test.getState() == TestState.FINISHED) {
      boolean success = test.getSuccess();
      obj.put("testSuccess", success);
      if(success) {
        String description = "err";
        switch(test.getType()) {
          case LATENCY: {
            Latency latencyTest = (Latency)test;
            obj.put("result", latencyTest.getRttAvg());
            if(latencyTest.getSuccess()) description = formatter.formatLatency(latencyTest.getRttAvg());
          }
          break;
          case DOWNLOAD:
          case UPLOAD: {
            BaseParseSpeedTest<?> speedTest = (BaseParseSpeedTest<?>)test;
            obj.put("result", speedTest.getSpeed());
            if(speedTest.getSuccess()) description = formatter.formatRate(speedTest.getSpeed() * 1.0);
          }
          break;
          // Other finished test types return without a result or description.
          default: return obj;
        }
        obj.put("description", description);
      }
    }
    return obj;
  }

  private JSONObject createTestResult(BaseParseTest<?> test, JSONObject testResult) throws JSONException {
    // Timestamp and value come from one entry of the test's testResults; a missing field yields 0.
    JSONObject result = createTestEvent(EventType.TEST_RESULT, test, testResult.optLong("timestamp"));
    result.put("testValue", testResult.optLong("value"));
    return result;
  }

  private JSONObject createRadioPoint(long timestamp, JSONObject registered) throws JSONException {
    JSONObject radioObj = new JSONObject();
    radioObj.put("type", EventType.RADIO.name());
    radioObj.put("timestamp", timestamp);
    radioObj.put("registeredCell", registered);
    return radioObj;
  }

  /**
   * Scans backwards from startAt inclusive; a startAt of -1 gives null.
   */
  private JSONObject findPreviousUserPoint(JSONArray pins, int startAt) {
    for(int i = startAt; i >= 0; --i) {
      JSONObject obj = pins.optJSONObject(i);
      if(EventType.USER.name().equals(obj.optString("type"))) return obj;
    }
    return null;
  }

  private JSONObject findNextUserPoint(JSONArray pins, int startAt) {
    for(int i = startAt; i < pins.length(); ++i) {
      JSONObject obj = pins.optJSONObject(i);
      if(EventType.USER.name().equals(obj.optString("type"))) return obj;
    }
    return null;
  }

  /**
   * Missing fields count as 0, so a delta against a pin without x yields the other pin's x.
   */
  private double fieldDelta(JSONObject first, JSONObject second, String field) {
      return first.optLong(field) - second.optLong(field);
  }

  /**
   * A pin with no x (or x of -1) that lies between two user pins gets coordinates from its time
   * fraction. For example, prev user (100,200) at t=1000, next (300,200) at t=3000, pin at t=1500:
   * cTime 0.25, x = round(100 + 0.25*200) = 150, y = 200. Objects are changed in place and the
   * same array is returned.
   */
  private JSONArray interpolatePinpoints(JSONArray pins) {
    JSONObject nextUserPin = null;
    JSONObject previousUserPin = null;
    double timeDelta           = 1;
    double xDelta              = 0;
    double yDelta              = 0;
    for(int i = 0; i < pins.length(); ++i) {
      JSONObject obj = pins.optJSONObject(i);
      if(obj == null) continue;
      if(EventType.USER.name().equals(obj.optString("type"))) {
        previousUserPin = obj;
        // Clearing the next pin forces the deltas to be recomputed for the new segment.
        nextUserPin     = null;
        continue;
      }
      if(obj.optInt("x", -1) == -1 && previousUserPin != null) {
        if(nextUserPin == null) {
          nextUserPin = findNextUserPoint(pins, i + 1);
          // Once no later user pin exists, the remaining pins keep no coordinates.
          if(nextUserPin == null) return pins;
          timeDelta = fieldDelta(nextUserPin, previousUserPin, "timestamp");
          xDelta    = fieldDelta(nextUserPin, previousUserPin, "x");
          yDelta    = fieldDelta(nextUserPin, previousUserPin, "y");
        }
        double cTime = fieldDelta(obj, previousUserPin, "timestamp") / timeDelta;
        try {
          obj.put("x", Math.round(previousUserPin.optLong("x") + cTime * xDelta));
          obj.put("y", Math.round(previousUserPin.optLong("y") + cTime * yDelta));
        } catch(JSONException ex) {
          Logs.debug(logTag, "Error adding calculated pinpoint", ex);
        }
      }
    }
    return pins;
  }

  /**
   * Adds a segment only when the last pin is a user pin and an earlier user pin exists; the
   * segment runs from that earlier pin to the last one, and its id is its index in paths.
   */
  private JSONArray appendPath(JSONArray pins, JSONArray paths) {
    if (paths == null) {
      paths = new JSONArray();
    }

    JSONObject lastPin = pins.optJSONObject(pins.length() - 1);
    if (!EventType.USER.name().equals(lastPin.optString("type"))) {
      return paths;
    }

    JSONObject previousUserPin = findPreviousUserPoint(pins, pins.length() - 2);
    if (previousUserPin == null) {
      return paths;
    }

    JSONObject path = new JSONObject();
    try {
      path.put("id", paths.length());
      path.put("startX", previousUserPin.getInt("x"));
      path.put("startY", previousUserPin.getInt("y"));
      path.put("startColor", "#3d423e");
      path.put("endX", lastPin.getInt("x"));
      path.put("endY", lastPin.getInt("y"));
      path.put("endColor", "#3d423e");
      paths.put(path);
    } catch (JSONException ex) {
      Logs.error(logTag, "Error adding path", ex);
    }

    return paths;
  }

  /**
   * Repeats the latest user pin's coordinates with the current time; if no user pin exists, only
   * an error is logged.
   */
  private void addLastUserPinpoint(Indoor indoor) {
    JSONArray pins             = indoor.getPins();
    JSONObject lastUserPinpoint = findPreviousUserPoint(pins, pins.length() - 1);
    if(lastUserPinpoint == null) {
      Logs.error(logTag, "No user pinpoint found");
      return;
    }
    try {
      addPin(indoor, createUserPoint(lastUserPinpoint.optInt("x"), lastUserPinpoint.optInt("y")));
    } catch(JSONException ex) {
      Logs.error(logTag,"Eroor creating last user pinpoint", ex);
    }
  }

  private JSONArray addPin(Indoor indoor, JSONObject pinpoint) throws JSONException {
    JSONArray array = indoor.getPins();
    // The id equals the pin's index at append time; mergeTestResults later renumbers all pins.
    pinpoint.put("id", array.length());
    array.put(pinpoint);
    indoor.setPins(array);
    return array;
  }

  /**
   * Merges the pins and the test's testResults by timestamp, like a sorted-list merge, then
   * renumbers ids from 0 and interpolates. On equal timestamps the pin goes first, because the
   * test uses a strict >. Example: pins at 100 and 500 with results at 300 and 600 give the order
   * 100, 300, 500, 600 with ids 0 to 3.
   */
  private void mergeTestResults(BaseParseTest<?> test) {
    if(test == null) return;
    JSONObject endInfo = test.getEndInfo();
    if(endInfo == null) return;
    JSONArray testResults = endInfo.optJSONArray("testResults");
    if(testResults == null) return;
    JSONArray pins        = indoor.getPins();
    JSONArray mergedPins  = new JSONArray();
    int testResultIdx     = 0;
    int eventIdx          = 0;
    int resultId          = 0;

    JSONObject tResult = testResults.optJSONObject(testResultIdx);
    JSONObject event   = pins.optJSONObject(eventIdx);

    // merge testResults with pinpoints, so we have correct ordering before we try to interpolate
    while(tResult != null || event != null) {
      if(tResult != null && (event == null || event.optLong("timestamp") > tResult.optLong("timestamp"))) {
        try {
          JSONObject result = createTestResult(test, tResult);
          result.put("id", resultId++);
          mergedPins.put(result);
        } catch(JSONException ex) {
          Logs.debug(logTag, "Error adding test result", ex);
        }
        if(++testResultIdx < testResults.length()) tResult = testResults.optJSONObject(testResultIdx);
        else tResult = null;
      } else {
        try {
          event.put("id", resultId++);
          mergedPins.put(event);
        } catch(JSONException ex) {
          Logs.debug(logTag, "Error adding user point", ex);
        }
        if(++eventIdx < pins.length()) event = pins.optJSONObject(eventIdx);
        else event = null;
      }
    }
    indoor.setPins(interpolatePinpoints(mergedPins));
  }

  /**
   * A timed test adds a TEST_START pin when it starts; when it finishes, it adds a TEST_END pin
   * and merges its results. Each change schedules a save.
   */
  private void onTestEvent(Task2.TaskState taskState, BaseParseTest test) {
    try {
      switch(taskState) {
        case STARTED:
          // Only timed test types add pins. If the measurement is not started, the test runner
          // is cancelled below.
          if(test.getType().isTimed) {
            synchronized (lock) {
              if(state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
              addPin(indoor, createTestEvent(EventType.TEST_START, test, test.getStartTime().getTime()));
              scheduleSave();
            }
          }
          break;
        case FINISHED:
          if(test.getType().isTimed) {
            synchronized (lock) {
              if(state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
              addPin(indoor, createTestEvent(EventType.TEST_END, test, test.getEndTime().getTime()));
              mergeTestResults(test);
              scheduleSave();
            }
          }
          break;
        default:
          break;
      }
    } catch (JSONException ex) {
      Logs.debug(logTag, "Error adding pinpoint", ex);
    } catch (ReasonedException ex) {
      Logs.debug(logTag, "Error adding pinpoint", ex);
      if(ex.reason == Reason.INDOOR_NOT_STARTED) testRunner.cancel();
    }
  }

  /**
   * Kept in a field so the same Observer instance is passed to both observe and unobserve.
   */
  private final Observer<CellStrategy> signalObserver = this::onSignalUpdated;

  /**
   * Null updates are ignored. If no measurement is running, the observer removes itself; otherwise
   * a RADIO pin with the current time and the cell's JSON is added.
   */
  private void onSignalUpdated(final CellStrategy strategy) {
    if(strategy == null) return;
    Logs.info(logTag, "Signal updated " + strategy);
    synchronized (lock) {
      if (state != State.STARTED) {
        observeSignal();
        Logs.debug(logTag, "Error adding pinpoint for signal - indoor not started");
        return;
      }
      try {
        addPin(indoor, createRadioPoint(new Date().getTime(), strategy.toJson()));
        scheduleSave();
      } catch (JSONException ex) {
        Logs.debug(logTag, "Error adding pinpoint for signal", ex);
      }
    }
  }

  private void observeSignal() {
    signalBinder.unobserve(signalStore.servingCellInfo.getValue(), signalObserver);
  }

  private String stripPrefix(String value, String prefix) {
    // Returns the input unchanged when either argument is null or the prefix is absent.
    return value == null || prefix == null || !value.startsWith(prefix)
            ? value : value.substring(prefix.length());
  }

  private String fileExtension(String path) {
    int dotIndex = path.lastIndexOf(".");
    // The extension keeps its dot: "map.png" gives ".png" and "map" gives "".
    return dotIndex < 0 ? "" : path.substring(dotIndex);
  }

  /**
   * NEW moves to STARTED in startIndoor, and STARTED moves to FINISHED in finishIndoor.
   */
  private enum State {
    NEW,
    STARTED,
    FINISHED
  }

  /**
   * The name of each constant is stored as a pin's "type" string and matched against it.
   */
  private enum EventType {
    USER,
    TEST_START,
    TEST_END,
    TEST_RESULT,
    RADIO
  }

  private boolean isInRange(int param, int rangeMin, int rangeMax) {
    return param >= rangeMin && param <= rangeMax;
  }
}
