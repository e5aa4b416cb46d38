package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;

/**
 * A test script kept on the Parse server for its installation and user.
 */
@ParseClassName(Script.PARSE_CLASS_NAME)
public class Script extends ParseObject {
  public static final String PARSE_CLASS_NAME = "Script";

  public JSONObject getScript() {
    return getJSONObject("script");
  }

  public void setScript(JSONObject script) {
    put("script", script);
  }

  public void setInstallationId(String value) {
    put("installationId", value);
  }

  /** Without a logged-in user the script stays the installation's alone. */
  public void setUser(ParseUser user) {
    if (user != null) {
      put("user", user);
    }
  }
}
