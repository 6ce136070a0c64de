/*
 * Represents one work location row of the einsatzort table and writes every change straight to the
 * database through Einstellungen.Datenbank. One constructor loads name and status by id and job.
 * The other takes them directly and inserts the row when no id exists yet. setName and setStatus
 * update the field and then save.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;
import android.database.Cursor;

public class Einsatzort {
    protected long Id = -1;
    protected StringBuilder Name = new StringBuilder();
    private int Status = Einstellungen.STATUS_AKTIV;


    Einsatzort(long id, long job) {
        StringBuilder result = new StringBuilder(64);

        Id = id;
        result.append("select ");
        result.append("name").append(", ");
        result.append("status");
        result.append(" from ");
        result.append("einsatzort");
        result.append(" where ");
        result.append("arbeitsplatz");
        result.append(" = ");
        result.append(job);
        result.append(" AND ");
        result.append("id");
        result.append(" = ");
        result.append(id);

        // Ids are longs, so the concatenated query holds only numbers.
        Cursor cursorDatenbank = Einstellungen.Datenbank.rawQuery(result.toString(), null);
        if (cursorDatenbank.getCount() > 0) {
            cursorDatenbank.moveToFirst();
            Name.append(cursorDatenbank.getString(cursorDatenbank.getColumnIndex("name")));
            Status = cursorDatenbank.getInt(cursorDatenbank.getColumnIndex("status"));
        } else {
            // With no match the object becomes a new, empty, active location, so a later save
            // inserts a row instead of updating one.
            Id = -1;
            Status = Einstellungen.STATUS_AKTIV;
            Name.append("");
        }
        cursorDatenbank.close();
    }

    Einsatzort(long id, String name, int status) {
        Id = id;
        Name.append(name);
        Status = status;
        // Wenn es noch keine ID gibt, wird der Einsatzort neu angelegt
        if (id <= -1) {
            save();
        }
    }


    //******** Lese und schreibe Einsatzort ********
    protected long getId() {
        return Id;
    }

    protected String getName() {
        return Name.toString();
    }

    protected int getStatus() {
        return Status;
    }

    protected String setName(String name) {
        Name.replace(0, Name.length(), name);
        save();
        return getName();
    }

    protected void setStatus(int s) {
        Status = s;
        save();
    }


    //******* private Methoden *********

    private void save() {
        ContentValues werte = new ContentValues();

        werte.put("name", Name.toString());
        werte.put("status", Status);
        // The row is always tied to the current job, whatever job was used to load it.
        werte.put("arbeitsplatz", Einstellungen.aktJob.getId());

        // ein neuer Einsatzort
        if (Id <= -1) {
            // The new row id replaces -1; SQLiteDatabase.insert returns -1 on error, so after a
            // failed insert this location still counts as new.
            Id = Einstellungen.Datenbank.insert("einsatzort", null, werte);
        }
        // vorhandener Einsatzort, Werte aktualisieren
        else {
            Einstellungen.Datenbank.update("einsatzort", werte, "id=?", new String[]{Long.toString(Id)});
        }
    }
}
