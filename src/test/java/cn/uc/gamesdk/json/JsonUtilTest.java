/*
 * Robolectric tests that fix JsonUtil's behaviour: typed reads with defaults, reading top-level
 * fields straight from text, parsing, walking key paths, building, copying and filling,
 * serialising in a chosen key order, and recursive merging of objects and arrays. Inputs are
 * literal JSON, so the expected output strings also fix the order of keys.
 */
package cn.uc.gamesdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void typedReadsFallBackToTheDefault() throws Exception {
        // 12345678901 is beyond the int range, so only a long read keeps it whole.
        JSONObject o = new JSONObject("{\"i\":3,\"l\":12345678901,\"d\":1.5,\"s\":\"x\",\"n\":null,"
                + "\"b\":true,\"a\":[1],\"o\":{\"k\":1}}");
        assertEquals(3, JsonUtil.getInt(o, "i", -1));
        assertEquals(12345678901L, JsonUtil.getLong(o, "l", -1));
        assertEquals(1.5, JsonUtil.getDouble(o, "d", -1), 0);
        assertEquals("x", JsonUtil.getString(o, "s", "def"));
        assertTrue(JsonUtil.getBoolean(o, "b", false));
        assertEquals(1, JsonUtil.getJSONArray(o, "a", null).length());
        assertEquals(1, JsonUtil.getJSONObject(o, "o", null).getInt("k"));

        // A missing key, a null object or a wrong type gives the default: "x" is no double or
        // boolean, JSON null is no string, and objects and arrays do not stand in for each other.
        assertEquals(-1, JsonUtil.getInt(o, "missing", -1));
        assertEquals(-1, JsonUtil.getLong(null, "l", -1));
        assertEquals(-1, JsonUtil.getDouble(o, "s", -1), 0);
        assertEquals("def", JsonUtil.getString(o, "n", "def"));
        assertFalse(JsonUtil.getBoolean(o, "s", false));
        assertNull(JsonUtil.getJSONArray(o, "o", null));
        assertNull(JsonUtil.getJSONObject(o, "a", null));
    }

    @Test
    public void readsTheFirstTopLevelFieldFromText() {
        // id sits inside inner and list before the top-level 7, and appears again later as 9; only
        // the first top-level occurrence must count.
        String json = "{\"inner\":{\"id\":1,\"name\":\"nested\"},\"list\":[{\"id\":2}],\"id\":7,\"name\":\"top\",\"id\":9}";
        assertEquals(7, JsonUtil.getLongFromJson(json, "id", -1));
        assertEquals("top", JsonUtil.getStringFromJson(json, "name", "def"));

        // A string read as a long, a missing key, truncated text, an array at the top and null
        // text all give the default.
        assertEquals(-1, JsonUtil.getLongFromJson(json, "name", -1));
        assertEquals(-1, JsonUtil.getLongFromJson(json, "missing", -1));
        assertEquals(-1, JsonUtil.getLongFromJson("{\"id\":", "id", -1));
        assertEquals("def", JsonUtil.getStringFromJson("[1,2]", "name", "def"));
        assertEquals("def", JsonUtil.getStringFromJson(null, "name", "def"));
    }

    @Test
    public void parsesTextAndGivesNullForBadText() {
        assertEquals(1, JsonUtil.parseJsonObject("{\"a\":1}").optInt("a"));
        assertEquals(2, JsonUtil.parseJsonArray("[1,2]").length());

        // Truncated text, the other kind of container, null and empty text all give null.
        assertNull(JsonUtil.parseJsonObject("{\"a\":"));
        assertNull(JsonUtil.parseJsonObject("[1]"));
        assertNull(JsonUtil.parseJsonObject(null));
        assertNull(JsonUtil.parseJsonArray("{}"));
        assertNull(JsonUtil.parseJsonArray(""));
    }

    @Test
    public void readsByAPathOfKeys() throws Exception {
        JSONObject o = new JSONObject("{\"a\":{\"b\":{\"c\":{\"d\":1},\"list\":[1,2]}},\"top\":[3]}");
        // Every key but the last must name an object, and the last key names the object or array
        // returned.
        assertEquals(1, JsonUtil.getJSONObjectByPath(o, "a", "b", "c").getInt("d"));
        assertEquals(2, JsonUtil.getJSONArrayByPath(o, "a", "b", "list").length());
        assertEquals(1, JsonUtil.getJSONArrayByPath(o, "top").length());

        // A missing step, a last value of the wrong type, a step into an array, a null root or no
        // keys at all give null.
        assertNull(JsonUtil.getJSONObjectByPath(o, "a", "missing", "c"));
        assertNull(JsonUtil.getJSONObjectByPath(o, "a", "b", "list"));
        assertNull(JsonUtil.getJSONArrayByPath(o, "top", "x"));
        assertNull(JsonUtil.getJSONArrayByPath(null, "top"));
        assertNull(JsonUtil.getJSONObjectByPath(o));
    }

    @Test
    public void buildsCopiesFillsAndTellsApart() throws Exception {
        // Arguments alternate key and value, and a repeated key keeps its last value, here 3.
        JSONObject built = JsonUtil.newJsonObject("a", 1, "b", "two", "a", 3);
        assertEquals(3, built.getInt("a"));
        assertEquals("two", built.getString("b"));
        // An odd count drops every pair, not just the unpaired key.
        assertEquals(0, JsonUtil.newJsonObject("a", 1, "b").length());
        assertSame(built, JsonUtil.putPairs(built, "c", true));
        assertTrue(built.getBoolean("c"));

        // The copy is separate: d goes into it, making 4 keys, while the original keeps its 3.
        JSONObject copy = JsonUtil.copyJsonObject(built);
        assertNotSame(built, copy);
        copy.put("d", 4);
        assertEquals(4, copy.length());
        assertFalse(built.has("d"));
        assertEquals(0, JsonUtil.copyJsonObject(new JSONObject()).length());
        assertNull(JsonUtil.copyJsonObject(null));

        List<String> filled = new ArrayList<>(Arrays.asList("x"));
        // Elements are appended after the existing ones as strings, so the number 2 becomes "2".
        JsonUtil.fillCollection(filled, new JSONArray("[\"y\",2]"));
        assertEquals(Arrays.asList("x", "y", "2"), filled);

        assertTrue(JsonUtil.isJsonObject(built));
        assertTrue(JsonUtil.isJsonArray(new JSONArray()));
        assertTrue(JsonUtil.isJsonContainer(new JSONArray()));
        assertFalse(JsonUtil.isJsonContainer("{}"));
        assertFalse(JsonUtil.isJsonObject(null));
    }

    @Test
    public void serialisesCollectionsAndPutsPriorityKeysFirst() throws Exception {
        assertEquals("[\"a\",\"b\"]", JsonUtil.toJsonArrayString(Arrays.asList("a", "b")));
        assertNull(JsonUtil.toJsonArrayString(null));

        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        map.put("gone", null);
        // Entries whose value is null are left out.
        assertEquals("{\"k\":\"v\"}", JsonUtil.toJsonObjectString(map));
        assertNull(JsonUtil.toJsonObjectString(null));

        JSONObject o = new JSONObject("{\"a\":1,\"b\":2,\"c\":3}");
        // Priority keys lead in the given order: the absent x is skipped, the repeated c appears
        // once, and the remaining a follows.
        assertEquals("{\"c\":3,\"b\":2,\"a\":1}", JsonUtil.toOrderedJsonString(o, "c", "x", "b", "c"));
        assertEquals(3, o.length());
        assertEquals("{\"a\":1,\"b\":2,\"c\":3}", JsonUtil.toOrderedJsonString(o));
        // A null object gives an empty string, unlike the null returned by the other serialisers.
        assertEquals("", JsonUtil.toOrderedJsonString(null, "a"));
    }

    @Test
    public void mergesObjectsRecursively() throws Exception {
        JSONObject src = new JSONObject("{\"keep\":1,\"change\":1,\"nested\":{\"x\":1,\"y\":1},\"box\":{\"z\":1}}");
        JSONObject patch = new JSONObject("{\"change\":2,\"added\":true,\"nested\":{\"y\":2},\"box\":5}");
        // Scalars are overwritten, new keys go at the end, and nested objects merge key by key,
        // while box keeps its object because the patch has a number there; true reports that
        // something changed.
        assertTrue(JsonUtil.mergeJson(null, src, patch, null));
        assertEquals("{\"keep\":1,\"change\":2,\"nested\":{\"x\":1,\"y\":2},\"box\":{\"z\":1},\"added\":true}", src.toString());

        // nothing new: no change reported
        assertFalse(JsonUtil.mergeJson(null, src, new JSONObject("{\"keep\":1,\"nested\":{\"x\":1}}"), null));
        // different types and primitives are not merged
        assertFalse(JsonUtil.mergeJson(null, src, new JSONArray(), null));
        assertFalse(JsonUtil.mergeJson(null, "a", "b", null));
        assertFalse(JsonUtil.mergeJson(null, null, patch, null));
    }

    @Test
    public void mergesArrays() throws Exception {
        JSONArray primitives = new JSONArray("[1,2,3]");
        assertTrue(JsonUtil.mergeJson(null, primitives, new JSONArray("[9]"), null));
        // Index 0 takes 9, and indexes 1 and 2, absent from the patch, become null, so the length
        // stays 3.
        assertEquals("[9,null,null]", primitives.toString());

        // Arrays nested directly inside arrays are not merged.
        assertFalse(JsonUtil.mergeJson(null, new JSONArray("[[1]]"), new JSONArray("[[2]]"), null));

        JSONArray byPosition = new JSONArray("[{\"id\":\"a\",\"v\":1}]");
        assertTrue(JsonUtil.mergeJson(null, byPosition, new JSONArray("[{\"v\":2},{\"id\":\"new\"}]"), null));
        // Without a resolver, objects merge by position: the first keeps id a and gains v 2, and
        // the extra patch element is appended.
        assertEquals("[{\"id\":\"a\",\"v\":2},{\"id\":\"new\"}]", byPosition.toString());

        JSONObject src = new JSONObject("{\"items\":[{\"id\":\"a\",\"v\":1},{\"id\":\"b\",\"v\":1}]}");
        final List<String> paths = new ArrayList<>();
        // Finds the source element with the same id and records each array key it is asked about.
        JsonUtil.IndexResolver byId = new JsonUtil.IndexResolver() {
            @Override
            public int resolveIndex(String key, JSONArray srcJsonArray, JSONObject patchJSONObject) {
                paths.add(key);
                for (int i = 0; i < srcJsonArray.length(); i++) {
                    if (srcJsonArray.optJSONObject(i).optString("id").equals(patchJSONObject.optString("id"))) {
                        return i;
                    }
                }
                return -1;
            }
        };
        assertTrue(JsonUtil.mergeJson(null, src, new JSONObject("{\"items\":[{\"id\":\"b\",\"v\":2}]}"), byId));
        assertEquals("[{\"id\":\"a\",\"v\":1},{\"id\":\"b\",\"v\":2}]", src.getJSONArray("items").toString());
        // The resolver got the array's key, items, and its answer of 1 sent the patch to element
        // b.
        assertEquals(Arrays.asList("items"), paths);
        // an element that the resolver can't place falls back to its own position
        assertTrue(JsonUtil.mergeJson(null, src, new JSONObject("{\"items\":[{\"id\":\"c\"}]}"), byId));
        // c matches no id, so the patch merges into element 0, its own position, and replaces id
        // a.
        assertEquals("c", src.getJSONArray("items").getJSONObject(0).getString("id"));
    }
}
