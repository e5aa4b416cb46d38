package pl.rendator.sdk.v2;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import java.util.EnumSet;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfbenchmarklite.MainActivity;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.Reason;

/** J23, J24, J27: the v2 speed-test manager's calls, started as a host app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedtestManagerTest {
    private Host host;
    private ISpeedtestManager tests;

    @Before
    public void setUp() throws InterruptedException {
        host = new Host().start();
        SdkFactory sdk = SdkFactory.getInstance();
        sdk.getMeasurementManagerV2().start();
        sdk.getMeasurementManagerV2().bindService(Robolectric.setupActivity(MainActivity.class));
        tests = sdk.getSpeedtestManagerV2();
        for (int i = 0; i < 300 && !RemoteConfig.getInstance().getState().isContextReady(); i++) {
            host.runFor(100);
        }
    }

    /** Observes the data and runs the app until its value passes the check (or 30 s are up). */
    private <T> T await(LiveData<T> data, Predicate<T> check) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 300 && (data.getValue() == null || !check.test(data.getValue())); i++) {
            host.runFor(100);
        }
        return data.getValue();
    }

    @Test
    public void noConnectionOrARunningTestHoldsTheNextBack() throws Exception {
        assertEquals(true, await(tests.canRun(), can -> can));
        assertEquals(EnumSet.noneOf(Reason.class), await(tests.shouldRun(), EnumSet::isEmpty));
        host.setPhone("26001", "Local", "none", 52.2297, 21.0122);
        assertEquals(EnumSet.of(Reason.NO_INTERNET_CONNECTION), await(tests.shouldRun(), reasons -> !reasons.isEmpty()));
        host.setPhone("26001", "Local", "mobile", 52.2297, 21.0122);
        assertEquals(EnumSet.noneOf(Reason.class), await(tests.shouldRun(), EnumSet::isEmpty));
        tests.run();
        assertEquals(false, await(tests.canRun(), can -> !can));
        assertEquals(EnumSet.of(Reason.BUSY), await(tests.shouldRun(), reasons -> !reasons.isEmpty()));
        tests.stop();
        await(tests.canRun(), can -> can && !tests.isRunning());
    }
}
