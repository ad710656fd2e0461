/*
 * Launches the app's launcher activity, found through the package manager's launch intent rather
 * than by a fixed class, with the server rule in place. It then prints the activity's title and
 * the text of every visible text view on its screen. Views are visited depth-first from the
 * window's decor view, and a hidden view hides its whole subtree.
 */
package de.welbevo.logistiqo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.welbevo.logistiqo.server.ServerRule;

/**
 * The start: launches the manifest's launcher activity under Robolectric and prints what its screen shows.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    /**
     * As a class rule it is applied once around all tests of this class, not around each test.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and that null would throw here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Returning here skips the children too, so a visible view inside a gone layout is never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels and input are printed
        // as well, but an empty text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the printout is a flat list in layout
                // order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
