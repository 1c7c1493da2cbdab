package unnamed;

public class PuzzleGroups {
    public static final int ios_cross_500 = 4;
}
