/*
 * Wraps a cloud response map and exposes its "id" entry as a string through ValueReader.
 */
package pl.rendator.rfcore.objectid;

import java.util.Map;

import pl.rendator.rfcore.parse.ValueReader;

public class IdResponse extends ValueReader {
    public IdResponse(Map<String, Object> task) {
        super(task);
    }


    public String getId() {
        return getString("id");
    }
}
