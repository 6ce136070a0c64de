package dordenex.arbeitszeiterfassung;

import android.support.v4.content.FileProvider;

/**
 * Gibt die Exportdateien im App-Verzeichnis als content-URI an Mail- und Teilen-Apps weiter.
 * Die freigegebenen Pfade stehen in res/xml/provider_paths.xml.
 */
public class ContentUriProvider extends FileProvider {
}
