package com.elnorix.PlantsHDWallpaperG;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view, the toolbar and its Up arrow, which goes back
 * to the first parent screen named in getParentClassNamesArray() that can be loaded.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && isParentReachable() && getParentClass() != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Class<?> parentClass = getParentClass();
            if (parentClass != null) {
                Intent intent = new Intent(this, parentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityNavigator.start(this, intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook for the ad service's delayed ad load; screens that show ads override it. The ad service
     * is not rebuilt here (see AdHelper), so nothing calls it.
     */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    private Class<?> getParentClass() {
        for (String name : getParentClassNamesArray()) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    public static class ThemeHelper {
        /**
         * @return whether the app's theme, named in the app_theme string, is the given one
         */
        public boolean isThemeEnabled(Context context, String themeName) {
            return themeName.equals(context.getString(R.string.app_theme));
        }
    }
}
