/*
 * Part of the stand-in for the app's backend server, which can't be had here. Small helpers
 * that build Gson trees; null values are left out so that the app's entity defaults stay intact
 * (the app's Gson would otherwise write nulls over them).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

final class Json {
    static final Gson GSON = new Gson();
    static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();

    private Json() {
    }

    /** An object from key/value pairs; null values are skipped. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(j, (String) kv[i], kv[i + 1]);
        }
        return j;
    }

    static JsonObject put(JsonObject j, String key, Object value) {
        JsonElement e = el(value);
        if (e != null) {
            j.add(key, e);
        }
        return j;
    }

    static JsonArray a(Object... items) {
        return arr(Arrays.asList(items));
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray arr = new JsonArray();
        for (Object item : items) {
            JsonElement e = el(item);
            if (e != null) {
                arr.add(e);
            }
        }
        return arr;
    }

    static JsonElement el(Object v) {
        if (v == null || v instanceof JsonNull) {
            return null;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            return arr((Collection<?>) v);
        }
        if (v instanceof Map) {
            JsonObject j = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                put(j, String.valueOf(e.getKey()), e.getValue());
            }
            return j;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject error(String code, String message) {
        JsonObject j = new JsonObject();
        j.add("errors", errors(code, message));
        return j;
    }

    static JsonArray errors(String code, String message) {
        return a(o("errorCode", code, "errorMessage", message));
    }

    /** Adds one error to the "errors" list of an existing reply. */
    static JsonObject addError(JsonObject j, String code, String message) {
        JsonArray errs = j.has("errors") ? j.getAsJsonArray("errors") : new JsonArray();
        errs.add(o("errorCode", code, "errorMessage", message));
        j.add("errors", errs);
        return j;
    }

    static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    static String str(JsonObject j, String key, String def) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }
}
