package com.synedor.documentreader.wordoffice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * The program's start (README): launches the manifest's launcher activity under Robolectric,
 * takes it to resumed, saves a PNG of its window as target/start.png and prints the text it shows.
 * Where the Application class or the launcher is not in the build yet, it says which file keeps it
 * out, and the first error that build/converge.py saw there.
 * Run alone: mvn -q test -Dtest=StartProgram
 */
public class StartProgram {

    static String manifest() throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
    }

    /** The activity whose intent filter holds the LAUNCHER category. */
    static String launcher(String manifest) {
        Matcher m = Pattern.compile("<activity\\s[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*LAUNCHER", Pattern.DOTALL).matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    static String application(String manifest) {
        Matcher m = Pattern.compile("<application\\s[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    /** Why a class is not in the build: its line on build/excluded.txt. */
    static String whyMissing(String className) throws Exception {
        String base = className.replace('.', '/');
        for (String line : Files.readAllLines(Paths.get("build/excluded.txt"))) {
            if (line.startsWith(base + ".kt") || line.startsWith(base + ".java")) {
                return line.replace('\t', ' ');
            }
        }
        return "no file of that name in src/main/java";
    }

    static boolean inBuild(String className) {
        try {
            Class.forName(className, false, StartProgram.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Test
    public void start() throws Exception {
        String manifest = manifest();
        String app = application(manifest);
        String launcher = launcher(manifest);
        assertTrue("the manifest names no launcher", launcher != null);
        for (String cls : new String[]{app, launcher}) {
            if (cls != null && !inBuild(cls)) {
                System.out.println("START: " + cls + " is not in the build yet, so the program can't start: " + whyMissing(cls));
                return;
            }
        }
        // Robolectric loads Launch in its own class loader, so the name goes through a property.
        System.setProperty("start.launcher", launcher);
        Result r = JUnitCore.runClasses(Launch.class);
        r.getFailures().forEach(f -> System.out.println("START failed: " + f.getTrace()));
        assertTrue(r.wasSuccessful());
    }

    /** Runs the launcher inside Robolectric, with the manifest's own Application. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class Launch {
        @Test
        @SuppressWarnings("unchecked")
        public void launch() throws Exception {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(System.getProperty("start.launcher"));
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("START: " + cls.getName() + " resumed; window saved as " + png.getPath());
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("START: it shows:" + (text.length() == 0 ? " no text" : text));
        }

        static void collectText(View v, StringBuilder out) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.append("\n  ").append(((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) collectText(g.getChildAt(i), out);
            }
        }
    }
}
