/*
 * Reads and writes four metadata fields on a PinnableParseObject through ParseProperty wrappers
 * bound to "project", "location", "tags" and "originator". The test trigger is stored as its
 * integer code and decoded through TestTrigger.fromCode. setTemplate copies a TestParams2 onto the
 * object, mapping title to project, description to location, category to tags and trigger to
 * originator.
 */
package pl.rendator.rfcore.parse.metadata;

import pl.rendator.rfcore.parse.ParseProperty;
import pl.rendator.rfcore.parse.PinnableParseObject;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.check.template.creator.TestTrigger;

/**
 * Generic parse entity metadata support.
 */
public class MetadataWriter {
    private final ParseProperty.StringProperty project;
    private final ParseProperty.StringProperty location;
    private final ParseProperty.StringProperty tags;
    private final ParseProperty.IntegerProperty originator;

    public MetadataWriter(PinnableParseObject o) {
        this.project = new ParseProperty.StringProperty(o, "project");
        this.location = new ParseProperty.StringProperty(o, "location");
        this.tags = new ParseProperty.StringProperty(o, "tags");
        this.originator = new ParseProperty.IntegerProperty(o, "originator");
    }


    public TestTrigger getType() {
        int code = originator.getValue();

        return TestTrigger.fromCode(code);
    }

    public void setProject(String project) {
        this.project.setValue(project);
    }

    public void setType(TestTrigger type) {
        // A null trigger is stored as the code of TestTrigger.UNKNOWN.
        if (type == null) {
            type = TestTrigger.UNKNOWN;
        }
        this.originator.setValue(type.getCode());
    }

    /**
     * A null template does nothing, and null fields are skipped, so applying a partial template
     * keeps the values already on the object.
     */
    public void setTemplate(TestParams2 template) {
        if (template == null) {
            return;
        }
        if (template.title != null) {
            setProject(template.title);
        }
        if (template.description != null) {
            setLocation(template.description);
        }
        if (template.category != null) {
            setTags(template.category);
        }
        if (template.trigger != null) {
            setType(template.trigger);
        }
    }

    public void setLocation(String location) {
        this.location.setValue(location);
    }

    public void setTags(String tags) {
        this.tags.setValue(tags);
    }
}
