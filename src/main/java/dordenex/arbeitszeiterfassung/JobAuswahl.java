package dordenex.arbeitszeiterfassung;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * Auswahl des Jobs: Antippen wechselt den Job, "Neuer Job" legt einen an,
 * langes Drücken auf einen Job löscht ihn nach Rückfrage.
 * Die aufrufende Activity muss NoticeDialogListener implementieren.
 */
public class JobAuswahl extends DialogFragment {

	private long[] mJobIds;
	private String[] mJobNamen;

	public static JobAuswahl newInstance() {
		return new JobAuswahl();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int aktiv = -1;
		Cursor result = Einstellungen.Datenbank.rawQuery("select id, name from arbeitsplatz order by id", null);
		mJobIds = new long[result.getCount()];
		mJobNamen = new String[result.getCount()];
		while (result.moveToNext()) {
			int i = result.getPosition();
			mJobIds[i] = result.getLong(0);
			mJobNamen[i] = result.getString(1);
			if (mJobIds[i] == Einstellungen.aktJob.getId()) aktiv = i;
		}
		result.close();

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.jobauswahl_titel)
				.setSingleChoiceItems(mJobNamen, aktiv, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wechsleJob(mJobIds[which]);
					}
				})
				.setPositiveButton(R.string.jobauswahl_neu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						neuerJob();
					}
				})
				.setNegativeButton(R.string.jobauswahl_ok, null)
				.create();
		// Die Liste besteht nach create(), lange gedrückt wird gelöscht
		dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				frageLoeschen(position);
				return true;
			}
		});
		return dialog;
	}

	/** wechselt wie die Gesten in MonatFragment / ArbeitstagActivity */
	private void wechsleJob(long jobId) {
		NoticeDialogListener mListener = (NoticeDialogListener) getActivity();
		dismiss();
		if (jobId != Einstellungen.aktJob.getId()) {
			Einstellungen.aktJob = new Arbeitsplatz(Einstellungen.Datenbank, jobId);
			EinstellungenActivity.reset();
			mListener.onJobWechsel(false);
		}
	}

	/** legt Job und Zusätze in der Datenbank an, die Einstellungen folgen über MainActivity */
	private void neuerJob() {
		NoticeDialogListener mListener = (NoticeDialogListener) getActivity();
		Einstellungen.aktJob = new Arbeitsplatz(Einstellungen.Datenbank, -1);
		EinstellungenActivity.reset();
		mListener.onJobWechsel(true);
	}

	private void frageLoeschen(final int position) {
		new AlertDialog.Builder(getActivity())
				.setTitle(mJobNamen[position])
				.setMessage(R.string.jobauswahl_frage_delete)
				.setPositiveButton(R.string.jobauswahl_item_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loescheJob(mJobIds[position]);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** löscht den Job mit Monaten und Tagen; war es der aktuelle, wird der erste verbliebene aktiv (oder ein neuer angelegt) */
	private void loescheJob(long jobId) {
		NoticeDialogListener mListener = (NoticeDialogListener) getActivity();
		if (jobId == Einstellungen.aktJob.getId()) {
			Einstellungen.aktJob.delete();
			Einstellungen.aktJob = new Arbeitsplatz(Einstellungen.Datenbank, 0);
		} else {
			new Arbeitsplatz(Einstellungen.Datenbank, jobId).delete();
		}
		EinstellungenActivity.reset();
		dismiss();
		mListener.onJobgeloescht(this);
	}

	public interface NoticeDialogListener {
		void onJobgeloescht(DialogFragment dialog);
		void onJobWechsel(Boolean isNeu);
	}
}
