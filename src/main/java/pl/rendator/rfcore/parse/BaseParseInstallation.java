/*
 * Parse installation that collects ParseProperty objects like the other base classes but takes no
 * part in pinning. Its pin id is always -1, it never reports itself pinned, both setters ignore
 * their input, and getTO returns an empty PinData.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseParseInstallation extends ParseInstallation implements PinnableParseObject {

    private final List<ParseProperty> properties = new ArrayList<>();

    @Override
    public void addProperty(ParseProperty property) {
        this.properties.add(property);
    }

    @Override
    public Long getPinId() {
        return -1L;
    }

    public List<ParseProperty> getProperties() {
        return properties;
    }

    @Override
    public Pinnable.PinData getTO() {
        return new Pinnable.PinData();
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public void setPinId(Long value) {
        // Do nothing
    }

    public void setTO(Pinnable.PinData value) {
        // Do nothing
    }
}
