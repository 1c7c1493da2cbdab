package unnamed;

/**
 * The puzzle servers, set by the system properties puzzle.server and puzzle.server.secondary
 * (this machine when unset). A template takes the language, the month and the day.
 */
public class ServerUrls {

    public static final String PATH = "/%s/%02d-%02d.txt";

    public static String getPrimaryTemplate() {
        return System.getProperty("puzzle.server", "http://localhost:8086") + PATH;
    }

    public static String getSecondaryTemplate() {
        return System.getProperty("puzzle.server.secondary", System.getProperty("puzzle.server", "http://localhost:8086")) + PATH;
    }
}
