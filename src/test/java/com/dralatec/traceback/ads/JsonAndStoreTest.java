/*
 * Robolectric unit tests of JsonSanitizer, EventDispatcher and KeevaStore. They check that copies
 * are deep and can drop JsonKeys.FILTERED_KEY, and that merges overwrite values and drop that key.
 * They check that list and map readers and string truncation handle present, absent and empty
 * values. They also check that the store's wildcard prefix queries count, list and limit entries
 * correctly after a removal.
 */
package com.dralatec.traceback.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JSON helpers and the sampling the event path uses, and the store's prefix queries that the event queue relies on. */
@RunWith(RobolectricTestRunner.class)
public class JsonAndStoreTest {
    @Test
    public void copiesAreDeepAndMergesOverwriteAndDropTheFilteredKey() throws Exception {
        JSONObject source = new JSONObject().put("a", 1).put(JsonKeys.FILTERED_KEY, "x").put("inner", new JSONObject().put("b", 2));
        JSONObject copy = JsonSanitizer.copyObject(source, true);
        // Changing the copy's nested object leaves the source at 2, which shows the inner object
        // was copied and not shared.
        copy.getJSONObject("inner").put("b", 3);
        assertEquals(2, source.getJSONObject("inner").getInt("b"));
        assertFalse(copy.has(JsonKeys.FILTERED_KEY));
        assertFalse(JsonSanitizer.copyWithoutKey(source).has(JsonKeys.FILTERED_KEY));
        // A null source yields an empty object rather than null.
        assertEquals(0, JsonSanitizer.copyObject(null, false).length());

        JSONObject target = new JSONObject().put("a", 0).put(JsonKeys.FILTERED_KEY, "y");
        JsonSanitizer.mergeFiltered(target, new JSONObject().put("a", 5).put("c", 6), true);
        assertEquals(5, target.getInt("a"));
        assertEquals(6, target.getInt("c"));
        assertFalse(target.has(JsonKeys.FILTERED_KEY));
        // JSONObject does not override equals, so this passes only if merge with null returns the
        // very same target instance.
        assertEquals(target, JsonSanitizer.merge(target, null));
    }

    @Test
    public void withoutSamplingSettingsARepeatedKeyIsSentAgain() {
        // The same key is sent twice. If repeats were dropped, the second send would return
        // normally and fail() would stop the test.
        EventDispatcher dispatcher = new EventDispatcher(null, null);
        for (int i = 0; i < 2; i++) {
            try {
                dispatcher.send("ad", "shown", "key", "label");
                fail();
            } catch (LinkageError sent) {
                // building the event reaches ReportSink, whose blank string table stops it
            }
        }
    }

    @Test
    public void listsMapsAndTruncationKeepShortValuesAndDropEmptyOnes() throws Exception {
        JSONObject json = new JSONObject().put("list", new JSONArray().put("p").put("q"));
        assertEquals(Arrays.asList("p", "q"), JsonSanitizer.optStringList(json, "list", null));
        assertNull(JsonSanitizer.optStringList(json, "none", null));

        Map<String, String> expected = new HashMap<>();
        expected.put("k", "v");
        expected.put("n", "7");
        // The number 7 comes back as the string "7", so non-string values are stored in their
        // string form.
        assertEquals(expected, JsonSanitizer.toStringMap(new JSONObject().put("k", "v").put("n", 7)));

        JSONObject event = new JSONObject().put("keep", "abc").put("empty", "")
                .put("nested", new JSONObject().put("gone", "").put("kept", "ab"));
        // With a limit of 3, "abc" (length 3) stays whole, "ab" stays, and empty strings are
        // removed at every depth.
        JsonSanitizer.truncateStrings(event, 3);
        assertEquals("abc", event.getString("keep"));
        assertFalse(event.has("empty"));
        assertFalse(event.getJSONObject("nested").has("gone"));
        assertEquals("ab", event.getJSONObject("nested").getString("kept"));
    }

    @Test
    public void prefixQueriesAnswerFullKeysCountsAndLimits() {
        KeevaStore store = new KeevaStore(RuntimeEnvironment.getApplication(), "queue", "key");
        store.putNonEncrypted("evt.1", "one");
        store.putNonEncrypted("evt.2", "two");
        store.putNonEncrypted("evt.3", "three");
        store.putNonEncrypted("other", "x");
        // Removing evt.3 before the queries shows that removed keys drop out of both counts and
        // results.
        store.removeNonEncrypted("evt.3");

        // "evt.*" matches keys starting with "evt.", so "other" is left out and two of the
        // remaining three keys count.
        assertEquals(2, store.countNonEncrypted("evt.*"));
        Map<String, String> expected = new HashMap<>();
        expected.put("evt.1", "one");
        expected.put("evt.2", "two");
        assertEquals(expected, store.queryNonEncrypted("evt.*"));
        // The limit caps the result at one of the two matches; which one is not asserted.
        assertEquals(1, store.queryNonEncryptedLimited("evt.*", 1).size());
        assertEquals("x", store.getNonEncryptedValue("other"));
        assertNull(store.getNonEncryptedValue("evt.3"));
    }
}
