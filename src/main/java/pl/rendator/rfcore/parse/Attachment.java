/*
 * Parse object for a stored file with a type string and test metadata; user, device and version
 * come from BaseParseReport. The file and type fields go through ParseProperty wrappers, and the
 * test parameters are written by a MetadataWriter bound to this object.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import pl.rendator.rfcore.cloud.ParseUtils.FileAttachment;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.parse.check.template.creator.TestParams2;
import pl.rendator.rfcore.parse.metadata.MetadataWriter;

@ParseClassName(Attachment.PARSE_CLASS_NAME)
public class Attachment extends BaseParseReport {
    public static final String PARSE_CLASS_NAME = "Attachment";

    private final ParseProperty.FileProperty fileProperty = new ParseProperty.FileProperty(this, "file");
    private final MetadataWriter metadataWriter = new MetadataWriter(this);
    private final ParseProperty.StringProperty typeProperty = new ParseProperty.StringProperty(this, "type");

    public static ValueSource<Attachment> createFactory() {
        return createDefaultFactory(Attachment.class, PARSE_CLASS_NAME);
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    public FileAttachment getFile() {
        return fileProperty.getValue();
    }

    public void setFile(FileAttachment file) {
        fileProperty.setValue(file);
    }

    /**
     * Unlike the other fields, this key has no ParseProperty wrapper and is written straight to
     * the Parse object with put.
     */
    public void setInstallationId(String value) {
        put("installationId", value);
    }

    /**
     * The MetadataWriter holds this object, so setting the template here writes through it onto
     * the attachment's fields.
     */
    public void setTestParams(TestParams2 template) {
        this.metadataWriter.setTemplate(template);
    }

    public void setType(String value) {
        this.typeProperty.setValue(value);
    }
}
