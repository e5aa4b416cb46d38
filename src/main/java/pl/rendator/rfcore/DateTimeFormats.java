/*
 * Shares one formatter, short date plus medium time, default locale.
 */
package pl.rendator.rfcore;

import java.text.DateFormat;

public interface DateTimeFormats {

    DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

}
