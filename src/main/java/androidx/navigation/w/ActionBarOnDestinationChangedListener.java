/*
 * Applies the title and up indicator chosen by the base class to the support action bar of an
 * AppCompatActivity.
 */
package androidx.navigation.w;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Updates the support action bar of an activity when the destination changes.
 */
class ActionBarOnDestinationChangedListener extends AbstractAppBarOnDestinationChangedListener {

    private final AppCompatActivity mActivity;

    ActionBarOnDestinationChangedListener(AppCompatActivity activity,
            AppBarConfiguration configuration) {
        // The drawer arrow is created from the action bar's themed context, so its colors follow
        // the action bar theme.
        super(activity.getDrawerToggleDelegate().getActionBarThemedContext(), configuration);
        this.mActivity = activity;
    }

    @Override
    protected void setNavigationIcon(Drawable indicatorDrawable, int contentDescRes) {
        ActionBar supportActionBar = mActivity.getSupportActionBar();
        // A null drawable means a top-level destination with no openable layout, so the home/up
        // button is hidden.
        if(indicatorDrawable == null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The delegate also sets the content description, which tells whether tapping opens
            // the drawer or navigates up.
            mActivity.getDrawerToggleDelegate().setActionBarUpIndicator(indicatorDrawable, contentDescRes);
        }
    }

    @Override
    protected void setTitle(CharSequence title) {
        mActivity.getSupportActionBar().setTitle(title);
    }
}
