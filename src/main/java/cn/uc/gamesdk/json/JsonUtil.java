/*
 * Static helpers over org.json and android.util.JsonReader: getters that fall back to a default
 * when the object is null, the key is absent or the value can't be converted; single-field readers
 * that work on raw JSON text; lookups through nested objects by a path of keys; serializers; and
 * an in-place recursive merge. The text-based readers go through readField, which scans top-level
 * names with a streaming JsonReader on API 11 and above and parses a whole JSONObject on older
 * devices. Both path lookups share walkPath, and toOrderedJsonString works on a copy from
 * copyJsonObject so it can remove keys without changing the caller's object. No state is kept
 * between calls.
 */
package cn.uc.gamesdk.json;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import cn.uc.gamesdk.base.core.LogUtil;
import cn.uc.gamesdk.base.util.StreamUtil;
import cn.uc.gamesdk.base.util.StringUtil;

public class JsonUtil {
    private final static String TAG = "JsonUtil";

    /**
     * Returns defValue when jobj is null, the key is missing or getDouble throws; the exception is
     * printed and never rethrown, so callers can't tell a missing key from a bad value.
     */
    public static double getDouble(JSONObject jobj, String key, double defValue) {
        double ret = defValue;
        if (null != jobj && jobj.has(key)) {
            try {
                ret = jobj.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * JSONObject.getInt converts numbers and numeric strings, so both 3.9 and "3.9" give 3; only
     * values that can't be converted fall back to defValue.
     */
    public static int getInt(JSONObject jobj, String key, int defValue) {
        int ret = defValue;
        if (null != jobj && jobj.has(key)) {
            try {
                ret = jobj.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Callback that readField calls once the reader sits just before the matching value; it must
     * consume exactly that one value.
     */
    private interface ValueReader<T> {
        T readValue(JsonReader r) throws IOException;
    }

    /**
     * The old-device branch calls optLong, which converts the stored value, instead of readField's
     * fallback, which hands back the raw stored object (often an Integer for small numbers).
     */
    @SuppressLint("NewApi")
    public static long getLongFromJson(String json, final String key, long defaultValue) {
        long result = defaultValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // nextLong also accepts numeric strings; a value such as 1.5 or "abc" throws inside
            // readField, where the exception is swallowed and defaultValue is returned.
            result = readField(json, key, defaultValue, new ValueReader<Long>() {
                @Override
                public Long readValue(JsonReader r) throws IOException {
                    return readLong(r);
                }

                public Long readLong(JsonReader r) throws IOException {
                    return r.nextLong();
                }
            });
        } else {
            JSONObject jsonObject = parseJsonObject(json);
            if (null != jsonObject) {
                result = jsonObject.optLong(key, defaultValue);
            }
        }
        return result;
    }

    public static long getLong(JSONObject jobj, String key, long defValue) {
        long ret = defValue;
        if (null != jobj && jobj.has(key)) {
            try {
                ret = jobj.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Both arguments must be non-null; returns the shared runtime class, or null when they differ,
     * so a JSONObject is never merged with a JSONArray.
     */
    private static Class<?> sameClassOf(Object o1, Object o2) {
        Class<?> c = o1.getClass();
        return c.equals(o2.getClass()) ? c : null;
    }

    /**
     * Only top-level names are compared, and nested objects are skipped whole, so "a" in
     * {"b":{"a":1}} is not found. The first matching name wins, and any failure (bad text, a
     * top-level array, a value the callback can't read) leaves defaultValue.
     */
    @SuppressLint("NewApi")
    private static <T> T readField(final String json, final String key
            , final T defaultValue, final ValueReader<T> valueReader) {

        T result = defaultValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Null or empty text skips parsing and returns defaultValue.
            if (!TextUtils.isEmpty(json)) {
                StringReader strReader = new StringReader(json);
                JsonReader jsonReader = new JsonReader(strReader);
                try {
                    // Throws unless the text starts with an object; that is caught below.
                    jsonReader.beginObject();
                    while (true) {
                        if (!jsonReader.hasNext()) {
                            // the object is only closed when the key was not found
                            jsonReader.endObject();
                            break;
                        }
                        String name = jsonReader.nextName();
                        // Name comparison is delegated to StringUtil.isSame.
                        if (StringUtil.isSame(key, name)) {
                            result = valueReader.readValue(jsonReader);
                            break;
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Runs on the found, not-found and failure paths alike.
                    StreamUtil.closeQuietly(jsonReader);
                }
            }
        } else {
            // parseJsonObject returns null for bad text, which leaves defaultValue.
            JSONObject jsonObject = parseJsonObject(json);
            if (null != jsonObject) {
                try {
                    @SuppressWarnings("unchecked")
                    T oResult = (T) jsonObject.opt(key);
                    result = oResult;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }


    /**
     * nextString also returns numbers as text, so {"id":42} gives "42"; a nested object, an array
     * or a JSON null throws in readField and defaultValue is returned.
     */
    @SuppressLint("NewApi")
    public static String getStringFromJson(String json, final String key, final String defaultValue) {
        String result = defaultValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            result = readField(json, key, defaultValue, new ValueReader<String>() {
                @Override
                public String readValue(JsonReader r) throws IOException {
                    return readString(r);
                }

                public String readString(JsonReader r) throws IOException {
                    return r.nextString();
                }
            });
        } else {
            JSONObject jsonObject = parseJsonObject(json);
            if (null != jsonObject) {
                result = jsonObject.optString(key, defaultValue);
            }
        }
        return result;
    }

    /**
     * A null collection gives null rather than "[]"; an empty one gives "[]". Elements keep the
     * collection's iteration order.
     */
    public static String toJsonArrayString(Collection<String> strCollection) {
        String result = null;
        if (null != strCollection) {
            JSONArray jsonArray = new JSONArray();
            for (String str : strCollection) {
                jsonArray.put(str);
            }
            result = jsonArray.toString();
        }
        return result;
    }

    /**
     * JSONObject.put with a null value removes the key, so map entries with null values are left
     * out. A null key throws, which ends the loop, but the pairs added so far are still
     * serialized.
     */
    public static String toJsonObjectString(HashMap<String, String> map) {
        String result = null;
        if (null != map) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : map.keySet()) {
                    jsonObject.put(key, map.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = jsonObject.toString();
        }
        return result;
    }

    /**
     * getString turns non-strings into text, so 5 gives "5". A JSON null (whose text is "null")
     * and any string equal to "null" in any letter case both give defValue.
     */
    public static String getString(JSONObject jobj, String key, String defValue) {
        String ret = defValue;
        if (jobj != null && jobj.has(key)) {
            try {
                String v = jobj.getString(key);
                if (v.equalsIgnoreCase("null")) {
                    v = defValue;
                }
                ret = v;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Adds elements in index order to the collection passed in and returns that same instance. A
     * JSONException ends the loop, and the elements added before it stay in the collection.
     */
    public static Collection<String> fillCollection(Collection<String> collection, JSONArray jsonArray) {
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                collection.add(jsonArray.getString(index));
            }
        } catch (JSONException e) {
        }
        return collection;
    }

    /**
     * A key whose value is not an array makes getJSONArray throw, so defValue is returned.
     */
    public static JSONArray getJSONArray(JSONObject jobj, String key,
                                         JSONArray defValue) {
        JSONArray ret = defValue;
        if (jobj != null && jobj.has(key)) {
            try {
                ret = jobj.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The last key names the array and the keys before it name nested objects. For example
     * ("data","items") reads data.items, and a single key reads directly from jsonObject. Any
     * missing or non-object step gives null.
     */
    public static JSONArray getJSONArrayByPath(JSONObject jsonObject, String... keys) {
        JSONArray ret = null;
        if (jsonObject != null && keys != null && keys.length >= 1) {
            JSONObject parent = walkPath(jsonObject, keys);
            if (null != parent) {
                ret = parent.optJSONArray(keys[keys.length - 1]);
            }
        }
        return ret;
    }

    /**
     * Any exception, including one from null or malformed text, is logged through LogUtil, and
     * null is returned.
     */
    public static JSONObject parseJsonObject(String respData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(respData);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Shallow copy: the constructor copies the named mappings, so nested objects and arrays are
     * shared with src. An empty object gives an empty copy, and null gives null.
     */
    public static JSONObject copyJsonObject(JSONObject src) {
        JSONObject jsonObject = null;
        if (null != src) {
            JSONArray array = src.names();
            // names() is null for an empty object
            String[] names = new String[null == array ? 0 : array.length()];
            for (int index = 0; index < names.length; index++) {
                // Names come from names(), so every index holds a string and the "" fallback is
                // never needed in practice.
                names[index] = array.optString(index, "");
            }
            try {
                jsonObject = new JSONObject(src, names);
            } catch (JSONException e) {
            }
        }

        return jsonObject;
    }

    /**
     * A present key holding a non-object makes getJSONObject throw, so defValue is returned.
     */
    public static JSONObject getJSONObject(JSONObject jobj, String key,
                                           JSONObject defValue) {
        JSONObject ret = defValue;
        if (jobj != null && jobj.has(key)) {
            try {
                ret = jobj.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * pairs alternates key and value, and keys are turned into text with toString. An odd count
     * adds nothing at all. A null value removes the key rather than storing it, and the first
     * JSONException (for example a NaN double) stops the remaining pairs. The same object is
     * returned, so calls can be chained.
     */
    public static JSONObject putPairs(JSONObject jsonObject, Object... pairs) {
        LogUtil.check(null != jsonObject);
        int len = pairs.length;
        if (0 == (len % 2)) {
            for (int i = 0; i < len; i += 2) {
                try {
                    jsonObject.put(pairs[i].toString(), pairs[i + 1]);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                    break;
                }
            }
        }

        return jsonObject;
    }

    /**
     * For example newJsonObject("code", 0, "msg", "ok") gives {"code":0,"msg":"ok"}.
     */
    public static JSONObject newJsonObject(Object... pairs) {
        return JsonUtil.putPairs(new JSONObject(), pairs);
    }

    public static boolean isJsonObject(Object json) {
        return json instanceof JSONObject;
    }

    public static boolean isJsonArray(Object json) {
        return json instanceof JSONArray;
    }

    public static boolean isJsonContainer(Object json) {
        return (isJsonObject(json) || isJsonArray(json));
    }

    /**
     * Receives the key that owns the array being merged, which is null at the top level. Returns
     * the position in srcJsonArray where the patch element belongs. A negative or out-of-range
     * result falls back to the patch element's own index.
     */
    public interface IndexResolver {
        int resolveIndex(String key, JSONArray srcJsonArray, JSONObject patchJSONObject);
    }

    /**
     * 使用增量josn修改原始json:<br>
     * ※对于JSONObject, 递归地使用patchJson的kv修改srcJson.<br>
     * ※当patchJson.key在srcJson中不存在时, 向srcJson中添加此key-value.<br>
     * ※当JSONArray的元素为String, Double, Boolean等基础类型时, 直接使用patchJson替换srcJson.<br>
     * ※当JSONArray的元素为JSONObject时,
     * 需要对srcJson与patchJson的每一个元素(也就是JSONObject进行比较.<br>
     * ===如果它们有某个属性可以用于唯一标识一个元素,那么调用者应该传入一个IndexResolver用于通过此属性解析index,<br>
     * ===调用mergeJson时,array中的元素将会使用此index合并.<br>
     * ===如果不传入IndexResolver,那么默认使用array元素的index进行合并.<br>
     * ※不支持JSONArray中内嵌套JSONArray.<br>
     *
     * @param path      传给IndexResolver, 用以表示此JSONArray所属的key. <br>
     *                  可以传递null.<br>
     * @param srcJson   原始json(JSONObject或JSONArray), 会被直接修改
     * @param patchJson 增量json, 类型须与srcJson相同
     * @param r         合并JSONArray所需要的index, 如果传入此解析器会用于合并JSONArray.
     * @return srcJson是否被修改
     */
    public static boolean mergeJson(String path, Object srcJson, Object patchJson,
                                    IndexResolver r) {
        boolean ret = true;
        if (null == srcJson || null == patchJson) {
            ret = false;
        } else {
            Class<?> sameType = sameClassOf(srcJson, patchJson);
            // Mismatched types, or two non-containers such as two Strings, return false and leave
            // srcJson untouched.
            if (null == sameType || !isJsonContainer(patchJson)) {
                ret = false;
            } else {
                if (sameType.equals(JSONObject.class)) {
                    JSONObject srcJsonObject = (JSONObject) srcJson;
                    JSONObject patchJsonObject = (JSONObject) patchJson;
                    Iterator<String> it = patchJsonObject.keys();
                    // Starts false and only becomes true after a successful change, so a patch
                    // that matches src exactly returns false.
                    ret = false;
                    while (it.hasNext()) {
                        String key = it.next();
                        Object patchValue = patchJsonObject.opt(key);
                        // An explicit JSON null in the patch is JSONObject.NULL, not Java null, so
                        // it passes this check and overwrites the source value as a primitive.
                        if (null == patchValue) {
                            continue;
                        }
                        Object srcValue = srcJsonObject.opt(key);
                        // The patch value is stored by reference, so a container added here is
                        // shared with patchJson.
                        if (null == srcValue) {
                            try {
                                srcJsonObject.put(key, patchValue);
                                ret = true;
                            } catch (JSONException e) {
                                Log.e(TAG, String.format(
                                        "mergeJson:failed to add new key-value in srcJson, key:%s, value:%s",
                                        key, patchValue.toString()), e);
                            }
                        } else if (isJsonContainer(srcValue)) {
                            // The recursion changes srcValue in place, and putting it back stores
                            // the same reference. If src holds a container and the patch holds a
                            // different type, the recursion returns false and src keeps its
                            // container.
                            if (mergeJson(key, srcValue, patchValue, r)) {
                                try {
                                    srcJsonObject.put(key, srcValue);
                                    ret = true;
                                } catch (JSONException e) {
                                    Log.e(TAG,
                                            String.format("mergeJson failed, key:%s, srcValue:%s, patchValue:%s",
                                                    key, srcValue.toString(), patchValue.toString()),
                                            e);
                                }
                            }
                        } else if (!patchValue.equals(srcValue)) { // 基础数据类型
                            try {
                                srcJsonObject.put(key, patchValue);
                                ret = true;
                            } catch (JSONException e) {
                                Log.e(TAG,
                                        String.format("mergeJson failed, key:%s, srcValue:%s, patchValue:%s",
                                                key, srcValue.toString(), patchValue.toString()),
                                        e);
                            }
                        }
                    } // end of while
                } else { // JSONArray
                    JSONArray srcJsonArray = (JSONArray) srcJson;
                    JSONArray patchJsonArray = (JSONArray) patchJson;

                    // Only the first patch element decides how the array is merged. An empty patch
                    // has no first element, so it takes the primitive branch.
                    Object firstObj = patchJsonArray.opt(0);
                    if (firstObj instanceof JSONArray) {
                        Log.e(TAG, "mergeJson:不支持JsonArray内嵌套JsonArray!", null);
                        ret = false;
                    } else if (firstObj instanceof JSONObject) { // 每一个元素为JSONObject
                        ret = false;
                        for (int index = 0; index < patchJsonArray.length(); index++) {
                            // Patch elements that are not objects are skipped in this branch.
                            JSONObject patchJsonObject = patchJsonArray.optJSONObject(index);
                            if (null == patchJsonObject) {
                                continue;
                            }

                            // Without a resolver, elements are paired by position: patch[i] merges
                            // into src[i].
                            int srcIndex = index;
                            if (null != r) { // 自定义位置
                                srcIndex = r.resolveIndex(path, srcJsonArray, patchJsonObject);
                                if (srcIndex < 0 || srcIndex >= srcJsonArray.length()) {
                                    srcIndex = index;
                                }
                            }

                            JSONObject srcJsonObject = srcJsonArray.optJSONObject(srcIndex);
                            // When no object sits at srcIndex (an index past the end or a
                            // non-object element), the patch object is stored there. JSONArray.put
                            // pads with nulls, so putting at index 4 into a length-2 array fills
                            // slots 2 and 3 with null.
                            if (null == srcJsonObject) {
                                try {
                                    srcJsonArray.put(srcIndex, patchJsonObject);
                                } catch (JSONException e) {
                                    Log.e(TAG, String.format(
                                            "mergeJson failed, index:%d, srcValue:%s, patchValue:%s",
                                            index, srcJsonObject, patchJsonObject.toString()), e);
                                }

                                ret = true;
                            } else if (mergeJson(null, srcJsonObject, patchJsonObject, r)) {
                                try {
                                    srcJsonArray.put(srcIndex, srcJsonObject);
                                    ret = true;
                                } catch (JSONException e) {
                                    Log.e(TAG,
                                            String.format("mergeJson failed, index:%d, srcValue:%s, patchValue:%s",
                                                    index, srcJsonObject.toString(),
                                                    patchJsonObject.toString()),
                                            e);
                                }
                            }
                        }// end of for
                    } else { // 基础数据类型JSONArray
                        try {
                            // Writes every index up to the longer of the two lengths. For example
                            // src [1,2] and patch [7,8,9] give [7,8,9]. This branch reports true
                            // even when nothing differed.
                            int maxLen = Math.max(srcJsonArray.length(), patchJsonArray.length());
                            for (int i = 0; i < maxLen; i++) {
                                srcJsonArray.put(i, patchJsonArray.opt(i));
                            }
                            ret = true;
                        } catch (JSONException e) {
                            Log.e(TAG, "mergeJson:替换JsonArray失败!", e);
                            ret = false;
                        }
                    }
                } // end of JsonArray
            }
        }

        return ret;
    }

    /**
     * 获取布尔类型结果 .
     *
     * @param jobj     源JSONObject
     * @param key      键
     * @param defValue 默认值
     * @return boolean
     */
    public static boolean getBoolean(JSONObject jobj, String key,
                                     boolean defValue) {
        boolean ret = defValue;
        if (jobj != null && jobj.has(key)) {
            try {
                ret = jobj.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Null or empty text returns null without parsing; malformed text also returns null, and
     * unlike parseJsonObject nothing is logged.
     */
    public static JSONArray parseJsonArray(String response) {
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                jsonArray = new JSONArray(response);
            } catch (Exception e) {
            }
        }

        return jsonArray;
    }

    /**
     * Same walk as getJSONArrayByPath, but the last key must name an object. For example
     * ("user","profile") returns user.profile, or null if any step is missing.
     */
    public static JSONObject getJSONObjectByPath(JSONObject jsonObject, String... keys) {
        JSONObject ret = null;
        if (jsonObject != null && keys != null && keys.length >= 1) {
            JSONObject parent = walkPath(jsonObject, keys);
            if (null != parent) {
                ret = parent.optJSONObject(keys[keys.length - 1]);
            }
        }
        return ret;
    }

    /**
     * Follows every key except the last and returns the object that should hold the last key. It
     * stops with null as soon as a step is missing or is not an object. For example ("a","b","c")
     * on {"a":{"b":{"c":1}}} returns the object at a.b.
     */
    private static JSONObject walkPath(JSONObject jsonObject, String... keys) {
        int len = keys.length - 1;
        for (int i = 0; i < len; i++) {
            if (jsonObject != null) {
                jsonObject = jsonObject.optJSONObject(keys[i]);
            } else {
                break;
            }
        }

        return jsonObject;
    }

    /**
     * Writes the priority keys first, in the order given, then the remaining keys in the order
     * jo.keys() yields them. A priority key listed twice is written once, because the first pass
     * removes it from the copy. A null jo or a JSONException gives "".
     */
    public static String toOrderedJsonString(JSONObject jo, String... priorityKeys) {
        String result = "";
        if (null != jo) {
            try {
                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object();
                if (null != priorityKeys && priorityKeys.length > 0) {
                    // Works on a shallow copy so that the removals below don't change the caller's
                    // object.
                    jo = copyJsonObject(jo);
                    for (int i = 0; i < priorityKeys.length; i++) {
                        String key = priorityKeys[i];
                        if (jo.has(key)) {
                            Object value = jo.remove(key);
                            jsonStringer.key(key).value(value);
                        }
                    }
                }
                // Once the priority keys are removed, this loop emits only the remaining keys, so
                // no key appears twice.
                Iterator<String> it = jo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = jo.opt(key);
                    jsonStringer.key(key).value(value);
                }
                // The object must be closed before toString returns complete text.
                jsonStringer.endObject();
                result = jsonStringer.toString();
            } catch (JSONException e) {
            }
        }
        return result;
    }

}
