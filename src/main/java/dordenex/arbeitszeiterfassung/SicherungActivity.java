/*
 * Lists the database backups in a storage folder and lets the user restore or delete one, or
 * create a new one. onCreate needs write permission to external storage. With it, onCreate builds
 * the static BACKUP_PATH and calls resetListe, which fills two parallel lists from the folder: raw
 * file names and display labels. Tapping a row stores its index in aSicherung and opens a popup
 * menu whose handler uses that index in both lists. Backup and restore run as tasks. Leaving the
 * activity other than by a configuration change starts MainActivity.
 */
package dordenex.arbeitszeiterfassung;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SicherungActivity extends Activity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Assigned only while no current job is set; the rest of the code reads its data through
     * static fields of Einstellungen.
     */
    private Einstellungen mEinstellungen;
    /**
     * Static, so it keeps the last built path across instances; resetListe reads it and must run
     * only after onCreate has set it.
     */
    private static String BACKUP_PATH;
    final Context context = this;
    /**
     * Raw file names of the backups; entry i matches entry i of tSicherungen, so both lists must
     * be filled and cleared together.
     */
    private ArrayList<String> fSicherungen = new ArrayList<>();
    /**
     * Display labels shown by the list adapter, one per file name in fSicherungen.
     */
    private ArrayList<String> tSicherungen = new ArrayList<>();
    private ListAdapter myAdapter;
    /**
     * Row index of the last tapped backup, set before the popup menu opens and read by its
     * handlers and by the delete dialog.
     */
    private int aSicherung;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Einstellungen.aktJob== null) {
            mEinstellungen = new Einstellungen(this);
        }
        setContentView(R.layout.activity_sicherung);
        // check for write permission
        if(ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            //Variante für API < 23 bzw. wenn vorher schon einmal die berechtigung vorhanden war
            try {
                // app_verzeichnis and backupVerzeichnis are joined without a separator, so any
                // slash between them has to come from those values.
                BACKUP_PATH = Environment.getExternalStorageDirectory()
                        .toString()+"/"+ Einstellungen.res
                        .getString(R.string.app_verzeichnis) + Einstellungen.backupVerzeichnis;
                TextView t_pfadinfo = (TextView) findViewById(R.id.infoSicherungPfad);
                t_pfadinfo.setText(BACKUP_PATH);
                resetListe();
            } catch (Exception e) {
                // Any failure while building the path or reading the folder ends in a dialog whose
                // OK button closes the activity.
                AlertDialog.Builder ad = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.title_activity_sicherung)
                        .setMessage(R.string.export_keinZugriff)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    // Do something when button is pressed
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                ad.create().show();
            }
        } else {
            // Without the permission, an explanation dialog comes first if the system asks for
            // one; otherwise the permission is requested directly. The list is filled when a grant
            // recreates the activity.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Variante für API 23 und höher
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.info_keine_berechtigung));
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogReset, int id) {
                                ActivityCompat.requestPermissions(SicherungActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Einstellungen.RECHTE_ANFORDERUNG);
                            }
                        });
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Einstellungen.RECHTE_ANFORDERUNG);
            }
        }
    }
    /**
     * Closes the activity when the request was cancelled (empty results) or denied, and recreates
     * it on a grant. Only one permission is requested, so index 0 is that permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == Einstellungen.RECHTE_ANFORDERUNG
                && (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            Toast.makeText(this, getString(R.string.err_keine_berechtigung),
                    Toast.LENGTH_LONG).show();
            finish();
        } else if (requestCode == Einstellungen.RECHTE_ANFORDERUNG) {
            recreate();
        }
    }
    /**
     * Rebuilds both lists from the files in BACKUP_PATH and installs a new adapter over the
     * labels; it runs on start and after each deletion. A missing folder leaves both lists empty,
     * so the no-backup text is shown.
     */
    private void resetListe() {
        TextView t_nobackup = (TextView) findViewById(R.id.textBackup);
        final String f_Zusatz = Einstellungen.res.getString(R.string.export_keine_sicherung);
        fSicherungen.clear();
        tSicherungen.clear();
        File path = new File(BACKUP_PATH);
        if (path.exists()) {
            // The filter is used only for its side effect: it records every entry and returns
            // false, so the array listFiles returns stays empty and is ignored. Entries appear in
            // the order the file system lists them.
            path.listFiles(new FileFilter() {
                long d;
                DateFormat dateformater =
                        java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                                java.text.DateFormat.MEDIUM);
                // File names are expected to start with a timestamp in this pattern;
                // DateFormat.parse reads only a leading match, so text after the timestamp does
                // not force the fallback.
                DateFormat eingabe = new SimpleDateFormat("dd-MM-yyyy_HH.mm.ss");

                @Override
                public boolean accept(File file) {
                    fSicherungen.add(file.getName());
                    try {
                        d = eingabe.parse(file.getName()).getTime();
                        tSicherungen.add(dateformater.format(d));
                    } catch (ParseException e) {
                        // A name that does not parse is still listed, as its raw name plus the
                        // export_keine_sicherung suffix, so indexes stay aligned with
                        // fSicherungen.
                        tSicherungen.add(file.getName() + f_Zusatz);
                    }
                    return false;
                }
            });
        }
        if (fSicherungen.isEmpty()) {
            t_nobackup.setText(R.string.backup_nobackup);
        } else {
            t_nobackup.setText(R.string.backup_restore);
        }
        myAdapter = null;
        // The adapter wraps tSicherungen itself; each call replaces the adapter on the ListView.
        myAdapter = new ArrayAdapter<String>(
                getApplicationContext(),
                R.layout.sicherung_zeile,
                tSicherungen);
        ListView l = (ListView) findViewById(R.id.listeSicherung);
        l.setAdapter(myAdapter);
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> AdapterView, View view, int position, long id) {
                aSicherung = position;
                showMenu(view);
            }
        });
    }

    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.sicherung);
        popup.show();
    }

    /**
     * Handles the popup choice for the row in aSicherung. Delete asks first; on yes it removes the
     * file by its raw name, reloads the list and toasts the label with success or failure text.
     * Restore first sets the reset_m preference, then starts RestoreTask with the raw name.
     * Returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Prefix for the restore failure toast: the row's label plus a space.
        String meldung = tSicherungen.get(aSicherung) + " ";
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.frage_delete)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.backup_item_delete)
                    .setPositiveButton(R.string.ja,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogDel, int id) {
                                    // Reads aSicherung when the user confirms, taking label and
                                    // file name before resetListe replaces the lists.
                                    String meldung = tSicherungen.get(aSicherung) + " ";
                                    DatenbankBackup mBackup = new DatenbankBackup(Einstellungen.Datenbank);
                                    if (mBackup.delete(fSicherungen.get(aSicherung)))
                                        meldung = meldung + Einstellungen.res.getString(R.string.delete_toast_erfolg);
                                    else
                                        meldung = meldung + Einstellungen.res.getString(R.string.delete_toast_miserfolg);
                                    // Runs after the name and label are read; it clears and
                                    // refills both lists, so aSicherung may point to a different
                                    // row afterwards.
                                    resetListe();
                                    Toast toast = Toast.makeText(context, meldung, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                    )
                    .setNegativeButton(R.string.nein,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogDel, int id) {
                                }
                            }
                    );
            builder.create().show();
        } else if (id == R.id.action_restore) {
            SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
            // reset_m is written before the task starts; apply stores it asynchronously.
            editor.putBoolean("reset_m", true);
            editor.apply();
            RestoreTask restoreTask = new RestoreTask(this);
            try {
                restoreTask.execute(fSicherungen.get(aSicherung));
            } catch (IndexOutOfBoundsException e) {
                meldung = meldung + Einstellungen.res.getString(R.string.restore_toast_miserfolg);
                Toast toast = Toast.makeText(this, meldung, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        return false;
    }

    /**
     * Click handler for buttonSicherung: starts SicherungTask, which backs up and then finishes
     * this activity, and tells BackupManager the data changed. The BackupManager call runs right
     * after execute, before the task has finished.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSicherung:
                SicherungTask sicherungTask = new SicherungTask(this);
                sicherungTask.execute("");
                requestBackup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change recreates this activity, so MainActivity is started only when the
        // activity really goes away, for example after a task calls finish.
        if (!isChangingConfigurations()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
    }
    public void requestBackup() {
        BackupManager bm = new BackupManager(this);
        // dataChanged only schedules a backup with the system backup service; it does not run one
        // here.
        bm.dataChanged();
    }
}
