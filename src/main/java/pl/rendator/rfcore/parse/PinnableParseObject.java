/*
 * Extends Pinnable with the ParseObject-like API that ParseSessionManager relies on: typed
 * attribute getters, put, dirty checks, blocking and background saves, prepareForSave with a try
 * count, and refreshFromObject. The session manager calls prepareForSave before saveInBackground,
 * and refreshFromObject only after a save succeeds.
 */
package pl.rendator.rfcore.parse;

import bolts.Task;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONObject;

public interface PinnableParseObject extends Pinnable {
  void addProperty(ParseProperty property);

  boolean getBoolean(String attributeName);

  Date getDate(String attributeName);

  double getDouble(String attributeName);

  int getInt(String attributeName);

  JSONObject getJSONObject(String field);

  long getLong(String attributeName);

  ParseFile getParseFile(String attributeName);

  ParseObject getParseObject(String attributeName);

  ParseUser getParseUser(String attributeName);

  String getString(String attributeName);

  boolean isDataAvailable(String attributeName);

  boolean isDirty();

  boolean isDirty(String attributeName);

  boolean prepareForSave(int maxTryCount);

  void put(String name, Object object);

  void refreshFromObject();

  void save() throws ParseException;

  Task<Void> saveInBackground();
}
