/*
 * Reads the "iamAlive" result map: whether it holds an "email" key, that email as a string, and
 * the "command" entry as a Command.
 */
package pl.rendator.rfcore.live;

import java.util.Map;

import pl.rendator.rfcore.parse.ValueReader;
import pl.rendator.rfcore.parse.live.Command;

public class LiveResponse extends ValueReader {
    public LiveResponse(Map<String, Object> result) {
        super(result);
    }

    public boolean hasEmail() {
        return hasKey("email");
    }

    public String getEmail() {
        return getString("email");
    }

    public Command getCommand() {
        return getValue("command", Command.class);
    }
}
