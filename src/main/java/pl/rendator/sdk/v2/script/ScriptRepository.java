/*
 * Keeps an observable list of scripts in step with the backend. refreshScripts calls the "scripts"
 * cloud function and posts the wrapped results to the LiveData. Create and update both set the
 * JSON, save in the background and then resolve a Task, and a successful save triggers a refresh.
 * Callbacks run as Bolts continuations and update the list only through postValue.
 */
package pl.rendator.sdk.v2.script;

import androidx.lifecycle.MutableLiveData;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class ScriptRepository {

    private final ParseTemplate template;
    private final ParseSessionManager store;
    private final MutableLiveData<List<ISpeedtestManager.IScript>> scripts;

    @Inject
    public ScriptRepository(ParseTemplate template, ParseSessionManager store) {
        this.template = template;
        this.store = store;
        this.scripts = new MutableLiveData<>();
    }

    /**
     * The caller's Task comes from this completion source rather than from the save, so it can
     * carry an SDK adapter on success and a ReasonedException on failure.
     */
    private Task<ISpeedtestManager.IScript> saveScript(final Script script, JSONObject json) {
        final TaskCompletionSource<ISpeedtestManager.IScript> source = new TaskCompletionSource<>();
        // The JSON is set before saving, so the local Script holds it even if the save then fails.
        script.setScript(json);
        script.saveInBackground().continueWith(task -> onScriptSaved(source, script, task));
        return source.getTask();
    }

    private Object onScriptsLoaded(Task<List<Script>> task) throws Exception {
        if (task.isFaulted()) {
            // a failed load leaves the current list unchanged
        } else {
            final List<ISpeedtestManager.IScript> scripts = new ArrayList<>();
            for (Script s : task.getResult()) {
                ISpeedtestManager.IScript script = new ScriptAdapter(s);
                scripts.add(script);
            }
            this.scripts.postValue(scripts);
        }
        return null;
    }

    private Object onScriptSaved(TaskCompletionSource<ISpeedtestManager.IScript> source,
                                 Script script,
                                 Task<Void> task) throws Exception {
        if (task.isFaulted()) {
            // The underlying save error is replaced by a fixed SAVE_FAILED reason.
            source.setError(new ReasonedException(Reason.SAVE_FAILED));
        } else {
            // The reload runs asynchronously, so the list may still be the old one when the
            // caller's Task completes.
            refreshScripts();
            ISpeedtestManager.IScript adapted = new ScriptAdapter(script);
            source.setResult(adapted);
        }
        return null;
    }

    public Task<ISpeedtestManager.IScript> createScript(JSONObject jsonObject) {
        final Script script = template.createScript();
        return saveScript(script, jsonObject);
    }

    public Task<ISpeedtestManager.IScript> updateScript(ISpeedtestManager.IScript script, JSONObject jsonObject) {
        // Only works for scripts wrapped in ScriptAdapter; any other IScript implementation throws
        // ClassCastException here.
        final Script s = ((ScriptAdapter) script).script;
        return saveScript(s, jsonObject);
    }

    public void refreshScripts() {
        store.<List<Script>>callCloudFunctionNoArgs("scripts")
                .continueWith(task -> onScriptsLoaded(task));
    }

    public MutableLiveData<List<ISpeedtestManager.IScript>> getScripts() {
        // Every call starts a reload and returns the same LiveData instance.
        refreshScripts();
        return scripts;
    }
}
