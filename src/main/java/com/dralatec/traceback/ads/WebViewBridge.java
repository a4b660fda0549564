/*
 * Owns a hidden WebView that runs Javascript for Java code and routes the results back to Java
 * callbacks. The constructor posts WebView creation to the main looper, so webView stays null
 * until that post runs, and stays null if creation throws. callScript formats the call, and a
 * ScriptCallTask on the main thread stores the callback in callbacks under a random id and loads
 * the script. JsResultTask later removes the callback by that id and delivers the result or an
 * error. destroy hands teardown to WebViewDestroyTask.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

/**
 * A 2-way communication bridge between Java/Android code and Javascript
 */
public final class WebViewBridge {

    private static long xorKey = -1501006527825113809L;
    private static char[] keyChars = {};

    /**
     * Null until the posted creation runs, when creation failed, or after WebViewDestroyTask;
     * ScriptCallTask checks it before loading.
     */
    WebView webView;
    /**
     * Set only when the WebView constructor throws: the exception class name, a separator, then
     * its message.
     */
    String lastError; // The last WebView error
    /**
     * Maps each call id, a random UUID string, to the callback waiting for it; entries leave the
     * map when a result is delivered or the call fails.
     */
    HashMap<String, JsCallback> callbacks = new HashMap<String, JsCallback>();
    private Handler mainHandler;

