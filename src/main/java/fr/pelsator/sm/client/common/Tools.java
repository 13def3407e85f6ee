/*
 * Offers an XML 1.0 character check and a character-by-character remapping between AZERTY and
 * QWERTY layouts. Mappings start empty and are registered with putMapping, which fills a forward
 * map and a reverse map together. The two conversions look up each character and copy unmapped
 * ones unchanged. Both conversions reuse one static StringBuilder without locking, so they must
 * not run concurrently.
 */
package fr.pelsator.sm.client.common;

import java.util.HashMap;

public final class Tools {

    private static HashMap<String,String> map   = new HashMap<>();
    private static HashMap<String,String> rmap  = new HashMap<>();
    private static StringBuilder sb             = new StringBuilder();

    private Tools() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Accepts tab, line feed, carriage return and the XML 1.0 Char ranges, and excludes the
     * surrogate block and U+FFFE and U+FFFF. The argument is a code point, so supplementary
     * characters pass too.
     */
    public static boolean isLegalXmlChar(int character) {
        return ( character == 0x9 ||
                 character == 0xA ||
                 character == 0xD ||
                (character >= 0x20    && character <= 0xD7FF) ||
                (character >= 0xE000  && character <= 0xFFFD) ||
                (character >= 0x10000 && character <= 0x10FFFF));
    }

    /**
     * The reverse map keeps only the last key for a given target. For example, after
     * putMapping("a","q") and then putMapping("b","q"), qwertyToAzerty turns "q" into "b".
     */
    public static void putMapping(String char1, String char2) {
        map.put(char1, char2);
        rmap.put(char2, char1);
    }

    public static String azertyToQwerty(String str){
        String key;
        sb.setLength(0);
        // Lookup works per UTF-16 char, so a multi-character key registered with putMapping never
        // matches. A null string throws NullPointerException.
        for (char c: str.toCharArray()) {
            key = Character.toString(c);
            if (map.containsKey(key)) {
                sb.append(map.get(key));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String qwertyToAzerty(String str){
        String key;
        sb.setLength(0);
        for (char c: str.toCharArray()) {
            key = Character.toString(c);
            if (rmap.containsKey(key)) {
                sb.append(rmap.get(key));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
