/*
 * Robolectric test that launches the app through TestHilfe.starte and lays out the window at a
 * fixed phone size. It then prints the activity class and every non-empty text of the visible
 * views, in tree order. It asserts nothing; it fails only if starting or layout throws.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Startet die App wie der Launcher (mvn -q test -Dtest=AppStart) und zeigt die geöffnete Ansicht mit ihren Texten.
 * Gehört nicht zum normalen Testlauf.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity screen = TestHilfe.starte().get();
        System.out.println("Ansicht: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        // Measures with EXACTLY specs, so the whole window is laid out at 1080 by 1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        zeigeTexte(root);
    }

    private static void zeigeTexte(View view) {
        // Returning before the recursion skips invisible and gone views together with all their
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces, so each text prints on one output line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            // Depth first, children in index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) zeigeTexte(((ViewGroup) view).getChildAt(i));
        }
    }
}
