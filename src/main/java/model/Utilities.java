/*
 * Static helpers that share one Random. The equality pair treats two nulls as equal and a single
 * null as unequal. The random generators build ids, texts and flags from that one source.
 */
package model;

import java.util.Random;
import java.util.UUID;

/**
 * Null-safe equality checks for model equals methods, and random values for the models'
 * generate() helpers that exercise list and equality code.
 */
public class Utilities {

    private static final Random random = new Random();
    /**
     * Offers 27 choices, the 26 letters and a space, so random texts can contain word breaks.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz ";

    /** Whether both strings are null or equal. */
    public static boolean isTwoStringEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether both objects are null or equal. */
    public static boolean isTwoObjectEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A new random guid. */
    public static String randomGuid() {
        // A UUID's 36-character form without its four dashes, so always 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A random decimal id. */
    public static String randomId() {
        return String.valueOf(randomLong());
    }

    /** A random text of 1 to 20 lower-case letters and spaces. */
    public static String randomText() {
        int length = randomInt(1, 20);
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /** True with the given probability (0 to 1). */
    public static boolean randomChance(float probability) {
        return random.nextFloat() < probability;
    }

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        // max must not be below min, or nextInt gets a non-positive bound and throws. For example,
        // min 1 and max 20 give 1 + nextInt(20), that is 1 to 20.
        return min + random.nextInt(max - min + 1);
    }

    /** A random non-negative long. */
    public static long randomLong() {
        // Clearing the sign bit maps negatives onto the non-negative range; for example, -1
        // becomes Long.MAX_VALUE.
        return random.nextLong() & Long.MAX_VALUE;
    }

    /** The name of a random constant of the enum. */
    public static String randomEnumName(Class<? extends Enum> enumClass) {
        Enum[] constants = enumClass.getEnumConstants();
        return constants[random.nextInt(constants.length)].name();
    }
}
