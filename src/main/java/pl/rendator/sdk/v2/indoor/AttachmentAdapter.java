/*
 * Exposes a parse-layer Attachment as the SDK's IAttachment, passing its object id through and
 * reading the URL from its file.
 */
package pl.rendator.sdk.v2.indoor;

import pl.rendator.rfcore.cloud.ParseUtils.FileAttachment;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class AttachmentAdapter implements ISpeedtestManager.IAttachment {
    public final Attachment attachment;

    public AttachmentAdapter(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String getId() {
        return attachment.getObjectId();
    }

    @Override
    public String getUrl() {
        FileAttachment file = attachment.getFile();

        // Returns null instead of throwing when the attachment has no file or the file has no
        // parseFile.
        return file != null && file.parseFile != null ? file.parseFile.getUrl() : null;
    }
}
