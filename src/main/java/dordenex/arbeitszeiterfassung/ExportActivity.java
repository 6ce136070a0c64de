/*
 * Runs the export screen, where a navigation drawer picks a CSV, PDF or calendar fragment and the
 * options menu writes the chosen period to a file, then saves, mails or shares it. onCreate takes
 * the date from the intent and checks the storage write permission. Only when permission is
 * granted and storage is mounted does it prepare the export folder and the file name prefix;
 * otherwise it requests permission and recreates itself after a grant.
 * onNavigationDrawerItemSelected leaves at most one fragment field set, whose expTyp
 * onOptionsItemSelected reads. Fragments report date changes into mDatum.
 */
package dordenex.arbeitszeiterfassung;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExportActivity extends Activity
							implements ExportNavigationFragment.NavigationDrawerCallbacks
{
			
	/**
	 * Export folder under external storage plus the app folder name; it is static and only
	 * assigned in onCreate when the permission is granted and storage is mounted.
	 */
	private static String EXPORT_PATH;
	//
	//  Klassenvariablen
	//
	private ExportCsvFragment csvExport=null;
	private ExportPdfFragment pdfExport=null;
	private ExportCalFragment calExport=null;
	
	private Einstellungen mEinstellungen;
	private ExportNavigationFragment mExportNavigationFragment;
	private CharSequence mTitle;
	/**
	 * User and name preferences with every non-word character replaced by "_", joined by a space;
	 * for example, user "a.b" and name "c d" give "a_b c_d". Each export copies it before
	 * appending the period and extension.
	 */
	private StringBuilder mDateinameFix=new StringBuilder();
	/**
	 * The date to export; onCreate sets it from the intent and onDateChanged overwrites it.
	 */
	private Calendar mDatum = Calendar.getInstance();
	/**
	 * Result of the last export; it is reset to true for each menu action and set to false by any
	 * exception while writing.
	 */
	private Boolean mStatus=true;
	/**
	 * Period type used when no fragment is active; after an export it keeps the last active
	 * fragment's value.
	 */
	private int expInhaltTyp=Einstellungen.TYP_WOCHE;
	
	// 
	// Methoden
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no current job is set, an Einstellungen is created with this activity before the
		// static Einstellungen fields are read below.
		if(Einstellungen.aktJob == null)
		{
			mEinstellungen = new Einstellungen(this);
		}
		setContentView(R.layout.activity_export);
		//hole dazugehörigeintent
		Intent intent = getIntent();
		// Uses the "anzeige_datum" extra in millis, or Einstellungen.aktDatum when the extra is
		// absent, then hands the calendar to ExportPdfFragment.aufMontag.
		mDatum.setTimeInMillis(intent.getLongExtra("anzeige_datum",Einstellungen.aktDatum.getTimeInMillis()));
		ExportPdfFragment.aufMontag(mDatum);
		
		mExportNavigationFragment = (ExportNavigationFragment)
		getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		//Rückmeldung des zurückgelieferten Fragments an die Activity
		mExportNavigationFragment.setUp(	R.id.navigation_drawer,
											(DrawerLayout)
											findViewById(R.id.drawer_layout));
		// EXPORT_PATH and the file name prefix are only prepared when the permission is already
		// granted and storage is mounted. The other branches only ask for the permission; a grant
		// recreates the activity.
		if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			// Schreiben in den Speicher  erlaubt
			// Externer Speicher vorhanden ?
			if (isExternalStorageWritable()) {
				// A NullPointerException from the storage or preference lookups shows the same
				// no-access dialog as unmounted storage; its OK button finishes the activity.
				try {
					//Exportverzeichnis vorbereiten
					EXPORT_PATH = Environment.getExternalStorageDirectory().toString();
					EXPORT_PATH = EXPORT_PATH + "/" + Einstellungen.res.getString(R.string.app_verzeichnis);
					File path = new File(EXPORT_PATH);
					if (!path.exists()) {
						// Creates the app folder and any missing parent folders when they do not
						// exist yet.
						path.mkdirs();
					}
					// The prefix is only built here, so without a grant at creation time it stays
					// empty until the recreate that follows a grant.
					mDateinameFix.append(Einstellungen.mPreferenzen.getString("user", "").replaceAll("[^\\w]", "_"));
					mDateinameFix.append(" ").append(Einstellungen.mPreferenzen.getString("name", "").replaceAll("[^\\w]", "_"));
				} catch (NullPointerException e) {
					// Anzeigen des fehlenden Zugriffs
					AlertDialog.Builder ad = new AlertDialog.Builder(this)
							.setIcon(R.drawable.ic_launcher)
							.setTitle(R.string.export)
							.setMessage(R.string.export_keinZugriff)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					ad.create().show();
				}

			} else {
				// Anzeigen des fehlenden Zugriffs
				AlertDialog.Builder ad = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.export)
						.setMessage(R.string.export_keinZugriff)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				ad.create().show();
			}
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// erklärende Infomeldung anzeigen
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.info_keine_berechtigung));
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// After the explanation, the request is made with
					// Einstellungen.RECHTE_ANFORDERUNG, the code that onRequestPermissionsResult
					// checks.
					ActivityCompat.requestPermissions(ExportActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							Einstellungen.RECHTE_ANFORDERUNG);
				}
			});
			builder.create().show();
		} else {
			// Versuche die noch nicht erlaubte Berechtigung anzufordern
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					Einstellungen.RECHTE_ANFORDERUNG);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial shows a toast and closes the screen. A grant recreates the activity so onCreate
		// runs again with the permission and sets EXPORT_PATH. An empty result array, as when the
		// request is interrupted, changes nothing.
		if(requestCode == Einstellungen.RECHTE_ANFORDERUNG)
		{	if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				Toast.makeText(this,getString(R.string.err_keine_berechtigung),Toast.LENGTH_LONG).show();
				finish();
			}
			else if(grantResults.length > 0) recreate();
		}
	}


	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable; read-only mounts and removed storage return
		// false.
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position)
	{
		FragmentManager fragmentManager = getFragmentManager();
		
		// Each case builds a new fragment with position + 1 and the current date, replaces the
		// container and clears the other two fields, so onOptionsItemSelected sees only the chosen
		// fragment. Positions outside 0 to 2 change nothing.
		switch(position)
		{
			case 0:
				csvExport = ExportCsvFragment.newInstance(position + 1,mDatum.getTimeInMillis());
				fragmentManager.beginTransaction()
					.replace(R.id.container, csvExport)
					.commit();
				pdfExport = null;
				calExport = null;
				mTitle = getString(R.string.export_csv);
				break;
			case 1:
				pdfExport = ExportPdfFragment.newInstance(position + 1,mDatum.getTimeInMillis());
				fragmentManager.beginTransaction()
					.replace(R.id.container, pdfExport)
					.commit();
				csvExport = null;
				calExport = null;
				mTitle = getString(R.string.export_pdf);
				break;
			case 2:
				calExport = ExportCalFragment.newInstance(position + 1,mDatum.getTimeInMillis());
				fragmentManager.beginTransaction()
					.replace(R.id.container, calExport)
					.commit();
				csvExport = null;
				pdfExport = null;
				mTitle = getString(R.string.export_cal);
				break;
			default:
				break;
		}
	}
	/**
	 * Neues Datum wurde im Fragment gesetzt
	 * @param datum
	 */
	public void onDateChanged(Calendar datum)
	{
		// Copies the millis instead of keeping the fragment's Calendar, so later changes in the
		// fragment only reach mDatum when reported again.
		mDatum.setTimeInMillis(datum.getTimeInMillis());
	}
	
	public void restoreActionBar()
	{
		ActionBar actionBar = getActionBar();
		// getActionBar is null for themes without an action bar, and the title is then left
		// unchanged.
		if(actionBar != null)
		{
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!mExportNavigationFragment.isDrawerOpen())
		{
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.export, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		int id = item.getItemId();
		// PDF is the file type used when no fragment field is set.
		int expDateityp=Einstellungen.TYP_PDF;
		FileOutputStream fos;
		DateFormat fd = new SimpleDateFormat(" MMMM yyyy",Locale.getDefault());
		StringBuilder s;
		StringBuilder mDateiname= new StringBuilder(mDateinameFix);
		// Indexed directly by the file type, so the code relies on TYP_CSV, TYP_PDF and TYP_CAL
		// being 0, 1 and 2 in this order.
		String[] endTyp= {".csv",".pdf"," ( Google Kalender ).csv"};
		
		mStatus=true;
		if (	(id == R.id.export_action_save)||
				(id == R.id.export_action_send)||
				(id == R.id.export_action_druck))
		{
			if(pdfExport != null)
			{
				expInhaltTyp = pdfExport.expTyp;
				expDateityp=Einstellungen.TYP_PDF;
			}
			else if(csvExport != null)
			{
				expInhaltTyp = csvExport.expTyp;
				expDateityp=Einstellungen.TYP_CSV;
			}
			else if(calExport != null)
			{
				expInhaltTyp = calExport.expTyp;
				expDateityp=Einstellungen.TYP_CAL;
			}
			// Each case builds the file name from the shared prefix, a localized period word and
			// the period itself. It then opens the file, passes the stream and the date in millis
			// to the exporter for that period and file type, and closes the stream here.
			switch(expInhaltTyp)
			{
				case Einstellungen.TYP_LGAV: //Monat
					mDateiname.append("_").append(
							Einstellungen.res.getString(R.string.mail_arbeitsmonat)).append("_");
					mDateiname.append(fd.format(mDatum.getTime()));
					// The LGAV name also carries the full-version postfix: prefix + "_" + month
					// word + "_" + the " MMMM yyyy" text + "_" + postfix + extension. The format's
					// leading space follows the underscore directly.
					mDateiname.append("_").append(Einstellungen.res.getString(R.string.exp_pdf_postfix_voll));
					mDateiname.append(endTyp[expDateityp]);
					
					try
					{
						fos = new FileOutputStream(new File(EXPORT_PATH,mDateiname.toString()));
						// Only CSV gets its own LGAV writer; every other file type goes to
						// ExportPDFLGAV.
						if(expDateityp == Einstellungen.TYP_CSV)
						{
							//CSV erzeugen
							new ExportCSVLGAV(mDatum.getTimeInMillis(),fos);
						}
						else
						{
							new ExportPDFLGAV(mDatum.getTimeInMillis(),fos);
						}
						fos.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Any failure, including opening the file, is only printed and recorded in
						// mStatus, and the save, mail or share step below reports it.
						mStatus=false;
					}
					break;
				case Einstellungen.TYP_MONAT: //Monat
					mDateiname.append("_").append(
							Einstellungen.res.getString(R.string.mail_arbeitsmonat)).append("_");
					mDateiname.append(fd.format(mDatum.getTime()));
					mDateiname.append(endTyp[expDateityp]);
					
					try
					{
						fos = new FileOutputStream(new File(EXPORT_PATH,mDateiname.toString()));
						// With a file type matching none of the cases, no exporter runs and the
						// stream is closed on an empty file.
						switch(expDateityp)
						{
							case Einstellungen.TYP_CSV:
								new ExportCSVMonat(mDatum.getTimeInMillis(),fos);
								break;
							case Einstellungen.TYP_PDF:
								new ExportPDFMonat(mDatum.getTimeInMillis(),fos);
								break;
							case Einstellungen.TYP_CAL:
								new ExportCALMonat(mDatum.getTimeInMillis(),fos);
								break;
						}
						fos.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mStatus=false;
					}
					break;
				case Einstellungen.TYP_WOCHE: //Woche
					mDateiname.append("_").append(
							Einstellungen.res.getString(R.string.woche)).append("_");
					// For week 12 the name is prefix + "_" + week word + "_12_" + the year +
					// extension, where the week number follows the Calendar's locale week rules.
					mDateiname.append(mDatum.get(Calendar.WEEK_OF_YEAR)).append("_");
					mDateiname.append(mDatum.get(Calendar.YEAR));
					mDateiname.append(endTyp[expDateityp]);
					try
					{
						fos = new FileOutputStream(new File(EXPORT_PATH,mDateiname.toString()));
						switch(expDateityp)
						{
							case Einstellungen.TYP_CSV:
								new ExportCSVWoche(mDatum.getTimeInMillis(),fos);
								break;
							case Einstellungen.TYP_PDF:
								new ExportPDFWoche(mDatum.getTimeInMillis(),fos);
								break;
							case Einstellungen.TYP_CAL:
								new ExportCALWoche(mDatum.getTimeInMillis(),fos);
								break;
						}
						fos.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mStatus=false;
					}
					break;
				case Einstellungen.TYP_JAHR: //Jahr
					mDateiname.append("_").append(
							Einstellungen.res.getString(R.string.jahr)).append("_");
					mDateiname.append(mDatum.get(Calendar.YEAR));
					mDateiname.append(endTyp[expDateityp]);
					// The year export starts on January 1 of mDatum's year. mDatum itself keeps the
					// shown date for later exports and new period fragments.
					Calendar jahrBeginn = (Calendar) mDatum.clone();
					// set(year, month, day) leaves the clone's time of day unchanged.
					jahrBeginn.set(mDatum.get(Calendar.YEAR), Calendar.JANUARY,1);
					try
					{
						fos = new FileOutputStream(new File(EXPORT_PATH,mDateiname.toString()));
						if(expDateityp == Einstellungen.TYP_CSV)
						{
							//CSV erzeugen
							new ExportCSVJahr(jahrBeginn.getTimeInMillis(),fos);
						}
						else
						{
							new ExportPDFJahr(jahrBeginn.getTimeInMillis(),fos);
						}
						fos.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mStatus=false;
					}
					break;
			}
			// The file is written before any send or share attempt, so the saved copy remains on
			// storage in every branch.
			if (id == R.id.export_action_send)
			{
				if(mStatus)
				{
					//erzeuge Mail zum senden
					s = new  StringBuilder();
				
					Intent emailIntent =new Intent(android.content.Intent.ACTION_SEND);
					// Read permission on the content URI lets the receiving mail app open the
					// attachment.
					emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					s.append(getString(R.string.mail_arbeitszeit)).append(" ");
					s.append(Einstellungen.mPreferenzen.getString("user", "")).append(" ");
					// Week and year get their own subject wording; month and LGAV both fall to the
					// default month text.
					switch (expInhaltTyp) {
						case Einstellungen.TYP_WOCHE:
							s.append(Einstellungen.res.getString(R.string.mail_arbeitswoche)).append(" ");
							s.append(mDatum.get(Calendar.WEEK_OF_YEAR));
							s.append("/").append(mDatum.get(Calendar.YEAR));
							break;
						case Einstellungen.TYP_JAHR:
							s.append(Einstellungen.res.getString(R.string.mail_arbeitsjahr)).append(" ");
							s.append(mDatum.get(Calendar.YEAR));
							break;
						default:
							s.append(getString(R.string.mail_arbeitsmonat));
							s.append(fd.format(mDatum.getTime()));
							break;
					}
					// The recipient and the body text come from the current job's "email" and
					// "mailtext" values.
					String[] empfaenger={Einstellungen.aktJob.getString("email")};
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,empfaenger);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, s.toString());
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Einstellungen.aktJob.getString("mailtext"));
					// Calendar exports are sent as text/csv too, since only PDF gets its own MIME
					// type.
					if(expDateityp == Einstellungen.TYP_PDF)
					{
						emailIntent.setType("application/pdf");
					}
					else
					{
						emailIntent.setType("text/csv");
					}

					// The file is exposed through ContentUriProvider under the authority package
					// name + ".provider", built from the same EXPORT_PATH and name just written.
					emailIntent.putExtra(Intent.EXTRA_STREAM, ContentUriProvider.getUriForFile(this,
							getApplicationContext().getPackageName() + ".provider", new File(EXPORT_PATH + "/" + mDateiname)));
					PackageManager pm = getPackageManager();
					// The chooser only opens when some app can handle the intent; otherwise
					// nothing happens and no message is shown.
					if (emailIntent.resolveActivity(pm) != null)
					{
						startActivity(Intent.createChooser(emailIntent, getString(R.string.mailwahl)));
					}

				}
				else
				{
					Toast.makeText(this,
							Einstellungen.res.getText(R.string.export_miserfolg),
							Toast.LENGTH_SHORT).show();
				}
			} 
			else if(id == R.id.export_action_druck)
			{
				if(mStatus)
				{
					
					// Same URI and MIME choice as the mail branch, but without recipient or
					// subject, so any receiving app can take the file.
					Intent shareIntent = new Intent();
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, ContentUriProvider.getUriForFile(this,
							getApplicationContext().getPackageName() + ".provider", new File(EXPORT_PATH + "/" + mDateiname)));
					if(expDateityp == Einstellungen.TYP_PDF)
					{
						shareIntent.setType("application/pdf");
					}
					else
					{
						shareIntent.setType("text/csv");
					}
					
					PackageManager pm = getPackageManager();
					if (shareIntent.resolveActivity(pm) != null)
					{
						startActivity(Intent.createChooser(shareIntent,getResources().getText(R.string.zielwahl)));
					}
					
				}
				else
				{
					Toast.makeText(this,
							Einstellungen.res.getText(R.string.export_miserfolg),
							Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Anzeigen ob Datei erzeugt wurde
				if(mStatus)
				{
					// Saving only reports whether writing the file succeeded.
					Toast.makeText(this,
							Einstellungen.res.getText(R.string.export_erfolg),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this,
							Einstellungen.res.getText(R.string.export_miserfolg),
							Toast.LENGTH_SHORT).show();
				}
			}
					
			return true;
		}
			
		// Other menu items go to the default handling.
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
