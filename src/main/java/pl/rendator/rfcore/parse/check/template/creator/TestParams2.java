package pl.rendator.rfcore.parse.check.template.creator;

/**
 * Values are fixed once built and are made only through TestParamsBuilder.
 */
public class TestParams2 {
    public final TestTrigger trigger;
    public final String title;
    public final String description;
    public final String category;

    private TestParams2(TestTrigger trigger, String title, String description, String category) {
        this.trigger = trigger;
        this.title = title;
        this.description = description;
        this.category = category;
    }

    /**
     * Fields never set stay null, trigger included. build() checks nothing and returns a new
     * instance on each call.
     */
    public static class TestParamsBuilder {
        private TestTrigger trigger;
        private String title;
        private String description;
        private String category;

        public TestParamsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TestParamsBuilder setTrigger(TestTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public TestParams2 build() {
            return new TestParams2(trigger, title, description, category);
        }

        public TestParamsBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public TestParamsBuilder setCategory(String category) {
            this.category = category;
            return this;
        }
    }
}
