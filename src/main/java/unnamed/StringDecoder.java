package unnamed;

/**
 * The strings the code hides (ad units, publisher id, privacy page) stay hidden: decode hands its
 * argument back unchanged and decodes nothing.
 */
public class StringDecoder {

    public static String decode(String encoded) {
        return encoded;
    }
}
