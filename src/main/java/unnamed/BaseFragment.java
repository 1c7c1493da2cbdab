package unnamed;

/**
 * Adds no members; serves only as a shared supertype.
 */
public class BaseFragment extends androidx.fragment.app.g {
}
