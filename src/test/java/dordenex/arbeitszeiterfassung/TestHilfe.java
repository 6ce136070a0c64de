package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Gemeinsame Schritte der Tests: die App wie der Launcher starten, einen Job einrichten, Tage eintragen. */
final class TestHilfe {

    private TestHilfe() {
    }

    /** Robolectric beginnt jeden Test mit neuen Daten, die statischen Felder der App aber bleiben: zurücksetzen. */
    static void frisch() {
        Einstellungen.aktJob = null;
        Einstellungen.Datenbank = null;
        Einstellungen.mPreferenzen = null;
    }

    /** startet MainActivity wie der Launcher und liefert die Activity, die sie öffnet */
    static ActivityController<? extends Activity> starte() {
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return folgende(main);
    }

    /** öffnet die Activity, die von gestartet hat (null, wenn keine) */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> folgende(Activity von) {
        Intent intent = shadowOf(von).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> klasse =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(klasse, intent).setup();
            ShadowLooper.idleMainLooper();
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** erster Start: die Job-Einrichtung öffnet sich und wird verlassen; liefert die nächste Ansicht */
    static ActivityController<? extends Activity> einrichten() {
        ActivityController<? extends Activity> setup = starte();
        setup.pause().stop().destroy();
        Activity main = folgende(setup.get()).get();
        return folgende(main);
    }

    /** erteilt die zuletzt erfragte Berechtigung, wie das System es nach der Frage meldet */
    static void erlaube(Activity a) {
        ShadowActivity.PermissionsRequest frage = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(frage.requestedPermissions);
        a.onRequestPermissionsResult(frage.requestCode, frage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
    }

    /** verlässt eine Ansicht, die beim Schliessen die App neu startet, und liefert die Ansicht nach MainActivity */
    static Activity verlasse(ActivityController<? extends Activity> c) {
        c.pause().stop().destroy();
        return ueberMain(c.get());
    }

    /** folgt dem Neustart über MainActivity bis zur Ansicht, die sie öffnet */
    static Activity ueberMain(Activity von) {
        ShadowLooper.idleMainLooper();
        return folgende(folgende(von).get()).get();
    }

    /** die angezeigte Seite des Pagers (Monat oder Tag) */
    static View seite(Activity a) {
        ViewPager p = a.findViewById(R.id.pager);
        return a.getFragmentManager().findFragmentByTag("seite:" + p.getId() + ":" + p.getCurrentItem()).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** trägt im Monat eine Schicht von-bis (Minuten) mit Pause ein, wie die Tagesansicht es tut */
    static void schicht(Arbeitsmonat monat, int tag, int von, int bis, int pause) {
        ContentValues werte = monat.getArbeitstag(tag);
        werte.put("zusatz_1", Einstellungen.ARBEITSZEIT);
        werte.put("von_1", von);
        werte.put("bis_1", bis);
        werte.put("pause", pause);
        monat.updateTag(werte);
    }
}
