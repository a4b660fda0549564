/*
 * Gathers facts about the host app into a JSON object and reports which runtime classes are
 * present. addAppInfo fills a caller-supplied JSONObject in four independent steps (package name,
 * installer, version, label). Each step has its own try, so one failed lookup or put only logs and
 * the rest still run. detectPlatform probes classes by name in a fixed order and returns a short
 * string for the first one found, or a fallback. All keys, log tags and messages come from decode,
 * which reads slices of one shared character table.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageInfoHelper {
    private static final long XOR_KEY = -8956572788616855811L;
    private static final char[] ENCODED_CHARS = {};

    /**
     * True only when the permission is granted to this process or to the IPC caller it is serving;
     * any other result gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static void addAppInfo(Context context, JSONObject obj) {
        // One tag is built once and reused by every log call below.
        String tag = decode(15, '\0', 2).intern();

        String packageName = context.getPackageName();

        try {
            obj.put(decode(2, '\u98c8', 0).intern(), packageName);
        } catch (JSONException e) {
            LogUtils.LogError(tag, decode(34, '\0', 17).intern(), e);
        }

        PackageManager pman = context.getPackageManager();
        try {
            // The installer name can be null, for example for an app not installed through a
            // store, and org.json's put with a null value removes the key instead of failing.
            String installer = pman.getInstallerPackageName(packageName);
            obj.put(decode(2, '\u5ee0', 51).intern(), installer);
        } catch(JSONException e) {
            LogUtils.LogDebug(tag, decode(52, '\0', 53).intern() + e.getLocalizedMessage());
        }

        try {
            PackageInfo pinfo = pman.getPackageInfo(packageName, 0);
            // versionCode is stored as a string, so 12 becomes "12".
            obj.put(decode(2, '\0', 105).intern(), Integer.toString(pinfo.versionCode));
            obj.put(decode(2, '\0', 107).intern(), pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, decode(33, '\0', 109).intern() + packageName + decode(10, '\u3f4f', 142).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decode(46, '\u996c', 152).intern() + e.getLocalizedMessage());
        }

        try {
            ApplicationInfo ai = pman.getApplicationInfo(packageName, 0);
            CharSequence appName = pman.getApplicationLabel(ai);
            obj.put(decode(2, '\0', 198).intern(), appName.toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, decode(33, '\0', 109).intern() + packageName + decode(10, '\u3f4f', 142).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, decode(43, '\u9fa0', 200).intern() + e.getLocalizedMessage());
        }

    }

    public static String detectPlatform() {
        try {
            // Class.forName only needs the class to resolve. The first name that loads decides the
            // result, so the order of the probes matters.
            Class.forName(decode(30, '\0', 243).intern());
            return decode(1, '\uf0bc', 273).intern();
        } catch(ClassNotFoundException e) {
            try {
                Class.forName(decode(49, '\0', 274).intern());
                return decode(1, '\u8812', 323).intern();
            } catch (ClassNotFoundException ex) {
                return decode(1, '\u6e93', 324).intern();
            }
        }
    }

    // Decodes an obfuscated string literal from the shared encoded table.
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table entry XORed with the low 16 bits of i times the long key and
            // with the per-string key. The offset and length pick the slice, so offset + length
            // must stay within the table.
            chars[i] = (char) (int) (ENCODED_CHARS[offset + i] ^ i * XOR_KEY ^ key);
        }
        return new String(chars);
    }
}
