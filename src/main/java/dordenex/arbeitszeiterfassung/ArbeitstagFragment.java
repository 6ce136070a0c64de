/*
 * Shows and edits the work record for one calendar day. The date arrives through the fragment
 * arguments, and onResume fetches the day's ContentValues row from the shared
 * ArbeitstagActivity.mArbeitsmonat; every edit is written straight into that row. onCreateView
 * only finds views, applies job and preference visibility and registers this fragment as click,
 * spinner and time listener, so no data is shown before onResume runs. Dialog callbacks, and
 * onTimeSet for the time pickers, update the row, the screen and the month object;
 * updateView(true) then hands the row back via updateTag and refreshes the host's summary.
 * Choosing certain day types lets the user copy that type forward over a date range, even across
 * month borders.
 */
package dordenex.arbeitszeiterfassung;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The fragment is its own listener for clicks, spinner selections and picked times. onClick
 * records which view and which row key started a time dialog in aktZeitwahlView and aktZeitwahl,
 * and onTimeSet reads those fields back to know where the result belongs. Only one picker can be
 * in progress at a time, because a second click overwrites both fields.
 */
public class ArbeitstagFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TimePickerDialog.OnTimeSetListener {
    private LinearLayout viewSchicht1;
    private LinearLayout viewSchicht2;
    private TextView t_von1;
    private TextView t_von2;
    private TextView t_bis1;
    private TextView t_bis2;
    private TextView t_bemerkung;
    private TextView t_pause;
    private TextView t_Arbeitsort1;
    private TextView t_Arbeitsort2;
    private TextView t_titel1;
    private TextView t_titel2;
    private TextView tagTag;
    private TextView tagDatum;
    private TextView tagWoche;
    private TextView t_folgetag1;
    private TextView t_folgetag2;
    private TextView t_Verpflegung;
    private TextView t_Strecke;
    private TextView n_Verpflegung;
    private TextView n_Strecke;
    private TextView t_Zusatz1;
    private TextView t_Zusatz2;
    /**
     * The view whose click opened the current picker. onTimeSet switches on its id to decide which
     * row key and which TextView receive the result, so it must be set before any picker that
     * reports back to this fragment is shown.
     */
    private TextView aktZeitwahlView;
    /**
     * The row key ("von_1", "bis_1", "von_2" or "bis_2") of the time being edited. onClick uses it
     * to read the start value for the picker, and onTimeSet uses it to compare and store the
     * result.
     */
    private String aktZeitwahl;
    private LinearLayout c_Schicht2;
    private LinearLayout c_bemerkung;
    private LinearLayout c_Pause;
    private LinearLayout c_Datum;
    private LinearLayout c_Spesen;
    private LinearLayout c_Verpflegung;
    private LinearLayout c_Strecke;
    /**
     * The current work places of shift 1 and shift 2. They are rebuilt from the row's "eort_1" and
     * "eort_2" ids in onResume and replaced by each choice in the place dialogs; updateView reads
     * their ids and names to fill the place fields.
     */
    private Einsatzort mArbeitsort1;
    private Einsatzort mArbeitsort2;
    private Spinner s_Zusatz1;
    private Spinner s_Zusatz2;
    private View rootView;
    /**
     * The day's record, owned by the shared month object and fetched by day of month in onResume.
     * It stays null until then, so the spinner listener checks for null. Edits are put into this
     * same object, and updateView(true) passes it to updateTag.
     */
    private ContentValues Arbeitstag;
    /**
     * The date this page shows. It is taken from the arguments in onCreateView, and its day of
     * month selects the row in onResume.
     */
    private Calendar mCal = Calendar.getInstance();

