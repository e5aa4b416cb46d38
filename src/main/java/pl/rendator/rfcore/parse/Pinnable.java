/*
 * Describes an object that can be pinned locally: it reports whether it is pinned, has a nullable
 * pin id and a class name, and offers boolean-returning hooks before pinning, after reading from a
 * pin and before unpinning. PinData is a plain holder for a pinned object's class name, object id,
 * pin id, pin time, JSON body and dirty keys, with no logic of its own.
 */
package pl.rendator.rfcore.parse;

import java.util.List;

import org.json.JSONObject;

public interface Pinnable {
  boolean isPinned();

  Long getPinId();
  void setPinId(Long id);

  String getClassName();

  boolean prepareForPin();
  boolean processFromPin();
  boolean prepareForUnpin();

  PinData getTO();

  class PinData {
    private String className;
    private String objectId;
    private Long pinId;
    private Long pinTime;
    private JSONObject json;
    private List<String> dirtyKeys;

    /**
     * The class name is read through getClassName and written through setClassName. The pin id
     * uses this class's own setPinId and getPinId, separate from Pinnable's.
     */
    public String getClassName() {
      return className;
    }

    public void setPinId(Long pinId) {
      this.pinId = pinId;
    }

    public void setClassName(String className) {
      this.className = className;
    }

    /**
     * Keeps the list reference exactly as passed, so later changes by the caller show through
     * here.
     */
    public void setDirtyKeys(List<String> dirtyKeys) {
      this.dirtyKeys = dirtyKeys;
    }

    /**
     * Stores the JSONObject reference as given rather than a copy.
     */
    public void setJson(JSONObject json) {
      this.json = json;
    }

    public void setPinTime(Long pinTime) {
      this.pinTime = pinTime;
    }

    public void setObjectId(String objectId) {
      this.objectId = objectId;
    }

    public String getObjectId() {
      return objectId;
    }

    public Long getPinId() {
      return pinId;
    }

    public Long getPinTime() {
      return pinTime;
    }

    public JSONObject getJson() {
      return json;
    }

    public List<String> getDirtyKeys() {
      return dirtyKeys;
    }
  }
}
