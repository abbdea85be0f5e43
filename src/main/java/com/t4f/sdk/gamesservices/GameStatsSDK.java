package com.t4f.sdk.gamesservices;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player events recorded through the Google Play Games
 * {@code GameStatsClient}:
 * <ul>
 *     <li>{@link #recordEvent(Activity, String)} calls
 *     {@code GameStatsClient.recordEvent(PlayerGameEvent)}.</li>
 *     <li>{@link #recordEvents(Activity, String)} splits a batch into one or
 *     more {@code GameStatsClient.recordEvents(List)} calls, each holding at
 *     most 30 events and an estimated 256 KB.</li>
 * </ul>
 * Both methods accept {@code JSONObject}-encoded payloads:
 * <pre>
 * {
 *   "e": "level_start",                 // event name
 *   "p": [                              // typed properties
 *     { "k": "level_id",   "t": "i", "v": "5" },
 *     { "k": "level_diff", "t": "i", "v": "2" },
 *     { "k": "stars",      "t": "l", "v": "3" },
 *     { "k": "score",      "t": "d", "v": "1234.5" },
 *     { "k": "boosted",    "t": "b", "v": "true" }
 *   ]
 * }
 * </pre>
 * Supported property types ({@code t}): {@code i} (int), {@code l} (long),
 * {@code f} (float), {@code d} (double), {@code b} (bool), {@code s} (String).
 * Unknown/missing types fall back to String.
 * <p>
 * Each property is added to the builder as it is parsed. A malformed
 * property (non-numeric value, non-finite number) is logged and skipped —
 * it does not abort the event.
 * <p>
 * {@code recordEvent} and {@code recordEvents} return {@code void}, so a
 * {@code true} result only means the call did not throw.
 */
public class GameStatsSDK {

    private static final String TAG = "tgsLog:GamesServices";

    /**
     * Same values as Codes.CODE_SUCCEED, CODE_FAIL and CODE_ARGS_INVALID.
     */
    private static final int CODE_SUCCEED = 2000;

    private static final int CODE_FAIL = 2001;

    private static final int CODE_ARGS_INVALID = 2005;

    // Property type tags in the JSON payload.
    private static final String TYPE_INT = "i";
    private static final String TYPE_LONG = "l";
    private static final String TYPE_FLOAT = "f";
    private static final String TYPE_DOUBLE = "d";
    private static final String TYPE_BOOL = "b";
    private static final String TYPE_STRING = "s";

    // Chunking limits and byte-size estimation for recordEvents.
    private static final int MAX_EVENTS_PER_CHUNK = 30;
    /**
     * 262144 = 256 × 1024, the 256 KB per-chunk estimate cap.
     */
    private static final int MAX_BYTES_PER_CHUNK = 262144;
    private static final int EVENT_FIXED_OVERHEAD_BYTES = 64;
    private static final int PROPERTY_OVERHEAD_BYTES = 16;

    /**
     * Record a single event. JSON payload shape:
     * <pre>{"e":"&lt;eventName&gt;","p":[{"k":"key1","t":"s","v":"value1"},{"k":"key2","t":"s","v":"value2"},...]}</pre>
     *
     * @param activity   current activity (non-null)
     * @param jsonString JSON-encoded event, see class doc for shape
     * @return true if the event was passed to the client, false on
     *     invalid args / parse failure / exception.
     */
    public boolean recordEvent(Activity activity, String jsonString) {
        // TextUtils.isEmpty rejects both null and "".
        if (activity == null || TextUtils.isEmpty(jsonString)) {
            GsLog.d(TAG, "[GameStats] recordEvent invalid args.");
            return false;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            // buildEvent logs its own failure and returns null.
            PlayerGameEvent event = buildEvent(object);
            if (event == null) {
                return false;
            }
            PlayGames.getGameStatsClient(activity).recordEvent(event);
            return true;
        } catch (final Exception | LinkageError e) {
            GsLog.d(TAG, "[GameStats] recordEvent failed: %s", e);
            return false;
        }
    }

    /**
     * Record a batch of events, split into chunks of at most 30 events and
     * an estimated 256 KB each. Objects that are not JSON objects or whose
     * event cannot be built are skipped. Any exception aborts the remaining
     * batch and returns false.
     *
     * @param jsonArrayString JSON-encoded array of event objects, each shaped
     *                        like {@link #recordEvent(Activity, String)} payloads
     * @return true if at least one event was passed to the client, false on
     *     invalid args, an empty array, no valid events, or an exception.
     */
    public boolean recordEvents(Activity activity, String jsonArrayString) {
        if (activity == null || TextUtils.isEmpty(jsonArrayString)) {
            GsLog.d(TAG, "[GameStats] recordEvents invalid args.");
            return false;
        }
        try {
            JSONArray array = new JSONArray(jsonArrayString);
            int total = array.length();
            if (total == 0) {
                GsLog.d(TAG, "[GameStats] recordEvents empty array.");
                return false;
            }
            GameStatsClient client = PlayGames.getGameStatsClient(activity);
            // Only the initial capacity. For example, 5 events give capacity 5 and 100 events give
            // 30.
            int cap = Math.min(total, MAX_EVENTS_PER_CHUNK);
            List<PlayerGameEvent> chunk = new ArrayList<>(cap);
            int chunkBytes = 0;
            int chunks = 0;
            int submitted = 0;

            for (int i = 0; i < total; i++) {
                // Non-object entries are skipped but still counted in total, so the log can show
                // events=2/3.
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // The event is built before it is sized, so an invalid event never uses up chunk
                // budget.
                PlayerGameEvent event = buildEvent(obj);
                if (event == null) {
                    continue;
                }
                int eventBytes = estimateBytes(obj);

                // Flush before adding when the chunk already holds 30 events or this event would
                // cross the byte cap. For example, 262000 + 300 > 262144 flushes. The non-empty
                // check lets a single oversized event still go out alone.
                if (!chunk.isEmpty() && (chunk.size() >= MAX_EVENTS_PER_CHUNK
                        || chunkBytes + eventBytes > MAX_BYTES_PER_CHUNK)) {
                    client.recordEvents(chunk);
                    chunks++;
                    // A new list rather than clear(), so the list handed to recordEvents is not
                    // mutated afterwards.
                    chunk = new ArrayList<>(cap);
                    chunkBytes = 0;
                }
                chunk.add(event);
                chunkBytes += eventBytes;
                submitted++;
            }

            // Sends the final partial chunk.
            if (!chunk.isEmpty()) {
                client.recordEvents(chunk);
                chunks++;
            }
            GsLog.d(TAG, "[GameStats] recordEvents events=%s/%s chunks=%s"
                    , submitted, total, chunks);
            return submitted > 0;
        } catch (final Exception | LinkageError e) {
            // Chunks flushed before the throw stay submitted even though false is returned.
            GsLog.d(TAG, "[GameStats] recordEvents failed: %s", e);
            return false;
        }
    }

    /**
     * Build a {@link PlayerGameEvent} from a JSON object of shape
     * {@code {"e":"&lt;eventName&gt;","p":[{"k":"key1","t":"s","v":"value1"},...]}}.
     * Property type tags ({@code t}):
     * <ul>
     *     <li>{@code i} → Integer</li>
     *     <li>{@code l} → Long</li>
     *     <li>{@code f} → Float</li>
     *     <li>{@code d} → Double</li>
     *     <li>{@code b} → Boolean</li>
     *     <li>{@code s} → String (default)</li>
     * </ul>
     * A broken property is logged and skipped without aborting the event.
     *
     * @return the built {@link PlayerGameEvent}, or null if building failed
     */
    private PlayerGameEvent buildEvent(JSONObject object) {
        // Declared outside the try so the failure log can include the name.
        String eventName = "";
        try {
            // A missing "e" reads as the empty string and is passed to the builder as is.
            eventName = object.optString("e");
            JSONArray props = object.optJSONArray("p");
            // A missing or non-array "p" gives zero properties, and the event carries only its
            // name.
            int total = (props != null) ? props.length() : 0;
            PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
            int applied = 0;
            for (int i = 0; i < total; i++) {
                // Non-object entries become null, which tryAddProperty rejects. They count toward
                // total but not applied.
                JSONObject prop = (props != null) ? props.optJSONObject(i) : null;
                if (tryAddProperty(builder, prop)) {
                    applied++;
                }
            }
            GsLog.d(TAG, "[GameStats] event name=%s props=%s/%s", eventName, applied, total);
            // An exception from build() is caught below and yields null.
            return builder.build();
        } catch (final Exception e) {
            GsLog.d(TAG, "[GameStats] build event failed. name=%s err=%s", eventName, e);
            return null;
        }
    }

    /**
     * Per-event byte estimate used to decide whether to flush the current chunk:
     * a fixed per-event overhead plus the event name's chars × 2, and for each
     * property its key/value chars × 2 plus a small per-property overhead.
     * Not exact.
     */
    private int estimateBytes(JSONObject object) {
        // Example: "level_start" (11 chars) gives 64 + 22 = 86. A property with k "stars" and v
        // "3" adds 16 + (5 + 1) × 2 = 28, for a total of 114.
        int bytes = EVENT_FIXED_OVERHEAD_BYTES + object.optString("e").length() * 2;
        JSONArray props = object.optJSONArray("p");
        int total = (props != null) ? props.length() : 0;
        for (int i = 0; i < total; i++) {
            // props is non-null here, since total is 0 otherwise.
            JSONObject prop = props.optJSONObject(i);
            if (prop == null) {
                continue;
            }
            // optString turns missing fields into "" (length 0) and numbers into their printed
            // text.
            int kLen = prop.optString("k").length();
            int vLen = prop.optString("v").length();
            bytes += PROPERTY_OVERHEAD_BYTES + (kLen + vLen) * 2;
        }
        return bytes;
    }

    /**
     * Add one typed property to the builder in place. Errors on a single
     * property are caught and logged.
     *
     * @return true if the property was added, false if it was skipped due to
     * a null object, a non-finite number, or a parse error.
     */
    private boolean tryAddProperty(PlayerGameEvent.Builder builder, JSONObject prop) {
        if (prop == null) {
            return false;
        }
        // Missing fields read as "". An empty type falls through to the String fallback, and an
        // empty numeric value fails parsing and is skipped.
        String key = prop.optString("k");
        String type = prop.optString("t");
        String value = prop.optString("v");
        try {
            // "i" values outside int range are still accepted. "3.0" fails Long.parseLong and is
            // skipped.
            if (TYPE_LONG.equals(type) || TYPE_INT.equals(type)) {
                // Int and long are both added as long.
                builder.addProperty(key, Long.parseLong(value));
            } else if (TYPE_DOUBLE.equals(type)) {
                // Double.parseDouble accepts "NaN" and "Infinity", which is why the finiteness
                // check follows.
                double parsed = Double.parseDouble(value);
                return addFiniteDouble(builder, key, type, parsed);
            } else if (TYPE_FLOAT.equals(type)) {
                float parsed = Float.parseFloat(value);
                // Round-trips through Float.toString so the double keeps the float's short decimal
                // form. 0.1f widened directly gives 0.10000000149011612, but this way gives 0.1.
                // "1e39" overflows to Infinity and is skipped.
                return addFiniteDouble(builder, key, type, Double.parseDouble(Float.toString(parsed)));
            } else if (TYPE_BOOL.equals(type)) {
                // Never throws: anything other than "true" (any case) becomes false.
                builder.addProperty(key, Boolean.parseBoolean(value));
            } else if (TYPE_STRING.equals(type)) {
                builder.addProperty(key, value);
            } else {
                GsLog.d(TAG, "[GameStats] unknown property type, fallback to String. k=%s t=%s", key, type);
                builder.addProperty(key, value);
            }
            // Reached for long, bool, string and the fallback. Double and float return earlier.
            return true;
        } catch (final Exception e) {
            GsLog.d(TAG, "[GameStats] skip property k=%s t=%s err=%s", key, type, e);
            return false;
        }
    }

    // Skips NaN and infinite values.
    private boolean addFiniteDouble(PlayerGameEvent.Builder builder, String key, String type, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            GsLog.d(TAG, "[GameStats] skip non-finite property k=%s t=%s v=%s", key, type, value);
            return false;
        }
        builder.addProperty(key, value);
        return true;
    }

    /**
     * Request an upload of queued events.
     * <p>
     * Callback fires synchronously with {@code CODE_SUCCEED / "Upload
     * requested."}. The call returns void, so the actual dispatch outcome
     * cannot be observed.
     *
     * @param activity current activity (non-null)
     * @param finish   optional callback; reuses {@link OnGamesServicesFinish}
     * @return true if the call did not throw
     */
    public boolean requestEventsUpload(Activity activity, OnGamesServicesFinish finish) {
        // With invalid args the callback also fires synchronously, before returning.
        if (activity == null) {
            notifyCallback(CODE_ARGS_INVALID, "Activity is null.", null, finish);
            return false;
        }
        try {
            PlayGames.getGameStatsClient(activity).requestEventsUpload();
            GsLog.d(TAG, "[GameStats] requestEventsUpload submitted (API returns void, no receipt).");
        } catch (final Exception | LinkageError e) {
            GsLog.d(TAG, "[GameStats] requestEventsUpload failed: %s", e);
            notifyCallback(CODE_FAIL, e.toString(), null, finish);
            return false;
        }
        // Kept outside the try so an exception thrown by the callback propagates, instead of
        // triggering a second callback with CODE_FAIL.
        notifyCallback(CODE_SUCCEED, "Upload requested.", null, finish);
        return true;
    }

    /**
     * A null finish is skipped. A null msg or extra becomes "", so receivers never see null.
     */
    private void notifyCallback(int code, String msg, String extra, OnGamesServicesFinish finish) {
        if (finish == null) {
            return;
        }
        finish.onFinish(code, msg == null ? "" : msg, extra == null ? "" : extra);
    }
}
