/*
 * Stores one measurement test as a persisted report. Most values are ParseProperty objects bound
 * to this instance under string keys. They cover readings taken at the start and at the end of a
 * run, plus outcome, state, composite grouping and an attached data file. The report wraps a task
 * of type T that the subclass builds in createTest; getTest creates it on first use and caches it,
 * and the Task2 calls isReady, execute, getProgress, cancel and done are forwarded to that task.
 * isReady first pushes report settings into the task through toTest, and done pulls the outcome
 * back through fromTest. Subclasses override the one-argument toTest and fromTest to move their
 * own fields.
 */
package pl.rendator.rfcore.parse.check;

import java.util.Date;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.BaseParseReport;
import pl.rendator.rfcore.parse.ParseProperty;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestTrigger;
import pl.rendator.rfcore.parse.metadata.MetadataWriter;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.storage2.ParseTestRequest;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.Task2;
import pl.rendator.rfcore.cloud.ParseUtils;

/**
 * Klasa przechowująca dane dotyczące jednego testu w na serwerze
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseParseTest<T extends ControllableTask> extends BaseParseReport implements Task2 {
    public static final String TAG = BaseParseTest.class.getSimpleName();

    //<editor-fold desc="Properties definitions">
    private final ParseProperty.DateProperty startTime = new ParseProperty.DateProperty(this, "startTime");
    // Start-of-run readings follow: position (longitude, latitude, accuracy, fix time, mock
    // flags), connection and network codes, operator, roaming, SSID, signal values, cell
    // identifiers, IP, ISP, APN and a free-form JSON block. Each is stored under the key given as
    // the second constructor argument.
    private final ParseProperty.DoubleProperty startPosLongitude=new ParseProperty.DoubleProperty(this,"startPosLongitude");
    private final ParseProperty.DoubleProperty startPosLatitude=new ParseProperty.DoubleProperty(this,"startPosLatitude");
    private final ParseProperty.IntegerProperty startPosAccuracy=new ParseProperty.IntegerProperty(this,"startPosAccuracy");
    private final ParseProperty.DateProperty startPosTime=new ParseProperty.DateProperty(this,"startPosTime");
    private final ParseProperty.BooleanProperty startPosIsFromMock=new ParseProperty.BooleanProperty(this,"startPosIsFromMock");
    private final ParseProperty.BooleanProperty startPosMockEnabled=new ParseProperty.BooleanProperty(this,"startPosMockEnabled");
    // Connection type and network type are not stored as enum objects. They are stored as their
    // integer code, and the typed getters turn that code back into an enum through fromCode.
    private final ParseProperty.IntegerProperty startConType=new ParseProperty.IntegerProperty(this,"startConType");
    private final ParseProperty.IntegerProperty startNetType=new ParseProperty.IntegerProperty(this,"startNetType");
    private final ParseProperty.IntegerProperty startConState=new ParseProperty.IntegerProperty(this,"startConState");
    private final ParseProperty.IntegerProperty startServiceState=new ParseProperty.IntegerProperty(this,"startServiceState");
    private final ParseProperty.StringProperty startNetOperator=new ParseProperty.StringProperty(this,"startNetOperator");
    private final ParseProperty.StringProperty startNetOperatorName=new ParseProperty.StringProperty(this,"startNetOperatorName");
    private final ParseProperty.BooleanProperty startIsRoaming=new ParseProperty.BooleanProperty(this,"startIsRoaming");
    private final ParseProperty.StringProperty startSsid=new ParseProperty.StringProperty(this,"startSsid");
    private final ParseProperty.IntegerProperty startGsmSignalStrength=new ParseProperty.IntegerProperty(this,"startGsmSignalStrength");
    private final ParseProperty.IntegerProperty startLteSignalStrength=new ParseProperty.IntegerProperty(this,"startLteSignalStrength");
    private final ParseProperty.IntegerProperty startLteRsrp=new ParseProperty.IntegerProperty(this,"startLteRsrp");
    private final ParseProperty.IntegerProperty startLac=new ParseProperty.IntegerProperty(this,"startLac");
    private final ParseProperty.IntegerProperty startCid=new ParseProperty.IntegerProperty(this,"startCid");
    private final ParseProperty.IntegerProperty startDbm=new ParseProperty.IntegerProperty(this,"startDbm");
    private final ParseProperty.StringProperty startIp =new ParseProperty.StringProperty(this,"startIp");
    private final ParseProperty.StringProperty startIsp=new ParseProperty.StringProperty(this,"startIsp");
    private final ParseProperty.StringProperty startApn=new ParseProperty.StringProperty(this,"startApn");
    private final ParseProperty.JsonObjectProperty startInfo=new ParseProperty.JsonObjectProperty(this,"startInfo");

    // End-of-run readings mirror the start group with fewer keys. There is no end counterpart here
    // for operator name, service state, SSID, IP or ISP. Setting endTime through setEndTime also
    // moves the report's sort date.
    private final ParseProperty.DateProperty endTime = new ParseProperty.DateProperty(this, "endTime");
    private final ParseProperty.DoubleProperty endPosLongitude=new ParseProperty.DoubleProperty(this,"endPosLongitude");
    private final ParseProperty.DoubleProperty endPosLatitude=new ParseProperty.DoubleProperty(this,"endPosLatitude");
    private final ParseProperty.IntegerProperty endPosAccuracy=new ParseProperty.IntegerProperty(this,"endPosAccuracy");
    private final ParseProperty.DateProperty endPosTime=new ParseProperty.DateProperty(this,"endPosTime");
    private final ParseProperty.BooleanProperty endPosIsFromMock=new ParseProperty.BooleanProperty(this,"endPosIsFromMock");
    private final ParseProperty.BooleanProperty endPosMockEnabled=new ParseProperty.BooleanProperty(this,"endPosMockEnabled");
    private final ParseProperty.IntegerProperty endConType=new ParseProperty.IntegerProperty(this,"endConType");
    private final ParseProperty.IntegerProperty endNetType=new ParseProperty.IntegerProperty(this,"endNetType");
    private final ParseProperty.IntegerProperty endConState=new ParseProperty.IntegerProperty(this,"endConState");
    private final ParseProperty.StringProperty endNetOperator=new ParseProperty.StringProperty(this,"endNetOperator");
    private final ParseProperty.BooleanProperty endIsRoaming=new ParseProperty.BooleanProperty(this,"endIsRoaming");
    private final ParseProperty.IntegerProperty endGsmSignalStrength=new ParseProperty.IntegerProperty(this,"endGsmSignalStrength");
    private final ParseProperty.IntegerProperty endLteSignalStrength=new ParseProperty.IntegerProperty(this,"endLteSignalStrength");
    private final ParseProperty.IntegerProperty endLteRsrp=new ParseProperty.IntegerProperty(this,"endLteRsrp");
    private final ParseProperty.IntegerProperty endLac=new ParseProperty.IntegerProperty(this,"endLac");
    private final ParseProperty.IntegerProperty endCid=new ParseProperty.IntegerProperty(this,"endCid");
    private final ParseProperty.IntegerProperty endDbm=new ParseProperty.IntegerProperty(this,"endDbm");

    private final ParseProperty.StringProperty endApn=new ParseProperty.StringProperty(this,"endApn");
    private final ParseProperty.JsonObjectProperty endInfo=new ParseProperty.JsonObjectProperty(this,"endInfo");

    // Links this report to a Composite, read and written through getCompositeId and
    // setCompositeId. compositeOrder is a separate plain integer key.
    private final ParseProperty.CompositeProperty compositeId=new ParseProperty.CompositeProperty(this,"compositeId");
    private final ParseProperty.IntegerProperty compositeOrder=new ParseProperty.IntegerProperty(this,"compositeOrder");

    // Written only through the private setSuccess, which fromTest calls with the task's
    // isSuccessful result.
    private final ParseProperty.BooleanProperty success=new ParseProperty.BooleanProperty(this,"success");

    private final ParseProperty.StringProperty error=new ParseProperty.StringProperty(this,"error");
    // Holds a TestState as its integer code. getState and setState do the conversion, and setState
    // stores UNKNOWN's code when given null.
    private final ParseProperty.IntegerProperty state=new ParseProperty.IntegerProperty(this,"state");

    // Attached file, plus two integer keys. Their getters return Integer rather than int, unlike
    // most getters in this class.
    private final ParseProperty.FileProperty data=new ParseProperty.FileProperty(this,"data");


    private final ParseProperty.IntegerProperty dataVersion=
            new ParseProperty.IntegerProperty(this,"dataVersion");
    private final ParseProperty.IntegerProperty dataCount=
            new ParseProperty.IntegerProperty(this,"dataCount");

    // Bound to this report. setTestParams passes the template into it, and getOriginator reads
    // back the TestTrigger it reports as its type.
    private final MetadataWriter originator=new MetadataWriter(this);
    //</editor-fold>


    public static <T extends BaseParseTest> ValueSource<T> createTestFactory(
            Class<T> reportClass,
            String testQueryClass) {
        // Returns a ParseTestRequest built from the report class and the query class name, exposed
        // as a ValueSource of that report type.
        return new ParseTestRequest<>(reportClass, testQueryClass);
    }

    //region Strings
    public enum TestType2 {
        /**
         * Each constant carries two flags fixed in the constructor: usesNetwork and isTimed. For
         * example, COMPOSITE uses the network but is not timed, BEST_TARGET and WARM_UP are
         * neither, and LATENCY, DOWNLOAD, UPLOAD and STREAMING are both.
         */
        UNKNOWN(false,false),
        LATENCY(true,true),
        DOWNLOAD(true,true),
        UPLOAD(true,true),
        COMPOSITE(true,false),
        BEST_TARGET(false,false), WARM_UP(false,false), STREAMING(true,true), YOUTUBE(true,false), VKONTAKTE(true,false),
        ;

        public final boolean usesNetwork;
        public final boolean isTimed;
        TestType2(boolean usesNetwork,boolean isTimed){
            this.usesNetwork=usesNetwork;
            this.isTimed=isTimed;
        }
    }


    // Each concrete report names its kind of test here.
    public abstract TestType2 getType();


    //endregion Strings

    private int postWait=-1;

    //region Setters
    private void setSuccess(Boolean success) { this.success.setValue(success); }

    // Acts only when the stored state code maps to STARTED, so the state must have been set
    // through setState beforehand. In any other state nothing is forwarded. getTest creates the
    // task if none is cached yet.
    @Override
    public void cancel() {
        if (getState()== TestState.STARTED) getTest().cancel();
    }

    // Lazily filled by getTest. volatile makes an assigned task visible to other threads reading
    // this field.
    private volatile T cachedTest;



    // Final entry point that copies report settings into the current task. It calls getTest, so
    // the task is created here if it does not exist yet.
    public final void toTest() { toTest(getTest()); }

    // Empty in the base class. Subclasses override it and call super so that each level copies its
    // own settings.
    public void toTest(T t) {
    }


    // Final counterpart of toTest that copies the task's outcome back into the report. done uses
    // it.
    public final void fromTest() { fromTest(getTest()); }

    public void fromTest(T t) {
        // Success mirrors isSuccessful() at the moment this runs. Only on failure is getErrorMessage()
        // stored as the error, and a null there leaves any earlier error untouched.
        boolean success=t.isSuccessful();
        setSuccess(success);
        if (!success) {
            String error=t.getErrorMessage();
            if (error!=null) setError(error);
        }
    }
    //endregion

    //region Time methods

    public void setStartTime(Date date) {
        startTime.setValue(date);
    }

    public void setStartPosLongitude(Double startPosLongitude) {
        this.startPosLongitude.setValue(startPosLongitude);
    }

    public void setStartPosLatitude(Double startPosLatitude) {
        this.startPosLatitude.setValue(startPosLatitude);
    }

    public void setStartPosAccuracy(Integer startPosAccuracy) {
        this.startPosAccuracy.setValue(startPosAccuracy);
    }

    public void setStartPosTime(Date startPosTime) {
        this.startPosTime.setValue(startPosTime);
    }

    public void setStartPosIsFromMock(Boolean startPosIsFromMock) {
        this.startPosIsFromMock.setValue(startPosIsFromMock);
    }

    public void setStartPosMockEnabled(Boolean startPosMockEnabled) {
        this.startPosMockEnabled.setValue(startPosMockEnabled);
    }


    // The int, double and boolean getters in this class unbox the property value. If a property
    // yields null, unboxing throws NullPointerException, so such getters need the key to hold a
    // value.
    public int getStartLteRsrp() {
        return startLteRsrp.getValue();
    }

    public void setStartLteRsrp(Integer startLteRsrp) {
        this.startLteRsrp.setValue(startLteRsrp);
    }

    // Decodes the stored integer back to a ConnectionType2 through fromCode.
    public pl.rendator.rfcore.signal.connection.ConnectionType2 getStartConnectionType() {
        return pl.rendator.rfcore.signal.connection.ConnectionType2.fromCode(startConType.getValue());
    }

    public void setStartConnectionType(pl.rendator.rfcore.signal.connection.ConnectionType2 startConType) {
        // A null argument is stored as UNKNOWN's code, so the key always receives a number. The
        // same null handling is used by the other three connection and network type setters.
        if (startConType==null) startConType=pl.rendator.rfcore.signal.connection.ConnectionType2.UNKNOWN;
        this.startConType.setValue(startConType.code);
    }

    public pl.rendator.rfcore.signal.NetworkType2 getStartNetworkType() {
        return pl.rendator.rfcore.signal.NetworkType2.fromCode(startNetType.getValue());
    }

    public void setStartNetworkType(pl.rendator.rfcore.signal.NetworkType2 startNetType) {
        if (startNetType==null) startNetType= pl.rendator.rfcore.signal.NetworkType2.UNKNOWN;
        this.startNetType.setValue(startNetType.code);
    }

    public int getStartConnectionState() {
        return startConState.getValue();
    }

    public void setStartConnectionState(Integer startConState) {
        this.startConState.setValue(startConState);
    }

    public int getStartServiceState() {
        return startServiceState.getValue();
    }

    public void setStartServiceState(Integer startServiceState) {
        this.startServiceState.setValue(startServiceState);
    }

    public String getStartNetworkOperator() {
        return startNetOperator.getValue();
    }

    public void setStartNetworkOperator(String startNetOperator) {
        this.startNetOperator.setValue(startNetOperator);
    }

    public String getStartNetworkOperatorName() {
        return startNetOperatorName.getValue();
    }

    public void setStartNetworkOperatorName(String startNetOperatorName) {
        this.startNetOperatorName.setValue(startNetOperatorName);
    }


    public void setStartIsRoaming(Boolean startIsRoaming) {
        this.startIsRoaming.setValue(startIsRoaming);
    }

    public String getStartSsid() {
        return startSsid.getValue();
    }

    public void setStartSsid(String startSsid) {
        this.startSsid.setValue(startSsid);
    }

    public int getStartGsmSignalStrength() {
        return startGsmSignalStrength.getValue();
    }

    public void setStartGsmSignalStrength(Integer startGsmSignalStrength) {
        this.startGsmSignalStrength.setValue(startGsmSignalStrength);
    }

    public int getStartLteSignalStrength() {
        return startLteSignalStrength.getValue();
    }

    public void setStartLteSignalStrength(Integer startLteSignalStrength) {
        this.startLteSignalStrength.setValue(startLteSignalStrength);
    }

    public int getStartLac() {
        return startLac.getValue();
    }

    public void setStartLac(Integer startLac) {
        this.startLac.setValue(startLac);
    }

    public int getStartCid() {
        return startCid.getValue();
    }

    // The Long is narrowed with intValue, so values outside the int range wrap. For example,
    // 4294967297L is stored as 1. A null argument is stored as null.
    public void setStartCid(Long startCid) {
        this.startCid.setValue(startCid==null?null:startCid.intValue());
    }

    public int getStartDbm() {
        return startDbm.getValue();
    }

    public void setStartDbm(Integer startDbm) {
        this.startDbm.setValue(startDbm);
    }

    public String getStartIp() {
        return this.startIp.getValue();
    }

    public String getStartIsp() {
        return this.startIsp.getValue();
    }

    public String getStartApn() {
        return this.startApn.getValue();
    }


    public void setStartApn(String apn) {
        this.startApn.setValue(apn);
    }

    public JSONObject getStartInfo() {
        return this.startInfo.getValue();
    }

    public void setStartInfo(JSONObject startInfo) {
        this.startInfo.setValue(startInfo);
    }

    public void setEndTime(Date endTime) {
        this.endTime.setValue(endTime);
        // Besides storing the date, this sets the report's sort date to its epoch milliseconds. A
        // null date clears endTime but leaves the sort date as it was.
        if (endTime!=null) setSortDate(endTime.getTime());
    }

    public void setEndPosLongitude(Double endPosLongitude) {
        this.endPosLongitude.setValue(endPosLongitude);
    }

    public void setEndPosLatitude(Double endPosLatitude) {
        this.endPosLatitude.setValue(endPosLatitude);
    }

    public void setEndPosAccuracy(Integer endPosAccuracy) {
        this.endPosAccuracy.setValue(endPosAccuracy);
    }

    public void setEndPosTime(Date endPosTime) {
        this.endPosTime.setValue(endPosTime);
    }

    public void setEndPosIsFromMock(Boolean endPosIsFromMock) {
        this.endPosIsFromMock.setValue(endPosIsFromMock);
    }

    public void setEndPosMockEnabled(Boolean endPosMockEnabled) {
        this.endPosMockEnabled.setValue(endPosMockEnabled);
    }


    public void setEndConnectionType(pl.rendator.rfcore.signal.connection.ConnectionType2 endConType) {
        if (endConType==null) endConType= pl.rendator.rfcore.signal.connection.ConnectionType2.UNKNOWN;
        this.endConType.setValue(endConType.code);
    }

    public void setEndNetworkType(pl.rendator.rfcore.signal.NetworkType2 endNetType) {
        if (endNetType==null) endNetType= pl.rendator.rfcore.signal.NetworkType2.UNKNOWN;
        this.endNetType.setValue(endNetType.code);
    }

    public void setEndConnectionState(Integer endConState) {
        this.endConState.setValue(endConState);
    }

    public void setEndNetworkOperator(String endNetOperator) {
        this.endNetOperator.setValue(endNetOperator);
    }

    public void setEndIsRoaming(Boolean endIsRoaming) {
        this.endIsRoaming.setValue(endIsRoaming);
    }

    public void setEndGsmSignalStrength(Integer endGsmSignalStrength) {
        this.endGsmSignalStrength.setValue(endGsmSignalStrength);
    }

    public void setEndLteSignalStrength(Integer endLteSignalStrength) {
        this.endLteSignalStrength.setValue(endLteSignalStrength);
    }

    public void setEndLteRsrp(Integer endLteRsrp) {
        this.endLteRsrp.setValue(endLteRsrp);
    }

    public void setEndLac(Integer endLac) {
        this.endLac.setValue(endLac);
    }

    // Same narrowing as setStartCid: the Long is cut to an int by intValue and wraps outside the
    // int range, and null stays null.
    public void setEndCid(Long endCid) {
        this.endCid.setValue(endCid==null?null:endCid.intValue());
    }


    public void setEndDbm(Integer endDbm) {
        this.endDbm.setValue(endDbm);
    }

    public void setEndApn(String apn) {
        this.endApn.setValue(apn);
    }

    public void setEndInfo(JSONObject endInfo) {
        this.endInfo.setValue(endInfo);
    }

    // Overwrites any earlier error. fromTest calls this only when the task failed and returned a
    // non-null message.
    public void setError(String error) {
        this.error.setValue(error);
    }

    public Date getStartTime() {
        return this.startTime.getValue();
    }

    public double getStartPosLongitude() {
        return this.startPosLongitude.getValue();
    }

    public double getStartPosLatitude() {
        return this.startPosLatitude.getValue();
    }

    public int getStartPosAccuracy() {
        return this.startPosAccuracy.getValue();
    }

    public Date getStartPosTime() {
        return this.startPosTime.getValue();
    }
    //endregion Time methods

    //region Getters
    public Date getEndTime() {
        return this.endTime.getValue();
    }

    public double getEndPosLongitude() {
        return this.endPosLongitude.getValue();
    }

    public double getEndPosLatitude() {
        return this.endPosLatitude.getValue();
    }

    public int getEndPosAccuracy() {
        return this.endPosAccuracy.getValue();
    }

    public Date getEndPosTime() {
        return this.endPosTime.getValue();
    }

    public pl.rendator.rfcore.signal.connection.ConnectionType2 getEndConnectionType() {
        return pl.rendator.rfcore.signal.connection.ConnectionType2.fromCode(endConType.getValue());
    }

    public pl.rendator.rfcore.signal.NetworkType2 getEndNetworkType() {
        return pl.rendator.rfcore.signal.NetworkType2.fromCode(endNetType.getValue());
    }

    public int getEndConnectionState() {
        return endConState.getValue();
    }


    public String getEndNetworkOperator() {
        return endNetOperator.getValue();
    }


    public int getEndGsmSignalStrength() {
        return endGsmSignalStrength.getValue();
    }


    public int getEndLteSignalStrength() {
        return endLteSignalStrength.getValue();
    }

    public int getEndLteRsrp() {
        return endLteRsrp.getValue();
    }

    public int getEndLac() {
        return endLac.getValue();
    }

    public int getEndCid() {
        return endCid.getValue();
    }

    public int getEndDbm() {
        return endDbm.getValue();
    }


    public String getEndApn() {
        return endApn.getValue();
    }

    public JSONObject getEndInfo() {
        return endInfo.getValue();
    }

    public String getError() {
        return error.getValue();
    }

    public boolean getSuccess() {
        return success.getValue();
    }

    public Composite getCompositeId() {
        return compositeId.getValue();
    }

    public void setCompositeId(Composite compositeId) {
        this.compositeId.setValue(compositeId);
    }

    public int getCompositeOrder() {
        return compositeOrder.getValue();
    }

    public void setCompositeOrder(Integer compositeOrder) {
        this.compositeOrder.setValue(compositeOrder);
    }

    public Integer getDataVersion() {
        return dataVersion.getValue();
    }

    public void setDataVersion(Integer dataVersion) {
        this.dataVersion.setValue(dataVersion);
    }

    public Integer getDataCount() {
        return dataCount.getValue();
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount.setValue(dataCount);
    }

    public ParseUtils.FileAttachment getData() {
        return this.data.getValue();
    }

    public void setData(ParseUtils.FileAttachment data) {
        this.data.setValue(data);
    }

    public void setTestParams(TestParams2 testParams) {
        this.originator.setTemplate(testParams);
    }

    // Returns the trigger type held by the MetadataWriter, which setTestParams fills from the
    // given template.
    public TestTrigger getOriginator() {
        return this.originator.getType();
    }

    //endregion Getters

    //region Test methods


    public TestState getState() {
        // Converts the stored integer into a TestState through fromCode. cancel relies on this
        // result.
        return TestState.fromCode(this.state.getValue());
    }

    public void setState(TestState state) {
        // A null state is stored as UNKNOWN's code rather than as null.
        int stateCode = state == null ? TestState.UNKNOWN.getCode() : state.getCode();
        this.state.setValue(stateCode);
    }

    @Override
    public boolean isReady() {
        // Settings are pushed into the task before the check, so its readiness reflects the
        // report's current values. The task is null only when createTest returned null, and then
        // the report is not ready.
        toTest();
        T test=getTest();
        if (test==null) return false;
        else return test.isReady();
    }

    // postWait starts at -1 and keeps that value until this is called. The value is stored as
    // given and is only read back through getPostWait.
    public void setPostWaitMs(int postWait) {
        this.postWait=postWait;
    }

    public int getPostWait() {
        return postWait;
    }

    @Override
    public int getProgress() {
        // Forwards to the task and creates it first if needed. createTest must not return null
        // here, or the call fails.
        return getTest().getProgress();
    }


    @Override
    public void execute() {
        // Runs the wrapped task, creating it through getTest if it has not been built yet.
        getTest().execute();
    }

    @Override
    public void done() {
        // Called when the task finishes. It copies the outcome into the report so that success and
        // error hold the task's result.
        fromTest();
    }

    // Creates the task once and reuses it on every later call. If createTest returns null, nothing
    // is cached, so the next call tries again.
    public T getTest() {
        if (cachedTest==null) {
            cachedTest=createTest();
        }
        return cachedTest;
    }

    // Builds the task this report wraps. getTest calls it lazily and caches any non-null result.
    public abstract T createTest();


    //endregion Test methods
}
