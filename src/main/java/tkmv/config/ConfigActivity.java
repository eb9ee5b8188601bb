package tkmv.config;

import tkmv.model.Theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.SettingsFragment;

import tkmv.R;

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
        setContentView(R.layout.activity_config);
        Intent intent = this.getIntent();
        // A missing intent counts as not coming from login.
        boolean fromLoginActivity = intent != null ? intent.getBooleanExtra("FROM_LOGIN_ACTIVITY", false) : false;
        if (savedInstanceState != null) {
            // Pages restored with the activity are popped, so the new root page below leaves no
            // stale back stack entries.
            this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        SettingsFragment setting = new SettingsFragment(0);
        // Set before the commit so the fragment sees it when it builds its preferences.
        setting.loginCategoryAdded = fromLoginActivity;
        fragmentTransaction.replace(R.id.settings_container, setting);
        // The settings fragment is not put on the back stack, so back from it leaves the activity.
        fragmentTransaction.commit();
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
        // Pages pushed by showFragment exist only when the back stack is non-empty. Only then are
        // the title and the up arrow undone.
        {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                // The root title is kept in savedTitle; each pushed page's title is the name of
                // its back stack entry.
                if (count > 1) {
                    ActionBar actionBar = this.getSupportActionBar();
                    actionBar.setTitle(getSupportFragmentManager().getBackStackEntryAt(count - 2).getName());
                } else if (this.savedTitle != null) {
                    ActionBar actionBar = this.getSupportActionBar();
                    actionBar.setTitle(this.savedTitle);
                    this.savedTitle = null;
                }

                ActionBar actionBar1 = this.getSupportActionBar();
                if (actionBar1 != null) {
                    actionBar1.setDisplayHomeAsUpEnabled(count > 1);
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Saves the root title for onBackPressed, shows the up arrow, and replaces the container
     * with a fragment that can be popped with back.
     */
    public final void showFragment(Fragment fragment, String title) {
        ActionBar actionBar = this.getSupportActionBar();
        if (this.savedTitle == null) {
            this.savedTitle = actionBar.getTitle();
        }
        actionBar.setTitle(title);
        ActionBar actionBar1 = this.getSupportActionBar();
        if (actionBar1 != null) {
            actionBar1.setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        fragmentTransaction.replace(R.id.settings_container, fragment);
        // The transaction is put on the back stack named with the page title.
        fragmentTransaction.addToBackStack(title);
        fragmentTransaction.commit();
    }
}
