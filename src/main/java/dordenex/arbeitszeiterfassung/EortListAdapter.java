/*
 * Loads the work locations of the current job from the einsatzort table and shows them in an
 * expandable list with two fixed groups. Group 0 holds rows whose status equals
 * Einstellungen.STATUS_AKTIV, and group 1 holds all others. The constructor fills mEorte once,
 * keyed by the two group titles in mGruppen, and every later method looks a list up through
 * mGruppen.get(position). Each row lets the user rename a location in a dialog or move it to the
 * other group in alphabetical order. Both actions edit the objects and lists held in mEorte, then
 * collapse and re-expand groups so the ExpandableListView reads them again.
 */
package dordenex.arbeitszeiterfassung;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EortListAdapter extends BaseExpandableListAdapter{
	
	//Klassenvariablen
	private Context mContext;
	/**
	 * Group titles, with index 0 the visible group and index 1 the hidden one; the same strings
	 * are the keys into mEorte.
	 */
	private List<String> mGruppen;
	/**
	 * Locations per group title; it stays empty when the query returns no rows, because both lists
	 * are only stored inside the non-empty branch.
	 */
	private HashMap<String,List<Einsatzort>> mEorte;
	//
	// Konstruktor der ExpandableListView
	//
	public EortListAdapter(Context context) {
		mContext = context;
		mGruppen = new ArrayList<String>();
		mEorte = new HashMap<String,List<Einsatzort>>();
		// Gruppenheader für Orte an/aus
		mGruppen.add(mContext.getString(R.string.eort_sichtbar));
		mGruppen.add(mContext.getString(R.string.eort_ausgeblendet));
		
		//Orte sortiert nach anzeige
		List<Einsatzort> mEortSichtbar = new  ArrayList<Einsatzort>();
		List<Einsatzort> mEortUnsichtbar = new  ArrayList<Einsatzort>();
		
		// Bilde SQL Query zum einlesen der Einsatzorte aus der Datenbank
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
			// Only locations of Einstellungen.aktJob are read, and ordering by name gives both
			// group lists their starting order.
			sql.append( Einstellungen.aktJob.getId());
			sql.append(" order by ").append("name");

		Cursor result = Einstellungen.Datenbank.rawQuery(sql.toString(),null);
		// With no rows, neither list is put into mEorte, so getChildrenCount falls back to 0 for
		// both groups.
		if(result.getCount() > 0)
		{
			result.moveToFirst();
			do
			{
				Einsatzort mEort = new Einsatzort(result.getLong(result.getColumnIndex("id")),
										result.getString(result.getColumnIndex("name")),
										result.getInt(result.getColumnIndex("status")));
				// Any status other than STATUS_AKTIV, not only an inactive one, lands in the
				// hidden group.
				if(mEort.getStatus() == Einstellungen.STATUS_AKTIV)
				{
					mEortSichtbar.add(mEort);
				}
				else
				{
					mEortUnsichtbar.add(mEort);
				}
				
			} while(result.moveToNext());
			mEorte.put(mGruppen.get(0),mEortSichtbar);
			mEorte.put(mGruppen.get(1),mEortUnsichtbar);		
		}
		result.close();
	}
	/**
	 * Anzahl der Hauptgruppen
	 */
	@Override
	public int getGroupCount(){  
		return mGruppen.size();
	}
	/**
	 * Anzahl der Orte
	 * return Anzahl der Orte
	 */
	@Override
	public int getChildrenCount(int gruppePosition) {
		// ohne eingelesene Orte gibt es keine Liste zur Gruppe
		int mAnzahl = 0;
		try {
			// mEorte.get returns null when the constructor stored no lists; the caught
			// NullPointerException then leaves the count at 0 so both groups show empty.
			mAnzahl = mEorte.get(mGruppen.get(gruppePosition)).size();
		}
		catch (NullPointerException e){
		}
		return mAnzahl;
	}
	/**
	 * Gruppenname
	 */
    @Override
    public Object getGroup(int Position) 
    {
        return mGruppen.get(Position);
    }
	/**
	 * Einsatzort
	 */
    @Override
    public Object getChild(int gruppePosition, int ortePosition) 
    {
    	// Reads the location by group and index with no null guard, so callers must stay below the
    	// count from getChildrenCount.
    	return mEorte.get(mGruppen.get(gruppePosition)).get(ortePosition);
    }
    
    @Override
    public long getGroupId(int Position) 
    {
        return Position;
    }

    @Override
    public long getChildId(int gruppePosition, int ortePosition) 
    {
    	// Child ids are the locations' database ids, while group ids are just the positions.
    	return mEorte.get(mGruppen.get(gruppePosition)).get(ortePosition).getId();
    }

    @Override
    public boolean hasStableIds() 
    {
    	return false;
    }
    /**
     * Ansicht der Hauptgruppen
     */
    @Override
    public View getGroupView(int Position, boolean isExpanded, View convertView,final ViewGroup parent) {
		String headerTitle = (String) getGroup(Position);

		if (convertView == null) {
	        LayoutInflater infalInflater = (LayoutInflater) mContext
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = infalInflater.inflate(R.layout.eort_gruppe, null);
		}
	
		TextView mTitel = (TextView) convertView.findViewById(R.id.eortGruppe_Text);
		mTitel.setText(headerTitle);
		//Hintergrundfarbe für die Job Zeile setzen
		LinearLayout lContainer=(LinearLayout)mTitel.getParent();
		// The group header background takes the integer colour stored under "farbe" on the current
		// job.
		lContainer.setBackgroundColor(Einstellungen.aktJob.getInt("farbe"));
		//setzen des Icons je nach Status
		ImageView mIcon = (ImageView) convertView.findViewById(R.id.eortGruppe_button);
		// Header icons: group 0 (visible) gets the view icon and group 1 (hidden) the delete icon;
		// the child rows below use the opposite pair, matching the action their button performs.
		if (Position == 0)
		{
			mIcon.setImageDrawable(Einstellungen.res.getDrawable(android.R.drawable.ic_menu_view));
		}
		else
		{
			mIcon.setImageDrawable(Einstellungen.res.getDrawable(android.R.drawable.ic_menu_delete));
		}
		return convertView;
	}
    /**
     * Ansichtder Orte innerhalb einer Gruppe
     */
    @Override
    public View getChildView(final int gruppePosition, final int ortePosition,
            boolean isLetzterOrt, View convertView, final ViewGroup parent) 
    {
    	
    	//hole text aus Adapter
        final Einsatzort mEort = (Einsatzort) getChild(gruppePosition, ortePosition);
        final int mGruppe = gruppePosition;
        final int mOrt = ortePosition;
        // Recycled row views are rebound here, and both click listeners are set again on every
        // bind, so the captured mGruppe and mOrt always match the row this view now shows.
        if (convertView == null) 
        {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.eort_zeile, null);
        }
        
		TextView vText = (TextView) convertView.findViewById(R.id.eort_Text);
		vText.setText(mEort.getName());
		
		ImageView iEdit=(ImageView)convertView.findViewById(R.id.eort_edit);
		iEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// The list is fetched again at click time, and the name is read from and later
				// written through index mOrt of that list.
				final List<Einsatzort> orte=mEorte.get(mGruppen.get(mGruppe));
				final EditText input = new EditText(mContext);
				input.setText(orte.get(mOrt).getName());
				input.setLines(2);
				input.extendSelection(input.length());
				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.einsatzort))
				.setView(input)
				.setPositiveButton(mContext.getString(android.R.string.ok),
	               		new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                     	// Renames the object in the group list; collapsing and re-expanding
	                     	// the group makes the list view rebind its rows and show the new name.
	                     	orte.get(mOrt).setName(input.getText().toString());
	                      	ExpandableListView mListView=(ExpandableListView)parent;
	                    	mListView.collapseGroup(mGruppe);
	                    	mListView.expandGroup(mGruppe);
	                    }
	                })
	            .setNegativeButton(mContext.getString(android.R.string.cancel),
	               		new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {}
	                })
	            .show();
			}
		});
		//setzen des Icons je nach Status
		ImageView iButton = (ImageView) convertView.findViewById(R.id.eort_button);
		if (gruppePosition == 0)
		{
			iButton.setImageDrawable(Einstellungen.res.getDrawable(android.R.drawable.ic_menu_delete));
		}
		else
		{
			iButton.setImageDrawable(Einstellungen.res.getDrawable(android.R.drawable.ic_menu_view));
		}
		iButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				Einsatzort eOrtAlt=(Einsatzort) getChild(mGruppe,mOrt);
				// A copy with the same id, name and status is built, and only the copy gets the
				// new status before it is inserted into the other group.
				Einsatzort eOrtNeu= new Einsatzort(eOrtAlt.getId(),eOrtAlt.getName(),eOrtAlt.getStatus());
				if (mGruppe==0)
				{
					eOrtNeu.setStatus(Einstellungen.STATUS_INAKTIV);
					List<Einsatzort> quelle=mEorte.get(mGruppen.get(0));
			    	// mOrt is an int, so remove(int) deletes by position, not by object.
			    	quelle.remove(mOrt);
					List<Einsatzort> ziel=mEorte.get(mGruppen.get(1));
					int i =0;
					// alphabetisch einsortieren
					for(;i < ziel.size() && eOrtNeu.getName().compareTo(ziel.get(i).getName()) >=1 ;i++);
					ziel.add(i,eOrtNeu);
				}
				else
				{
					eOrtNeu.setStatus(Einstellungen.STATUS_AKTIV);
					List<Einsatzort> quelle=mEorte.get(mGruppen.get(1));
			    	quelle.remove(mOrt);
					List<Einsatzort> ziel=mEorte.get(mGruppen.get(0));
					int i =0;
					// Same alphabetical insertion, here into the visible group.
					for(;i < ziel.size() && eOrtNeu.getName().compareTo(ziel.get(i).getName()) >=1 ;i++);
					ziel.add(i,eOrtNeu);
				}
				// Only expanded groups are collapsed and re-expanded so both lists redraw with
				// their new sizes, while closed groups stay closed.
				ExpandableListView mListView=(ExpandableListView)parent;
				if(mListView.isGroupExpanded(0))
				{
					mListView.collapseGroup(0);
					mListView.expandGroup(0);
				}
				if(mListView.isGroupExpanded(1))
				{
					mListView.collapseGroup(1);
					mListView.expandGroup(1);
				}
			}
		});
		return convertView;
    }

    @Override
    public boolean isChildSelectable(int gruppePosition, int ortePosition) 
    {
        return true;
    }
 
    
    
}
