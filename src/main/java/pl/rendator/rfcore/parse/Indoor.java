/*
 * Parse record for one indoor session, holding start and end times, location, project, tags, map
 * image, script, device, installation id and JSON arrays of pins and paths. Most accessors read or
 * write the ParseObject directly under a fixed key. Pins and paths are also cached in fields, so a
 * value just set is returned without going back through getJSONArray.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONArray;

import pl.rendator.rfcore.parse.check.Composite;

@ParseClassName(Indoor.PARSE_CLASS_NAME)
public class Indoor extends ParseObject {
  public static final String PARSE_CLASS_NAME = "Indoor";

  /**
   * Both caches start null, so getPins and getPaths read the stored arrays until the matching
   * setter has run.
   */
  private JSONArray pins = null;
  private JSONArray paths = null;

  public Date getEndTime() {
    return getDate("endTime");
  }

  public String getLocation() {
    return getString("location");
  }

  /**
   * Casts the stored object to MapImage. The cast throws at run time if the column holds a
   * different ParseObject subclass, and getScript below behaves the same way.
   */
  public MapImage getMapImage() {
    return (MapImage) getParseObject("mapImage");
  }

  public JSONArray getPaths() {
    return (paths != null) ? paths : getJSONArray("paths");
  }

  public JSONArray getPins() {
    return (pins != null) ? pins : getJSONArray("pins");
  }

  public String getProject() {
    return getString("project");
  }

  public Script getScript() {
    return (Script) getParseObject("script");
  }

  public Date getStartTime() {
    return getDate("startTime");
  }

  public String getTags() {
    return getString("tags");
  }

  public void setComposite(Composite composite) {
    put("composite", composite);
  }

  public void setDevice(Device device) {
    put("device", device);
  }

  public void setEndTime(Date date) {
    put("endTime", date);
  }

  public void setInstallationId(String value) {
    put("installationId", value);
  }

  /**
   * Takes no argument and always puts true under isSaved.
   */
  public void setIsSaved() {
    put("isSaved", true);
  }

  public void setLocation(String value) {
    put("location", value);
  }

  public void setMapImage(MapImage value) {
    put("mapImage", value);
  }

  /**
   * Updates the cache and the stored column together, so later reads through getPaths and through
   * getJSONArray agree.
   */
  public void setPaths(JSONArray paths) {
    this.paths = paths;

    put("paths", paths);
  }

  public void setPins(JSONArray pins) {
    this.pins = pins;

    put("pins", pins);
  }

  public void setProject(String value) {
    put("project", value);
  }

  public void setScript(Script script) {
    put("script", script);
  }

  public void setStartTime(Date date) {
    put("startTime", date);
  }

  public void setTags(String value) {
    put("tags", value);
  }

  /**
   * A null user is ignored, so any user already put stays set.
   */
  public void setUser(ParseUser user) {
    if (user != null) {
      put("user", user);
    }
  }

}
