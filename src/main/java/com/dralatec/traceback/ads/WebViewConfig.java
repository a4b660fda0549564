/*
 * Holds a mutable set of settings, each a private field with a getter and a setter that returns
 * this, so calls chain, as in new WebViewConfig().setCount(3).setDepth(1). Each new instance
 * builds its label list from values passed through decode, which runs character pairs through
 * CharCipher.decrypt with the four static key characters.
 */
package com.dralatec.traceback.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Набор параметров с цепочечными сеттерами.
 */
public final class WebViewConfig {
    /**
     * Arrays.asList yields a fixed-size list, so callers can replace labels but not add or remove
     * them; intern makes equal labels share one String.
     */
    private List<String> labels = Arrays.asList(decode("").intern(), decode("").intern(), "");

    public final List<String> getLabels() {
        return this.labels;
    }

    public final WebViewConfig setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    private int count = 7;

    public final int getCount() {
        return this.count;
    }

    public final WebViewConfig setCount(int count) {
        this.count = count;
        return this;
    }

    private List<String> items = new ArrayList<>();

    /**
     * Returns the stored list itself, so adding to it changes this config.
     */
    public final List<String> getItems() {
        return this.items;
    }

    /**
     * The list is kept by reference, so the caller's later changes show through getItems.
     */
    public final WebViewConfig setItems(List<String> items) {
        this.items = items;
        return this;
    }

    private int depth = 2;

    public final int getDepth() {
        return this.depth;
    }

    public final WebViewConfig setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    private boolean enabled = true;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final WebViewConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    private boolean active = true;

    public final boolean getActive() {
        return this.active;
    }

    public final WebViewConfig setActive(boolean active) {
        this.active = active;
        return this;
    }

    private static char keyA = (char) 7307;
    private static char keyB = (char) 60192;
    private static char keyC = (char) 31620;
    private static char keyD = (char) 55525;

    /**
     * Расшифровывает строку: символы обрабатываются парами,
     * первый символ результата содержит длину строки.
     */
    private static String decode(String cipher) {
        final char[] chars = cipher != null ? cipher.toCharArray() : null;
        final char[] buffer = new char[chars.length];
        final char[] blocks = new char[2];

        // Reads two characters per step, so the input is expected to have even length.
        for (int i = 0; i < chars.length; i += 2) {
            blocks[0] = chars[i];
            blocks[1] = chars[i + 1];
            // Keys go in the order keyB, keyA, keyC, keyD; the results are read back from blocks
            // into the same positions of buffer.
            CharCipher.decrypt(blocks, keyB, keyA, keyC, keyD);

            buffer[i] = blocks[0];
            buffer[i + 1] = blocks[1];
        }

        // The first decrypted character gives the text length, and the text is the next length
        // characters: a buffer starting 3, 'a', 'b', 'c' yields "abc".
        final int length = buffer[0];

        final String value = new String(buffer, 1, length);

        return value;
    }
}