    /**
     * Builds a page for one date by storing the calendar's milliseconds under "anzeige_datum". The
     * arguments survive fragment re-creation, so onCreateView can always rebuild mCal from them.
     */
    public static ArbeitstagFragment newInstance(Calendar cal) {
        ArbeitstagFragment fragment = new ArbeitstagFragment();
        Bundle args = new Bundle();
        args.putLong("anzeige_datum", cal.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, caches every view that later methods touch and configures the parts
     * that depend only on the job, the preferences and the date, not on the day's record.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_arbeitstag, container, false);

        // Falls back to the global Einstellungen.aktDatum only when the arguments carry no
        // "anzeige_datum" value. Instances made by newInstance always carry one.
        mCal.setTimeInMillis(getArguments().getLong("anzeige_datum", Einstellungen.aktDatum.getTimeInMillis()));
// finde alle benötigten views
// Schicht 1
        viewSchicht1 = (LinearLayout) rootView.findViewById(R.id.viewSchicht1);
        t_von1 = (TextView) rootView.findViewById(R.id.vonSchicht1);
        t_bis1 = (TextView) rootView.findViewById(R.id.bisSchicht1);
        s_Zusatz1 = (Spinner) rootView.findViewById(R.id.spinnerZusatz1);
// Schicht 2
        c_Schicht2 = (LinearLayout) rootView.findViewById(R.id.containerSchicht2);
        viewSchicht2 = (LinearLayout) rootView.findViewById(R.id.viewSchicht2);
        t_von2 = (TextView) rootView.findViewById(R.id.vonSchicht2);
        t_bis2 = (TextView) rootView.findViewById(R.id.bisSchicht2);
        s_Zusatz2 = (Spinner) rootView.findViewById(R.id.spinnerZusatz2);
        t_pause = (TextView) rootView.findViewById(R.id.textPause);
        t_Zusatz1 = (TextView) rootView.findViewById(R.id.textZusatz1);
        t_Zusatz2 = (TextView) rootView.findViewById(R.id.textZusatz2);
        c_bemerkung = (LinearLayout) rootView.findViewById(R.id.containerBemerkung);
        t_bemerkung = (TextView) rootView.findViewById(R.id.textBemerkung);
        c_Pause = (LinearLayout) rootView.findViewById(R.id.containerPause);
        tagTag = (TextView) rootView.findViewById(R.id.tagTag);
        tagDatum = (TextView) rootView.findViewById(R.id.tagDatum);
        tagWoche = (TextView) rootView.findViewById(R.id.tagWoche);
        t_folgetag2 = (TextView) rootView.findViewById(R.id.textFolgetag2);
        t_folgetag1 = (TextView) rootView.findViewById(R.id.textFolgetag1);
        c_Datum = (LinearLayout) rootView.findViewById(R.id.containerDatum);
        t_titel1 = (TextView) rootView.findViewById(R.id.titelSchicht1);
        t_titel2 = (TextView) rootView.findViewById(R.id.titelSchicht2);
        t_Arbeitsort1 = (TextView) rootView.findViewById(R.id.textArbeitsort1);
        t_Arbeitsort2 = (TextView) rootView.findViewById(R.id.textArbeitsort2);
        c_Spesen = (LinearLayout) rootView.findViewById(R.id.containerSpesen);
        c_Verpflegung = (LinearLayout) rootView.findViewById(R.id.containerVerpflegung);
        c_Strecke = (LinearLayout) rootView.findViewById(R.id.containerStrecke);
        t_Verpflegung = (TextView) rootView.findViewById(R.id.wertSpesen);
        t_Strecke = (TextView) rootView.findViewById(R.id.wertKilometer);
        n_Verpflegung = (TextView) rootView.findViewById(R.id.titelSpesen);
        n_Strecke = (TextView) rootView.findViewById(R.id.titelKilometer);
// setze darstellungen entsprechend der preferenzen
        t_titel1.setText(Einstellungen.aktJob.getString("schicht_name_1"));
        // An empty name for the second shift hides the whole second-shift container, so a job with
        // one shift never shows its fields.
        if (Einstellungen.aktJob.getString("schicht_name_2").equals("")) {
            c_Schicht2.setVisibility(View.GONE);
        } else {
            t_titel2.setText(Einstellungen.aktJob.getString("schicht_name_2"));
        }
        if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
            c_bemerkung.setVisibility(View.VISIBLE);
        } else {
            c_bemerkung.setVisibility(View.GONE);
        }
        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true)) {
            t_Arbeitsort1.setVisibility(View.VISIBLE);
            t_Arbeitsort2.setVisibility(View.VISIBLE);
        } else {
            t_Arbeitsort1.setVisibility(View.GONE);
            t_Arbeitsort2.setVisibility(View.GONE);
        }
        // The expenses container is hidden first and then shown again if either the meal-allowance
        // option or the distance option is on. It therefore stays hidden only when both are off,
        // while each inner row follows its own option. The label texts prefer a preference value
        // and fall back to the job's own label.
        c_Spesen.setVisibility(View.GONE);
        if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", true)) {
            c_Spesen.setVisibility(View.VISIBLE);
            c_Verpflegung.setVisibility(View.VISIBLE);
            n_Verpflegung.setText(Einstellungen.mPreferenzen.getString("t_spesen", Einstellungen.aktJob.getString("t_spesen")));
        } else {
            c_Verpflegung.setVisibility(View.GONE);
        }
        if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", true)) {
            c_Spesen.setVisibility(View.VISIBLE);
            c_Strecke.setVisibility(View.VISIBLE);
            n_Strecke.setText(Einstellungen.mPreferenzen.getString("t_km", Einstellungen.aktJob.getString("t_km")));
        } else {
            c_Strecke.setVisibility(View.GONE);
        }
// trage das Datum ein
        DateFormat fd = new SimpleDateFormat("EEEE");

        // The pattern "EEEE" gives the full weekday name in the default locale, for example
        // "Monday". The week number follows the Calendar's locale rules for WEEK_OF_YEAR.
        tagTag.setText(fd.format(mCal.getTime()));
        tagDatum.setText(Einstellungen.datumsformat.format(mCal.getTimeInMillis()));
        tagWoche.setText(getString(R.string.woche) + " " + Integer.toString(mCal.get(Calendar.WEEK_OF_YEAR)));
        // Only Saturday and Sunday get their own background colour; other days keep the layout's
        // default.
        if (mCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            c_Datum.setBackgroundColor(Einstellungen.res.getColor(R.color.samstag));
        } else if (mCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c_Datum.setBackgroundColor(Einstellungen.res.getColor(R.color.sonntag));
        }
// Listener für die Eingaben registrieren
        t_bemerkung.setOnClickListener(this);
        t_von1.setOnClickListener(this);
        t_bis1.setOnClickListener(this);
        t_von2.setOnClickListener(this);
        t_bis2.setOnClickListener(this);
        // When the job has an end date and the global current date lies after it, the day-type
        // spinners are swapped for plain text views. Clicks on those text views reach onClick,
        // which shows the end-of-recording notice instead of editing anything. Only in the other
        // case are the spinners wired to onItemSelected.
        if (Einstellungen.aktJob.isEnde() && Einstellungen.aktDatum.getTime().after(Einstellungen.aktJob.getEndDatum())) {
            s_Zusatz1.setVisibility(View.GONE);
            t_Zusatz1.setVisibility(View.VISIBLE);
            t_Zusatz1.setOnClickListener(this);
            s_Zusatz2.setVisibility(View.GONE);
            t_Zusatz2.setVisibility(View.VISIBLE);
            t_Zusatz2.setOnClickListener(this);
        } else {
            s_Zusatz1.setOnItemSelectedListener(this);
            s_Zusatz2.setOnItemSelectedListener(this);
        }
        // The pause, place and expense views are wired in every case. onClick repeats the end-date
        // check, so in the locked state these clicks also only produce the notice.
        t_pause.setOnClickListener(this);
        t_Arbeitsort1.setOnClickListener(this);
        t_Arbeitsort2.setOnClickListener(this);
        t_Verpflegung.setOnClickListener(this);
        t_Strecke.setOnClickListener(this);
        return rootView;
    }

    /**
     * Runs each time the page becomes visible. It re-reads the row so that changes made on other
     * pages, for example by a day range filled from a neighbouring day, appear here too.
     */
    @Override
    public void onResume() {
        super.onResume();
// Hole Arbeitstagdaten aus dem Arbeitsmonat

        Arbeitstag = ArbeitstagActivity.mArbeitsmonat.getArbeitstag(mCal.get(Calendar.DAY_OF_MONTH));
        // A missing row leaves the page with the static setup from onCreateView and no data. The
        // row is assigned before the spinner selections below, so the selection events they cause
        // find the stored code equal to the position and do not count as user changes.
        if (Arbeitstag != null) {
            mArbeitsort1 = new Einsatzort(Arbeitstag.getAsLong("eort_1"), Einstellungen.aktJob.getId());
            mArbeitsort2 = new Einsatzort(Arbeitstag.getAsLong("eort_2"), Einstellungen.aktJob.getId());
// Zeige die Daten in der View an
            t_bemerkung.setText(Arbeitstag.getAsString("bemerkung"));
            // In the locked state the day types appear as names taken from the job; otherwise the
            // stored codes are used directly as spinner positions.
            if (t_Zusatz1.getVisibility() == View.VISIBLE) {
                t_Zusatz1.setText(Einstellungen.aktJob.getZusatz_Name(Arbeitstag.getAsInteger("zusatz_1")));
                t_Zusatz2.setText(Einstellungen.aktJob.getZusatz_Name(Arbeitstag.getAsInteger("zusatz_2")));
            } else {
                s_Zusatz1.setSelection(Arbeitstag.getAsInteger("zusatz_1"));
                s_Zusatz2.setSelection(Arbeitstag.getAsInteger("zusatz_2"));
            }
            // Passing false refreshes the screen and the host's summary without writing the
            // just-loaded row back to the month object.
            updateView(false);
        }
    }

    // Fängt alle OnClick-Events ab, die eine Eingabe durch den Benutzer erwarten
