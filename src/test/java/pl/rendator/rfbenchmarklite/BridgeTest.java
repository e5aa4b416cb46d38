/*
 * Drives the app through Host under Robolectric and checks what reaches JavaScript. The tests
 * cover the Expo package count, the order and values of a full test's step events, network updates
 * stopping and restarting, a start refused without a connection, a cancelled test, and the answers
 * to the SDK, version and EULA calls. setUp gives each test a freshly started Host. Answers are
 * read by position, in the order the shared promise was settled.
 */
package pl.rendator.rfbenchmarklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.rendator.sdk.SdkFactory;

/** The host asks the app's packages for the bridge and calls it as JS would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Host host;

    @Before
    public void setUp() {
        // Host.start also sets the default phone: operator 26001 named Local, on Wi-Fi.
        host = new Host().start();
    }

    @Test
    public void theAppHandsTheExpoPackagesToTheHost() {
        assertNotNull(host.expo);
        assertEquals(12, host.expo.getPackages().size());
    }

    @Test
    public void aFullTestSendsItsStepsAndValuesToJs() throws Exception {
        host.call("initializeSdk");
        host.call("startPerformanceTest");
        host.call("getLatestTestSummary");
        List<String> steps = new ArrayList<>(host.events);
        // retainAll keeps only these step names, in arrival order. ERROR_OCCURRED is among the
        // names kept, so an error event would appear in the list and fail the equality check
        // below.
        steps.retainAll(List.of("TEST_STARTED", "PING_STARTED", "DOWNLOAD_STARTED", "UPLOAD_STARTED", "TEST_FINISHED", "ERROR_OCCURRED"));
        assertEquals(List.of("TEST_STARTED", "PING_STARTED", "DOWNLOAD_STARTED", "UPLOAD_STARTED", "TEST_FINISHED"), steps);
        // data keeps only the latest payload for each event name, so this is the finishing event's
        // map.
        Map<?, ?> result = (Map<?, ?>) host.data.get("TEST_FINISHED");
        for (String value : List.of("ping", "download", "upload")) {
            assertTrue(value, (Double) result.get(value) > 0);
        }
        assertTrue(result.toString(), (Double) result.get("ping") < (Double) result.get("download"));
        // Answer 0 came from initializeSdk and startPerformanceTest added none, so answer 1 is the
        // summary map, which must hold seven entries.
        assertEquals(7, ((Map<?, ?>) host.answers.get(1)).size());
    }

    @Test
    public void theBridgeTellsTheNetworkAndCancelsATest() throws Exception {
        host.bridge.initializeSdk(host.promise);
        host.call("cancelNetworkInformationBroadcast");
        // Only events that arrive after this index count, so updates sent before the cancel are
        // ignored.
        int told = host.events.size();
        host.runFor(2000);
        assertFalse(host.events.subList(told, host.events.size()).contains("NETWORK_INFORMATION_UPDATED"));
        host.call("startNetworkInformationBroadcast");
        host.call("getOperatorCode");
        assertEquals("Local", ((Map<?, ?>) host.data.get("NETWORK_INFORMATION_UPDATED")).get("operator"));
        // Only initializeSdk and getOperatorCode settle the promise here, so the operator code is
        // answer 1.
        assertEquals("26001", host.answers.get(1));
        // With connection "none", setPhone clears the active network and reports the loss to
        // registered callbacks.
        host.setPhone("26001", "Local", "none", 0, 0);
        host.runFor(1000);
        host.call("canStart");
        assertEquals(Map.of("canStart", false, "reason", "NO_NETWORK_CONNECTION"), host.answers.get(2));
        host.setPhone("26001", "Local", "wifi", 0, 0);
        host.runFor(1000);
        // Called directly rather than through call(), so the test does not wait for the end of the
        // test. It waits only up to 30 s for the download step before cancelling.
        host.bridge.startPerformanceTest();
        host.runFor(30000, "DOWNLOAD_STARTED");
        host.call("cancelPerformanceTest");
        assertTrue(host.events.contains("TEST_CANCELLED"));
    }

    @Test
    public void theBridgeAnswersJs() {
        host.bridge.initializeSdk(host.promise);
        host.bridge.getSdkVersion(host.promise);
        host.bridge.shouldShowEula(host.promise);
        host.bridge.acceptEula(true);
        host.bridge.shouldShowEula(host.promise);
        // Runs the main looper's pending tasks so that any answers posted there are in place
        // before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(true, host.answers.get(0));
        assertEquals(SdkFactory.getInstance().getVersionName(), host.answers.get(1));
        // The EULA is still to be shown before acceptEula(true), and no longer after it, which is
        // answer 3.
        assertEquals(true, host.answers.get(2));
        assertEquals(false, host.answers.get(3));
    }
}
