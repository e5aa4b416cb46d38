/*
 * Collects a test's id, type, date, description and JSON through chained setters and hands them to
 * the TestInfo constructor in build(); any field never set reaches that constructor as null.
 */
package pl.rendator.sdk.v2.impl;

import java.util.Date;

import org.json.JSONObject;

import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestInfoBuilder {
    private String objectId;

    private TestType type;

    private Date date;

    private String description;

    private JSONObject json;

    public ISpeedtestManager.TestInfo build() {
        // Arguments follow the constructor's order (id, type, date, description, json), not setter
        // order, and each call makes a new TestInfo from the current fields.
        return new ISpeedtestManager.TestInfo(objectId, type, date, description, json);
    }

    public TestInfoBuilder setObjectId(String objectId) {
        this.objectId = objectId;

        return this;
    }

    public TestInfoBuilder setDate(Date date) {
        this.date = date;

        return this;
    }

    public TestInfoBuilder setJson(JSONObject json) {
        this.json = json;

        return this;
    }

    public TestInfoBuilder setType(TestType type) {
        this.type = type;

        return this;
    }

    public TestInfoBuilder setDescription(String description) {
        this.description = description;

        return this;
    }
}
