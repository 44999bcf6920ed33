/*
 * Starts activities for a URL, a phone number or a text message, naming every action, category,
 * component, scheme prefix and extra key through strings rebuilt by decodeString from the shared
 * byte table. openInApp tries up to three intents in turn: for URLs matching either of two decoded
 * prefixes, first an explicit class, then a component from a flattened name, then a plain intent
 * with no target; other URLs go straight to the plain one. openDialer and composeSms each build
 * one intent. Failures of the last attempt, including a null url hitting startsWith, reach the
 * caller as exceptions.
 */
package com.evdador.mraid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentHelper {
    /**
     * Every decodeString call reads from this table; entries are signed bytes, and each call's
     * arguments pick a start position and length inside it.
     */
    private static final byte[] encodedTable = {94, -39, 59, 50, -36, 2, 9, -11, 72, -69, -19, 0, -11, 1, 11, -16, 79, -81, -4, -8, 81, -73, -12, -9, 4, 7, 51, -15, -3, 1, 51, 8, -3, 3, -9, 17, -6, -16, 8, -24, 12, -10, 47, -6, -3, -17, 10, -17, -3, -15, -1, 60, -54, -16, 7, -17, 0, 3, 2, 51, -56, -8, -13, 0, -1, 5, 51, -55, -15, -1, 60, -60, -11, -3, 5, -8, 4, 52, -54, -16, 7, -17, 0, 3, 2, 51, -54, -18, -3, -6, 66, -56, -8, -13, 0, -1, 5, 52, -34, -23, -11, -8, -16, 7, -17, 0, 3, 2, 51, -62, -8, -9, 12, -12, -9, 67, -56, -1, -22, 12, -5, -11, -6, -10, 72, -33, 8, -23, 4, 8, -8, 0, -16, -16, 7, -17, 0, 3, 2, 51, -62, -8, -9, 12, -12, -9, 67, -54, -5, -20, 8, -9, -2, 61, -25, -8, 5, -14, 5, 7, 51, -54, -16, 7, -17, 0, 3, 2, 52, -58, -8, -12, 64, -65, -3, -9, 67, -73, 3, -9, -15, -3, 1, -6, 54, 8, -3, -15, -1, 60, -54, -16, 7, -17, 0, 3, 2, 51, -55, -19, 0, -11, 1, 11, -16, 65, -23, -51, 0, -11, 1, 11, -16, 46, -37, -20, 8, -16, 10, -14, -8, -15, -1, 60, -54, -16, 7, -17, 0, 3, 2, 51, -55, -19, 0, -11, 1, 11, -16, -40, -13, 0, -1, 5, 66, -69, -19, 0, -11, 1, 11, -16, 79, -81, -4, -8, 81, -73, -12, -9, 4, 7, 51, -16, 7, -17, 0, 3, 2, 51, -62, -8, -9, 12, -12, -9, 67, -54, -5, -20, 8, -9, -2, 61, -43, 10, 1, -21};
    /**
     * Only composeSms reads this, and nothing in the class assigns it.
     */
    private static int key = 77;

    static final void openInApp(Context context, String url)
            throws Exception {
        // Both prefixes share the same start value and differ only in table position and length;
        // only a URL matching one of them gets the targeted attempts below.
        if ((url.startsWith(decodeString(-encodedTable[157], -encodedTable[118], encodedTable[33]))) || (url.startsWith(decodeString(-encodedTable[157], -encodedTable[157] | 0xa1, encodedTable[24])))) {
            try {
                String packageName = decodeString(-encodedTable[10], 216, -encodedTable[27]);
                String className = decodeString(-encodedTable[10], 182, 31);
                Intent intent = new Intent(decodeString(-encodedTable[287], 258, -encodedTable[118]), Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity. setFlags
                // replaces earlier flags, then FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS is added.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addCategory(decodeString(-encodedTable[287], 97, 28));
                // An explicit class makes startActivity throw when that activity cannot be
                // resolved, which sends control to the second attempt.
                intent.setClassName(packageName, className);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                // Reached on any exception from the first attempt; the second builds the same
                // intent but names its target through ComponentName.unflattenFromString.
                Logger.warn(decodeString(35, encodedTable[50], -encodedTable[149]));
                try {
                    String componentName = decodeString(-encodedTable[10], 44, encodedTable[3]);
                    Intent intent = new Intent(decodeString(-encodedTable[287], 258, -encodedTable[118]));
                    // unflattenFromString returns null when the decoded name holds no '/', and
                    // setComponent(null) would leave the intent without a fixed target.
                    intent.setComponent(ComponentName.unflattenFromString(componentName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addCategory(decodeString(-encodedTable[287], 97, 28));
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return;
                } catch (Exception ignored) {
                    // Logging here lets control fall out of both catches into the plain intent
                    // below, whose own failure is thrown to the caller.
                    Logger.warn(decodeString(encodedTable[26], 234, -encodedTable[287]));
                }
            }
        }
        // Fallback: plain intent for the URI without a specific target component
        Intent intent = new Intent(decodeString(-encodedTable[287], 258, -encodedTable[118]), Uri.parse(url));
        // Same flags as the targeted attempts, but no category is added on this path.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    static void openDialer(Context context, String number)
            throws Exception {
        byte b = encodedTable[5];
        // The number is appended to the decoded prefix unescaped.
        Uri uri = Uri.parse(decodeString(b, b | 0x21, encodedTable[11]) + number);
        // The action is read from position 128, not the 258 used by the other intents, so it is a
        // different string; flags are only added here and recents exclusion is not set.
        Intent intent = new Intent(decodeString(-encodedTable[287], 128, -encodedTable[118]), uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void composeSms(Context context, String text, String number)
            throws Exception {
        // No URI is attached; the number and text travel as extras alongside the MIME type set
        // below.
        Intent intent = new Intent(decodeString(-encodedTable[287], 258, -encodedTable[118]));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        byte b = encodedTable[11];
        intent.setType(decodeString(b, b | 0x99, -encodedTable[10]));
        // 77 >>> 1 is 38, and key is not final, so changing it renames this extra. The number
        // goes here, the text into the next extra.
        intent.putExtra(decodeString(-encodedTable[287], key >>> 1, encodedTable[33]), number);
        intent.putExtra(decodeString(encodedTable[33], 28, encodedTable[24]), text);
        context.startActivity(intent);
    }

    // Decodes a string from the encoded table, starting at the given offsets
    private static String decodeString(int valueKey, int indexKey, int lengthKey) {
        // Output holds lengthKey + 4 bytes, e.g. 28 gives 32. The first byte is 118 - valueKey,
        // and each next byte is the previous minus encodedTable[index] minus 3. Reads start at
        // indexKey + 5, so indexKey + lengthKey + 7 must stay inside the table.
        int value = 118 - valueKey;
        int index = indexKey + 4;
        int length = lengthKey + 4;
        byte[] table = encodedTable;
        // A lengthKey below -4 makes this throw NegativeArraySizeException, and exactly -4 makes
        // the first store at result[0] throw, so lengthKey must be at least -3.
        byte[] result = new byte[length];
        int pos;
        if (table == null) {
            value = -length + index - 3;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            result[pos] = (byte) value;
            index++;
            if (next == length) {
                // The String(byte[], int) constructor with high byte 0 maps each byte b to char b
                // & 0xFF, so negative bytes become chars 128 to 255; intern() returns one shared
                // instance per distinct text.
                return new String(result, 0).intern();
            }
            // Arithmetic runs in int and may leave the byte range; the cast on the next store
            // keeps only the low 8 bits.
            value = -table[index] + value - 3;
            pos = next;
        }
    }
}
