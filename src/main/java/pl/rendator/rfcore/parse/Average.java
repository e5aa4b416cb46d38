package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The Parse class "Average", registered with Parse so its objects decode to this type.
 */
@ParseClassName(Average.PARSE_CLASS_NAME)
public class Average extends ParseObject {
  public static final String PARSE_CLASS_NAME = "Average";
}
