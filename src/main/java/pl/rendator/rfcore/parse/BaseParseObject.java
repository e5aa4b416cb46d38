/*
 * Base for Parse objects whose fields are ParseProperty objects added through addProperty. getTO
 * packs the object into a Pinnable.PinData: class name, ids, sort date, every property encoded
 * into one JSON object, and the keys Parse marks dirty. setTO restores the ids and sort date and
 * lets each property read back from that JSON with the dirty keys. The prepare and processFromPin
 * methods walk the properties in the order they were added and stop at the first failure, logging
 * its key and class.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;

/**
 * Base-class for all parse objects.
 */
public abstract class BaseParseObject extends ParseObject implements PinnableParseObject {
    public static final String TAG = "BaseParseObject";

    private final List<ParseProperty> properties = new ArrayList<>();
    private Long pinId = null;
    /**
     * Defaults to the construction time in epoch milliseconds; setSortDate and setTO replace it,
     * and getTO sends it as the pin time.
     */
    private Long sortDate = new Date().getTime();

    /**
     * Each property gets the whole JSON object plus the dirty-key list, and readFromJsonFiltered
     * applies that list itself.
     */
    private void decodeDirtyProperties(JSONObject data, List<String> dirtyKeys) {
        for (ParseProperty property : properties) {
            property.readFromJsonFiltered(data, dirtyKeys);
        }
    }

    private JSONObject encodeProperties() {
        JSONObject data = new JSONObject();
        for (ParseProperty property : properties) {
            property.writeToJson(data);
        }

        return data;
    }

    private List<String> getDirtyKeys() {
        Set<String> keyNames = keySet();
        // Keys are copied to an array and each is checked with isDirty; keys that are not dirty
        // are left out, so an unchanged object gives an empty list.
        String keys[] = keyNames.toArray(new String[keyNames.size()]);

        List<String> dirtyKeys = new ArrayList<>();
        for (String key : keys) {
            if (isDirty(key)) {
                dirtyKeys.add(key);
            }
        }

        return dirtyKeys;
    }

    @Override
    public void addProperty(ParseProperty property) {
        this.properties.add(property);
    }

    @Override
    public Long getPinId() {
        return pinId;
    }

    public List<ParseProperty> getProperties() {
        return properties;
    }

    public Long getSortDate() {
        return sortDate;
    }

    @Override
    public Pinnable.PinData getTO() {
        Pinnable.PinData to = new Pinnable.PinData();
        to.setClassName(getClassName());
        to.setObjectId(getObjectId());
        to.setPinId(getPinId());
        to.setPinTime(getSortDate());
        to.setJson(encodeProperties());
        to.setDirtyKeys(getDirtyKeys());
        return to;
    }

    @Override
    public boolean isPinned() {
        // Pinned status depends only on the pin id, so setPinId(null), or setTO(null), marks the
        // object as unpinned.
        return pinId != null;
    }

    @Override
    public boolean prepareForPin() {
        // Returns false at the first property whose canSave fails, so later properties are not
        // checked; an object with no properties passes. The save, unpin and after-pin checks below
        // follow the same pattern.
        for(ParseProperty prop : this.getProperties()) {
            if(!prop.canSave()) {
                Logs.debug(TAG, "Property " + prop.getKey() + " (" + prop.getClass().getName() + ") pin preparation failed");
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean prepareForSave(int dirtyLevel) {
        for(ParseProperty prop : this.getProperties()) {
            if(!prop.isValidFor(dirtyLevel)) {
                Logs.debug(TAG, "Property " + prop.getKey() + " (" + prop.getClass().getName() + ") save preparation failed");
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean prepareForUnpin() {
        for(ParseProperty prop : this.getProperties()) {
            if(!prop.isComplete()) {
                Logs.debug(TAG, "Property " + prop.getKey() + " (" + prop.getClass().getName() + ") unpin preparation failed");
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean processFromPin() {
        for(ParseProperty prop : this.getProperties()) {
            if(!prop.refreshFromPin()) {
                Logs.debug(TAG, "Property " + prop.getKey() + " (" + prop.getClass().getName() + ") after pin failed");
                return false;
            }
        }

        return true;
    }

    @Override
    public void refreshFromObject() {
        for(ParseProperty prop : this.getProperties()) {
            prop.refresh();
        }
    }

    public void refreshToObject() {
        for(ParseProperty prop : this.getProperties()) {
            prop.save();
        }
    }

    @Override
    public void setPinId(Long value) {
        pinId = value;
    }

    public void setSortDate(Long value) {
        sortDate = value;
    }

    public void setTO(Pinnable.PinData to) {
        // A null PinData clears the object id and pin id but leaves the sort date and all property
        // values unchanged.
        if (to == null) {
            setObjectId(null);
            setPinId(null);
            return;
        }

        // A null object id in the PinData keeps the current id, but pin id and sort date are
        // copied even when they are null.
        if (to.getObjectId() != null) {
            setObjectId(to.getObjectId());
        }

        setPinId(to.getPinId());
        setSortDate(to.getPinTime());
        decodeDirtyProperties(to.getJson(), to.getDirtyKeys());
    }

    @Override
    public String toString() {
        // Every property is followed by ", ", including the last; with no properties the result is
        // an empty string.
        StringBuffer buffer = new StringBuffer();
        for (ParseProperty property : getProperties()) {
            buffer.append(property.toString());
            buffer.append(", ");
        }

        return buffer.toString();
    }
}
