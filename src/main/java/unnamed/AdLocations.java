package unnamed;

public class AdLocations {
    public static final int MAIN = 2;
}
