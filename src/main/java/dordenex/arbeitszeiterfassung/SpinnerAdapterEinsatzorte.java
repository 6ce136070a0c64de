/*
 * Spinner adapter over the active work locations of the current job, read once in the constructor
 * into its own list. Positions 0 and 1 are fixed entries, new location and no location, both with
 * id 0; real locations sit from position 2 on. The closed spinner shows a plain text label. The
 * drop-down shows a row with a delete button for real entries, which marks the location inactive
 * in the database and drops it from the list. addItem inserts a new location both into the table
 * and at position 2.
 */
package dordenex.arbeitszeiterfassung;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapterEinsatzorte extends ArrayAdapter<Einsatzort> implements View.OnClickListener {
    private Context mContext;
    private final LayoutInflater mInflater;
    private List<Einsatzort> mEinsatzorte = new ArrayList<>();
	
	public SpinnerAdapterEinsatzorte(Context context, int textViewResourceId) {
        // The base adapter's list stays empty; getCount, getItem and getItemId read mEinsatzorte
        // instead.
        super(context, textViewResourceId);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        StringBuilder sql = new StringBuilder(64);
        sql.append("select ");
        sql.append("id").append(", ");
        sql.append("name").append(", ");
        sql.append("status");
        sql.append(" from ");
        sql.append("einsatzort");
        sql.append(" where ");
        sql.append("arbeitsplatz");
        sql.append(" = ");
        // The job id and the status constant are appended as numbers, so the query returns only
        // the current job's rows with active status.
        sql.append(Einstellungen.aktJob.getId());
        sql.append(" AND ");
        sql.append("status");
        sql.append(" = ");
        sql.append(Einstellungen.STATUS_AKTIV);
		Cursor result = Einstellungen.Datenbank. rawQuery(sql.toString(),null);
        mEinsatzorte.add(new Einsatzort(0L,Einstellungen.res.getString(R.string.neuer_einsatzort),Einstellungen.STATUS_AKTIV));
        mEinsatzorte.add(new Einsatzort(0L,Einstellungen.res.getString(R.string.kein_einsatzort),Einstellungen.STATUS_AKTIV));
        if (result.getCount() > 0) {
			result.moveToFirst();
			do {
				// Each row is inserted at index 2, so the cursor's rows end up in reverse order
				// behind the two fixed entries.
				mEinsatzorte.add(2,
                        new Einsatzort(
                                result.getLong(result.getColumnIndex("id")),
                                result.getString(result.getColumnIndex("name")),
                                result.getInt(result.getColumnIndex("status"))));
			} while (result.moveToNext());
		}
		result.close();
	}
    @Override
    public int getCount() {
        return mEinsatzorte.size();
    }
    public String getItemName(int position) {
        return mEinsatzorte.get(position).getName();
    }
    @Override
    public long getItemId(int position) {
        // Positions past the end give size - 1 instead of throwing; with four entries, position 5
        // yields 3.
        return mEinsatzorte.size() <= position ? mEinsatzorte.size() - 1 : mEinsatzorte.get(position).getId();
    }
    @Override
    public Einsatzort getItem(int position) {
        return mEinsatzorte.get(position);
    }
    /**
     * Searches only from position 2, so id 0 never matches a fixed entry; an id that is not found
     * selects position 1, the no-location entry.
     */
    public int getPositionfromID(long id) {
        for (int i = 2; i < mEinsatzorte.size(); i++) {
            if (getItemId(i) == id) return i;
        }
        return 1;
    }
    public long addItem(String name) {
        ContentValues werte = new ContentValues();
        werte.put("arbeitsplatz", Einstellungen.aktJob.getId());
        werte.put("status", Einstellungen.STATUS_AKTIV);
        werte.put("name", name);
        long id = Einstellungen.Datenbank.insert("einsatzort", null, werte);
        // Position 2 puts the new location first among the real ones; the id is what insert
        // returned, which is -1 on failure.
        mEinsatzorte.add(2,new Einsatzort(id,name,Einstellungen.STATUS_AKTIV));
        return id;
    }
    /**
     * Returns the view showing in the body of the spinner
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built for every call; convertView is not reused.
        TextView label = new TextView(mContext);
        label.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Widget_TextView);
        label.setTextColor(Color.BLACK);
        label.setText(mEinsatzorte.get(position).getName());
        return label;
    }

    /**
     * Returns the drop down view
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LinearLayout itemView = (LinearLayout) mInflater.inflate(R.layout.eort_zeile, parent, false);
        bindView(itemView, position);
        return itemView;
    }
    private void bindView(LinearLayout view, int position) {
        TextView vText = (TextView) view.findViewById(R.id.eort_Text);
        ImageView iButton = (ImageView) view.findViewById(R.id.eort_button);

        vText.setText(mEinsatzorte.get(position).getName());
        // The two fixed entries cannot be deleted, so their button is hidden.
        if (position < 2) {
            iButton.setVisibility(View.GONE);
        } else {
            iButton.setOnClickListener(this);
            // The button carries its entry, not its position, so earlier deletions cannot shift it.
            iButton.setTag(mEinsatzorte.get(position));
        }
    }
    @Override
    public void onClick(View view) {
        final Einsatzort mOrt = (Einsatzort) view.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.frage_delete)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.backup_item_delete)
                .setPositiveButton(R.string.ja,
                        new DialogInterface.OnClickListener() {
                            // The row stays in the table with inactive status, so the
                            // constructor's query no longer returns it. The entry is removed from
                            // the list by object, and the row's parent view is hidden in the open
                            // drop-down.
                            public void onClick(DialogInterface dialogDel, int id) {
                                ContentValues werte = new ContentValues();
                                werte.put("status", Einstellungen.STATUS_INAKTIV);
                                Einstellungen.Datenbank.update("einsatzort", werte, "id=?",
                                        new String[]{Long.toString(mOrt.getId())});
                                mEinsatzorte.remove(mOrt);
                                ((View) view.getParent()).setVisibility(View.GONE);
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
    }
}
