package eu.nortetor.library;

/**
 * class provides helpers methods to work with string resources.
 */
public class StringUtility
{
    /**
     * return inflected word depends on given counter value.
     * @param count counter
     * @param inflectedWords array with 3 inflected words: one object, more than one obejct but less 5, more than 5.
     * @return          String word
     */
    public static String getInflectedWord(int count, String[] inflectedWords)
    {
        // Counts 0 and 1 take the first form, 2 to 4 the second, and all others, including 5 and
        // up and negatives, the third. For example, 22 gives the third. The array needs at least
        // three entries.
        switch (count) {
        case 0:
        case 1:
            return inflectedWords[0];
        case 2:
        case 3:
        case 4:
            return inflectedWords[1];
        default:
            return inflectedWords[2];
        }
    }
}
