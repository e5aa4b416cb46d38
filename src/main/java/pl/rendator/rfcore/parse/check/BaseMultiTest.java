/*
 * Runs a series of child parse tests as one composite test and records the outcome. toTest hands
 * the stored sequence and creator to a MultiTestTask, and its execute pulls children from that
 * sequence, prepares each with toTest and queues every ready child with the test manager while
 * keeping it in a shared list. fromTest, getParseTest and isSuccessful read that list later under
 * the same list lock that execute takes when adding. MultiTestFactory saves a composite and pins
 * each child it created.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.Pinnable;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreatorAware;
import pl.rendator.rfcore.parse.check.template.sequence.TestSequence;
import pl.rendator.rfcore.storage2.ParseTestRequest;
import pl.rendator.rfcore.tests.ControllableTask;
import pl.rendator.rfcore.tests.StatefulTask;
import pl.rendator.rfcore.b.testmanager.TestManager;

public abstract class BaseMultiTest<IT extends BaseMultiTest.MultiTestTask<T>, T extends BaseParseTest<? extends ControllableTask>>
        extends BaseParseTest<IT> implements TestCreatorAware<T> {

    public static final int UNKNOWN_INDEX = -1;

    /**
     * Both are only held here and handed to the task in toTest, so setting them after toTest
     * leaves an already configured task unchanged.
     */
    private TestCreator<T> testCreator;
    private TestSequence<T> testProvider;

    /**
     * Returns the first created child whose class is clasz or a subclass of it. If none matches
     * and this test is pinned, it loads a pinned object under this test's pin id and appends it to
     * the created list, so the next call finds it in memory.
     */
    @SuppressWarnings("unchecked")
    private <TS extends T> TS findCreatedTest(Class<TS> clasz) {
        synchronized (getCreatedTests()) {
            for (T object : getCreatedTests())
                if (object != null && clasz.isAssignableFrom(object.getClass()))
                    return clasz.cast(object);
        }
        if (!isPinned())
            return null;
        T test = (T) ParseUtils.getPinnedAs(getPinId(),
                clasz);
        if (test == null)
            return null;
        synchronized (getCreatedTests()) {
            getCreatedTests().add(test);
        }
        return (TS) test;
    }

    /**
     * Returns the first stored entry of clasz or a subclass, refreshed from its stored data, or
     * null for a null list or no match. Unlike findCreatedTest, it does not add the result to the
     * created list.
     */
    @SuppressWarnings("unchecked")
    private <TS extends T> TS findInList(List<ParseObject> list, Class<TS> clasz) {
        if (list == null)
            return null;
        for (ParseObject object : list) {
            if (object != null && clasz.isAssignableFrom(object.getClass())) {
                T test = clasz.cast(object);
                test.refreshFromObject();
                return (TS) test;
            }
        }
        return null;
    }

    public static <T extends BaseMultiTest<?, ?>> ValueSource<T> createDefaultMultiFactory(
            Class<T> clasz, String name) {
        return new MultiTestFactory<T>(clasz, name);
    }

    /**
     * Only the first failed child is reported. With children [passed, failed, failed] the error is
     * "Failed 1: " plus that child's class name, and the loop stops there. The list comes from
     * getTest(), not from the argument.
     */
    @Override
    public void fromTest(IT test) {
        super.fromTest(test);
        List<T> tests = getCreatedTests();
        if (tests == null)
            return;
        for (int i = 0; i < tests.size(); ++i) {
            final T v = tests.get(i);
            if (v != null && !v.getSuccess()) {
                setError("Failed " + i + ": " + v.getClassName());
                break;
            }
        }
    }

    public List<T> getCreatedTests() {
        return getTest().getCreatedTests();
    }

    public T getCurrentTest() {
        return getTest().getCurrentTest();
    }

    @SuppressWarnings("unchecked")
    public <TS extends T> TS getParseTest(Class<TS> clasz) {
        TS d = findCreatedTest(clasz);
        if (d != null)
            return d;

        return findInList(getList("tests"), clasz);
    }

    @Override
    public void setTestCreator(TestCreator<T> creator) {
        testCreator = creator;
    }

    public void setTestProvider(TestSequence<T> provider) {
        this.testProvider = provider;
    }

    @Override
    public void toTest(IT test) {
        test.setProvider(testProvider);
        test.setCreator(testCreator);
        super.toTest(test);
    }

    /**
     * addTest of a base test, save and update all cast their argument to the composite type and go
     * through addTest(F), so each saved composite also pins its created children.
     */
    public static class MultiTestFactory<F extends BaseMultiTest<?, ?>> extends
            ParseTestRequest {

        public MultiTestFactory(Class clasz, String name) {
            super(clasz, name);
        }

        public void addTest(F test) {
            super.addTest(test);
            List<? extends BaseParseTest<?>> list = test.getCreatedTests();
            if (list == null)
                return;
            for (BaseParseTest<?> pin : list)
                ParseUtils.pinObject(pin);
        }

        @Override
        public void addTest(BaseParseTest test) {
            addTest((F) test);
        };

        @Override
        public void save(Pinnable e) {
            addTest((F) e);
        };

        @Override
        public void update(Object packet) throws ValueSource.ValueException {
            addTest((F) packet);
        };
    }

    /**
     * The volatile fields are written by execute and read by cancel and getProgress, which can be
     * called from other threads.
     */
    public static class MultiTestTask<T extends BaseParseTest<? extends ControllableTask>>
            extends StatefulTask {
        private final String className = MultiTestTask.class.getSimpleName();
        private final List<T> createdTests = new ArrayList<T>();

        private volatile TestSequence<T> activeProvider;
        private volatile TestSequence<T> provider;
        private volatile T currentTest = null;

        private volatile TestCreator<T> creator;

        /**
         * Hook for the sequence execute walks. Here the creator is ignored and the value from
         * setProvider is returned. If that is null, execute runs no children.
         */
        protected TestSequence<T> getProvider(TestCreator<T> creator) {
            return provider;
        }

        public void setProvider(TestSequence<T> provider) {
            this.provider = provider;
        }

        public List<T> getCreatedTests() {
            return createdTests;
        }

        public void setCreator(TestCreator<T> creator) {
            this.creator = creator;
        }

        public T getCurrentTest() {
            return currentTest;
        }

        /**
         * Children already built stay in the list.
         */
        @Override
        public void cancel() {
            if (activeProvider != null)
                activeProvider.stop();
            if (currentTest != null)
                currentTest.cancel();
        }

        @Override
        public void done() {
        }

        // Pulls tests from the provider one by one and queues every ready one.
        @Override
        public void execute() {
            markRunning();
            activeProvider = getProvider(creator);
            if (activeProvider != null) {
                TestManager logger = Util.instance.getTestManager();
                while (activeProvider.hasNext()) {
                    // A null from the sequence is skipped without ending the loop; only hasNext
                    // ends it.
                    currentTest = activeProvider.next(creator);
                    if (currentTest == null) {
                        continue;
                    }
                    currentTest.toTest();
                    // Children not ready after toTest are dropped: they are neither kept nor
                    // queued.
                    if (currentTest.isReady()) {
                        synchronized (createdTests) {
                            createdTests.add(currentTest);
                        }
                        logger.getTestQueue().onTaskEvent(currentTest);
                    }
                }
            }
            // Cleared so that getProgress returns 0 and cancel leaves the finished child alone.
            currentTest = null;
            markDone();
        }

        /**
         * Uses integer division on the child's progress. Sequence 40 with child 50 gives 40 * (0 +
         * 1) = 40, and with child 100 gives 40 * (1 + 1) = 80. With no sequence or no current
         * child the result is 0.
         */
        @Override
        public int getProgress() {
            int ret = 0;
            TestSequence<T> p = activeProvider;
            T current = currentTest;
            if (p != null && current != null) {
                ControllableTask test = current.getTest();
                if (test == null)
                    return 0;
                ret = p.getProgress()
                        * ((test.getProgress() / 100) + 1);
            }
            return ret;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        /**
         * An empty list counts as success. Any child whose getSuccess is false fails the whole
         * task.
         */
        @Override
        public boolean isSuccessful() {
            List<T> list = createdTests;
            if (list == null)
                return true;

            synchronized (list) {
                for (T test : list)
                    if (!test.getSuccess())
                        return false;
            }

            return true;
        }

    }

}
