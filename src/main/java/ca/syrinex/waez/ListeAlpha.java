/*
 * Shows a list of waez entries read from the bundled waez.json asset, filtered by the mode in the
 * launching intent, and streams the selected entry's audio with play, pause, stop, seek and
 * favourite controls. onCreate loads every entry into alWaez and runs one filter that fills al
 * with entry strings. onTrouve sorts al into the ListView, and a click parses the index back out
 * of the clicked string, takes the download URL and restarts playback through clicBtLire. Playback
 * state is shared through the mediaPlayer field, the etat string and the Handler-driven
 * mUpdateTimeTask, which refreshes the timer texts and seek bar every 100 ms. Favourites are kept
 * as the same entry strings, serialised with Gson under the "Favoris" key of the default shared
 * preferences.
 */
package ca.syrinex.waez;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the seek bar listener and as completion and error listener of each
 * MediaPlayer it creates, so the callbacks below drive the player state.
 */
public class ListeAlpha extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener{  

	/**
	 * Static, so it keeps its value across instances of this activity in the same process;
	 * clicBtLire sets it to 1 the first time it loads a stream.
	 */
	public static int oneTimeOnly;

	private TextView tv;
	private TextView tx1,tx3;
	private ListView lv;

	private String txt;  
	private JSONArray noeuds;
	private JSONObject objNoeuds; 
	private JSONObject reponseJson;
	private classe_waez waez;
	/**
	 * Every entry from waez.json in file order; chargeWaez passes each loop index as the entry's
	 * id, so an id doubles as its position in this list.
	 */
	private ArrayList<classe_waez> alWaez = new ArrayList<classe_waez>();
	/**
	 * Strings shown in the list; they are also parsed back on click, so their order after sorting
	 * must match the adapter's positions.
	 */
	private ArrayList<String> al = new ArrayList<String>();
	/**
	 * Favourite entries as toString() values; null when no "Favoris" preference has been saved
	 * yet.
	 */
	private ArrayList<String> alFavoris = new  ArrayList<String>();
	private ArrayList<String> lstLiens = new  ArrayList<String>();

	private String aChercher;
	private String[] commentChercher;

	private SharedPreferences prefs ;

	private SeekBar seekbar;
	private ImageButton bti;
	private MediaPlayer mediaPlayer;
	private Utilities utils;
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog;

	private ImageButton btnForward;
	private ImageButton btnBackward;

	private boolean	initialStage = true;
	private double startTime = 0;
	/**
	 * Stream duration in ms, set in onPrepared; the forward button listener clamps to it.
	 */
	private double finalTime = 0;
	/**
	 * Playback state shared across methods: "stop", "lecture" (playing or still preparing) or
	 * "pause"; clicBtLire resumes only from "pause" and otherwise starts a fresh player.
	 */
	private String etat = "";
	private int seekForwardTime = 5000; // 5000 milliseconds
	// Backward time in milliseconds
	private int seekBackwardTime = 5000; // 5000 milliseconds

	/**
	 * Download URL of the selected entry, set on list click and used as the next data source.
	 */
	private String lien="";
	/**
	 * 0 until an entry is clicked, then click position plus one; clicBtLire loads a stream only
	 * when it is non-zero.
	 */
	private int positionSpinner =0;
	/**
	 * -1 until an entry is clicked; clicBtFavori does nothing while it is -1.
	 */
	private int waezSelectionne = -1;
	private String erreur = "Pas d'erreur";//pour debug
	private String titre = "";

	int nbWaez=0;
	private Boolean trouve=false;
	private String message="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liste_alpha);

		// All player buttons
		btnForward = (ImageButton)findViewById(R.id.btAvance);
		btnBackward = (ImageButton)findViewById(R.id.btRecule);

		tx1 = (TextView) findViewById(R.id.tvDebut);
		tx3 = (TextView) findViewById(R.id.tvFin);
		tx1.setText("0:0");
		tx3.setText("0:0");

		String version = getResources().getString(R.string.version);
		setTitle(this.getApplicationName(this)+"  \u00a9 FOI - v"+version );

