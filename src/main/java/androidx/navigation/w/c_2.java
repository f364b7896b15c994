package androidx.navigation.w;

import android.annotation.SuppressLint;

import java.util.HashSet;
import java.util.Set;

/**
 * Configuration options for the app bar.
 *
 * <p>Holds the set of top level destinations and optionally a layout that can be opened
 * to access the other top level destinations. */
public final class c_2 {
    /**
     * Ids of the top level destinations. They are checked against a destination and each of its
     * parents.
     */
    private final Set<Integer> a;
    private final androidx.customview.widget.Openable b;

    /**
     * Callback type passed on by the builder.
     */
    public interface c_3 {
    }

    private c_2(
            Set<Integer> topLevelDestinations,
            androidx.customview.widget.Openable openableLayout,
            c_3 navigateUpCallback) {
        // The builder's own set is stored without copying, so configurations built from the same
        // builder share one set.
        this.a = topLevelDestinations;
        this.b = openableLayout;
    }

    /**
     * @return the openable layout, or null if none was set
     */
    public androidx.customview.widget.Openable a() {
        return b;
    }

    /**
     * @return Set of top level destinations
     */
    public Set<Integer> b() {
        return a;
    }

    public static final class b {
        private final Set<Integer> a = new HashSet<>();
        private androidx.customview.widget.Openable b;
        private c_3 c;

        /**
         * Constructs a new builder given the id's of the top level destinations.
         *
         * @param topLevelDestinationIds the ids of the set of top level destinations
         */
        public b(int... topLevelDestinationIds) {
            // Duplicate ids collapse into one. Passing no ids gives an empty set, so no
            // destination counts as top level.
            for (int id : topLevelDestinationIds) {
                a.add(id);
            }
        }

        @SuppressLint("SyntheticAccessor")
        public c_2 a() {
            return new c_2(a, b, c);
        }
    }
}
