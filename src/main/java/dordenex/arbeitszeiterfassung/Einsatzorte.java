/*
 * Keeps one job's work locations in memory. The constructor loads them once from the location
 * table, filtered by job id and sorted by name. Lookups by id or by list position scan that list.
 * Renames are passed on to the matching entry, and new locations are inserted through the shared
 * database handle in Einstellungen and appended to the list.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Einsatzorte {
	public final static String DB_T_EORT = "einsatzort";
	private final String DB_F_ID = "id";
	private final String DB_F_JOB = "arbeitsplatz";
	private final String DB_F_NAME = "name";
	
	/**
	 * The default of 1 is always replaced by the constructor argument.
	 */
	private long Job_ID = 1;
	/**
	 * Holds the entries in name order as loaded; entries added later are appended at the end, so
	 * that order is no longer kept.
	 */
	private List<Einsatzort> mOrte = new ArrayList<Einsatzort>();
	private final SQLiteDatabase sqlVerbindung;

    Einsatzorte(final SQLiteDatabase db,long job) {
		Job_ID = job;
		sqlVerbindung = db;
		//Orte öffnen
		StringBuilder sql =  new StringBuilder(64);
		
		sql.append("select ");
		sql.append(DB_F_ID).append(", ");
        sql.append(DB_F_NAME).append(", ");
        sql.append(Einstellungen.DB_F_STATUS);
		sql.append(" from ");
		sql.append(DB_T_EORT);
		sql.append(" where ");
		sql.append(DB_F_JOB);
		sql.append(" = ");
		// The numeric job id is appended straight into the SQL text, so the filter reads e.g.
		// "where arbeitsplatz = 3".
		sql.append( Job_ID);
		sql.append(" order by ").append(DB_F_NAME);
		Cursor result = sqlVerbindung.rawQuery(sql.toString(), null);
		
		  // An empty result leaves mOrte empty; moveToFirst is needed before the first read.
		  if(result.getCount()>0) {
			  result.moveToFirst();
			  do{
				mOrte.add(new Einsatzort(result.getLong(result.getColumnIndex(DB_F_ID)),
										   result.getString(result.getColumnIndex(DB_F_NAME)),
										   result.getInt(result.getColumnIndex(Einstellungen.DB_F_STATUS))));
			  } while(result.moveToNext());
		  }
		  result.close();
	}
	private int getPositionfromID(long id) {
			// Linear scan where the first match wins; -1 means no entry has that id.
			for(int i=0;i < mOrte.size() ; i++)if(mOrte.get(i).getId() == id) {return(i);}
		return(-1);
	}

	protected void setName(long id,String name){
        // The loop stops at the first entry with the id; an unknown id changes nothing.
        for(int i =0;i < mOrte.size() ;i++)
            if (getID( i) == id){
                // Einsatzort.setName overwrites Name in place and writes the row.
                mOrte.get(i).setName(name);
                break;
            }
	}
    protected long addEinsatzort(String name){
        ContentValues werte = new ContentValues();
        werte.put(DB_F_JOB,Job_ID);
        werte.put( DB_F_NAME,name);
        // The insert uses the static Einstellungen.Datenbank, not sqlVerbindung, so Einstellungen
        // must already be constructed. SQLiteDatabase.insert returns -1 on failure, and that value
        // would then be stored and returned as the id.
        long mID = Einstellungen.Datenbank.insert(Einsatzorte.DB_T_EORT,null,werte);
        mOrte.add(new Einsatzort(mID,name,Einstellungen.STATUS_AKTIV));

        return mID;
    }

    protected String getName(long id) {
		// An unknown id yields an empty string rather than null.
		for(int i=0;i < mOrte.size() ; i++)if(getID(i)==id) {return(mOrte.get(i).Name.toString());}
		return("");
	}

    protected long getID(int position)
    {
        // A position at or past the end gives -1 instead of throwing.
        if ( position < mOrte.size()) {
            return (mOrte.get(position).Id);
        }
        return -1;
    }
	private int getAktiv(){
		int mAktiv = 0;
		for(int i=0;i < mOrte.size() ; i++)
            if(mOrte.get(i).getStatus() == 0)mAktiv++;
        return (mAktiv);
	}
}
