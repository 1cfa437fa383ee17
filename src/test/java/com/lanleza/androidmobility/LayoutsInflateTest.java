/*
 * Checks under Robolectric that the app's layouts inflate. everyBindingInflates lists the compiled
 * view-binding classes in the build output and calls each one's static inflate by reflection,
 * collecting every failure before asserting. layoutsWithoutBindingHaveTheirIds inflates layouts
 * directly and looks up the ids the code expects. Both tests get their inflater from inflater(),
 * which applies R.style.AppTheme so layouts that use theme attributes can resolve them.
 */
package com.lanleza.androidmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.io.File;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inflates every layout through its binding class, so each id the binding needs is in the layout. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    /**
     * Builds a new inflater on each call, over the application wrapped in R.style.AppTheme.
     */
    private LayoutInflater inflater() {
        return LayoutInflater.from(new ContextThemeWrapper(
                org.robolectric.RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    @Test
    public void everyBindingInflates() throws Exception {
        // The path is relative to the working directory. File.list() returns null when the
        // directory is absent, and the next assertion turns that into a failure.
        String[] names = new File("target/classes/com/lanleza/androidmobility/databinding").list();
        assertNotNull(names);
        int n = 0;
        java.util.List<String> failed = new java.util.ArrayList<>();
        for (String name : names) {
            // Only class files whose names end in Binding.class are loaded; any other file in the
            // directory is skipped.
            if (!name.endsWith("Binding.class")) continue;
            Class<?> c = Class.forName("com.lanleza.androidmobility.databinding." + name.replace(".class", ""));
            // The signature is the static inflate(LayoutInflater, ViewGroup, boolean), so invoke
            // takes a null receiver. The throwaway FrameLayout parent with attach set to false
            // supplies layout params without adding the view to it.
            Method inflate = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            try {
                Object binding = inflate.invoke(null, inflater(), new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()), false);
                assertNotNull(name, c.getMethod("getRoot").invoke(binding));
            } catch (java.lang.reflect.InvocationTargetException e) {
                failed.add(name + ": " + e.getCause());
            }
            // Counts failed bindings as well as successful ones.
            n++;
        }
        assertTrue("failed: " + failed, failed.isEmpty());
        // Guards against a near-empty directory making the loop pass vacuously: at least 39
        // bindings must have been tried.
        assertTrue("bindings found: " + n, n >= 39);
    }

    @Test
    public void layoutsWithoutBindingHaveTheirIds() {
        // These layouts have no binding, so each id that code looks up is checked by hand.
        View v = inflater().inflate(R.layout.incoming_trip, null);
        for (int id : new int[] {R.id.tripinfo, R.id.time_remain, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4}) assertNotNull(v.findViewById(id));
        v = inflater().inflate(R.layout.incoming_trip_result, null);
        for (int id : new int[] {R.id.button_close, R.id.winnes_list, R.id.quests_list}) assertNotNull(v.findViewById(id));
        v = inflater().inflate(R.layout.layout_loading_dialog, null);
        assertNotNull(v.findViewById(R.id.mMess));
        // The max of 100 comes from the layout.
        assertEquals(100, ((android.widget.ProgressBar) v.findViewById(R.id.progress)).getMax());
        assertTrue(inflater().inflate(R.layout.spinner_item, null) instanceof android.widget.TextView);
        assertNotNull(inflater().inflate(R.layout.progress_bar, null).findViewById(R.id.pb_bg_view));
    }
}
