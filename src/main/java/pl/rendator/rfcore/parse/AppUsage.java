/*
 * Stores an ApplicationUsage value in the "data" field of a Parse object and also copies its start
 * and end times into the "startDate" and "endDate" date fields. createFactory returns the entity
 * request that the rest of the code uses to read and write these objects.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import java.util.Date;

import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.usage.ApplicationUsage;

@ParseClassName(AppUsage.PARSE_CLASS_NAME)
public class AppUsage extends BaseReport {
    public static final String PARSE_CLASS_NAME = "AppUsage";

    private final ParseProperty.ApplicationUsageProperty dataProperty =
            new ParseProperty.ApplicationUsageProperty(this, "data");
    private final ParseProperty.DateProperty startDateProperty =
            new ParseProperty.DateProperty(this, "startDate");
    private final ParseProperty.DateProperty endDateProperty =
            new ParseProperty.DateProperty(this, "endDate");

    public static ValueSource<AppUsage> createFactory() {
        return createDefaultFactory(AppUsage.class, PARSE_CLASS_NAME);
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    public ApplicationUsage getData() {
        return dataProperty.getValue();
    }

    public void setData(ApplicationUsage value) {
        dataProperty.setValue(value);

        // A null value clears only the data field, and the earlier start and end dates stay in
        // place. The start and end values are passed to the Date constructor, which reads them as
        // epoch milliseconds.
        if (value != null) {
            startDateProperty.setValue(new Date(value.getStartDate()));
            endDateProperty.setValue(new Date(value.getEndDate()));
        }
    }

}
