/*
 * Presents a stored map image through the SDK interface, forwarding size, id and last-used date to
 * the wrapped MapImage and resolving the download URL from its file attachment.
 */
package pl.rendator.sdk.v2.indoor;

import java.util.Date;

import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.cloud.ParseUtils.FileAttachment;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class MapImageAdapter implements ISpeedtestManager.IMapImage {

    public final MapImage mapImage;

    public MapImageAdapter(MapImage mapImage) {
        this.mapImage = mapImage;
    }

    @Override
    public int getHeight() {
        return mapImage.getHeight();
    }

    @Override
    public String getId() {
        return mapImage.getObjectId();
    }

    @Override
    public Date getLastUsed() {
        return mapImage.getLastUsed();
    }

    @Override
    public String getUrl() {
        FileAttachment image = mapImage.getImage();
        // Returns null when there is no attachment or the attachment has no file, rather than
        // failing.
        return image == null || image.parseFile == null ? null : image.parseFile.getUrl();
    }

    @Override
    public int getWidth() {
        return mapImage.getWidth();
    }
}
