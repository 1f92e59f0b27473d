/*
 * Inflates every layout that has a generated view-binding class, so a binding that no longer fits
 * its layout fails here. Each layout resource name is turned into its binding class name, and
 * layouts with no such class are skipped. The number of bound layouts must then exceed a floor.
 */
package com.belvofen.fulcrum.databinding;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.belvofen.fulcrum.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutBindingTest {

    /** Inflates every layout whose binding class is in the build; bind() throws on a missing or mistyped view. */
    @Test
    public void everyBoundLayoutInflatesAndBinds() throws Exception {
        // The app theme is applied so that theme attributes used in the layouts resolve during
        // inflation.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        int bound = 0;
        for (Field layout : R.layout.class.getFields()) {
            // The class name is this package, plus the layout name in camel case, plus Binding;
            // item_record_row would become ItemRecordRowBinding.
            StringBuilder name = new StringBuilder(getClass().getPackage().getName()).append('.');
            for (String part : layout.getName().split("_")) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            Class<?> binding;
            try {
                binding = Class.forName(name.append("Binding").toString());
            } catch (ClassNotFoundException notInBuild) {
                continue;
            }
            FrameLayout parent = new FrameLayout(inflater.getContext());
            try {
                // Layouts with a merge root have no three-argument inflate, only one that takes
                // the parent, and the catch falls back to that one.
                Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                inflate.invoke(null, inflater, parent, false);
            } catch (NoSuchMethodException mergeRoot) {
                binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
            }
            bound++;
        }
        // If the name mapping stopped finding binding classes, every layout would be skipped
        // without an error. Requiring more than 90 bound layouts makes that case fail instead.
        assertTrue("bound " + bound, bound > 90);
    }
}