// zumeist wird ein Dialog zur Eingabe angezeigt
    @Override
    public void onClick(View v) {
        // One EditText is created per click and shared by the note, allowance and distance
        // dialogs. Their anonymous OK handlers read it after the dialog closes, which is why it is
        // final.
        final EditText input = new EditText(getActivity());
        // The same end-date condition as in onCreateView. When it holds, every editable field only
        // shows a notice with the job's end date, and the row is left unchanged.
        if (Einstellungen.aktJob.isEnde() && Einstellungen.aktDatum.getTime().after(Einstellungen.aktJob.getEndDatum())) { // Alarm beim Betreten eines geschützten Arbeitstages anzeigen
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.titel_meldung_aufzeichnungsende))
                    .setMessage(getString(R.string.text__meldung_aufzeichnungsende, Einstellungen.datumsformat.format(Einstellungen.aktJob.getEndDatum())))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
// nichts tun nur Alarm melden
                        }
                    })
                    .show();
        } else {
            // The four time fields only set the key and this flag inside the switch. The picker is
            // opened after the switch in one shared block, so the start value and the rounding
            // step are read the same way for each of them.
            boolean DialogOpen = false;
            switch (v.getId()) {
                // The note dialog starts with the stored text and moves the selection to its end.
                // OK stores the text and updates the month object; Cancel discards the edit.
                case R.id.textBemerkung:
                    input.setText(Arbeitstag.getAsString("bemerkung"));
                    input.setLines(2);
                    input.extendSelection(input.length());
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.bemerkung))
                            .setMessage(getString(R.string.bemerkungHint))
                            .setView(input)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) { // uebernimm Bemerkung
                                    // Text longer than 512 characters is cut to its first 512
                                    // before it goes into the row and onto the screen. A
                                    // 600-character note therefore keeps characters 0 to 511.
                                    if (input.getText().length() > 512) {
                                        Arbeitstag.put("bemerkung", input.getText().toString().substring(0, 512));
                                    } else {
                                        Arbeitstag.put("bemerkung", input.getText().toString());
                                    }
                                    t_bemerkung.setText(Arbeitstag.getAsString("bemerkung"));
                                    // This call uses the row's "tag" field as the day number, and
                                    // every other month update in this class does the same, so the
                                    // row must carry that field.
                                    ArbeitstagActivity.mArbeitsmonat.setBemerkung(Arbeitstag.getAsInteger("tag"), input.getText().toString());
                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // keine Bemerkung uebernehmen
                                }
                            })
                            .show();
                    break;
                // For example, a click on the shift-1 start field sets aktZeitwahl to "von_1". The
                // picker is then seeded from the stored "von_1" value, and onTimeSet later
                // compares against and writes the same key.
                case R.id.vonSchicht1:
                    aktZeitwahl = "von_1";
                    DialogOpen = true;
                    break;
                case R.id.bisSchicht1:
                    aktZeitwahl = "bis_1";
                    DialogOpen = true;
                    break;
                case R.id.vonSchicht2:
                    aktZeitwahl = "von_2";
                    DialogOpen = true;
                    break;
                case R.id.bisSchicht2:
                    aktZeitwahl = "bis_2";
                    DialogOpen = true;
                    break;
                // Pause uses a separate decimal picker. It receives 0 and 720 together with the
                // stored pause, a step from the "pause_basis" preference (default "15", parsed as
                // an integer), the title and the decimal-display preference. This fragment is
                // passed as callback, and the result arrives in onTimeSet under the textPause
                // case.
                case R.id.textPause:
                    aktZeitwahlView = (TextView) v;
                    // Integer.parseInt throws on a stored step that is not a plain integer, so
                    // "pause_basis" must hold digits only.
                    DezimalZeitwahl.newInstance(
                            v.getContext(),
                            this,
                            0,
                            720,
                            Arbeitstag.getAsInteger("pause"),
                            Integer.parseInt(Einstellungen.mPreferenzen.getString("pause_basis", "15")),
                            R.string.pause,
                            Einstellungen.mPreferenzen.getBoolean("anzeige_dezimal", true)
                    ).show();
                    break;
                // The allowance dialog is prefilled only when the stored amount is above zero, so
                // a zero amount opens with an empty field instead of "0,00". aktZeitwahlView is
                // set here as well, so a later onTimeSet would route to the wertSpesen case.
                case R.id.wertSpesen:
                    aktZeitwahlView = (TextView) v;
                    if (Arbeitstag.getAsFloat("spesen") > 0) {
                        input.setText(Einstellungen.zahlenformat.format(Arbeitstag.getAsFloat("spesen")));
                    }
                    // The input type requests a numeric keyboard that allows a decimal separator.
                    // Some keyboards still allow a comma, which the OK handler turns into a dot.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    input.extendSelection(input.length());
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.titel_spesen))
                            .setView(input)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String mBetrag;
                                    // Commas become dots so Float.valueOf can parse local input:
                                    // "12,50" turns into "12.50" and then 12.5. An empty field
                                    // becomes "0.00", which stores 0.0.
                                    if (input.getText().length() > 0) {
                                        mBetrag = input.getText().toString().replace(",", ".");
                                    } else {
                                        mBetrag = "0.00";
                                    }

                                    // On input such as "1,2,3" (parsed as "1.2.3"), Float.valueOf
                                    // throws. The row then keeps its previous amount and a toast
                                    // is shown, and the lines below still display and send that
                                    // unchanged amount.
                                    try {
                                        Arbeitstag.put("spesen", Float.valueOf(mBetrag));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), getString(R.string.e_nummerformat), Toast.LENGTH_LONG).show();
                                    }

                                    // The currency symbol goes before the amount, formatted by the
                                    // shared number format, and the month object receives the same
                                    // float that the row holds.
                                    t_Verpflegung.setText(Einstellungen.sWaehrung + Einstellungen.zahlenformat.format(Arbeitstag.getAsFloat("spesen")));
                                    ArbeitstagActivity.mArbeitsmonat.setSpesen(Arbeitstag.getAsInteger("tag"), Arbeitstag.getAsFloat("spesen"));

                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // nichts tun
                                }
                            })
                            .show();
                    break;
                // The distance dialog follows the allowance dialog step for step, with the key
                // "km_privat", its own title and a " km" suffix on display.
                case R.id.wertKilometer:
                    aktZeitwahlView = (TextView) v;
                    if (Arbeitstag.getAsFloat("km_privat") > 0) {
                        input.setText(Einstellungen.zahlenformat.format(Arbeitstag.getAsFloat("km_privat")));
                    }
                    input.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    input.extendSelection(input.length());
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.titel_km_privat))
                            .setView(input)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String mBetrag;
                                    if (input.getText().length() > 0) {
                                        // Same conversion as for the allowance: "7,5" is stored as
                                        // 7.5, an empty field as 0.0, and input that cannot be
                                        // parsed leaves the previous value in place.
                                        mBetrag = input.getText().toString().replace(",", ".");
                                    } else {
                                        mBetrag = "0.00";
                                    }

                                    try {
                                        Arbeitstag.put("km_privat", Float.valueOf(mBetrag));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), getString(R.string.e_nummerformat), Toast.LENGTH_LONG).show();
                                    }

                                    t_Strecke.setText(Einstellungen.zahlenformat.format(Arbeitstag.getAsFloat("km_privat")) + " km");
                                    ArbeitstagActivity.mArbeitsmonat.setKilometer(Arbeitstag.getAsInteger("tag"), Arbeitstag.getAsFloat("km_privat"));

                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // nichts tun
                                }
                            })
                            .show();
                    break;
                // The place picker for shift 1 offers three ways out, and each of them dismisses
                // it: choosing a listed place, adding a new one, or choosing no place. All three
                // send shift index 0 to setEinsatzort; the shift-2 picker below sends index 1.
                case R.id.textArbeitsort1:
                    final Dialog mDialog1 = new Dialog(getActivity());
                    final EortListAdapter mOrteListe1 = new EortListAdapter(getActivity());

                    mDialog1.setTitle(R.string.eort_auswahl_titel);
                    mDialog1.setContentView(R.layout.eort_auswahl);
                    // The layout eort_auswahl must contain the list eort_Liste and the buttons
                    // eort_Plusbutton and eort_Nobutton, because findViewById results are used
                    // without null checks.
                    ExpandableListView mListView1 = (ExpandableListView) mDialog1.findViewById(R.id.eort_Liste);
                    mListView1.setAdapter(mOrteListe1);
                    // Group 0 is expanded so its entries are visible right away; any further
                    // groups start collapsed.
                    mListView1.expandGroup(0);
                    mListView1.setOnChildClickListener(
                            new ExpandableListView.OnChildClickListener() {
                                public boolean onChildClick(ExpandableListView expandableListView, View view, int gruppe, int ort, long id) {
                                    // The adapter's child id is used as the place id and combined
                                    // with the current job's id to build the place, whose id and
                                    // name then go to the month object and the field.
                                    mArbeitsort1 = new Einsatzort(mOrteListe1.getChildId(gruppe, ort), Einstellungen.aktJob.getId());
                                    ArbeitstagActivity.mArbeitsmonat.setEinsatzort(Arbeitstag.getAsInteger("tag"), 0, mArbeitsort1.getId());
                                    t_Arbeitsort1.setText(mArbeitsort1.getName());
                                    mDialog1.dismiss();
                                    return false;
                                }
                            }
                    );
                    // The plus button opens a one-line text dialog over the place picker. On OK a
                    // place is built from the typed name with -1 and 1 as the other arguments, its
                    // id is stored for shift 1, and both dialogs close.
                    Button mListAdd1 = (Button) mDialog1.findViewById(R.id.eort_Plusbutton);
                    mListAdd1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //neuen Einsatzort eintragen
                            final EditText input = new EditText(getActivity());
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            input.setLines(1);

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.einsatzort))
                                    .setMessage(getString(R.string.neuer_einsatzort))
                                    .setView(input)
                                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mArbeitsort1 = new Einsatzort(-1, input.getText().toString(), 1);
                                            ArbeitstagActivity.mArbeitsmonat.setEinsatzort(Arbeitstag.getAsInteger("tag"), 0, mArbeitsort1.getId());
                                            t_Arbeitsort1.setText(mArbeitsort1.getName());
                                            mDialog1.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // nicht hinzufügen
                                        }
                                    })
                                    .show();
                        }
                    });
                    Button mListNo1 = (Button) mDialog1.findViewById(R.id.eort_Nobutton);
                    mListNo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // keinen Einsatzort eintragen
                            mArbeitsort1 = new Einsatzort(0, "", 1);
                            // Id 0 is stored for "no place". updateView treats any id of 0 or
                            // below the same way and shows the "no place" hint.
                            ArbeitstagActivity.mArbeitsmonat.setEinsatzort(Arbeitstag.getAsInteger("tag"), 0, 0);
                            t_Arbeitsort1.setText("");
                            t_Arbeitsort1.setHint(R.string.kein_einsatzort);
                            mDialog1.dismiss();
                        }
                    });
                    mDialog1.show();
                    break;
                // Mirrors the shift-1 place picker. It updates mArbeitsort2 and t_Arbeitsort2 and
                // passes shift index 1 to setEinsatzort.
                case R.id.textArbeitsort2:
                    final Dialog mDialog2 = new Dialog(getActivity());
                    final EortListAdapter mOrteListe2 = new EortListAdapter(getActivity());

                    mDialog2.setTitle(R.string.eort_auswahl_titel);
                    mDialog2.setContentView(R.layout.eort_auswahl);
                    ExpandableListView mListView2 = (ExpandableListView) mDialog2.findViewById(R.id.eort_Liste);
                    mListView2.setAdapter(mOrteListe2);
                    mListView2.expandGroup(0);
                    mListView2.setOnChildClickListener(
                            new ExpandableListView.OnChildClickListener() {
                                public boolean onChildClick(ExpandableListView expandableListView, View view, int gruppe, int ort, long id) {
                                    // Shift index 1 targets the second place field of the day.
                                    mArbeitsort2 = new Einsatzort(mOrteListe2.getChildId(gruppe, ort), Einstellungen.aktJob.getId());
                                    ArbeitstagActivity.mArbeitsmonat.setEinsatzort(Arbeitstag.getAsInteger("tag"), 1, mArbeitsort2.getId());
                                    t_Arbeitsort2.setText(mArbeitsort2.getName());
                                    mDialog2.dismiss();
                                    return false;
                                }
                            }
                    );
                    // New places for shift 2 are built with the same arguments as for shift 1, but
                    // saved under shift index 1.
                    Button mListAdd2 = (Button) mDialog2.findViewById(R.id.eort_Plusbutton);
                    mListAdd2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //neuen Einsatzort eintragen
                            final EditText input = new EditText(getActivity());
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            input.setLines(1);

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.einsatzort))
                                    .setMessage(getString(R.string.neuer_einsatzort))
                                    .setView(input)
                                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mArbeitsort2 = new Einsatzort(-1, input.getText().toString(), 1);
                                            ArbeitstagActivity.mArbeitsmonat.setEinsatzort(Arbeitstag.getAsInteger("tag"), 1, mArbeitsort2.getId());
                                            t_Arbeitsort2.setText(mArbeitsort2.getName());
                                            mDialog2.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // nicht hinzufügen
                                        }
                                    })
                                    .show();
                        }
                    });
                    // Clears the second shift's place by storing id 0 and showing the hint text.
                    Button mListNo2 = (Button) mDialog2.findViewById(R.id.eort_Nobutton);
                    mListNo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // keinen Einsatzort eintragen
                            mArbeitsort2 = new Einsatzort(0, "", 1);
                            // Id 0 here matches the id check in updateView, so the cleared field
                            // shows the hint.
                            ArbeitstagActivity.mArbeitsmonat.setEinsatzort(Arbeitstag.getAsInteger("tag"), 1, 0);
                            t_Arbeitsort2.setText("");
                            t_Arbeitsort2.setHint(R.string.kein_einsatzort);
                            mDialog2.dismiss();
                        }
                    });
                    mDialog2.show();
                    break;
            }
            // The picker starts at the stored time for aktZeitwahl, split into hour and minute.
            // The rounding step comes from the "runden" preference (default "15", parsed as an
            // integer), and this fragment receives the result in onTimeSet.
            if (DialogOpen) {
                Uhrzeit z = new Uhrzeit(Arbeitstag.getAsInteger(aktZeitwahl));
                // aktZeitwahlView has to point at the clicked field before the picker opens,
                // because onTimeSet dispatches on its id.
                aktZeitwahlView = (TextView) v;
                (new IntervallZeitwahl(v.getContext(), this, z.getStunde(), z.getMinute(), Integer.parseInt(Einstellungen.mPreferenzen.getString("runden", "15")))).show();
            }
        }
    }

    // Setzt Arbeitsbeginn und Ende
    // Speichert das Ergebnis und leitet es an die entsprechende View weiter
    @Override
    public void onTimeSet(TimePicker v, int s, int m) {
        // Receives results from both the interval picker and the decimal pause picker. The hour
        // and minute are combined into an Uhrzeit for time fields and into a decimal-looking float
        // for amounts.
        Uhrzeit mZeit = new Uhrzeit(s, m);
        // The minute becomes a fraction of one hundred, not of sixty: s=3 and m=25 give 3.25, and
        // s=12 and m=50 give 12.5.
        float wert = s + m / 100F;
        // Which case runs depends only on aktZeitwahlView, the view whose click opened the current
        // dialog.
        switch (aktZeitwahlView.getId()) {
            case R.id.vonSchicht1:
            case R.id.bisSchicht1:
            case R.id.vonSchicht2:
            case R.id.bisSchicht2:
                // A time field is written only if the picked value differs from the stored one.
                // Confirming an unchanged time therefore skips the write, the redraw and the
                // update of the month object.
                if (mZeit.getInt() != Arbeitstag.getAsInteger(aktZeitwahl)) {
                    aktZeitwahlView.setText(mZeit.getString(false));
                    Arbeitstag.put(aktZeitwahl, mZeit.getInt());
                    updateView(true);
                }
                break;
            // The pause is stored every time, even when unchanged. updateView(true) then passes
            // the row to the month object.
            case R.id.textPause:
                Arbeitstag.put("pause", mZeit.getInt());
                t_pause.setText(mZeit.getStundenString(true));
                updateView(true);
                break;
            // Distance and allowance take the float built above. They update the row, the display
            // and the month object directly, without calling updateView.
            case R.id.wertKilometer:
                Arbeitstag.put("km_privat", wert);
                t_Strecke.setText(Einstellungen.zahlenformat.format(wert) + " km");
                ArbeitstagActivity.mArbeitsmonat.setKilometer(Arbeitstag.getAsInteger("tag"), wert);
                break;
            // Same handling as distance, shown with the currency symbol in front.
            case R.id.wertSpesen:

                Arbeitstag.put("spesen", wert);
                t_Verpflegung.setText(Einstellungen.sWaehrung + Einstellungen.zahlenformat.format(wert));
                ArbeitstagActivity.mArbeitsmonat.setSpesen(Arbeitstag.getAsInteger("tag"), wert);
                break;
        }
    }

    // Auswahl der Zusätze (Art des Tages) beider Schichten
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Set only when a selection really changes a stored code. Spinner events caused by
        // setSelection in onResume, or fired while the row is still null, leave it false, so they
        // neither write the row nor request a backup.
        boolean geandert = false;
        // A single time object is reused to convert the job's default start and end before they
        // are stored and shown.
        final Uhrzeit mZeit = new Uhrzeit(0);
        // Both spinners share this handler; the parent's id picks the shift, and shift 2 mirrors
        // shift 1 with the keys swapped.
        switch (parent.getId()) {
            case R.id.spinnerZusatz1:
                // The stored code is compared with the new position; positions equal the stored
                // day-type codes, the same mapping onResume uses with setSelection.
                if (Arbeitstag != null && Arbeitstag.getAsInteger("zusatz_1") != position) {
                    geandert = true;
// beim Wechsel auf eine Arbeitsschicht die Standardzeiten des Jobs übernehmen
                    if (Arbeitstag.getAsInteger("zusatz_1") != 1 &&
                            Arbeitstag.getAsInteger("zusatz_1") != 15 &&
                            (position == 1 || position == 15)) {
                        // Applies only when the code moves from anything other than 1 or 15 to 1
                        // or 15. The job's default start and end for shift 1 replace the stored
                        // ones, and the job's default pause is loaded only if shift 2 is not on 1
                        // or 15 already, so an existing pause is kept.
                        mZeit.set(Einstellungen.aktJob.getInt("von_1"));
                        Arbeitstag.put("von_1", mZeit.getInt());
                        t_von1.setText(mZeit.getString(false));
                        mZeit.set(Einstellungen.aktJob.getInt("bis_1"));
                        Arbeitstag.put("bis_1", mZeit.getInt());
                        t_bis1.setText(mZeit.getString(false));
                        // Checking the other shift first means that a pause already set for a day
                        // with two active shifts is not overwritten.
                        if (Arbeitstag.getAsInteger("zusatz_2") != 1 && Arbeitstag.getAsInteger("zusatz_2") != 15) {
                            Arbeitstag.put("pause", Einstellungen.aktJob.getInt("pause"));
                            t_pause.setText((new Uhrzeit(Arbeitstag.getAsInteger("pause"))).getStundenString(true));
                        }
                    } else if (Arbeitstag.getAsInteger("zusatz_2") != 1 && Arbeitstag.getAsInteger("zusatz_2") != 15) {
                        // Any other change clears the pause, but only while shift 2 is on neither
                        // 1 nor 15. A switch from 1 to 15 also lands here, because the test above
                        // needs the old code to be neither of them.
                        Arbeitstag.put("pause", 0);
                    }

                    // The new code is stored before the range dialog opens, so the current day
                    // always gets it, even if the dialog is cancelled.
                    Arbeitstag.put("zusatz_1", position);
                    // Codes 0, 4 and 6 through 13 offer to copy the chosen code forward. The
                    // dialog's callback fills the following days up to the picked date; every
                    // other code affects this day only.
                    if (position == 0 || position == 4
                            || position >= 6 && position < 14) {
                        // Fills each day after the current one up to and including the picked
                        // date. The current day is already set by the put above.
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int t) {
                                // Starts with the shared month object and may move to a freshly
                                // loaded month when the walk crosses a month boundary.
                                Arbeitsmonat mMonat = ArbeitstagActivity.mArbeitsmonat;
                                // dEnde is midnight of the day after the picked date, so the
                                // strict after() test below still includes the picked day itself.
                                Calendar dEnde = Calendar.getInstance();
                                dEnde.set(y, m, t + 1, 0, 0, 0);
                                Calendar dBeginn = Calendar.getInstance();
                                // The row's "tag" and the month object's year and month give the
                                // current day. The shared month number is 1-based, hence the minus
                                // one for Calendar.
                                dBeginn.set(mMonat.getJahr(), mMonat.getMonat() - 1, Arbeitstag.getAsInteger("tag"), 0, 0, 0);
                                // The walk starts the day after the current one. Example: current
                                // day 28 January, picked 2 February: dBeginn starts on 29 January
                                // and dEnde is 3 February at midnight, so 29, 30 and 31 January
                                // and 1 and 2 February are filled. A picked date on or before the
                                // current day leaves the loop body unrun.
                                dBeginn.add(Calendar.DATE, 1);
                                while (dEnde.after(dBeginn)) {
                                    // When dBeginn reaches a new month, the month object in hand
                                    // is saved with updateMonat(true) and the next month is loaded
                                    // for the same job. For the example above this happens once,
                                    // on 1 February.
                                    if (mMonat.getMonat() != dBeginn.get(Calendar.MONTH) + 1) {
                                        mMonat.updateMonat(true);
                                        mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), dBeginn.get(Calendar.YEAR), dBeginn.get(Calendar.MONTH) + 1, true, true);
                                    }
                                    // The job's target-hours type decides whether weekend days in
                                    // the range get code 3 instead of the chosen code.
                                    switch (Einstellungen.aktJob.getStundentyp()) {
                                        case Einstellungen.Soll_Monat_pauschal:
                                        case Einstellungen.Soll_Woche_5_2:
                                            // For these two types Saturdays and Sundays get code 3
                                            // unless the chosen code is 6 or 7, which are written
                                            // on every day. Shift index 0 means only the first
                                            // shift of each day is changed.
                                            if ((dBeginn.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                                                    || dBeginn.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                                                    && position != 6
                                                    && position != 7) {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 0, 3);
                                            } else {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 0, position);
                                            }
                                            break;
                                        // For this type only Sundays become code 3, again except
                                        // when 6 or 7 was chosen.
                                        case Einstellungen.Soll_Woche_6_1:
                                            if (dBeginn.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                                                    && position != 6
                                                    && position != 7) {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 0, 3);
                                            } else {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 0, position);
                                            }
                                            break;
                                        // All other target-hours types write the chosen code on
                                        // every day of the range, weekends included.
                                        default:
                                            mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 0, position);
                                    }
                                    // The step comes after the writes so the loop test sees the
                                    // next day. Calendar.add rolls over month and year ends, for
                                    // example from 31 December to 1 January of the next year.
                                    dBeginn.add(Calendar.DATE, 1);
                                }
                                // Saves whichever month was last in use, which is the shared
                                // object itself when the range stays within the current month.
                                mMonat.updateMonat(true);
                            }
                        };
                        // Builds the current day's date to seed the picker and to write its start
                        // date into the message.
                        Calendar cal = Calendar.getInstance();
                        // Only year, month and day are set, so the hour and minute of "now"
                        // remain. They do not matter here, because only the date parts are read.
                        cal.set(ArbeitstagActivity.mArbeitsmonat.getJahr(), ArbeitstagActivity.mArbeitsmonat.getMonat() - 1, Arbeitstag.getAsInteger("tag"));
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        // The message reads as the day type's name, a line break, then the "from"
                        // text with the current date and the "until" text, with the date to be
                        // picked in the picker below.
                        String cs = Einstellungen.aktJob.getZusatz_Name(position) +
                                "\n" +
                                getString(R.string.vom) +
                                " " + Einstellungen.datumsformat.format(cal.getTime()) +
                                " " + getString(R.string.biszum);
                        dialog.setMessage(cs);
                        // Repeats the initial date that the constructor already received.
                        dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        // When the job has an end date, the picker does not allow a date after it,
                        // so a range cannot reach past the end of recording.
                        if (Einstellungen.aktJob.isEnde()) {
                            dialog.getDatePicker().setMaxDate(Einstellungen.aktJob.getEndDatum().getTime());
                        }
                        // Shows the calendar view instead of spinner wheels; DatePicker applies
                        // these two setters only in its older display modes.
                        dialog.getDatePicker().setCalendarViewShown(true);
                        dialog.getDatePicker().setSpinnersShown(false);
                        dialog.show();
                    }
                }
                break;
            // Mirrors the shift-1 branch with "zusatz_2", "von_2" and "bis_2", and checks the
            // other shift through "zusatz_1".
            case R.id.spinnerZusatz2:
                // The same null and change guard as for shift 1; the setSelection call in onResume
                // is silenced by it.
                if (Arbeitstag != null && Arbeitstag.getAsInteger("zusatz_2") != position) {
                    geandert = true;
// beim Wechsel auf eine Arbeitsschicht die Standardzeiten des Jobs übernehmen
                    if (Arbeitstag.getAsInteger("zusatz_2") != 1 &&
                            Arbeitstag.getAsInteger("zusatz_2") != 15 &&
                            (position == 1 || position == 15)) {
                        // The job defaults for the second shift are loaded on a move into code 1
                        // or 15, and the pause is loaded only if shift 1 is not already on 1 or
                        // 15.
                        mZeit.set(Einstellungen.aktJob.getInt("von_2"));
                        Arbeitstag.put("von_2", mZeit.getInt());
                        t_von2.setText(mZeit.getString(false));
                        mZeit.set(Einstellungen.aktJob.getInt("bis_2"));
                        Arbeitstag.put("bis_2", mZeit.getInt());
                        t_bis2.setText(mZeit.getString(false));
                        // The check looks at shift 1 here, so a pause belonging to an active first
                        // shift is kept.
                        if (Arbeitstag.getAsInteger("zusatz_1") != 1 && Arbeitstag.getAsInteger("zusatz_1") != 15) {
                            Arbeitstag.put("pause", Einstellungen.aktJob.getInt("pause"));
                            t_pause.setText((new Uhrzeit(Arbeitstag.getAsInteger("pause"))).getStundenString(true));
                        }
                    } else if (Arbeitstag.getAsInteger("zusatz_1") != 1 && Arbeitstag.getAsInteger("zusatz_1") != 15) {
                        Arbeitstag.put("pause", 0);
                    }

                    // Stored before the range dialog, like the shift-1 code.
                    Arbeitstag.put("zusatz_2", position);
                    // The same set of codes opens the range dialog for the second shift.
                    if (position == 0 || position == 4
                            || position >= 6 && position < 14) {
                        // Same walk as for shift 1, but writes shift index 1 so that only the
                        // second shift of each day is changed.
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int t) {
                                Arbeitsmonat mMonat = ArbeitstagActivity.mArbeitsmonat;
                                Calendar dEnde = Calendar.getInstance();
                                // Midnight after the picked day, which makes the picked day part
                                // of the range.
                                dEnde.set(y, m, t + 1, 0, 0, 0);
                                Calendar dBeginn = Calendar.getInstance();
                                dBeginn.set(mMonat.getJahr(), mMonat.getMonat() - 1, Arbeitstag.getAsInteger("tag"), 0, 0, 0);
                                dBeginn.add(Calendar.DATE, 1);
                                // Crosses month borders the same way as the shift-1 walk, saving
                                // the old month and loading the next one.
                                while (dEnde.after(dBeginn)) {
                                    if (mMonat.getMonat() != dBeginn.get(Calendar.MONTH) + 1) {
                                        mMonat.updateMonat(true);
                                        mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), dBeginn.get(Calendar.YEAR), dBeginn.get(Calendar.MONTH) + 1, true, true);
                                    }
                                    // Same weekend rule by target-hours type as for shift 1,
                                    // applied to the second shift.
                                    switch (Einstellungen.aktJob.getStundentyp()) {
                                        case Einstellungen.Soll_Monat_pauschal:
                                        case Einstellungen.Soll_Woche_5_2:
                                            if ((dBeginn.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                                                    || dBeginn.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                                                    && position != 6
                                                    && position != 7) {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 1, 3);
                                            } else {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 1, position);
                                            }
                                            break;
                                        case Einstellungen.Soll_Woche_6_1:
                                            if (dBeginn.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                                                    && position != 6
                                                    && position != 7) {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 1, 3);
                                            } else {
                                                mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 1, position);
                                            }
                                            break;
                                        default:
                                            mMonat.setZusatz(dBeginn.get(Calendar.DAY_OF_MONTH), 1, position);
                                    }
                                    dBeginn.add(Calendar.DATE, 1);
                                }
                                // The final save covers the last month touched by the walk.
                                mMonat.updateMonat(true);
                            }
                        };
                        // Seeds the second shift's picker at the current day and caps it at the
                        // job end when there is one.
                        Calendar cal = Calendar.getInstance();
                        cal.set(ArbeitstagActivity.mArbeitsmonat.getJahr(), ArbeitstagActivity.mArbeitsmonat.getMonat() - 1, Arbeitstag.getAsInteger("tag"));
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        String cs = Einstellungen.aktJob.getZusatz_Name(position) +
                                "\n" +
                                getString(R.string.vom) +
                                " " + Einstellungen.datumsformat.format(cal.getTime()) +
                                " " + getString(R.string.biszum);
                        dialog.setMessage(cs);
                        dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        if (Einstellungen.aktJob.isEnde()) {
                            dialog.getDatePicker().setMaxDate(Einstellungen.aktJob.getEndDatum().getTime());
                        }
                        dialog.getDatePicker().setCalendarViewShown(true);
                        dialog.getDatePicker().setSpinnersShown(false);
                        dialog.show();
                    }
                }
                break;
        }
        // For a real change the screen is redrawn and the row written back through
        // updateView(true), and the platform is told that backup data changed. This runs right
        // away, before the user picks a range end in the dialog.
        if (geandert) {
            updateView(true);
            requestBackup();
        }
    }

    //  Pflicht für das Interface
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
// unbenutzt
    }


    // Sichtbarkeit und Daten der views beim reinladen der Daten aktualisieren
    protected void updateView(boolean fromUser) {
        // Redraws the page from the row. Shift blocks, the next-day mark, pause, places and
        // expenses depend on the two day-type codes, and the row is written back to the month
        // object when fromUser is true.
        int mZusatz_1;
        int mZusatz_2;
        Uhrzeit mVon = new Uhrzeit(0);
        Uhrzeit mBis = new Uhrzeit(0);
        // Both codes are read before the isAdded check, so a row without "zusatz_1" or "zusatz_2"
        // would fail at unboxing even on a detached fragment.
        mZusatz_1 = Arbeitstag.getAsInteger("zusatz_1");
        mZusatz_2 = Arbeitstag.getAsInteger("zusatz_2");
        // View work happens only while the fragment is attached, because getResources() needs an
        // activity. The write-back and the summary update below still run when it is detached.
        if (isAdded()) {
            // A shift's time block is visible only when the job maps its code to the effect value
            // 1 via getZusatz_Wirkung. The visibility is changed only when it differs, and the
            // times are refreshed only for visible blocks.
            if (Einstellungen.aktJob.getZusatz_Wirkung(mZusatz_1) != 1) {
                if (viewSchicht1.getVisibility() == View.VISIBLE) {
                    viewSchicht1.setVisibility(View.GONE);
                }
            } else {
                if (viewSchicht1.getVisibility() == View.GONE) {
                    viewSchicht1.setVisibility(View.VISIBLE);
                }
                // One pair of time objects serves both shifts and is set afresh from the row for
                // each.
                mVon.set(Arbeitstag.getAsInteger("von_1"));
                mBis.set(Arbeitstag.getAsInteger("bis_1"));
                t_von1.setText(mVon.getString(false));
                t_bis1.setText(mBis.getString(false));
                // An end at or before the start is read as ending on the next day: the end turns
                // dark orange and the next-day label appears. Example: 22:00 to 06:00, or equal
                // start and end such as 08:00 to 08:00.
                if (mVon.getInt() >= mBis.getInt()) {
                    t_bis1.setTextColor(getResources().getColor(R.color.orange_dark));
                    t_folgetag1.setVisibility(View.VISIBLE);
                } else {
                    t_bis1.setTextColor(getResources().getColor(R.color.schwarz));
                    t_folgetag1.setVisibility(View.GONE);
                }
            }
            // The same rule for the second shift, based on its own code.
            if (Einstellungen.aktJob.getZusatz_Wirkung(mZusatz_2) != 1) {
                if (viewSchicht2.getVisibility() == View.VISIBLE) {
                    viewSchicht2.setVisibility(View.GONE);
                }
            } else {
                if (viewSchicht2.getVisibility() == View.GONE) {
                    viewSchicht2.setVisibility(View.VISIBLE);
                }
                // The second shift's times are reloaded into the shared time objects.
                mVon.set(Arbeitstag.getAsInteger("von_2"));
                mBis.set(Arbeitstag.getAsInteger("bis_2"));
                t_von2.setText(mVon.getString(false));
                t_bis2.setText(mBis.getString(false));
                // Same next-day check for the second shift.
                if (mVon.getInt() >= mBis.getInt()) {
                    t_bis2.setTextColor(getResources().getColor(R.color.orange_dark));
                    t_folgetag2.setVisibility(View.VISIBLE);
                } else {
                    t_bis2.setTextColor(getResources().getColor(R.color.schwarz));
                    t_folgetag2.setVisibility(View.GONE);
                }
            }
            // Pause, place names and expenses are shown only when at least one shift carries code
            // 1 or 15; otherwise the pause and expense containers are hidden. The place fields are
            // not hidden here, only left unfilled.
            if (mZusatz_1 == 1 || mZusatz_2 == 1 || mZusatz_1 == 15 ||
                    mZusatz_2 == 15) {
                c_Pause.setVisibility(View.VISIBLE);
                t_pause.setText(new Uhrzeit(Arbeitstag.getAsInteger("pause")).getStundenString(true));
                // A place id of 0 or below shows the "no place" hint, and any other id shows the
                // place's name. With the place option off, the fields are left as they are.
                if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true)) {
                    // Only the hint is set here, so text already present in the field is not
                    // cleared.
                    if (mArbeitsort1.getId() <= 0) {
                        t_Arbeitsort1.setHint(R.string.kein_einsatzort);
                    } else {
                        t_Arbeitsort1.setText(mArbeitsort1.getName());
                    }
                    if (mArbeitsort2.getId() <= 0) {
                        t_Arbeitsort2.setHint(R.string.kein_einsatzort);
                    } else {
                        t_Arbeitsort2.setText(mArbeitsort2.getName());
                    }
                }
                // Each option shows the expense container and fills its value; if both options are
                // off, the container keeps its previous visibility.
                if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", true)) {
                    c_Spesen.setVisibility(View.VISIBLE);
                    t_Verpflegung.setText(Einstellungen.sWaehrung + Einstellungen.zahlenformat.format(Arbeitstag.getAsFloat("spesen")));
                }
                if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", true)) {
                    c_Spesen.setVisibility(View.VISIBLE);
                    t_Strecke.setText(Einstellungen.zahlenformat.format(Arbeitstag.getAsFloat("km_privat")) + " km");
                }
            } else {
                // Hiding the container also hides the allowance and distance rows inside it,
                // whatever their own visibility.
                c_Pause.setVisibility(View.GONE);
                c_Spesen.setVisibility(View.GONE);
            }
        }
        // Only user edits are written back. The load in onResume passes false, so merely viewing a
        // day does not write it.
        if (fromUser) {
            ArbeitstagActivity.mArbeitsmonat.updateTag(Arbeitstag);
        }
        // Always refreshes the host's summary through a static method, also after a plain load.
        ArbeitstagActivity.updateInfo();
    }

    /**
     * Tells the Android backup service that app data changed, so it can schedule a backup later.
     * It is called only after a day-type change, and getActivity() must not be null at that time.
     */
    public void requestBackup() {
        // The BackupManager is built from the hosting activity; dataChanged only flags the change
        // and does not run the backup itself.
        BackupManager bm = new BackupManager(getActivity());
        bm.dataChanged();
    }
}
