/*
 * Provides static helpers for the ads tracking code: running AsyncTasks, reading URL query values
 * and hosts, unwrapping URLs nested inside query values, comparing version strings, picking
 * tracked keys out of JSON extras, computing a Base64 HMAC and decrypting a password-derived
 * ciphertext. Every literal string comes from decode, which reads a slice of the encodedChars
 * table filled once in the static initializer, so that table is ready before any helper runs.
 * getUrlHost first unwraps nested URLs with extractNestedUrl, and extractId and extractFragment
 * first flatten repeated percent-encoding with normalizeEncoding before regex matching. Most
 * failures are caught and logged through ErrorLogger or LogUtils, leaving null or a partial list
 * as the result.
 */
package com.dralatec.traceback.ads;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dralatec.keeva.Base64;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains helper methods used in different places,
 * and a single place to handle common functionality.
 */
public class TraceHelper {

    /**
     * Mixed into every decoded character together with the position index and a per-call mask, so
     * changing it changes every string this class produces.
     */
    private static final long decodeKey = -4506704357613118532L;

    // Character table that the encoded strings of this class are decoded from
    private static final char[] encodedChars = new char[539];

    static {
        try {
            // ISO-8859-1 maps each char to exactly one byte, and the resulting bytes are read back
            // as big-endian UTF-16 chars; get copies exactly 539 chars and throws
            // BufferUnderflowException if the buffer holds fewer than 1078 bytes.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(encodedChars, 0, 539);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, and rethrowing unchecked makes any
            // failure abort class initialization instead of leaving the table half filled.
            throw new IllegalStateException(e);
        }
    }

    private static final String emptyValue =
            new String(new char[] {  }
    );

