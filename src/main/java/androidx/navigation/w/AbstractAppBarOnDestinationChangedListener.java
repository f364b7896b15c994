package androidx.navigation.w;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.FloatingWindow;
import androidx.navigation.NavDestination;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.customview.widget.Openable;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of {@link NavController.OnDestinationChangedListener} that updates the action bar title and
 * indicator when the destination changes, animating the drawer toggle icon for top level
 * destinations.
 */
abstract class AbstractAppBarOnDestinationChangedListener implements NavController.OnDestinationChangedListener {

    /**
     * Held weakly so this listener does not keep the layout alive. Stays null when the
     * configuration had no layout, which lets onDestinationChanged tell "never had one" apart from
     * "was collected".
     */
    private final WeakReference<Openable> mOpenableLayoutWeakReference;
    private final Set<Integer> mTopLevelDestinations;
    private final Context mContext;
    /**
     * Created on the first call to setActionBarUpIndicator(). Once it exists, later indicator
     * changes animate instead of jumping.
     */
    private DrawerArrowDrawable mArrowDrawable;
    /**
     * The animator that is currently running, if any. It is cancelled before a new one starts so
     * two animators never drive the same progress.
     */
    private ValueAnimator mAnimator;

    AbstractAppBarOnDestinationChangedListener(Context context, AppBarConfiguration configuration) {
        this.mContext = context;
        mTopLevelDestinations = configuration.getTopLevelDestinations();
        Openable openableLayout = configuration.getOpenableLayout();
        if (openableLayout != null) {
            mOpenableLayoutWeakReference = new WeakReference<>(openableLayout);
        } else {
            mOpenableLayoutWeakReference = null;
        }
    }

    /**
     * Progress 0 is used for the drawer icon and 1 for the up indicator. The first call sets the
     * progress directly and later calls animate from the current value.
     */
    private void setActionBarUpIndicator(boolean shouldShowDrawerIcon) {
        boolean wasAnimated = mArrowDrawable != null;
        if (!wasAnimated) {
            mArrowDrawable = new DrawerArrowDrawable(mContext);
        }
        int contentDescRes = shouldShowDrawerIcon ? StringResourceIds.nav_app_bar_open_drawer_description
                : StringResourceIds.nav_app_bar_navigate_up_description;
        // The content description is applied before any animation, so it already matches the final
        // state while the icon is still moving.
        setNavigationIcon(mArrowDrawable, contentDescRes);

        float endValue = shouldShowDrawerIcon ? 0f : 1f;
        if (wasAnimated) {
            // Starting from the current progress lets an interrupted animation continue from where
            // it stopped instead of snapping back.
            float startValue = mArrowDrawable.getProgress();
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // ObjectAnimator finds "progress" by reflection, through a setProgress method on the
            // drawable. Renaming that setter stops the animation.
            mAnimator = ObjectAnimator.ofFloat(mArrowDrawable, "progress", startValue,
                    endValue);
            mAnimator.start();
        } else {
            mArrowDrawable.setProgress(endValue);
        }
    }

    /**
     * A null drawable, always passed with 0, means the indicator is hidden entirely.
     */
    protected abstract void setNavigationIcon(Drawable indicatorDrawable,
            int contentDescRes);

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination,
            Bundle arguments) {
        if (destination instanceof FloatingWindow) {
            // These destinations leave the action bar unchanged
            return;
        }
        Openable openableLayout = mOpenableLayoutWeakReference != null
                ? mOpenableLayoutWeakReference.get() : null;
        if (mOpenableLayoutWeakReference != null && openableLayout == null) {
            // The layout this listener was tied to has been garbage collected,
            // so this instance stops listening
            controller.removeOnDestinationChangedListener(this);
            return;
        }
        // A null label leaves the current title untouched.
        CharSequence label = destination.getLabel();
        if (label != null) {
            // Fill in the {argument} placeholders of the label with the argument values
            StringBuffer title = new StringBuffer();
            // The reluctant .+? matches each placeholder on its own. For "{a} to {b}" it finds a
            // and b, not one name spanning "a} to {b". For example, "Order {id}" with id=42
            // becomes "Order 42".
            Pattern fillInPattern = Pattern.compile("\\{(.+?)\\}");
            Matcher matcher = fillInPattern.matcher(label);
            while (matcher.find()) {
                String argName = matcher.group(1);
                if (arguments != null && arguments.containsKey(argName)) {
                    // The value is appended raw after an empty replacement, so any $ or \ in an
                    // argument value is not read as a group reference.
                    matcher.appendReplacement(title, "");
                    title.append(arguments.get(argName).toString());
                } else {
                    // A placeholder with no matching argument throws, including when arguments is
                    // null. The title is then not set and the indicator is not updated.
                    throw new IllegalArgumentException("Could not find " + argName + " in "
                            + arguments + " to fill label " + label);
                }
            }
            // Copies the text after the last placeholder. A label with no placeholders is copied
            // whole.
            matcher.appendTail(title);
            setTitle(title);
        }
        // True when the destination or any of its parents has an id in the top level set.
        boolean isTopLevelDestination = NavigationUI.matchDestinations(destination,
                mTopLevelDestinations);

        // Top level with no layout hides the indicator. Top level with a layout shows the drawer
        // icon. Everything else shows the up indicator.
        if (openableLayout == null && isTopLevelDestination) {
            setNavigationIcon(null, 0);
        } else {
            boolean shouldShowDrawerIcon = openableLayout != null && isTopLevelDestination;
            setActionBarUpIndicator(shouldShowDrawerIcon);
        }
    }

    protected abstract void setTitle(CharSequence title);
}
