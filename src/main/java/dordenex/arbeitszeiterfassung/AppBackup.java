package dordenex.arbeitszeiterfassung;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

public class AppBackup extends BackupAgentHelper {
	// A key to uniquely identify the set of backup data
	static final String DATENBANK_BACCKUP_KEY = "datenbank";
	// FileBackupHelper resolves names under files/, the database lies in databases/ beside it
	static final String DATENBANK_DATEI = "../databases/arbeitsstundendb";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		// Registers the database file under DATENBANK_BACCKUP_KEY, so it is backed up and restored
		// with the app data.
		FileBackupHelper helperDatenbank = new FileBackupHelper(this, DATENBANK_DATEI);
		addHelper(DATENBANK_BACCKUP_KEY, helperDatenbank);
	}
}
