package pl.rendator.rfcore.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseQuery;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.TargetAware;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

/** J18, J19: latency, download and upload against each kind of server the local targets name. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private ParseTemplate template;

    @Before
    public void setUp() {
        new Host().start();
        template = Util.instance.getParseTemplate();
    }

    private BaseParseTest<?> run(TestType type, Target target) {
        BaseParseTest<?> test = template.createTest(type, new TestParams2.TestParamsBuilder().build(), false);
        ((TargetAware) test).setTarget(target);
        assertTrue(type + " " + target, test.isReady());
        test.execute();
        test.done();
        return test;
    }

    @Test
    public void everyKindOfServerIsMeasured() throws Exception {
        List<Target> targets = ParseQuery.getQuery(Target.class).whereStartsWith("name", "(local)").find();
        assertEquals(3, targets.size());
        for (Target target : targets) {
            target.refreshFromObject();
            Latency latency = (Latency) run(TestType.PING, target);
            assertTrue(target + " latency", latency.getRttAvg() > 0 && latency.getReceived() > 0);
            Download download = (Download) run(TestType.DOWNLOAD, target);
            assertTrue(target + " download", download.getSuccess() && download.getSpeed() > 0);
            Upload upload = (Upload) run(TestType.UPLOAD, target);
            assertTrue(target + " upload", upload.getSuccess() && upload.getSpeed() > 0);
        }
    }
}
