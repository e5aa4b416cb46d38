/*
 * Robolectric tests of the application start: the application class builds the SDK's shared
 * component in `Util.instance` and the `SdkFactory` singleton, a second `SdkFactory.init` with
 * other flags replaces that component, and the EULA state flips with `acceptEula`. `Util.instance`
 * and `SdkFactory` are static, so a test that swaps them, as the second one does, changes what
 * later calls in that test see.
 */
package pl.rendator.rfbenchmarklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.sdk.SdkFactory;

/** The app's start builds and starts the SDK's component. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppStartsTheSdk() {
        // The Robolectric runner builds the manifest's application, and its start is what must
        // have filled `Util.instance`.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(Util.instance);
        SdkFactory sdk = SdkFactory.getInstance();
        // Two calls return the same object, so the SDK is a singleton rather than being built per
        // call.
        assertSame(sdk, SdkFactory.getInstance());
        assertNotNull(sdk.getVersionName());
    }

    @Test
    public void theSdkStartsWithLogsAndAnalyticsOffToo() {
        // The tag and listener class are read before the reset, because `Util.instance` is
        // replaced below and the application's values are lost after that.
        String appLogTag = Util.instance.getLogger().getTag();
        Class<?> appAnalytics = Util.instance.getActionListener().getClass();
        // Clearing the static instance makes the next `init` build a new component instead of
        // keeping the one the application made.
        Util.instance = null;
        SdkFactory.init(RuntimeEnvironment.getApplication(), MainActivity.class, true, false, false, false);
        assertNotNull(SdkFactory.getInstance().getVersionName());
        assertEquals("pl.rendator.rfbenchmarklite", appLogTag);
        // A different tag and listener class prove the second `init` took effect.
        assertNotEquals(appLogTag, Util.instance.getLogger().getTag());
        assertNotEquals(appAnalytics, Util.instance.getActionListener().getClass());
    }

    @Test
    public void theEulaIsAcceptedAndWithdrawn() {
        SdkFactory sdk = SdkFactory.getInstance();
        // A fresh application starts with the EULA unaccepted; accepting hides it and withdrawing
        // shows it again.
        assertTrue(sdk.shouldShowEula());
        sdk.acceptEula(true);
        assertFalse(sdk.shouldShowEula());
        sdk.acceptEula(false);
        assertTrue(sdk.shouldShowEula());
    }
}