		utils = new Utilities();
		etat = "stop";
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		seekbar = (SeekBar) findViewById(R.id.sb);
		seekbar.setOnSeekBarChangeListener(this); // Important

		mediaPlayer.setOnCompletionListener(this); // Important

		prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
		String strFav = prefs2.getString("Favoris", null);
		Gson gson2 = new Gson();
		Type type2 = new TypeToken<ArrayList<String>>(){}.getType();
		// Gson returns null for a null string, so alFavoris stays null when no favourites exist;
		// later code checks for null before use.
		alFavoris = gson2.fromJson(strFav, type2);

		//détection de la hauteur de l'écran.
		DisplayMetrics metrics = new DisplayMetrics();		
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int iMetriqueHauteur=metrics.heightPixels;
		int iMetriqueLargeur=metrics.widthPixels;
		message="Largeur"+ "\u00D7" +"hauteur : ";//texte pour debug

		//gestion de la liste qui apparaitra plus bas
		lv      = (ListView) findViewById(R.id.lv);
		ViewGroup.LayoutParams params = lv.getLayoutParams();

		//chargement de la liste des waez puis récup des infos envoyées à l'activité.
		chargeWaez();
		aChercher = getIntent().getStringExtra("infosChercher");
		// The extra must look like text=Mode: "B=Bouton" splits into ["B","Bouton"] and lists
		// entries starting with B. A missing extra, or nothing after "=", makes this line or the
		// index 1 reads throw; an unrecognised mode leaves the list empty.
		commentChercher = aChercher.split("=");
		if (commentChercher[1].equals("Bouton"))
		{
			aChercher = commentChercher[0];
			fonctionListeLettre(aChercher);
		}
		else if (commentChercher[1].equals("Chercher"))
		{
			aChercher = commentChercher[0];
			fonctionChercher(aChercher);
		}
		else if (commentChercher[1].equals("Auteurs"))
		{
			aChercher = commentChercher[0];
			fonctionChercherAuteur(aChercher);
		}
		else if (commentChercher[1].equals("Favoris"))
		{
			aChercher = commentChercher[0];
			fonctionChercherFavoris(aChercher);
		}
		else if (commentChercher[1].equals("Hasard"))
		{
			aChercher="";
			// Hasard ignores the text part and draws one entry from all of alWaez.
			fonctionChercherHasard(alWaez.size());
		}

		TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if(mgr != null) {
			// Pauses playback on ringing or active calls; onDestroy unregisters this listener.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// Listening to rewind button click
		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clamps at 0: at 3000 ms a 5000 ms rewind gives -2000, so it seeks to 0.
				int currentPosition = mediaPlayer.getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if(currentPosition - seekBackwardTime >= 0){
					// rewind song
					mediaPlayer.seekTo(currentPosition - seekBackwardTime);
				}else{
					// backward to starting position
					mediaPlayer.seekTo(0);        	
				}
			}

		});
		/**
		 * Forward song
		 * */
		btnForward.setOnClickListener(new View.OnClickListener() {
			// Clamps to finalTime from the last onPrepared: at 58000 ms with finalTime 60000,
			// 63000 is too far, so it seeks to 60000.
			@Override
			public void onClick(View arg0) {
				// get current song position              
				int currentPosition = mediaPlayer.getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if(currentPosition + seekForwardTime <= finalTime){
					// forward song
					mediaPlayer.seekTo(currentPosition + seekForwardTime);
				}else{
					// forward to end position
					mediaPlayer.seekTo((int) finalTime);
				}
			}
		});
		// Without a connected network only the playback controls are hidden; the list was already
		// filled above.
		if (estcequeReseau()==false)
		{
			String noReseau = getResources().getString(R.string.PasReseau);
			Toast.makeText(getApplicationContext(), noReseau, Toast.LENGTH_LONG).show();
			invisible();
		}
		else
			visible();
	}

	/**
	 * Rebuilds alWaez from the waez.json asset: reads the whole file into txt, parses the "nodes"
	 * array and turns each node into an entry whose id is its array index. A JSONException stops
	 * parsing at the failing node, keeps the entries already added and shows a toast.
	 */
	public void chargeWaez()
	{

		alWaez.clear();
    	/**lecture dans la base de donnée des waez*/
		try {
			InputStream is = getAssets().open("waez.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The bytes are decoded with the platform default charset.
			txt = new String(buffer);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {

			JSONObject reponseJson = new JSONObject(txt);
			JSONArray noeuds = new JSONArray(reponseJson.getString("nodes"));
			waez = new classe_waez();
			for (int i = 0; i < noeuds.length(); i++) {

				// Each node must have all seven keys read below; getString throws JSONException
				// for a missing one.
				JSONObject objNoeuds = new JSONObject(noeuds.getString(i));
				String audioLink= objNoeuds.getString("Audio Link");
				String durationWaez= objNoeuds.getString("Duration");

				String typeWaez= objNoeuds.getString("Type");
				String albumWaez= objNoeuds.getString("Album");
				String artistWaez= objNoeuds.getString("Artist");
				String infoWaez= objNoeuds.getString("Info");
				String downloadWaez= objNoeuds.getString("Download");

				//découpage de AudioLink : le lien avant ">", le sujet après
				String[] partiesLien = Pattern.compile(Pattern.quote(">")).split(audioLink);
				// Keeps everything before the first ">", tag text included; the click handler
				// takes the playable URL from the Download field instead.
				String lien = partiesLien[0];
				String sujetWaez = partiesLien[1].substring(partiesLien[1].indexOf("-")+1).replace("</a", "").trim().toUpperCase();

				waez = new classe_waez(""+i,lien,durationWaez,typeWaez,albumWaez,artistWaez,
										infoWaez,downloadWaez,sujetWaez);
				alWaez.add(waez);
			}
		}
		catch (JSONException e) {
			Log.d("BDD", e.toString());

			Toast.makeText(getApplicationContext(),"ERREUR JSON WAEZ!!!!!!!!!!! "+"Erreur JSON\n", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Adds every entry whose subject starts with the given letter, case-insensitively, to al. Only
	 * a one-character argument can match, since it is compared with the subject's first character:
	 * "b" matches "BAPTEME" but "ba" matches nothing. Empty subjects are skipped so substring(0,1)
	 * cannot throw.
	 */
	public void fonctionListeLettre(String aChercher)
	{
		trouve=false;
		for (int i=0; i<alWaez.size(); i++)//parcours de la liste des waez
		{
			waez = alWaez.get(i);	//création de l'objet waez courant

			if (!waez.getSujet().isEmpty())//si le sujet de l'objet n'est pas vide
			{
				if (aChercher.toLowerCase().equals(waez.getSujet().toLowerCase().substring(0,1)))
				{
					al.add(waez.toString());
					trouve=true;
				}
			}

		}
		if (trouve==false)
			Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.NonTrouve)+" "+aChercher, Toast.LENGTH_SHORT).show();		
		// tv must point at the count view before onTrouve, which writes the count into it.
		tv = (TextView) findViewById(R.id.tvNbWaez);
		if (trouve==true)
			onTrouve();
		else
			tv.setText("nb Waez : 0");
	}

	/**
	 * Case-insensitive substring match on the subject; an empty search text matches every entry
	 * with a non-empty subject.
	 */
	public void fonctionChercher(String aChercher)
	{
		trouve=false;

		for (int i=0; i<alWaez.size(); i++)//parcours de la liste des waez
		{
			waez = alWaez.get(i);	//création de l'objet waez courant

			if (!waez.getSujet().isEmpty())//si le sujet de l'objet n'est pas vide
			{
				if (waez.getSujet().toLowerCase().contains(aChercher.toLowerCase()))
				{	
					al.add(waez.toString());	//ajout des en-têtes
					trouve=true;
				}
			}
		}
		if (trouve==false)
			Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.NonTrouve), Toast.LENGTH_SHORT).show();		
		tv = (TextView) findViewById(R.id.tvNbWaez);
		if (trouve==true)
			onTrouve();
		else
			tv.setText("nb Waez : 0");
	}
	/**
	 * Case-insensitive match on the whole artist name, not a substring; empty artist names are
	 * skipped.
	 */
	public void fonctionChercherAuteur(String aChercher)
	{
		trouve=false;

		for (int i=0; i<alWaez.size(); i++)//parcours de la liste des waez
		{
			waez = alWaez.get(i);	//création de l'objet waez courant

			if (waez.getArtiste().length()!=0)
			{
				if (waez.getArtiste().toLowerCase().equals(aChercher.toLowerCase()))
				{	
					al.add(waez.toString());	//ajout des en-têtes
					trouve=true;
				}
			}
		}
		if (trouve==false)
			Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.NonTrouve), Toast.LENGTH_SHORT).show();		
		tv = (TextView) findViewById(R.id.tvNbWaez);
		if (trouve==true)
			onTrouve();
		else
			tv.setText("nb Waez : 0");
	}
	/**
	 * Replaces al with the saved favourites list instead of filtering alWaez; the argument appears
	 * only in the not-found toast. A saved empty list still counts as found and shows a count of
	 * 0. Favourites are stored entry strings, so the click handler finds the right entry only
	 * while their bracketed index still matches the order in waez.json.
	 */
	public void fonctionChercherFavoris(String aChercher)
	{
		trouve=false;

		prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
		String strFav = prefs2.getString("Favoris", null);
		Gson gson2 = new Gson();
		Type type2 = new TypeToken<ArrayList<String>>(){}.getType();
		al = gson2.fromJson(strFav, type2);

		if(al!=null) 
			trouve=true;
		if (trouve==false)
			Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.NonTrouve)+" "+aChercher, Toast.LENGTH_SHORT).show();		
		tv = (TextView) findViewById(R.id.tvNbWaez);
		if (trouve==true)
			onTrouve();
		else
			tv.setText("nb Waez : 0");
	}
	/**
	 * Picks one index uniformly in [0, len): with len 150 it yields 0 to 149. nextInt throws
	 * IllegalArgumentException when len is 0, so alWaez must not be empty.
	 */
	public void fonctionChercherHasard(int len)
	{
		trouve=true;

		final int lower = 0;
        final int higher =len;

        Random random = new Random();
        Math.random();
        // indice tiré dans [lower, higher[
        final int aRandomNumber = random.nextInt(higher - lower) + lower;
            
		al.add(alWaez.get(aRandomNumber).toString());	//ajout des en-têtes
		tv = (TextView) findViewById(R.id.tvNbWaez);
		tv.setText("nb Waez : 1");

		onTrouve();
	}

	/**
	 * Sorts al in place before wrapping it in the adapter, so a click position indexes the same
	 * sorted list. The caller must have set tv to the count view, because the last line writes the
	 * adapter count into it.
	 */
	public void onTrouve()
	{
		lv      = (ListView) findViewById(R.id.lv);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Collections.sort(al); 
		ArrayAdapter<String> t = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked,al);

		lv.setAdapter(t);

		
		// On click, resolves the entry from the index at the end of the item text, stops any
		// playback, refreshes the favourite star and restarts streaming from the entry's download
		// URL.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		        // ListView Clicked item value
		        String  itemValue    = al.get(position);
		        // l'indice du waez est entre crochets à la fin de l'élément
		        String[] partiesItem = Pattern.compile(Pattern.quote("[")).split(itemValue);
		        // Example: an item "TITRE [12]" splits into "TITRE " and "12]", giving index 12;
		        // an item without "[" throws here.
		        String indiceWaez=partiesItem[1].replace("]", "");
		        waez = alWaez.get(Integer.parseInt(indiceWaez));
		        // Strips the anchor wrapper from the Download field: <a href="U">download audio
		        // file</a> becomes U; any other wrapping stays in the URL.
		        String lien = waez.getDownload().replace("<a href=\"", "").replace("\">download audio file</a>", "");

				// The local lien hides the field, hence the qualified assignment.
				ListeAlpha.this.lien = lien;
				// Plus one keeps it non-zero even for the first row, which clicBtLire needs before
				// it loads a stream.
				positionSpinner = position+1;
				waezSelectionne = Integer.parseInt(waez.getId());

				lesBoutons("Rien");

				View layout = findViewById(R.id.clListe);
				// A paused player is started here so the clicBtStop call below stops it and sets
				// etat to "stop", making clicBtLire build a new player instead of resuming.
				if (etat.equals("pause"))
				{
					mediaPlayer.start();
					etat="lecture";
					lesBoutons("Lire");
				}
				tv = (TextView) findViewById(R.id.tvFin);
				tv.setText(waez.getDuration());
				clicBtStop(layout);
				checkFavoris();
				seekbar.setProgress(0);
				seekbar.setMax(100);
				clicBtLire(layout);
		    }
		 });
		tv.setText("nb Waez : "+lv.getAdapter().getCount());
	}

	/**
	 * Stops playback before finishing; the player is released in onDestroy.
	 */
	public void clicRetour(View view)   
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		finish();
	}

	/**
	 * Returns the application label, used in the window title.
	 */
	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Either resumes a paused player or discards the current one and streams lien from the start.
	 * A playing or preparing player is first reset and etat set to "stop", so only a real "pause"
	 * reaches the resume branch. The new player is prepared asynchronously; playback begins in
	 * onPrepared, which also records finalTime.
	 */
	public void clicBtLire(View view)
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
			lesBoutons("Stop");
		}
		if(etat.equals("lecture"))
		{
			mediaPlayer.reset();
			etat="stop";
			lesBoutons("Stop");
		}	

		if (etat.equals("pause"))
		{ 	//la lecture a été onPause()
			mediaPlayer.start(); 	   
			etat = "lecture";
			//Mise en place de l'image bouton play
			lesBoutons("Lire");
		}
		else
		{   //ici lecture depuis le début
			// A new player is needed because stop or reset leaves the old one unable to start
			// without a new data source. The old one is released first.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			// Set before preparation finishes, so "lecture" also covers the preparing phase.
			etat = "lecture"; 
			AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			lesBoutons("Lire");

			/**
			 * debut de test de streaming avec mediaPlayer
			 * 
			 */

			if (positionSpinner != 0)
			{
				// Runs only after a list click has set lien and positionSpinner; otherwise the
				// buttons are reset and nothing is loaded.
				try {

					mediaPlayer.setDataSource(lien);
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							finalTime = mediaPlayer.getDuration();
							startTime = mediaPlayer.getCurrentPosition();
							mp.start();
						}
					});

				}
				catch (Exception e) 
				{
					// Failures of setDataSource or prepareAsync, such as a bad URL or a wrong
					// player state, end up here and show a toast; the seek bar updates below still
					// start.
					Log.i("CACA2",lien+" = position : "+positionSpinner+" = "+waezSelectionne);
					Toast.makeText(getApplicationContext(),"ERREUR CONNEXION MEDIA PLAYER"+e, Toast.LENGTH_LONG).show();
				}

				seekbar.setProgress(0);
				seekbar.setMax(100);
				// Updating progress bar
				if (oneTimeOnly == 0) {
					seekbar.setMax((int) finalTime);
					oneTimeOnly = 1;
				}
				// Each updateProgressBar call queues another copy of mUpdateTimeTask, and each
				// copy reposts itself; removeCallbacks later drops every queued copy.
				updateProgressBar();

				/**
				 * fin de test de streaming avec mediaPlayer
				 * 
				 */

				seekbar.setProgress(0);
				seekbar.setMax(100);
				// Updating progress bar
				updateProgressBar();
			}
			else lesBoutons("Rien");

		}

	}
	// Error Listener
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		Log.i("CACA3","what="+what+" extra="+extra);
		return true; 
	}

	/**
	 * Background Runnable thread
	 * */
	private Runnable UpdateSongTimedodo = new Runnable() { 
		public void run() { 
			startTime = mediaPlayer.getCurrentPosition(); 
			long currentDuration = mediaPlayer.getCurrentPosition();
			long totalDuration = mediaPlayer.getDuration();

			// Displaying time completed playing
			tx1.setText(String.format("%d min, %d sec",  
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),  
					TimeUnit.MILLISECONDS.toSeconds((long) startTime) -   
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))); 
			// Displaying Total Duration time
			tx3.setText(""+utils.milliSecondsToTimer(totalDuration));

			int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			seekbar.setProgress(progress);

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this,100); 
		}  
	};

	/**
	 * Background Runnable thread
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Runs on the main thread through mHandler, reads whichever player the mediaPlayer field
		// holds at that moment, and reposts itself every 100 ms until removeCallbacks clears it.
		public void run() {
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();

			// Displaying Total Duration time
			tx3.setText(""+utils.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			tx1.setText(""+utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			seekbar.setProgress(progress);

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Turns the released thumb position into milliseconds of the current duration, seeks
		// there, then restarts the refresh that onStartTrackingTouch stopped so it would not
		// overwrite the dragged position.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mediaPlayer.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mediaPlayer.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * On Song Playing completed
	 * */
	@Override
	public void onCompletion(MediaPlayer arg) {
		// Stops the refresh, resets the player to idle and sets etat to "stop", so the next
		// clicBtLire builds a fresh player instead of trying to resume.
		mHandler.removeCallbacks(mUpdateTimeTask);
		lesBoutons("Rien");
		mediaPlayer.stop();
		mediaPlayer.reset();
		etat="stop";


	}

	/**
	 * Progress changes are acted on only when the thumb is released, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Acts only while playing; a paused player is left as it is. A stopped player cannot start
	 * again without preparation, which clicBtLire handles by creating a new one because etat is
	 * "stop".
	 */
	public void clicBtStop(View view)
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			etat="stop";
			lesBoutons("Stop");
			tx1.setText("0:0");
			tx3.setText("0:0");
			seekbar.setProgress(0);
			seekbar.setMax(100);
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		//si pas en lecture ne renvoit rien jusqu'au prochain lire;
	}

	/**
	 * Only a playing player is paused; etat "pause" is what lets clicBtLire resume from the same
	 * position.
	 */
	public void clicBtPause(View view)
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			etat="pause";
			lesBoutons("Pause");
		}
		//si pas en lecture ne renvoit rien jusqu'au prochain lire;		
	}

	/**
	 * Clamps to the current player's duration: at 58000 ms in a 60000 ms stream, 63000 is too far,
	 * so it seeks to 60000.
	 */
	public void clicBtAvance(View view)
	{

		int currentPosition = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		// check if seekForward time is lesser than song duration
		if(currentPosition + seekForwardTime <= duration){
			// forward song
			mediaPlayer.seekTo(currentPosition + seekForwardTime);
		}else{
			// forward to end position
			mediaPlayer.seekTo(duration);
		}


	}

	/**
	 * Same clamp at 0 as the rewind button listener set up in onCreate.
	 */
	public void clicBtRecule(View view)
	{

		int currentPosition = mediaPlayer.getCurrentPosition();
		// check if seekBackward time is greater than 0 sec
		if(currentPosition - seekBackwardTime >= 0){
			// rewind song
			mediaPlayer.seekTo(currentPosition - seekBackwardTime);
		}else{
			// backward to starting position
			mediaPlayer.seekTo(0);
		}

	}

	/**
	 * Toggles the selected entry in alFavoris according to the star's tag, then saves the whole
	 * list as JSON under "Favoris". The list click that sets waezSelectionne also runs
	 * checkFavoris, which sets the tag that the String cast reads.
	 */
	public void clicBtFavori(View view)
	{
		if (waezSelectionne!=-1)
		{
			bti = (ImageButton)findViewById(R.id.btFavori);
			if (((String) bti.getTag()).contains("vide"))
			{

				if (alFavoris==null)
					alFavoris = new ArrayList<String>();

				// waezSelectionne equals the entry's index in alWaez because ids come from the
				// load order.
				waez = alWaez.get(waezSelectionne);

				// Removing first keeps a single copy even if the entry is already stored.
				alFavoris.remove(waez.toString());//au cas ou il s'y trouve deja?
				alFavoris.add(waez.toString());

				BoutonFavoris("Jaune");
				String ajout = getResources().getString(R.string.Ajout);
				Toast.makeText(getApplicationContext(), ajout, Toast.LENGTH_LONG).show();

			}
			else
			{
				if (alFavoris==null)
					alFavoris = new ArrayList<String>();

				waez = alWaez.get(waezSelectionne);

				alFavoris.remove(waez.toString());
				BoutonFavoris("Gris");
				String retrait = getResources().getString(R.string.Retrait);
				Toast.makeText(getApplicationContext(), retrait, Toast.LENGTH_LONG).show();
			}

			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			Gson gson = new Gson();
			String json = gson.toJson(alFavoris);
			prefsEditor.putString("Favoris", json);
			// apply updates the in-memory preferences at once and writes to disk asynchronously.
			prefsEditor.apply();
		}

	}	

	/**
	 * The tag mirrors the image so clicBtFavori can tell the state; any colour other than "Jaune"
	 * or "Gris" changes nothing.
	 */
	public void BoutonFavoris(String couleur)
	{
		if (couleur.equals("Jaune"))
		{
			bti = (ImageButton) findViewById(R.id.btFavori);
			bti.setImageResource(R.drawable.etoile40jaune);
			bti.setTag("jaune");
		}
		else if (couleur.equals("Gris"))
		{
			bti = (ImageButton) findViewById(R.id.btFavori);
			bti.setImageResource(R.drawable.etoile40vide2);
			bti.setTag("vide");
		}				
	}

	/**
	 * Shows the pressed (down) image on the button matching the state and the normal image on the
	 * other two; "Rien" shows all three normal, and an unknown state leaves them as they are.
	 */
	public void lesBoutons(String s)
	{
		if (s.equals("Lire"))
		{
			//Mise en place de l'image bouton play
			bti = (ImageButton) findViewById(R.id.btnPlay);
			bti.setImageResource(R.drawable.play2down);
			bti = (ImageButton) findViewById(R.id.btnPause);
			bti.setImageResource(R.drawable.pause2);
			bti = (ImageButton) findViewById(R.id.btnStop);
			bti.setImageResource(R.drawable.stop2);
		}
		else if (s.equals("Pause"))
		{
			bti = (ImageButton) findViewById(R.id.btnPlay);
			bti.setImageResource(R.drawable.play2);
			bti = (ImageButton) findViewById(R.id.btnPause);
			bti.setImageResource(R.drawable.pause2down);
			bti = (ImageButton) findViewById(R.id.btnStop);
			bti.setImageResource(R.drawable.stop2);
		}
		else if (s.equals("Stop"))
		{
			bti = (ImageButton) findViewById(R.id.btnPlay);
			bti.setImageResource(R.drawable.play2);
			bti = (ImageButton) findViewById(R.id.btnPause);
			bti.setImageResource(R.drawable.pause2);
			bti = (ImageButton) findViewById(R.id.btnStop);
			bti.setImageResource(R.drawable.stop2down);
		}
		else if (s.equals("Rien"))
		{
			//maj des boutons
			bti = (ImageButton) findViewById(R.id.btnPlay);
			bti.setImageResource(R.drawable.play2);
			bti = (ImageButton) findViewById(R.id.btnPause);
			bti.setImageResource(R.drawable.pause2);
			bti = (ImageButton) findViewById(R.id.btnStop);
			bti.setImageResource(R.drawable.stop2);
		}

	}

	/**
	 * Compares against the waez field, so it must run after the click handler has set it; a null
	 * list leaves the star grey.
	 */
	public void checkFavoris()
	{

		//On met à jour le bouton selon la présence du waez courant dans les favoris.
		BoutonFavoris("Gris");
		if (alFavoris != null)

			for (String favori : alFavoris)
			{
				if (favori.equals(waez.toString()))
				{
					BoutonFavoris("Jaune");
					break;
				}
			}
	}

	/**
	 * Stops playback on any key press that reaches this method, then applies the default handling.
	 * Volume keys never arrive here because dispatchKeyEvent consumes them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		return super.onKeyDown(keyCode, event);
		
    }

	@Override
	protected void onDestroy() {
		// The refresh task is removed before release so it does not query a released player; the
		// call-state listener is unregistered to match its registration in onCreate.
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateTimeTask);
		mediaPlayer.release();
		TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	/**
	 * Ringing or off-hook pauses a playing player and sets etat to "pause", so the play button
	 * resumes from that point; returning to idle does not resume, and the button images are not
	 * changed.
	 */
	PhoneStateListener  phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(mediaPlayer != null) {
					if(mediaPlayer.isPlaying()) {
						mediaPlayer.pause();//pause en cas d'appel
						etat="pause";
					}
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			default:
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Function to update seekbar
	 * */
	public void updateProgressBar() {
		// Queues the first refresh 100 ms from now; the task then repeats itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	//pour les boutons bouger le volume
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys change the volume once per press, on ACTION_DOWN, and both their down and up
		// events return true, so neither reaches onKeyDown or the system handling. adjustVolume
		// acts on the most relevant stream and plays a feedback sound. Every other key takes the
		// normal dispatch path.
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		int volPrec = 0;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Récuperer une reference vers le service audio
		AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		volPrec = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) { // Press BTN »+« …
				// Increments specified volume
		        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
		 	}
			return true; // Gérer cet évènement pour ne pas déclencher le volume du système.
		case KeyEvent.KEYCODE_VOLUME_DOWN:

			if (action == KeyEvent.ACTION_DOWN) { // Press BTN »-« …
				// Decrements specified volume

		        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
		 	}

			return true; // Gérer cet évènement pour ne pas déclencher le volume du système.
		default:
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * True only when an active network exists and reports both available and connected; a missing
	 * service or no active network gives false.
	 */
	public boolean estcequeReseau()
	{
		// Récuperer une reference vers le service de connectivité
		ConnectivityManager cnnxManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean bInternetDispo = false;
		if (null != cnnxManager) {
			NetworkInfo ni = cnnxManager.getActiveNetworkInfo();
			if (null != ni) {
				if (ni.isAvailable() && ni.isConnected()) {
					bInternetDispo = true;
				}
			}
		}

		return (bInternetDispo);
	}
	/**
	 * Hides the two timer texts and the five playback buttons; the list and the favourite star
	 * stay visible.
	 */
	public void invisible()
	{
		tv = (TextView) findViewById(R.id.tvDebut);
		tv.setVisibility(View.INVISIBLE);
		tv = (TextView) findViewById(R.id.tvFin);
		tv.setVisibility(View.INVISIBLE);
		bti = (ImageButton) findViewById(R.id.btnPlay);
		bti.setVisibility(View.INVISIBLE);
		bti = (ImageButton) findViewById(R.id.btnPause);
		bti.setVisibility(View.INVISIBLE);
		bti = (ImageButton) findViewById(R.id.btnStop);
		bti.setVisibility(View.INVISIBLE);
		bti = (ImageButton) findViewById(R.id.btAvance);
		bti.setVisibility(View.INVISIBLE);
		bti = (ImageButton) findViewById(R.id.btRecule);
		bti.setVisibility(View.INVISIBLE);


	}
	/**
	 * Shows again the same seven views that invisible hides.
	 */
	public void visible()
	{
		tv = (TextView) findViewById(R.id.tvDebut);
		tv.setVisibility(View.VISIBLE);
		tv = (TextView) findViewById(R.id.tvFin);
		tv.setVisibility(View.VISIBLE);
		bti = (ImageButton) findViewById(R.id.btnPlay);
		bti.setVisibility(View.VISIBLE);
		bti = (ImageButton) findViewById(R.id.btnPause);
		bti.setVisibility(View.VISIBLE);
		bti = (ImageButton) findViewById(R.id.btnStop);
		bti.setVisibility(View.VISIBLE);
		bti = (ImageButton) findViewById(R.id.btAvance);
		bti.setVisibility(View.VISIBLE);
		bti = (ImageButton) findViewById(R.id.btRecule);
		bti.setVisibility(View.VISIBLE);

	}
}