    /**
     * Creates the WebView on the main UI Thread
     *
     * @param context - the Android context
     */
    public WebViewBridge(final Context context) {
        // Writing the handler under this monitor pairs with the synchronized getHandler, so other
        // threads calling runOnMainThread see it.
        synchronized (this) {
            final WebViewBridge bridge = this;
            mainHandler = new Handler(Looper.getMainLooper());
            // Creation is always posted, even from the main thread, so the WebView never exists
            // yet when the constructor returns.
            mainHandler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    bridge.webView = bridge.createWebView(context);
                }
            });
        }
    }

    // Called on the main thread
    private WebView createWebView(Context context) {
        WebView webView;
        try {
            webView = new WebView(context);
        } catch (Exception ex) {
            lastError = ex.getClass().getName() + unscramble(2, '\u29e3', 0).intern() + ex.getLocalizedMessage();
            return null;
        }

        // The view does no drawing of its own; it only hosts script execution.
        webView.setWillNotDraw(true);

        WebSettings webSettings = webView.getSettings();
        // Script calls are run through loadUrl, so Javascript must be enabled for any result to
        // come back.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName(unscramble(5, '\u66e6', 2).intern());

        final WebViewBridge bridge = this;

        // Bridge console.log to LogCat
        webView.setWebChromeClient(new WebChromeClient() {
            private static final char OUTPUT_MASK = '\u4ceb';

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Adds the message level as a prefix, then defers to the superclass for the return
                // value.
                logMessage(consoleMessage.messageLevel() + decode("", 1429212704, "", "", '\u6202').intern(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            /**
             * Support for older Android builds
             *
             * @param message - the message we logged with console.log
             * @param line    - line number in Javascript
             * @param source  - the source of the message
             */
            @Override
            @SuppressWarnings({"deprecation"})
            public void onConsoleMessage(String message, int line, String source) {
                // The older callback carries no level, so the prefix is empty.
                logMessage("", source, line, message);
                super.onConsoleMessage(message, line, source);
            }

            private void logMessage(String prefix, String source, int line, String message) {
                // The logged text is prefix, message, a separator, the line number, a second
                // separator, then the source.
                LogUtils.LogDebug(decode("", 0, "", "", '\u0935').intern(),
                        prefix + message +
                                decode("", -1289481114, "", "", '\ud201').intern() + line +
                                decode("", -962938820, "", "", '\u21e6').intern() + source);
            }

            // Works on copies of seed and key: the mask is XORed into seed char 0 and keyShift is
            // added to key char 2. For each input char, KeyStream.advance updates both states, and
            // the output is the input XOR seedState[(i + 3) % 4] XOR OUTPUT_MASK. So i = 0 uses
            // seed char 3 and i = 1 uses seed char 0.
            private String decode(String seed, int keyShift, String key, String data, char mask) {
                char[] input = data.toCharArray();
                char[] seedState = seed.toCharArray().clone();
                char[] keyState = key.toCharArray().clone();
                seedState[0] ^= mask;
                keyState[2] += (char) keyShift;
                char[] output = new char[input.length];
                for (int i = 0; i < input.length; i++) {
                    KeyStream.advance(seedState, keyState, i);
                    output[i] = (char) ((long) (input[i] ^ seedState[(i + 3) % 4]) ^ OUTPUT_MASK);
                }
                return new String(output);
            }
        });

        // The interface name comes from the same unscramble(13, '\0', 7) call that buildScriptCall
        // passes into each script, so the two must stay in step.
        webView.addJavascriptInterface(new JsInterface(bridge), unscramble(13, '\0', 7).intern());

        webView.loadUrl(unscramble(11, '\u5704', 20).intern());
        return webView;
    }

    /**
     * Called from the main thread, the task runs at once, ahead of anything already queued there,
     * including the constructor's pending WebView creation.
     */
    final void runOnMainThread(Runnable runnable) {
        Handler mainThread = getHandler();
        if (mainThread != null) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
            } else {
                mainThread.post(runnable);
            }
        }
    }

    /**
     * Executes a Javascript function within the web context
     *
     * @param jsCallback - the callback function to execute when done
     * @param function   - the function's content
     * @param args       - the arguments, if any, to pass to the script
     */
    final void callScript(final JsCallback jsCallback, final String function, final Object... args) {
        // Arguments are formatted on the calling thread; only the load itself moves to the main
        // thread.
        String formattedFunction = JsFormatter.format(function, args);
        runOnMainThread(new ScriptCallTask(this, formattedFunction, jsCallback));
    }

    /**
     * Gets the main thread handler
     *
     * @return the main thread's handler
     */
    private synchronized Handler getHandler() {
        return mainHandler;
    }


    public final void destroy() {
        runOnMainThread(new WebViewDestroyTask(this));
    }

    // Escapes the script and builds the Javascript for the given call id
    static String buildScriptCall(String uuid, String func) {
        //noinspection ConstantConditions
        func = func.replace(unscramble(1, '\uacb5', 31).intern(), unscramble(2, '\0', 32).intern())
                .replace(unscramble(1, '\u2eb2', 34).intern(), unscramble(2, '\ud54b', 35).intern())
                .replace(unscramble(2, '\0', 37).intern(), unscramble(3, '\ufec3', 39).intern())
                .replace(unscramble(1, '\uf8d1', 42).intern(), unscramble(3, '\u0d06', 43).intern());
        // The template gets seven arguments: interface name, call id and escaped script, a fixed
        // string, then the interface name, the id and the fixed string again.
        return String.format(unscramble(126, '\0', 46).intern(),
                unscramble(13, '\0', 7).intern(), uuid, func,
                unscramble(22, '\uab25', 172).intern(), unscramble(13, '\0', 7).intern(),
                uuid, unscramble(22, '\uab25', 172).intern());
    }

    /**
     * Each output char is keyChars[offset + i] XOR i * xorKey XOR mask, cut to a char. For
     * example, offset 7 and length 13 read keyChars[7] through keyChars[19].
     */
    static String unscramble(int length, char mask, int offset) {
        char[] c = new char[length];
        for (int i = 0; i < length; ++i) {
            c[i] = (char) (keyChars[offset + i] ^ i * xorKey ^ mask);
        }
        return new String(c);
    }

    /**
     * Turns a function and its arguments into one script string. Each argument is rendered by
     * quoteArg, or as null, the results are joined with a separator, and both parts are placed in
     * a format template.
     */
    static final class JsFormatter {

        private static long seedKey = -6461797965706863250L;
        private static char[] decodeTable = {};

        public static String format(String jsFunction, Object... replaceArgs) {
            StringBuilder argBuilder = new StringBuilder();
            for (Object param : replaceArgs) {
                // The builder already has a previous parameter so add a separator before the new value.
                if (argBuilder.length() > 0) {
                    // The separator goes only between arguments, never before the first.
                    argBuilder.append(unscramble(2, '\0', 0).intern());
                }
                argBuilder.append(param != null ? quoteArg(param) : "null");
            }

            // With no arguments the builder is empty, so the template receives an empty argument
            // list.
            return String.format(unscramble(6, '\0', 2).intern(), jsFunction, argBuilder);
        }

        // Strings are escaped and formatted; other values are kept only if they parse as a number, else passed as null.
        private static String quoteArg(Object arg) {
            String quotingArg = "null";

            // Strings get four replacements and are then wrapped by a four-char template.
            if (arg instanceof String) {
                @SuppressWarnings("ConstantConditions")
                String escapedArg = ((String) arg).replace(unscramble(1, '\u7f0a', 8).intern(), unscramble(2, '\ub75f', 9).intern())
                        .replace(unscramble(1, '\uef87', 11).intern(), unscramble(2, '\uddba', 12).intern())
                        .replace(unscramble(1, '\u89d0', 14).intern(), unscramble(2, '\0', 15).intern())
                        .replace(unscramble(1, '\ua1d1', 17).intern(), unscramble(2, '\0', 18).intern());
                quotingArg = String.format(unscramble(4, '\udb45', 20).intern(), escapedArg);
            } else {
                // A non-string is kept only if its text parses as a double: Integer 42 gives 42,
                // while Boolean true fails to parse and stays null.
                try {
                    //noinspection ResultOfMethodCallIgnored
                    Double.parseDouble(arg.toString());
                    quotingArg = arg.toString();
                } catch (NumberFormatException ignored) {
                }
            }

            return quotingArg;
        }

        /**
         * Uses the same scheme as the outer unscramble, with its own table and key.
         */
        private static String unscramble(int length, char mask, int offset) {
            char[] c = new char[length];
            for (int i = 0; i < length; ++i) {
                c[i] = (char) (decodeTable[offset + i] ^ i * seedKey ^ mask);
            }
            return new String(c);
        }
    }
}
