package androidx.navigation.w;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Updates the support action bar of an activity when the destination changes.
 */
class b extends a {

    private final AppCompatActivity f;

    b(AppCompatActivity activity,
            c_2 configuration) {
        // The context passed to the superclass comes from the drawer toggle delegate rather than
        // from the activity itself.
        super(activity.getDrawerToggleDelegate().getActionBarThemedContext(), configuration);
        this.f = activity;
    }

    @Override
    protected void c(Drawable indicatorDrawable, int contentDescRes) {
        // The activity must have a support action bar. Otherwise this call fails with a
        // NullPointerException.
        ActionBar supportActionBar = f.getSupportActionBar();
        if(indicatorDrawable == null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            f.getDrawerToggleDelegate().setActionBarUpIndicator(indicatorDrawable, contentDescRes);
        }
    }

    @Override
    protected void d(CharSequence title) {
        f.getSupportActionBar().setTitle(title);
    }
}
