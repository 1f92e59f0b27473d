/*
 * Checks that the sort-mode list dialog writes its selected value only when it closes with a
 * positive result. A SortModePreference keyed "sorting_mode" is put on a fresh screen. The dialog
 * for that key is given an anonymous target fragment whose findPreference searches that screen.
 * The test then sets the values and selection, closes the dialog with false and then with true,
 * and reads the value back both ways.
 */
package com.belvofen.fulcrum.app.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegerListPreferenceTest {

    @Test
    public void choosingASortModeStoresItsValueOnlyOnOk() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager manager = new PreferenceManager(context);
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        SortModePreference preference = new SortModePreference(context, null);
        preference.setKey("sorting_mode");
        screen.addPreference(preference);

        // The dialog finds its preference by key through the fragment that shows it.
        IntegerListPreference dialog = SortModeIntegerPreference.Companion.newInstance("sorting_mode");
        dialog.setTargetFragment(new PreferenceFragmentCompat() {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            }

            @Override
            public <T extends Preference> T findPreference(CharSequence key) {
                return screen.findPreference(key);
            }
        }, 0);
        // With values {0, 1, 2} and index 2 selected, the value to store is values[2], which is 2.
        dialog.setValues(new int[] {0, 1, 2});
        dialog.setSelectedIndex(2);
        // A negative close must leave nothing stored, so the read falls back to its -1 default.
        dialog.onDialogClosed(false);
        assertEquals(-1, preference.getIntVale(-1));

        dialog.onDialogClosed(true);
        assertEquals(2, preference.getIntVale(-1));
        // Reading default shared preferences directly shows that the value sits under the
        // preference's own key.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("sorting_mode", -1));
    }
}
