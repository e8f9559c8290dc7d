// Stand-in for the fingerprint reader vendor's matching library (a native library that cannot be
// had here): a pure-Java template store with 1:N identify, 1:1 verify and a merge of three captures.
// Scores run from 0 to 100: the share of equal bytes over the significant length of two templates.
package com.quanetia.zkfinger;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FingerprintService {
    private static final Map<String, byte[]> templates = new LinkedHashMap<>();

    /** Prepares the store; limit[0], when given, receives its capacity. Returns 0 on success. */
    public static synchronized int init(int[] limit) {
        if (limit != null && limit.length > 0) {
            limit[0] = Integer.MAX_VALUE;
        }
        return 0;
    }

    /** Stores the template under the id, replacing one stored before under the same id. */
    public static synchronized int save(byte[] template, String id) {
        templates.put(id, significant(template));
        return 0;
    }

    /**
     * Finds the stored template nearest to the one given. When its score reaches the threshold,
     * writes "id\tscore" into result and returns 1; returns 0 when none does.
     */
    public static synchronized int identify(byte[] template, byte[] result, int threshold, int count) {
        String bestId = null;
        int bestScore = -1;
        for (Map.Entry<String, byte[]> entry : templates.entrySet()) {
            int score = verify(template, entry.getValue());
            if (score > bestScore) {
                bestScore = score;
                bestId = entry.getKey();
            }
        }
        if (bestId == null || bestScore < threshold) {
            return 0;
        }
        byte[] text = (bestId + "\t" + bestScore).getBytes(StandardCharsets.US_ASCII);
        java.util.Arrays.fill(result, (byte) 0);
        System.arraycopy(text, 0, result, 0, Math.min(text.length, result.length));
        return 1;
    }

    /** Compares two templates and returns their score. */
    public static int verify(byte[] first, byte[] second) {
        byte[] a = significant(first);
        byte[] b = significant(second);
        int length = Math.max(a.length, b.length);
        if (length == 0) {
            return 0;
        }
        int equal = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] == b[i]) {
                equal++;
            }
        }
        return equal * 100 / length;
    }

    /**
     * Merges three captures of one finger into a registration template: each byte is the one at
     * least two captures agree on, else the first capture's. Returns the merged length, 0 when a
     * capture is empty.
     */
    public static int merge(byte[] first, byte[] second, byte[] third, byte[] out) {
        byte[] a = significant(first);
        byte[] b = significant(second);
        byte[] c = significant(third);
        int length = Math.min(out.length, Math.max(a.length, Math.max(b.length, c.length)));
        if (a.length == 0 || b.length == 0 || c.length == 0) {
            return 0;
        }
        java.util.Arrays.fill(out, (byte) 0);
        for (int i = 0; i < length; i++) {
            byte x = at(a, i);
            byte y = at(b, i);
            byte z = at(c, i);
            out[i] = (y == z && x != y) ? y : x;
        }
        return length;
    }

    private static byte at(byte[] bytes, int i) {
        return i < bytes.length ? bytes[i] : 0;
    }

    /** The template without the zero padding after its last non-zero byte. */
    private static byte[] significant(byte[] template) {
        int length = template == null ? 0 : template.length;
        while (length > 0 && template[length - 1] == 0) {
            length--;
        }
        return length == 0 ? new byte[0] : java.util.Arrays.copyOf(template, length);
    }
}