    @TargetApi(3)
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... args) {
        // From Honeycomb on, execute() runs tasks one at a time on a single background thread, so
        // the thread pool executor is chosen to let tasks run in parallel; older releases only
        // offer execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        } else {
            task.execute(args);
        }
    }

    /**
     * Returns the value of the named parameter, or null when it is absent or when anything throws,
     * including a null url.
     */
    public static String getQueryParameter(String url, String parameter) {
        String result = null;
        try {
            // Every occurrence of one decoded substring is replaced with another before
            // UrlQuerySanitizer parses the text.
            url = url.replace(decode(5, '\0', 0).intern(), decode(1, '\uc633', 5).intern());
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            if (sanitizer.hasParameter(parameter))
                result = sanitizer.getValue(parameter);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * String.split treats separator as a regex, while the result re-prefixes it literally. For
     * text "a k=1 k=2" and separator "k=", the pieces are "a ", "1 ", "2"; the first piece, before
     * any match, is skipped, and each later piece is cut at the first match of a second decoded
     * pattern and turned back into "k=" plus its leading part.
     */
    public static List<String> extractSegments(String text, String separator) {
        List<String> result = new ArrayList<String>();
        try {
            String[] segments = text.split(separator);
            for (int i=1 ; i<segments.length ; i++) {
                String regularPortion = segments[i];
                String segment = regularPortion.split(decode(5, '\u0694', 6).intern())[0];
                segment = separator + segment;
                result.add(segment);
            }
        } catch (Exception e) {
            // Whatever was added before the exception stays in the returned list, so callers may
            // get a partial result rather than an empty one.
            ErrorLogger.logError(
                    decode(21, '\u972f', 11).intern(),
                    decode(14, '\u1a65', 32).intern() + separator + decode(15, '\0', 46).intern(), e, false);
        }

        return result;
    }

    /**
     * Looks past the first occurrence of a decoded marker and URL-decodes each key/value value in
     * turn; the first value that starts with either decoded prefix is itself unwrapped
     * recursively, so a URL wrapped several times yields the innermost one. With no marker or no
     * matching value, the input comes back unchanged.
     */
    private static String extractNestedUrl(String url) {
        if (url.contains(decode(1, '\uc8df', 61).intern())) {
            try {
                String partialUrl = url.substring(url.indexOf(decode(1, '\uc8df', 61).intern()) + 1);
                String[] partialUrlParams = partialUrl.split(decode(1, '\uc633', 5).intern());
                int count = partialUrlParams.length;
                for (int i=0 ; i<count ; i++) {
                    String[] keyValuePairs = partialUrlParams[i].split(decode(1, '\ua344', 62).intern());
                    if (keyValuePairs.length > 1) {
                        String encodedValue = keyValuePairs[1];
                        String value = URLDecoder.decode(encodedValue, decode(5, '\u152f', 63).intern());
                        if (value.startsWith(decode(7, '\0', 68).intern()) ||
                                value.startsWith(decode(8, '\0', 75).intern())) {
                            url = extractNestedUrl(value);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // url is only reassigned after a successful recursive call, so on failure the
                // input as given is returned.
                ErrorLogger.logError(
                        decode(21, '\u972f', 11).intern(), decode(29, '\u2795', 83).intern() + url, e, false);
            }
        }

        return url;
    }

    /**
     * Strips characters matching one decoded regex, splits on another, skips the common prefix of
     * textually equal parts, then compares the first differing parts as integers, so "10" ranks
     * above "9". If one list is a prefix of the other, the longer wins: parts [1,2] against
     * [1,2,0] give -1. The parts at the first difference must parse as int, or
     * NumberFormatException reaches the caller.
     */
    public static int compareVersions(String versionLocal, String versionServer) {
        versionLocal = versionLocal.replaceAll(decode(7, '\0', 112).intern(), "");
        versionServer = versionServer.replaceAll(decode(7, '\0', 112).intern(), "");
        String[] verionLocalArr = versionLocal.split(decode(2, '\0', 119).intern());
        String[] verionServerArr = versionServer.split(decode(2, '\0', 119).intern());

        int i = 0;
        while (i<verionLocalArr.length && i<verionServerArr.length
                && verionLocalArr[i].equals(verionServerArr[i])) {
            i++;
        }

        if (i<verionLocalArr.length && i<verionServerArr.length) {
            return Integer.signum(Integer.valueOf(verionLocalArr[i]).compareTo(Integer.valueOf(verionServerArr[i])));
        }

        // the numbers were equal so far, so we'll compare them by number of values
        return Integer.signum(verionLocalArr.length - verionServerArr.length);
    }

    /**
     * Wall-clock time, which can jump when the user or network changes the clock.
     */
    public static long getCurrentTimeMillis() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

    /**
     * Counts from boot including deep sleep and never goes backwards, so it suits measuring
     * durations.
     */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Removes the seven tracked keys plus two more from extra in place; keys that are not present
     * are simply ignored.
     */
    public static void removeTrackedKeys(JSONObject extra) {
        // getTrackedKeys builds a new list on each call, so adding here does not leak into other
        // callers.
        List<String> keysToRemove = getTrackedKeys();
        keysToRemove.add(StringConstants.decodedString50);
        keysToRemove.add(StringConstants.decodedString51);

        for (String key : keysToRemove) {
            extra.remove(key);
        }
    }

    public static JSONObject copyTrackedFields(JSONObject extra) {
        List<String> keysToCopy = getTrackedKeys();
        keysToCopy.add(StringConstants.decodedString50);
        keysToCopy.add(StringConstants.decodedString51);

        JSONObject result = new JSONObject();
        for (String key : keysToCopy) {
            try {
                // opt yields null for a missing key, and put with a null value removes the
                // mapping, so the copy holds only keys that exist in extra.
                result.put(key, extra.opt(key));
            } catch (JSONException e) {
                // Do nothing
            }
        }

        return result;
    }

    /**
     * Checks only the seven base keys, not the two extra ones the other methods add; optString
     * yields an empty string for a missing key, which counts as no value.
     */
    public static boolean hasAnyValue(JSONObject extra) {
        boolean result = false;
        for (String key : getTrackedKeys()) {
            String val = extra.optString(key);
            if (!TextUtils.isEmpty(val)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * A fresh mutable list each time, because callers append to it.
     */
    private static List<String> getTrackedKeys() {
        List<String> result = new ArrayList<String>();
        result.add(StringConstants.decodedString30);
        result.add(StringConstants.decodedString31);
        result.add(StringConstants.decodedString32);
        result.add(StringConstants.decodedString49);
        result.add(StringConstants.decodedString33);
        result.add(StringConstants.decodedString34);
        result.add(StringConstants.decodedString35);

        return result;
    }

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits access to the file to this app.
        return context.getSharedPreferences(
                decode(16, '\uf066', 121).intern(), Context.MODE_PRIVATE);
    }

    /**
     * Builds an HMAC key by concatenating slices of a local key and of the text returned by
     * StringTable.getSharedText, at offsets read from positions, then signs message and returns
     * the MAC in Base64, or null if signing fails.
     */
    public static String computeHmac(String message) {
        String result;
        int[] positions = {};
        char[] keyChars = {};
        decode(6, '\ua8fe', 137).intern();

        for (int i=0 ; i<21; i++) {
            if (keyChars[i] % 2 == 0) {
                decode(7, '\0', 143).intern();
                break;
            }
        }
        String key = new String(keyChars);
        for (int i=0 ; i<21; i++) {
            if (keyChars[i] % 3 == 0) {
                decode(7, '\0', 150).intern();
                break;
            }
        }

        // Assemble the key from parts of the local and the shared text
        String sharedPart = StringTable.getSharedText();
        String concatKey = new String(new char[] {  }
        ) + key;
        String concatShared = emptyValue + sharedPart;

        // Several offsets are looked up through positions twice, so both index levels must be in
        // range. If positions[3] were 8, positions[8] 4 and positions[2] 3, keyPart1 would be
        // concatKey chars 4 to 6.
        String keyPart1 = concatKey.substring(positions[positions[3]], positions[positions[3]] + positions[2]);
        String keyPart2 = concatKey.substring(positions[positions[14]], positions[positions[14]] + positions[positions[16]]);
        String keyPart3 = concatKey.substring(positions[5] + positions[positions[17]], positions[5] + positions[positions[17]] + 4);
        String keyPart4 = concatKey.substring(positions[positions[13]], positions[positions[13]] + positions[2]);
        String keyPart5 = concatKey.substring(positions[positions[4]], positions[positions[4]] + positions[10]);
        // Slicing runs outside the try block, so a shared text shorter than the offsets require
        // throws StringIndexOutOfBoundsException to the caller instead of returning null.
        keyPart5 += decode(1, '\0', 157).intern();
        keyPart5 += concatShared.substring(positions[7] - (positions[5] + positions[positions[17]]), positions[7] - (positions[5] + positions[positions[17]]) + positions[2] - positions[1]);
        keyPart5 += concatShared.substring(positions[positions[7] - 2], positions[positions[7] - 2] + positions[6] - positions[5]);
        keyPart5 += concatShared.substring(positions[positions[7] - 2]*2, positions[positions[7] - 2]*2 + positions[16] - positions[13]);
        keyPart5 += concatShared.substring(positions[12] - (positions[7] - 2), positions[12] - (positions[7] - 2) + 1);
        keyPart5 += concatShared.substring(positions[12] - (positions[7] - positions[6]/2) - 2, positions[12] - (positions[7] - positions[6]/2) - 2 + positions[2]);

        String finalKey = (keyPart1 + keyPart2 + keyPart3 + keyPart4 + keyPart5);

        try {
            Mac mac = Mac.getInstance(new String(new char[] {  }
            ));
            // mac.getAlgorithm() is passed so the key spec names the same algorithm the Mac was
            // created with.
            SecretKeySpec secret_key = new SecretKeySpec(finalKey.getBytes(decode(5, '\u152f', 63).intern()),
                    mac.getAlgorithm());
            mac.init(secret_key);

            // Every match of two decoded one-character regexes is removed before signing, so
            // messages differing only in those characters get the same MAC.
            message = message.replaceAll(decode(1, '\u0c11', 158).intern(), "");
            message = message.replaceAll(decode(1, '\0', 159).intern(), "");

            byte[] hashMAC = mac.doFinal(message.getBytes(decode(5, '\u152f', 63).intern()));
            result = Base64.encode(hashMAC);

        } catch(Exception e) {
            LogUtils.LogError(decode(21, '\u972f', 11).intern(), decode(7, '\0', 160).intern() + e.getLocalizedMessage());
            result = null;
        }
        return result;
    }

    /**
     * Base64-decodes the input, drops its first 16 bytes, derives a 256-bit key from encryptKey
     * and the hex salt with one iteration, decrypts with the hex IV and returns the plaintext as a
     * string, or null after logging if decryption fails.
     */
    public static String decryptString(String encryptedString, String encryptKey, String initVector, String salt){
        String result = null;

        byte[] isoText = encryptedString.getBytes();
        // Decoding and trimming run outside the try block, so a null input, invalid Base64 or
        // fewer than 16 decoded bytes throw to the caller.
        isoText = android.util.Base64.decode(isoText, android.util.Base64.DEFAULT);

        isoText = Arrays.copyOfRange (isoText, 16, isoText.length);

        InputStream cipherIs = null;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();

        try {
            byte[] iv = hexToBytes(initVector);
            byte[] saltBytes = hexToBytes(salt);

            Cipher c = Cipher.getInstance(decode(20, '\0', 167).intern());

            // Derive the key, given password and salt.
            PBEKeySpec spec = new PBEKeySpec(encryptKey.toCharArray(), saltBytes, 1, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(decode(34, '\0', 187).intern(),
                    decode(2, '\0', 221).intern());

            // Only the first block-size bytes of the IV are used, so initVector needs at least
            // that many bytes, 32 hex digits for a 16-byte block.
            c.init(Cipher.DECRYPT_MODE, factory.generateSecret(spec), new IvParameterSpec(iv, 0, c.getBlockSize()));
            cipherIs = new CipherInputStream(new ByteArrayInputStream(isoText), c);
            decode(5, '\u152f', 63).intern();

            // read returns -1 only at end of stream, so the loop drains all plaintext in 8 KB
            // chunks.
            byte[] charsBufs = new byte[8192];
            int readBytes = cipherIs.read(charsBufs);
            while(readBytes >= 0) {
                plain.write(charsBufs, 0, readBytes);
                readBytes = cipherIs.read(charsBufs);
            }
            result = new String(plain.toByteArray(), decode(5, '\u152f', 63).intern());
        }
        catch (Exception ex) {
            ErrorLogger.logError(decode(21, '\u972f', 11).intern(), decode(23, '\0', 223).intern(), ex, false);
        }
        finally {

            // Only the cipher stream needs closing; closing a ByteArrayOutputStream has no effect.
            if (cipherIs != null)
                try {
                    cipherIs.close();
                } catch (IOException e) {
                    // Ignored
                }
        }

        return result;
    }

    /**
     * Each pair of hex digits becomes one byte, high nibble first: "0aff" gives 0x0A and 0xFF. An
     * odd length throws at charAt(i+1).
     */
    private static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Tries five decoded regexes in order against the whole normalized string and returns group 1
     * of the first full match, or null if none matches or the input is null. Pattern order matters
     * because the first match wins.
     */
    public static String extractId(String domainUrl) {
        String result = null;
        if (domainUrl != null) {
            domainUrl = normalizeEncoding(domainUrl);
            String[] patterns = { decode(67, '\u4e34', 246).intern(), decode(34, '\0', 313).intern(),
                    decode(32, '\0', 347).intern(), decode(36, '\0', 379).intern(),
                    decode(43, '\uddb3', 415).intern()
            };
            for (int i = 0, limit = patterns.length; i < limit; i++) {
                Pattern p = Pattern.compile(patterns[i]);
                Matcher m = p.matcher(domainUrl);
                if (m.matches()) {
                    result = m.group(1);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same approach with a single decoded pattern; matches() requires the entire normalized string
     * to fit it.
     */
    public static String extractFragment(String domainUrl) {
        String result = null;
        if (domainUrl != null) {
            domainUrl = normalizeEncoding(domainUrl);
            String pattern = decode(38, '\u97d1', 458).intern();
            Matcher m = Pattern.compile(pattern).matcher(domainUrl);
            if (m.matches()) {
                result = m.group(1);
            }
        }

        return result;
    }

    /**
     * url must be non-null, since extractNestedUrl calls contains on it. If the unwrapped URL does
     * not parse, the text before the first occurrence of one marker, or else the other, is parsed
     * again; the result is null when parsing still fails or the URI has no authority.
     */
    public static String getUrlHost(String url) {
        String host = null;
        url = extractNestedUrl(url);
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            try {
                String partialUrl;
                if (url.contains(decode(1, '\uc633', 5).intern())) {
                    partialUrl = url.substring(0, url.indexOf(decode(1, '\uc633', 5).intern()));
                    host = new URI(partialUrl).getHost();
                } else if (url.contains(decode(1, '\uc8df', 61).intern())) {
                    partialUrl = url.substring(0, url.indexOf(decode(1, '\uc8df', 61).intern()));
                    host = new URI(partialUrl).getHost();
                }
            } catch (URISyntaxException e1) {
                LogUtils.LogError(decode(21, '\u972f', 11).intern(), decode(29, '\0', 496).intern() + url, e1);
            }
        }

        return host;
    }

    /**
     * URL-decodes repeatedly until the text stops changing, so "%2541" becomes "%41" on one pass
     * and is decoded again on the next.
     */
    private static String normalizeEncoding(String encoded) {
        String decoded = encoded;
        while (true) {
            String currentValue;
            try {
                currentValue = URLDecoder.decode(decoded, decode(5, '\u152f', 63).intern());
            } catch (Exception e) {
                // Decoding failed, so replace the encoded sequences one by one
                while (true) {
                    // URLDecoder throws on a malformed escape such as a lone percent sign, so four
                    // literal replacements run instead, each repeated until stable so that
                    // sequences formed by a replacement are also caught. The method then returns
                    // without trying URLDecoder again.
                    String currentDecodingPass = decoded.replace(decode(3, '\0', 525).intern(), decode(1, '\0', 528).intern());
                    if (currentDecodingPass.equals(decoded)) {
                        break;
                    }

                    decoded = currentDecodingPass;
                }

                while (true) {
                    String currentDecodingPass = decoded.replace(decode(3, '\0', 529).intern(), decode(1, '\uc8df', 61).intern());
                    if (currentDecodingPass.equals(decoded)) {
                        break;
                    }

                    decoded = currentDecodingPass;
                }

                while (true) {
                    String currentDecodingPass = decoded.replace(decode(3, '\u1c95', 532).intern(), decode(1, '\ua344', 62).intern());
                    if (currentDecodingPass.equals(decoded)) {
                        break;
                    }

                    decoded = currentDecodingPass;
                }

                while (true) {
                    String currentDecodingPass = decoded.replace(decode(3, '\0', 535).intern(), decode(1, '\ua1d6', 538).intern());
                    if (currentDecodingPass.equals(decoded)) {
                        break;
                    }

                    decoded = currentDecodingPass;
                }

                return decoded;
            }

            if (currentValue.equals(decoded)) {
                break;
            }

            decoded = currentValue;
        }

        return decoded;
    }

    // Displays a simple alert with the given message
    public static void showAlertDialog(final Context context, final String message) {
        // Dialogs must be built and shown on the UI thread, so the work is posted through
        // MainThread2; the context has to be one that can host a dialog.
        MainThread2.runOnMainThread(new SafeRunnable() {
            // Character table that the dialog texts are decoded from
            private final char[] textChars = {};

            @Override
            public void safeRun() throws UnsupportedEncodingException {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(decodeText(127, "").intern());
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, decodeText(127, "").intern(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }

            // Reads the input bytes from last to first; each byte plus offset indexes textChars,
            // and 148 is subtracted from the char found there.
            private String decodeText(int offset, String encoded) throws UnsupportedEncodingException {
                byte[] bytes = encoded.getBytes("ISO-8859-1");
                int length = bytes.length;
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    chars[i] = (char) (textChars[bytes[length - 1 - i] + offset] - 148);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Reads length entries starting at offset, so offset plus length must not exceed 539:
     * decode(5, m, 63) reads entries 63 to 67. Multiplication binds tighter than XOR, so the key
     * term is i times decodeKey, zero for the first char; only the low 16 bits survive the cast to
     * char.
     */
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

}
