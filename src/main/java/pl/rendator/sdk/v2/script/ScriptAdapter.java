/*
 * Wraps a stored Script so SDK callers see its object id and the JSON under its "script" key;
 * ScriptRepository reads the public field back when updating.
 */
package pl.rendator.sdk.v2.script;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.Script;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class ScriptAdapter implements ISpeedtestManager.IScript {

    public final Script script;

    public ScriptAdapter(Script script) {
        this.script = script;
    }

    @Override
    public String getId() {
        return script.getObjectId();
    }

    @Override
    public JSONObject getScript() {
        return script.getJSONObject("script");
    }
}
