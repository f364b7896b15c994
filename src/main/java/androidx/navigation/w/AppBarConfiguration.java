package androidx.navigation.w;

import android.annotation.SuppressLint;

import java.util.HashSet;
import java.util.Set;

/**
 * Configuration options for the app bar.
 *
 * <p>Holds the set of top level destinations and optionally a layout that can be opened
 * to access the other top level destinations. */
public final class AppBarConfiguration {
    /**
     * Ids of the top level destinations. They are checked against a destination and each of its
     * parents.
     */
    private final Set<Integer> mTopLevelDestinations;
    private final androidx.customview.widget.Openable mOpenableLayout;

    /**
     * Callback type passed on by the builder.
     */
    public interface OnNavigateUpListener {
    }

    private AppBarConfiguration(
            Set<Integer> topLevelDestinations,
            androidx.customview.widget.Openable openableLayout,
            OnNavigateUpListener navigateUpCallback) {
        // The builder's own set is stored without copying, so configurations built from the same
        // builder share one set.
        this.mTopLevelDestinations = topLevelDestinations;
        this.mOpenableLayout = openableLayout;
    }

    /**
     * @return the openable layout, or null if none was set
     */
    public androidx.customview.widget.Openable getOpenableLayout() {
        return mOpenableLayout;
    }

    /**
     * @return Set of top level destinations
     */
    public Set<Integer> getTopLevelDestinations() {
        return mTopLevelDestinations;
    }

    public static final class Builder {
        private final Set<Integer> mTopLevelDestinations = new HashSet<>();
        private androidx.customview.widget.Openable mOpenableLayout;
        private OnNavigateUpListener mFallbackOnNavigateUpListener;

        /**
         * Constructs a new builder given the id's of the top level destinations.
         *
         * @param topLevelDestinationIds the ids of the set of top level destinations
         */
        public Builder(int... topLevelDestinationIds) {
            // Duplicate ids collapse into one. Passing no ids gives an empty set, so no
            // destination counts as top level.
            for (int id : topLevelDestinationIds) {
                mTopLevelDestinations.add(id);
            }
        }

        @SuppressLint("SyntheticAccessor")
        public AppBarConfiguration build() {
            return new AppBarConfiguration(mTopLevelDestinations, mOpenableLayout,
                    mFallbackOnNavigateUpListener);
        }
    }
}
