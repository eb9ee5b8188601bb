package tkmv.config;

import tkmv.model.Theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import settings.SettingsFragment;

public final class ConfigActivity extends AppCompatActivity {
    public CharSequence savedTitle;

    public ConfigActivity() {
        super();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate() so the views inflated there use it.
        setTheme(Theme.getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(2131427359);
        Intent intent = this.getIntent();
        // A missing intent counts as not coming from login.
        boolean fromLoginActivity = intent != null ? intent.getBooleanExtra("FROM_LOGIN_ACTIVITY", false) : false;
        BackStackRecord fragmentTransaction = new BackStackRecord(this.getSupportFragmentManager());
        SettingsFragment setting = new SettingsFragment(0);
        // Set before the commit so the fragment sees it when it builds its preferences.
        setting.loginCategoryAdded = fromLoginActivity;
        fragmentTransaction.i(2131231052, setting);
        // The settings fragment is not put on the back stack, so back from it leaves the activity.
        fragmentTransaction.d(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onBackPressed() {
        ArrayList backStackFragments;
        // Pages pushed by showFragment exist only when the back stack is non-empty. Only then are
        // the title and the up arrow undone.
        if ((backStackFragments = getSupportFragmentManager().d) != null) {
            if (backStackFragments.size() > 0) {
                // Only one title is kept. After two nested showFragment calls, the first back
                // restores the second-level title and the next back restores none.
                if (this.savedTitle != null) {
                    ActionBar actionBar = this.getSupportActionBar();
                    actionBar.t(this.savedTitle);
                    this.savedTitle = null;
                }

                ActionBar actionBar1 = this.getSupportActionBar();
                if (actionBar1 != null) {
                    actionBar1.p(false);
                    actionBar1.r();
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Saves the current title for onBackPressed, shows the up arrow, and replaces the container
     * with a fragment that can be popped with back.
     */
    public final void showFragment(Fragment fragment, String title) {
        ActionBar actionBar = this.getSupportActionBar();
        this.savedTitle = actionBar.g();
        actionBar.t(title);
        ActionBar actionBar1 = this.getSupportActionBar();
        if (actionBar1 != null) {
            actionBar1.p(true);
            actionBar1.r();
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
        fragmentTransaction.b = 2130771997;
        fragmentTransaction.c = 2130771996;
        fragmentTransaction.d = 2130771995;
        fragmentTransaction.e = 2130771998;
        fragmentTransaction.i(2131231052, fragment);
        // The transaction is marked for the back stack with no name. It throws if the transaction
        // forbids back-stack entries.
        if (!fragmentTransaction.h) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        } else {
            fragmentTransaction.g = true;
            fragmentTransaction.i = null;
            fragmentTransaction.d(false);
        }
    }
}
