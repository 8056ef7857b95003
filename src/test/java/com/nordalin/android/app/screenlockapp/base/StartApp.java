/*
 * Scripts the app by hand under a test runner: it opens the launcher activity, runs the steps from
 * the "steps" system property and, after the start and after each step, prints the top activity's
 * class and the visible texts of the current root. The root is the latest dialog while it is
 * showing and otherwise the top activity's window, and steps act on that same root. Each step ends
 * with settle, so the printout reflects what the step started. An empty property runs no steps; an
 * unknown step throws and stops the run.
 */
package com.nordalin.android.app.screenlockapp.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric is the app's host here. This opens the launcher activity that the
 * manifest names first, runs the steps of the system property "steps" (separated by "|": "tap:TEXT" or
 * "tap:ID_NAME", "type:ID_NAME=TEXT", "back", "png:FILE") and prints the visible texts of the top
 * screen after each one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private Host host;

    @Test
    public void start() throws Exception {
        host = new Host();
        host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        host.settle();
        print("start");
        // split takes a regex, so "|" is escaped; the empty check matters because "".split gives
        // one empty step, which run would reject as unknown.
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            run(step);
            print(step);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return host.top().getWindow().getDecorView();
    }

    private void run(String step) throws Exception {
        // Everything after the first colon is the argument, so a typed value may itself contain
        // colons; for "type:" the part before the first "=" is the id name and the rest is the
        // text, and "back" gets an empty argument.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            Host.tap(root(), arg);
        } else if (step.startsWith("type:")) {
            ((EditText) Host.find(root(), arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.equals("back")) {
            host.top().onBackPressed();
        } else if (step.startsWith("png:")) {
            View root = root();
            // Width and height are floored at 1 because createBitmap rejects a zero size, which a
            // root not yet laid out would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The PNG is written at quality 100 to the path as given, which a relative name
            // resolves against the working directory.
            try (FileOutputStream out = new FileOutputStream(arg)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        host.settle();
    }

    private void print(String step) {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        System.out.println("== " + step + " -> " + host.top().getClass().getSimpleName());
        for (String text : texts) System.out.println("  " + text);
    }

    private void collect(View view, List<String> texts) {
        // A view that is not shown or has no visible area on screen is skipped along with its
        // children, so only what the user could see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on a single line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
