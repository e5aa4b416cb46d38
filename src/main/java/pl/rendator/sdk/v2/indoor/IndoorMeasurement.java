/*
 * Exposes a stored indoor measurement record through the SDK interface. Scalar getters forward to
 * the wrapped Indoor, and the optional map image and script are wrapped in adapters only when
 * present. The path and pin JSON arrays are turned into typed views by a shared iterator as it is
 * walked. Each call to getPaths or getPins returns a new iterator with its own cursor, so it
 * starts again from the first element. The adapters read fields on demand from the JSON they hold,
 * so they reflect that object as it is at call time.
 */
package pl.rendator.sdk.v2.indoor;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.script.ScriptAdapter;

public class IndoorMeasurement implements ISpeedtestManager.IIndoorMeasurement {

    /**
     * Public so other SDK code can reach the underlying record; every getter here reads through it
     * on each call.
     */
    public final Indoor indoor;

    public IndoorMeasurement(Indoor indoor) {
        this.indoor = indoor;
    }

    @Override
    public String getId() {
        return indoor.getObjectId();
    }

    @Override
    public String getLocation() {
        return indoor.getLocation();
    }

    @Override
    public ISpeedtestManager.IMapImage getMapImage() {
        MapImage mapImage = indoor.getMapImage();
        // A missing map image yields null rather than an adapter around null, so callers must
        // check the result.
        return mapImage == null ? null : new MapImageAdapter(mapImage);
    }

    @Override
    public Iterator<ISpeedtestManager.IPath> getPaths() {
        // The anonymous subclass supplies parseItem, the one hook the iterator needs, by wrapping
        // each JSON object in a PathAdapter.
        return new JsonObjectIterator<ISpeedtestManager.IPath>(indoor.getPaths()) {
            protected ISpeedtestManager.IPath toPath(JSONObject jsonObject) {
                return new IndoorMeasurement.PathAdapter(jsonObject);
            }

            @Override
            protected ISpeedtestManager.IPath parseItem(JSONObject jsonObject) {
                return toPath(jsonObject);
            }
        };
    }

    @Override
    public Iterator<ISpeedtestManager.IPin> getPins() {
        return new JsonObjectIterator<ISpeedtestManager.IPin>(indoor.getPins()) {
            protected ISpeedtestManager.IPin toPin(JSONObject jsonObject) {
                return new IndoorMeasurement.PinAdapter(jsonObject);
            }

            @Override
            protected ISpeedtestManager.IPin parseItem(JSONObject jsonObject) {
                return toPin(jsonObject);
            }
        };
    }

    @Override
    public String getProject() {
        return indoor.getProject();
    }

    @Override
    public ISpeedtestManager.IScript getScript() {
        Script script = indoor.getScript();
        return script == null ? null : new ScriptAdapter(script);
    }

    @Override
    public Date getStartTime() {
        return indoor.getStartTime();
    }

    @Override
    public String getTags() {
        return indoor.getTags();
    }

    /**
     * Missing keys fall back to the org.json defaults: an empty string for colours and the id, and
     * 0 for coordinates, so a path with no "endX" key reads as 0.
     */
    private static class PathAdapter implements ISpeedtestManager.IPath {

        private final JSONObject json;

        private PathAdapter(JSONObject json) {
            this.json = json;
        }

        @Override
        public String getEndColor() {
            return json.optString("endColor");
        }

        @Override
        public int getEndX() {
            return json.optInt("endX");
        }

        @Override
        public int getEndY() {
            return json.optInt("endY");
        }

        @Override
        public String getId() {
            return json.optString("id");
        }

        @Override
        public String getStartColor() {
            return json.optString("startColor");
        }

        @Override
        public int getStartX() {
            return json.optInt("startX");
        }

        @Override
        public int getStartY() {
            return json.optInt("startY");
        }
    }

    private static class PinAdapter implements ISpeedtestManager.IPin {

        private final JSONObject json;

        private PinAdapter(JSONObject json) {
            this.json = json;
        }

        @Override
        public String getDescription() {
            return json.optString("description");
        }

        @Override
        public String getId() {
            return json.optString("id");
        }

        /**
         * Reads the "testSuccess" key; an absent key gives false.
         */
        @Override
        public boolean getSuccess() {
            return json.optBoolean("testSuccess");
        }

        @Override
        public String getTestType() {
            return json.optString("testType");
        }

        @Override
        public String getType() {
            return json.optString("type");
        }

        /**
         * Unlike path coordinates, a missing pin coordinate reads as -1, so a pin with no "x" key
         * gives -1 rather than 0.
         */
        @Override
        public int getX() {
            return json.optInt("x",-1);
        }

        @Override
        public int getY() {
            return json.optInt("y",-1);
        }
    }

    /**
     * Walks a JSONArray by index and hands each element to parseItem; a null array is treated as
     * empty.
     */
    private abstract static class JsonObjectIterator<T> implements Iterator<T> {

        private int index = 0;
        private final JSONArray array;

        protected JsonObjectIterator(JSONArray array) {
            this.array = array;
        }

        protected abstract T parseItem(JSONObject json);

        @Override
        public boolean hasNext() {
            // Stops at the first element that is not a JSON object as well as at the end, so for
            // [{...}, 5, {...}] only the first item is returned.
            return array != null && array.length() > index && array.optJSONObject(index) != null;
        }

        @Override
        public T next() {
            // Does no bounds check itself and relies on hasNext having returned true; the
            // post-increment reads index 0 first, then 1, and so on.
            return parseItem(array.optJSONObject(index++));
        }
    }
}
