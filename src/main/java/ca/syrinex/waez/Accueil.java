/*
 * Home screen that starts an update check, fills the author spinner and opens the splash activity.
 * Each search button sends an implicit intent whose "infosChercher" extra has the form
 * "value=Kind", such as "B=Bouton" or "Favoris=Favoris". The VerifierMAJ task fetches update data
 * off the main thread, then compares versions and may show a dialog. Further handlers read the
 * bundled waez.json asset to collect authors, types or subjects, and write subject lists to
 * private files. Most of these handlers reuse the txt and alWaezStr fields, which each pass
 * overwrites.
 */
package ca.syrinex.waez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Accueil extends Activity implements AdapterView.OnItemSelectedListener{
	
	/**
	 * Holds the last search value; each search handler overwrites it before building the intent
	 * extra.
	 */
	String aChercher; 
	EditText et;
	private Spinner spinnerAuteurs, spinnerCategories, spinnerSujets;
	/**
	 * Scratch record reused by chargeWaez and clicVerifSujets; after chargeWaez it refers to the
	 * last parsed entry.
	 */
	private classe_waez waez; 
	/**
	 * Cleared at the start of each clicLire* and clicSujetsClean pass and then refilled, so it
	 * never mixes results from two passes.
	 */
	private ArrayList<String> alWaezStr = new ArrayList<String>();
	/**
	 * Records parsed from waez.json by chargeWaez, in the order the "nodes" array lists them.
	 */
	private ArrayList<classe_waez> alWaez = new ArrayList<classe_waez>();
	private ArrayList<String> sujets = new ArrayList<String>();
	/**
	 * auteurChoisi is set by the author spinner listener; clicChercherAuteur and clicChercherSujet
	 * send the first and the third of these as they stand.
	 */
	private String auteurChoisi = "", categorieChoisie = "", sujetChoisi = ""; 
	/**
	 * Passed to VerifierMAJ in onCreate as the only parameter.
	 */
	private final String urlApi = "http://updates.example/source/waez/maj.json";
	private String txt = "";
	/**
	 * Of these names, sujets.txt serves two storages: creeSujets writes it to private storage,
	 * while clicSujetsClean reads it from the APK assets.
	 */
	private static final String FICHIER_AUTEURS = "auteurs.txt";
	private static final String FICHIER_LANGUES = "langues.txt";
	private static final String FICHIER_SUJETS = "sujets.txt";
	private static final String FICHIER_SUJETS2 = "sujets2.txt";

	/**
	 * Installed version from resources; checkVersion parses it as a double.
	 */
	private String version = "";
	/**
	 * These initial values are replaced in onPostExecute, either by server data or by the
	 * installed version and empty strings.
	 */
	private String versionWaez ="dodo";
	private String datemaj = "caca";
	private String description = "pipi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accueil);
		version = getResources().getString(R.string.version);
		setTitle(getApplicationName(Accueil.this)   +"  © Exemple - v" + version);
		getActionBar().setIcon(null);
		View decorView = getWindow().getDecorView();
		getWindow().getDecorView().findViewById(R.id.claccueil);	
		decorView.setBackgroundColor(Color.rgb(237, 243, 252));
		decorView.invalidate();
		// Starts the network check first; its results reach the main thread later through
		// onPostExecute, after the rest of onCreate has run.
		new VerifierMAJ().execute(new String[] { urlApi });
		
		spinnerAuteurs = (Spinner) findViewById(R.id.spAuteurs);
		spinnerAuteurs.setBackgroundColor(Color.rgb(223, 236, 252));
		// The anonymous listener set below replaces this one, because a spinner keeps only the
		// last listener set.
		spinnerAuteurs.setOnItemSelectedListener(this);
		
		// Spinner entries come from the R.array.auteurs resource, not from waez.json.
		String[] items = getResources().getStringArray(R.array.auteurs);
		ArrayAdapter <String> adapter = new ArrayAdapter <String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAuteurs.setAdapter(adapter);
		
		spinnerAuteurs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Stores the selected item's text; String.valueOf would give "null" if no item
				// were selected.
				auteurChoisi = String.valueOf(spinnerAuteurs.getSelectedItem());	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		// Opens the splash screen through its action name with the extra "infoNomLogin"="splash";
		// the home screen stays underneath it.
		Intent intent = new Intent("ca.syrinex.waez.FullscreenActivity");
		intent.putExtra("infoNomLogin", "splash");
		startActivity(intent);

		invisible();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	/**
	 * Sends the typed text with the "=Chercher" suffix only when it is not blank. The untrimmed
	 * text is sent, e.g. " abc " becomes " abc =Chercher".
	 */
	public void clicChercher(View v){
		et = (EditText) findViewById(R.id.etTexteSearch);
		aChercher=et.getText().toString();
		if(aChercher.trim().length()>0){
			Intent intent = new Intent("ca.syrinex.waez.ListeAlpha");
			intent.putExtra("infosChercher", aChercher+"=Chercher");
			startActivity(intent);
		}		
	}

	/**
	 * Shared by the letter buttons: the clicked button's label becomes the value, e.g. a button
	 * labelled "B" sends "B=Bouton".
	 */
	public void clicA(View v){
		Button bouton = (Button)v;
		String lettre = bouton.getText().toString();
		Intent intent = new Intent("ca.syrinex.waez.ListeAlpha");
		intent.putExtra("infosChercher", lettre+"=Bouton");
		startActivity(intent);
	}

	
	/**
	 * Same blank check and untrimmed value as clicChercher, but the kind is "Texte".
	 */
	public void clicChercherTexte(View v){
		et = (EditText) findViewById(R.id.etTexteSearch);
		aChercher=et.getText().toString();
		if(aChercher.trim().length()>0){
			Intent intent = new Intent("ca.syrinex.waez.ListeAlpha");
			intent.putExtra("infosChercher", aChercher+"=Texte");
			startActivity(intent);
		}		
	}
	
	/**
	 * No blank check here: before any selection auteurChoisi is "", so the extra is "=Auteurs".
	 */
	public void clicChercherAuteur(View v){
		aChercher=auteurChoisi;	
		Intent intent = new Intent("ca.syrinex.waez.ListeAlpha");
		intent.putExtra("infosChercher", aChercher+"=Auteurs");
		startActivity(intent);		
	}


	/**
	 * Always sends the fixed value "12=Hasard".
	 */
	public void clicHasard(View v){
		aChercher="12";	
		Intent intent = new Intent("ca.syrinex.waez.ListeAlpha");
		intent.putExtra("infosChercher", aChercher+"=Hasard");
		startActivity(intent);		
	}
	
	public void clicChercherSujet(View v){
		aChercher=sujetChoisi;	
		// This search sends the ListeLettreActivity action, which the manifest also routes to ListeAlpha.
		Intent intent = new Intent("ca.syrinex.waez.ListeLettreActivity");
		intent.putExtra("infosChercher", aChercher+"=Sujets");
		startActivity(intent);		
	}
	
	public void clicAProposApp(View v){
		AlertDialog alertDialog = new AlertDialog.Builder(Accueil.this).create();
		alertDialog.setTitle(getResources().getString(R.string.APropos));
		// Each "\n" in the resource text becomes the system line separator; the OK button only
		// dismisses the dialog.
		alertDialog.setMessage(getResources().getString(R.string.AProposmessage).replace("\n", System.getProperty("line.separator")));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
	}
	
	public void clicAProposWaez(View v){
		Intent intent = new Intent("ca.syrinex.waez.APropos");
		// The shown onCreate of APropos does not read this extra.
		intent.putExtra("infosOriginal", "Apropos");
		startActivity(intent);		
	}
	
	public void clicFavoris(View v){
		aChercher="Favoris";	
		Intent intent = new Intent("ca.syrinex.waez.ListeAlpha");
		intent.putExtra("infosChercher", aChercher+"=Favoris");
		startActivity(intent);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
        Runtime.getRuntime().gc();
        System.gc();
		finish();
	}

	
	//Affichage du nom de l'application dans le titre
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
    
    /**
     * Runs the request on a background thread by building an ApiWebWaez, whose constructor does
     * all the network work. onPostExecute then copies the results into the activity's fields on
     * the main thread.
     */
    private class VerifierMAJ extends AsyncTask<String, String, ApiWebWaez> {

		@Override
		protected ApiWebWaez doInBackground(String... params) {

			// Faire ici l'intéraction entre l'AsyncTask et l'utilitaire
			return new ApiWebWaez(params[0]);
		}

		@Override
		protected void onProgressUpdate(String... progression) {
			// Informer ici la progression de la tâche
			Toast.makeText(getApplicationContext(), progression[0],
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(ApiWebWaez infos) {
			// Informer ici le thread principal des résultats du travail
			// réalisé
			// par cette AsyncTask

			if (infos == null)
				return;

			// An empty error with a null version means the response code was not HTTP_OK, so
			// nothing was parsed. That case and any error both fall back to the installed version
			// and empty details, so checkVersion runs only with parsed server data.
			if (infos.getErreur().equals("")) {
				versionWaez = infos.getVersion();
				if(versionWaez!=null){
					datemaj = infos.getDateMaj();
					description = infos.getDescription();
					checkVersion();	
				} else {
					versionWaez = version;
					datemaj = "";
					description = "";	
				}
			} else {
				versionWaez = version;
				datemaj = "";
				description = "";
			}
		}
	}

    /**
     * Compares the versions as doubles and shows a dialog only when the server value is larger and
     * the description is not empty. For example "1.2" against "1.3" shows it, but "1.9" against
     * "1.10" does not, since 1.10 parses as 1.1. Text that is not a number throws
     * NumberFormatException, which nothing here catches.
     */
    public void checkVersion() {
		Double versionInstallee = 0.0, versionServeur = 0.0;
		versionInstallee = Double.parseDouble(version);
		versionServeur = Double.parseDouble(versionWaez);
		if (versionServeur > versionInstallee) {
			if (!description.equals("")) {
				AlertDialog alertDialog = new AlertDialog.Builder(Accueil.this).create();
				alertDialog.setTitle(getResources().getString(R.string.MAJ));
				String mesDetails = "Version " + versionWaez + " "
						+ getResources().getString(R.string.MAJDate) + " "
						+ datemaj;
				// "&r" in the server description marks a line break; every "\n" later becomes the
				// system line separator.
				mesDetails += "\n\n" + description.replace("&r", "\n");
				mesDetails += "\n\n"
						+ getResources().getString(R.string.MAJVisite);
				alertDialog.setMessage(mesDetails.replace("\n", System.getProperty("line.separator")));
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialog.show();
			}
		}
	}

    public void invisible(){
    }
    
    /**
     * Rebuilds alWaez from the waez.json asset. If reading fails, txt keeps the text from an
     * earlier pass, or "" on the first pass, which makes the JSONObject constructor throw and show
     * the error toast.
     */
    public void chargeWaez(){
    	alWaez.clear();
		    try {					    	
		        InputStream inputStream = getAssets().open("waez.json");	    		        
		        // The buffer is sized by available() and filled by a single read call; new String
		        // uses the default charset.
		        byte[] buffer = new byte[inputStream.available()];
		        inputStream.read(buffer);
		        inputStream.close();
		        txt = new String(buffer);
		    } 
		    catch (IOException ex) {
		        ex.printStackTrace();
		    }
		    try {
				JSONObject jo = new JSONObject(txt);
				// getString returns the array's JSON text, which is parsed again; each element is
				// handled the same way.
				JSONArray ja = new JSONArray(jo.getString("nodes"));
				waez = new classe_waez();
				for (int i = 0; i < ja.length(); i++) {
					jo = new JSONObject(ja.getString(i));
					String audio_link = jo.getString("Audio Link");
					String duration = jo.getString("Duration");					
					String type = jo.getString("Type");
					String album = jo.getString("Album");
					String artiste = jo.getString("Artist");
					String info = jo.getString("Info");
					String download = jo.getString("Download");	
					
					// Splits the link on ">": the part before the first ">" is kept as the link,
					// the second part gives the subject. For example "<a href=x>12 - Patience</a>"
					// gives "<a href=x" and "12 - Patience</a", so the subject becomes "PATIENCE".
					// Without a "-", indexOf returns -1 and the whole part is kept; without a ">",
					// lien[1] throws ArrayIndexOutOfBoundsException, which is not caught here.
					String[] lien = audio_link.split(Pattern.quote(">"));
					String sujet = lien[1];
					audio_link = lien[0];
					sujet = sujet.substring(sujet.indexOf("-")+1).replace("</a", "").trim().toUpperCase();

					// Ids are the array indices as text ("0", "1", ...), which keeps
					// classe_waez.hashCode able to parse them.
					waez = new classe_waez(""+i, audio_link,duration, type, album, artiste, info, download, sujet);
					
					alWaez.add(waez);
				}		
				// When the loop ends, waez refers to the last record, or stays the empty record
				// when the array is empty.
				for (classe_waez classe: alWaez){
					waez=classe;
				}
		    } catch (JSONException e) {
					Log.d("BDD", e.toString());
					Toast.makeText(
							getApplicationContext(),
							"ERREUR JSON WAEZ!!!!!!!!!!! "
									+
									"Erreur JSON\n",
							Toast.LENGTH_LONG).show();
				}
		  }
    

    /**
     * Splits every Artist value on "|", trims each name and collects them; for example "A | B" and
     * "B" give A, B, B, and the set keeps {A, B}. The set is built and then only the completion
     * toast follows.
     */
    public void clicLireAuteurs(View v){
    	Toast.makeText(getApplicationContext(), "JSON", Toast.LENGTH_LONG).show();
    	alWaezStr.clear();	
    	
	    try {					    	
	        InputStream inputStream = getAssets().open("waez.json");	    		        
	        byte[] buffer = new byte[inputStream.available()];
	        inputStream.read(buffer);
	        inputStream.close();
	        txt = new String(buffer);
	    } 
	    catch (IOException ex) {
	        ex.printStackTrace();
	    }
	    try {
			JSONObject jo = new JSONObject(txt);
			JSONArray ja = new JSONArray(jo.getString("nodes"));
			for (int i = 0; i < ja.length(); i++) {
				jo = new JSONObject(ja.getString(i));
				String artistes = jo.getString("Artist");
				String[] auteurs = artistes.split(Pattern.quote("|"));
				for(int a=0; a<auteurs.length; a++){
				alWaezStr.add(auteurs[a].trim());
				}
			    }		
				Collections.sort(alWaezStr, String.CASE_INSENSITIVE_ORDER);// Put list in alphabetical order
				// TreeSet uses case-sensitive natural order, so "ali" and "Ali" both stay and the
				// set's order replaces the earlier case-insensitive sort.
				Set<String> s = new TreeSet<String>();// To exclude duplicates
				for(int i=0;i<alWaezStr.size();i++){	    		
					   s.add(alWaezStr.get(i));
				}
				for(String st : s){	    		
				}
				Toast.makeText(getApplicationContext(), "Extraction terminée", Toast.LENGTH_LONG).show();
	    } catch (JSONException e) {
				Log.d("BDD", e.toString());
				Toast.makeText(
						getApplicationContext(),
						"ERREUR JSON WAEZ!!!!!!!!!!! "
								+
								"Erreur JSON\n",
						Toast.LENGTH_LONG).show();
			}    	
    }
    
    /**
     * Same pass as clicLireAuteurs, but it splits the Type field on "|".
     */
    public void clicLireType(View v){
    	Toast.makeText(getApplicationContext(), "JSON", Toast.LENGTH_LONG).show();
    	alWaezStr.clear();	
    	
	    try {					    	
	        InputStream inputStream = getAssets().open("waez.json");	    		        
	        byte[] buffer = new byte[inputStream.available()];
	        inputStream.read(buffer);
	        inputStream.close();
	        txt = new String(buffer);
	    } 
	    catch (IOException ex) {
	        ex.printStackTrace();
	    }		  
	    try {
			JSONObject jo = new JSONObject(txt);
			JSONArray ja = new JSONArray(jo.getString("nodes"));
			for (int i = 0; i < ja.length(); i++) {
				jo = new JSONObject(ja.getString(i));
				String types = jo.getString("Type");
				String[] langues = types.split(Pattern.quote("|"));
				for(int a=0; a<langues.length; a++){
				alWaezStr.add(langues[a].trim());
				}
			    }		
				Collections.sort(alWaezStr, String.CASE_INSENSITIVE_ORDER);// Put list in alphabetical order
				Set<String> s = new TreeSet<String>();// To exclude duplicates
				for(int i=0;i<alWaezStr.size();i++){	    		
					   s.add(alWaezStr.get(i));
				}
				for(String st : s){	    		
				}
				Toast.makeText(getApplicationContext(), "Extraction terminée", Toast.LENGTH_LONG).show();
	    } catch (JSONException e) {
				Log.d("BDD", e.toString());
				Toast.makeText(
						getApplicationContext(),
						"ERREUR JSON WAEZ!!!!!!!!!!! "
								+
								"Erreur JSON\n",
						Toast.LENGTH_LONG).show();
			}    	
    }
    
    /**
     * Collects the raw text after the first ">" of each Audio Link, drops duplicates through a
     * sorted set and hands that set to creeSujets. Unlike chargeWaez, it keeps the "</a" tail and
     * the part before "-".
     */
    public void clicLireSujet(View v){
    	Toast.makeText(getApplicationContext(), "JSON", Toast.LENGTH_LONG).show();
    	alWaezStr.clear();	
    	
	    try {					    	
	        InputStream inputStream = getAssets().open("waez.json");	    		        
	        byte[] buffer = new byte[inputStream.available()];
	        inputStream.read(buffer);
	        inputStream.close();
	        txt = new String(buffer);
	    } 
	    catch (IOException ex) {
	        ex.printStackTrace();
	    }
	    try {
			JSONObject jo = new JSONObject(txt);
			JSONArray ja = new JSONArray(jo.getString("nodes"));
			for (int i = 0; i < ja.length(); i++) {
				jo = new JSONObject(ja.getString(i));
				String audio = jo.getString("Audio Link");
				String [] lien = audio.split(Pattern.quote(">"));
				alWaezStr.add(lien[1].trim());
			    }		
				Collections.sort(alWaezStr, String.CASE_INSENSITIVE_ORDER);// Put list in alphabetical order
				Set<String> s = new TreeSet<String>();// To exclude duplicates
				for(int i=0;i<alWaezStr.size();i++){	    		
					   s.add(alWaezStr.get(i));
				}
				// The logged count is taken before duplicates are removed.
				Log.i("Audio: ", "Extraction terminée " + alWaezStr.size());
				creeSujets(s);
				Toast.makeText(getApplicationContext(), "Extraction terminée", Toast.LENGTH_LONG).show();
	    } catch (JSONException e) {
				Log.d("BDD", e.toString());
				Toast.makeText(
						getApplicationContext(),
						"ERREUR JSON WAEZ!!!!!!!!!!! "
								+
								"Erreur JSON\n",
						Toast.LENGTH_LONG).show();
			}    	
    }

/**
 * Removes the literal text backslash-r-backslash-n (the regex matches the escaped characters, not
 * real line breaks) and drops the quotes around embedded objects. For example "x":"{...}", becomes
 * "x":{...},.
 */
public static String convertStandardJSONString(String data_json) {
	  data_json = data_json.replaceAll("\\\\r\\\\n", "");
	  data_json = data_json.replace("\"{", "{");
	  data_json = data_json.replace("}\",", "},");
	  data_json = data_json.replace("}\"", "}");
	  return data_json;
	}
    /**
     * Writes one element per line to the private file sujets.txt. MODE_PRIVATE overwrites any
     * earlier content.
     */
    public void creeSujets(Set<String> s) {
    	try {

    	      // openFileOutput writes to the app's private storage, not to the assets. Set order
    	      // is kept, so a TreeSet comes out sorted, and any Throwable is only printed.
    	      OutputStreamWriter out = new OutputStreamWriter(openFileOutput(FICHIER_SUJETS, MODE_PRIVATE));
    	      Iterator it = s.iterator();
    	      while(it.hasNext()) {
    	    	   out.write(it.next().toString()+"\n");
    	      }
    	      
    	      out.close();
    	 }
    	    catch (Throwable t) {
    	      t.printStackTrace();
    	 }
	    	// The toast appears even when the write failed.
	    	Toast.makeText(getApplicationContext(), "SUJETS ", Toast.LENGTH_LONG).show();
    }

    /**
     * Reads sujets.txt from the APK assets and keeps each line's text after the first "-", trimmed
     * and upper-cased; for example "12 - Patience" becomes "PATIENCE". It then writes the distinct
     * sorted values to the private file sujets2.txt. If the asset cannot be read, the list stays
     * empty and an empty sujets2.txt is written.
     */
    public void clicSujetsClean(View v){
    	alWaezStr.clear();	    	
	    try { 
	        InputStream in = getAssets().open(FICHIER_SUJETS);
	        if ( in != null) { 
	           InputStreamReader tmp = new InputStreamReader( in );
	           BufferedReader reader = new BufferedReader(tmp);
	           String str;
	            while (( str = reader.readLine()) != null) {
	            	
	          	  str = str.substring(str.indexOf("-")+1); 
	         	  alWaezStr.add(str.trim().toUpperCase()); 
	           } 
	           in.close();
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (Throwable t) {  
	       t.printStackTrace();
		}
	    // The TreeSet removes repeated subjects and sorts them before writing.
	    Set<String> fileItems = new TreeSet<String>();
	    for (Object o : alWaezStr)
	    {
	    	fileItems.add(o.toString()); 	    	
	    }
	    try {

  	      OutputStreamWriter out = new OutputStreamWriter(openFileOutput(FICHIER_SUJETS2, MODE_PRIVATE));
  	      Iterator it = fileItems.iterator();
  	      while(it.hasNext()) {
  	    	   out.write(it.next().toString()+"\n");
  	      }
  	      
  	      out.close();
  	 }
  	    catch (Throwable t) {
  	      t.printStackTrace();
  	 }
    }

    /**
     * Reloads every record and logs each one whose subject is empty, then the total. For example a
     * link part "12 -</a" leaves nothing after the "-" once "</a" is removed.
     */
    public void clicVerifSujets(View v){
    	chargeWaez();
    	int cpt=0;
   	for (classe_waez classe: alWaez){
			waez=classe;
			if(waez.getSujet().length()==0){
			Log.i("SUJET",  waez.getArtiste() + " ** " + waez.getAudio_link());
			cpt++;
			}
		}
   	Log.i("SUJET",  "NB : " + cpt);
    }
    
}
