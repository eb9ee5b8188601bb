package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.activity.AppSettings;
import app.activity.ViewerPrefs;

import tkmv.config.ConfigActivity;

/**
 * Clicks and changes on the settings rows, told apart by kind:
 * 5 login settings, 6 tool icon colours, 7 a gesture action list changed (its summary shows the
 * chosen title), 22 theme and font size screen, 23 icon set, 24 hidden menus, and sub-pages
 * (a Fragment class opened in ConfigActivity under a title).
 */
public final class SettingsClickListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /** The tool icon colour choices; the stored value is the index + 1 (see AppSettings.getIconColor). */
    static final String[] ICON_COLOR_NAMES = {"グリーン", "グレー", "スカイブルー", "レッド", "オレンジ", "ピンク", "パープル"};
    static final int[] ICON_COLORS = {1, 2, 3, 4, 5, 6, 7};
    /** The icon set choices: first stores 1, second 2, any other 0. */
    public static final String[] ICON_SET_NAMES = {"アイコンセット1", "アイコンセット2", "アイコンなし"};

    private final int kind;
    private final Object target;
    private final Object payload;
    private Class<?> fragmentClass;

    public SettingsClickListener(int kind, Object target) {
        this(target, kind, null);
    }

    public SettingsClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /** A sub-page: fragmentClass is opened under title. */
    public SettingsClickListener(Fragment fragment, Class<?> fragmentClass, String title, int kind) {
        this(fragment, kind, title);
        this.fragmentClass = fragmentClass;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context context = preference.getContext();
        if (fragmentClass != null) {
            Fragment fragment = (Fragment) target;
            try {
                ((ConfigActivity) fragment.requireActivity()).showFragment((Fragment) fragmentClass.newInstance(), (String) payload);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        switch (kind) {
            case 5:
                context.startActivity(new Intent().setClassName(context, "tkmv.ui.LoginActivity"));
                return true;
            case 6:
                new AlertDialog.Builder(context)
                        .setTitle("ツールアイコンの配色")
                        .setItems(ICON_COLOR_NAMES, (dialog, which) -> new SaveIconColorAction(ICON_COLORS, which).invoke())
                        .show();
                return true;
            case 22:
                ((Fragment) target).startActivity(new Intent().setClassName(context, "tkmv.config.DesignConfig"));
                return true;
            case 23:
                new AlertDialog.Builder(context)
                        .setTitle("アイコンセット")
                        .setItems(ICON_SET_NAMES, (dialog, which) -> {
                            int iconSet = which == 0 ? 1 : which == 1 ? 2 : 0;
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putInt("icon_set", iconSet);
                            AppSettings.iconSet = iconSet;
                            editor.apply();
                        })
                        .show();
                return true;
            case 24: {
                CharSequence[] values = (CharSequence[]) ViewerPrefs.valueCache.keySet().toArray(new CharSequence[0]);
                if (values.length == 0) {
                    Toast.makeText(context, "非表示のメニューはありません", Toast.LENGTH_SHORT).show();
                    return true;
                }
                new AlertDialog.Builder(context)
                        .setTitle("非表示メニュー管理")
                        .setItems(values, (dialog, which) -> {
                            // Removing the value from valueCache and saving makes that item show again.
                            ViewerPrefs.valueCache.remove(values[which]);
                            AppSettings.saveConfig();
                            Toast.makeText(context, values[which] + "を表示に戻しました", Toast.LENGTH_SHORT).show();
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
                return true;
            }
            default:
                return false;
        }
    }

    /** Kind 7: the summary shows the title of the chosen value; the value is stored. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String[] values = (String[]) target;
        String[] titles = (String[]) payload;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(newValue)) {
                preference.setSummary(titles[i]);
                break;
            }
        }
        return true;
    }
}
