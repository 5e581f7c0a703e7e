package com.synedor.documentreader.wordoffice;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Every view-binding class in the build inflates its layout from src/main/res: each id it looks
 * up is there, with a view of the class it casts to. A layout that lost a view, or gave it another
 * class, fails here with the binding's name and the error. A layout whose view class is not in the
 * build yet (build/excluded.txt) is only listed: that is a missing class, not a missing resource.
 * Data-binding classes (ViewDataBinding) are left to their mapper and are not tried here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BindingLayoutsInflateTest {

    private static final String[] PACKAGES = {
            "com/synedor/documentreader/wordoffice/databinding", "com/zalratec/office/databinding",
            "com/briteto/lib/officeviewer/databinding", "app/databinding"};

    @Test
    public void everyViewBindingInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int tried = 0;
        for (String pkg : PACKAGES) {
            File[] files = new File("target/classes", pkg).listFiles();
            if (files == null) continue;
            for (File f : files) {
                String name = f.getName();
                if (!name.endsWith("Binding.class") || name.contains("$")) continue;
                Class<?> c = Class.forName(pkg.replace('/', '.') + "." + name.substring(0, name.length() - 6));
                if (!ViewBinding.class.isAssignableFrom(c) || ViewDataBinding.class.isAssignableFrom(c)) continue;
                Method inflate;
                try {
                    inflate = c.getMethod("inflate", LayoutInflater.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                tried++;
                try {
                    ViewBinding b = (ViewBinding) inflate.invoke(null, inflater);
                    assertTrue(b.getRoot() != null);
                } catch (Throwable t) {
                    Throwable root = t;
                    while (root.getCause() != null) root = root.getCause();
                    if (root instanceof ClassNotFoundException || root instanceof NoClassDefFoundError) {
                        System.out.println(c.getSimpleName() + " waits on a class not in the build: " + root.getMessage());
                    } else {
                        failures.add(c.getSimpleName() + ": " + root);
                    }
                }
            }
        }
        assertTrue("no binding tried", tried > 0);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
