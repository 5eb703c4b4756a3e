/*
 * Wraps one JSONObject to read typed values by key path, returning null instead of throwing when a
 * key is absent, of another type or not reachable. Every read goes through the private get, which
 * remembers each found value under its type and path in cacheList. Each mutator empties that cache
 * before changing the object, so a later read sees the change. The list, set and nested helpers
 * build on get through getJsonArray and return null rather than an empty collection when nothing
 * matches.
 */
package com.ralsabex.core.webservice.common;

import com.ralsabex.core.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonParser permet de gérer facilement les accès aux champs JSONs tout en gérant les problèmes à l'exécution
 */
public class JsonParser {

    //JSON object to work upon
    private final JSONObject jsonObjectIncoming;

    //HashMap that will hold the already explored keys
    private HashMap<String, Object> cacheList = new HashMap<>();

    public JsonParser() {
        this.jsonObjectIncoming = new JSONObject();
    }

    public JsonParser(JSONObject jsonObjectIncoming) {
        this.jsonObjectIncoming = jsonObjectIncoming;
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public JsonParser(String jsonObjectIncomingAsString) throws JSONException {
        this(new JSONObject(jsonObjectIncomingAsString));
    }

    /**
     * JSONObject.accumulate stores the value directly for a new key and turns an existing key into
     * an array of values, so repeated calls with one key build a list.
     */
    public void accumulate(String key, String value) {
        try {
            cacheList.clear();
            jsonObjectIncoming.accumulate(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void accumulate(String key, Integer value) {
        try {
            cacheList.clear();
            jsonObjectIncoming.accumulate(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void accumulate(String key, Boolean value) {
        try {
            cacheList.clear();
            jsonObjectIncoming.accumulate(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is copied by serialising and reparsing it, so later edits to that parser do not
     * reach this object.
     */
    public void accumulate(String key, JsonParser jsonParser) {
        try {
            cacheList.clear();
            jsonObjectIncoming.accumulate(key, new JSONObject(jsonParser.toString()));
        } catch (JSONException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    public void remove(String key) {
        cacheList.clear();
        jsonObjectIncoming.remove(key);
    }

    @Override
    public String toString() {
        return jsonObjectIncoming.toString();
    }

    public JSONObject toJson() {
        return jsonObjectIncoming;
    }

    /**
     * Elements that are not objects raise JSONException, which is logged, and the element is
     * skipped. The set keeps array order, and since JsonParser does not override equals, entries
     * with equal content are not merged.
     */
    public LinkedHashSet<JsonParser> getJsonParserArray(String... key) {
        LinkedHashSet<JsonParser> list = new LinkedHashSet<>();
        JSONArray jsonArray = (JSONArray) get(JSONArray.class, key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(new JsonParser(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }
        }
        return (list.size() > 0) ? list : null;
    }

    /**
     * The returned parser wraps the same nested JSONObject, not a copy; the second and third get
     * calls are answered from the cache.
     */
    public JsonParser getJsonObject(String... key) {
        if (get(JSONObject.class, key) != null
                && get(JSONObject.class, key) instanceof JSONObject) {
            return new JsonParser((JSONObject) get(JSONObject.class, key));
        } else {
            return null;
        }
    }

    public ArrayList<String> getArrayListString(String... key) {
        return getArrayList(String.class, key);
    }

    public ArrayList<Integer> getArrayListInt(String... key) {
        return getArrayList(Integer.class, key);
    }

    /**
     * Keeps only elements that are instances of type, so for Integer a number held as any other
     * class is dropped; returns null when no element matches.
     */
    private <T> ArrayList<T> getArrayList(Class< T > type, String... key) {
        JSONArray jsonArray = getJsonArray(key);
        ArrayList<T> stringsArray = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    if (type.isInstance(jsonArray.get(i))) {
                        stringsArray.add((T) jsonArray.get(i));
                    }
                } catch (NullPointerException | JSONException ex) {
                }
            }
        }
        return (stringsArray.size() > 0) ? stringsArray : null;
    }

    public ArrayList<ArrayList<String>> getArrayListArrayListString(String... key) {
        return getArrayListArrayList(String.class, key);
    }

    public ArrayList<ArrayList<Integer>> getArrayListArrayListInt(String... key) {
        return getArrayListArrayList(Integer.class, key);
    }

    /**
     * Outer elements that are not arrays are skipped, but an inner array with no matching values
     * still adds an empty list, e.g. [["a"],[1]] read as String gives [["a"],[]]. getJsonArray is
     * called on every pass and served from the cache after the first.
     */
    private <T> ArrayList<ArrayList<T>> getArrayListArrayList(Class< T > type, String... key) {
        ArrayList<ArrayList<T>> arrayArray = new ArrayList<>();
        if (getJsonArray(key) == null) {
            return null;
        }
        for (int i = 0; i < getJsonArray(key).length(); i++) {
            try {
                ArrayList<T> innerArrayList = new ArrayList<>();
                if (getJsonArray(key).get(i) instanceof JSONArray) {
                    JSONArray innerJsonArray = getJsonArray(key).getJSONArray(i);
                    for (int j = 0; j < innerJsonArray.length(); j++) {
                        if (type.isInstance(innerJsonArray.get(j))) {
                            innerArrayList.add((T) innerJsonArray.get(j));
                        }
                    }
                    arrayArray.add(innerArrayList);
                }
            } catch (JSONException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }
        return (arrayArray.size() > 0) ? arrayArray : null;
    }

    private JSONArray getJsonArray(String... key) {
        return (JSONArray) get(JSONArray.class, key);
    }

    /**
     * An empty string counts as absent. On a miss the last key is swapped between the camel and
     * lower-case spellings of firstname and lastname and read again; this writes into the key
     * array, so a caller passing its own array sees that element changed.
     */
    public String getString(String... key) {
        String result = (String) get(String.class, key);

        if (result != null && result.length() > 0) return result;

        boolean patch = false;

        switch (key[(key.length - 1)]) {
            case "lastname":
                key[(key.length - 1)] = "lastName";
                patch = true;
                break;
            case "lastName":
                key[(key.length - 1)] = "lastname";
                patch = true;
                break;
            case "firstName":
                key[(key.length - 1)] = "firstname";
                patch = true;
                break;
            case "firstname":
                key[(key.length - 1)] = "firstName";
                patch = true;
                break;
        }
        if (patch) result = (String) get(String.class, key);

        return (result != null && result.length() > 0) ? result : null;
    }

    public Boolean getBoolean(String... key) {
        return (Boolean) get(Boolean.class, key);
    }

    public Integer getInt(String... key) {
        return (Integer) get(Integer.class, key);
    }

    /**
     * Example cache key: String with path ("user","name") gives "java.lang.String/4:user/4:name";
     * the length prefixes keep the single key "a/b" apart from the path ("a","b").
     */
    private Object get(Class type, String... key) {

        StringBuilder expectedValueStringBuilder = new StringBuilder(type.getName());

        for (String aKey : key) {
            expectedValueStringBuilder.append('/').append(aKey.length()).append(':').append(aKey);
        }

        if (cacheList.containsKey(expectedValueStringBuilder.toString())) {
            return cacheList.get(expectedValueStringBuilder.toString());
        }

        JSONObject currentJsonObjectOnLoop = jsonObjectIncoming;
        String expectedKey = key[(key.length - 1)];

        // A single key is read straight from the root object, with no descent.
        if (key.length == 1) {
            try {
                if (currentJsonObjectOnLoop.has(expectedKey) && type.isInstance(currentJsonObjectOnLoop.get(expectedKey))) {
                    if (currentJsonObjectOnLoop.get(expectedKey) != null) {
                        cacheList.put(expectedValueStringBuilder.toString(), currentJsonObjectOnLoop.get(expectedKey));
                        return currentJsonObjectOnLoop.get(expectedKey);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (Throwable ex) {
                return null;
            }
        }

        // Only the second-to-last key is compared, so the loop returns at the first segment with
        // that name whose value is an object, looking up the last key inside it. Example:
        // ("a","b","c") descends into a, then b, and reads c from b.
        String expectedKeyParent = (key.length > 1) ? key[(key.length - 2)] : "";
        for (String aKey : key) {
            try {
                // When a segment is missing or not an object this becomes null, and the next has
                // call throws, which the catch turns into a null result.
                currentJsonObjectOnLoop =
                        (currentJsonObjectOnLoop.has(aKey) && currentJsonObjectOnLoop.get(aKey) != null && currentJsonObjectOnLoop.get(aKey) instanceof JSONObject)
                                ? currentJsonObjectOnLoop.getJSONObject(aKey) : null;
                if ((currentJsonObjectOnLoop != null && aKey.equals(expectedKeyParent)) || expectedKeyParent.equals("")) {
                    if (currentJsonObjectOnLoop.has(expectedKey) && currentJsonObjectOnLoop.get(expectedKey) != null
                            && type.isInstance(currentJsonObjectOnLoop.get(expectedKey))) {
                        cacheList.put(expectedValueStringBuilder.toString(), currentJsonObjectOnLoop.get(expectedKey));
                        return currentJsonObjectOnLoop.get(expectedKey);
                    }
                }
            } catch (Throwable ex) {
                return null;
            }
        }
        // Reached when no segment matched the parent name, for example when the last key names a
        // value that is not under an object.
        return null;
    }

}
