/*
 * Robolectric tests of the list-and-player screen ListeAlpha: what each search mode lists,
 * playback through ShadowMediaPlayer, the play, pause, stop, seek and favorite buttons, and
 * behaviour with no network, during a call and with the volume keys. The main looper is paused, so
 * tests advance it with idle or attendre to let player callbacks and the progress task run. The
 * screen's private fields mediaPlayer and etat are read by reflection through Outils.champ.
 */
package ca.syrinex.waez;

import static ca.syrinex.waez.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListeAlphaTest {

	/**
	 * MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay, so a prepare
	 * completes as soon as the looper runs.
	 */
	@Before
	public void media() {
		// the device's part: every stream lasts one minute
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Read anew each time because stopping and playing again replaces the player.
	 */
	private static MediaPlayer lecteur(ListeAlpha l) throws Exception {
		return (MediaPlayer) champ(l, "mediaPlayer");
	}

	/** Opens the list of mode infosChercher, clicks entry position and lets the stream start. */
	private static ListeAlpha jouer(String infosChercher, int position) throws Exception {
		// Built from an intent, the screen can be opened with any "value=mode" search.
		ListeAlpha l = liste(infosChercher);
		// Clicking an entry starts the preparation of its stream; idle lets the prepare complete.
		shadowOf((ListView) l.findViewById(R.id.lv)).performItemClick(position);
		idle();
		return l;
	}

	/**
	 * Advances the paused looper's clock, running each delayed task that falls due.
	 */
	private static void attendre(int secondes) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondes));
	}

	/** True when the progress task no longer writes the elapsed time. */
	private static boolean minuterieArretee(ListeAlpha l) {
		((TextView) l.findViewById(R.id.tvDebut)).setText("-");
		// If the progress task still ran, this second would overwrite "-" with the elapsed time.
		attendre(1);
		return texte(l, R.id.tvDebut).equals("-");
	}

	@Test
	public void lettreSansWaezAfficheNonTrouve() throws Exception {
		// A letter with no subjects still opens the list, with a toast, a count of 0 and no
		// entries.
		cliquer(lancerAccueil(), "Z");
		ListeAlpha l = ouvrir(suivant());
		assertEquals("Aucun waez trouv\u00e9 Z", ShadowToast.getTextOfLatestToast());
		assertEquals("nb Waez : 0", texte(l, R.id.tvNbWaez));
		assertTrue(entrees(l).isEmpty());
	}

	@Test
	public void lectureDuWaezChoisiJusquALaFin() throws Exception {
		// In author mode the first entry is the alphabetically first subject of that author.
		ListeAlpha l = liste("Amadou Ba=Auteurs");
		assertEquals(View.VISIBLE, l.findViewById(R.id.btnPlay).getVisibility());
		shadowOf((ListView) l.findViewById(R.id.lv)).performItemClick(0);
		// Before the stream is prepared, the end label shows the duration from the catalogue
		// entry; once playing it shows the player's 1:00.
		assertEquals("22:15", texte(l, R.id.tvFin));
		assertEquals(R.drawable.etoile40vide2, image(l, R.id.btFavori));
		MediaPlayer mp = lecteur(l);
		// The player's data source is the audio URL of the clicked entry.
		assertEquals(DataSource.toDataSource("http://audio.example/waez/aumone.mp3"), shadowOf(mp).getDataSource());
		attendre(1);
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.play2down, image(l, R.id.btnPlay));
		assertEquals("0:01", texte(l, R.id.tvDebut));
		assertEquals("1:00", texte(l, R.id.tvFin));
		// One second of sixty is 1.67 %, truncated to a progress of 1.
		assertEquals(1, ((SeekBar) l.findViewById(R.id.sb)).getProgress());
		// Past the end of the minute, completion sets the state to "stop", resets the play icon
		// and stops the progress task.
		attendre(60);
		assertFalse(mp.isPlaying());
		assertEquals("stop", champ(l, "etat"));
		assertEquals(R.drawable.play2, image(l, R.id.btnPlay));
		assertTrue(minuterieArretee(l));
	}

	@Test
	public void pauseReprendMaisStopRedemarre() throws Exception {
		// Position 0 of the P list is PARDON.
		ListeAlpha l = jouer("P=Bouton", 0);
		MediaPlayer mp = lecteur(l);
		l.findViewById(R.id.btnPause).performClick();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.pause2down, image(l, R.id.btnPause));
		l.findViewById(R.id.btnPlay).performClick();
		// Pause keeps the same player, so play resumes it.
		assertSame(mp, lecteur(l));
		assertTrue(mp.isPlaying());
		l.findViewById(R.id.btnStop).performClick();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.stop2down, image(l, R.id.btnStop));
		l.findViewById(R.id.btnPlay).performClick();
		idle();
		// After stop, play builds and prepares a new player.
		assertNotSame(mp, lecteur(l));
		assertTrue(lecteur(l).isPlaying());
		shadowOf(lecteur(l)).invokeErrorListener(1, 0);
		// The error listener logs what and extra under this tag.
		assertEquals("what=1 extra=0", ShadowLog.getLogsForTag("CACA3").get(0).msg);
	}

	@Test
	public void avanceReculeEtBarreBornees() throws Exception {
		ListeAlpha l = jouer("P=Bouton", 0);
		MediaPlayer mp = lecteur(l);
		// Paused first so that idling does not move the position between seeks.
		l.findViewById(R.id.btnPause).performClick();
		// Seeks move by 5000 ms and are held within 0 to the 60000 ms duration: 0 − 5000 stays 0,
		// 58000 + 5000 becomes 60000, 3000 − 5000 becomes 0.
		assertEquals(0, position(mp, () -> l.findViewById(R.id.btRecule).performClick()));
		assertEquals(5000, position(mp, () -> l.findViewById(R.id.btAvance).performClick()));
		mp.seekTo(58000);
		assertEquals(60000, position(mp, () -> l.findViewById(R.id.btAvance).performClick()));
		mp.seekTo(57000);
		// The click handlers can also be called directly with a null view.
		assertEquals(60000, position(mp, () -> l.clicBtAvance(null)));
		assertEquals(55000, position(mp, () -> l.clicBtRecule(null)));
		mp.seekTo(3000);
		assertEquals(0, position(mp, () -> l.clicBtRecule(null)));
		SeekBar sb = l.findViewById(R.id.sb);
		sb.setProgress(50);
		// Releasing the bar at 50 seeks to 50 % of 60000 = 30000 ms.
		assertEquals(30000, position(mp, () -> l.onStopTrackingTouch(sb)));
	}

	/** The player's position once the seek that action asks for is done. */
	private static int position(MediaPlayer mp, Runnable action) {
		// The first idle flushes pending work so the action starts from a settled state; the
		// second lets the seek complete before the position is read.
		idle();
		action.run();
		idle();
		return mp.getCurrentPosition();
	}

	@Test
	public void favoriAjouteGardeEtRetire() throws Exception {
		// Position 1 of the P list is PATIENCE.
		ListeAlpha l = jouer("P=Bouton", 1);
		l.findViewById(R.id.btFavori).performClick();
		assertEquals(R.drawable.etoile40jaune, image(l, R.id.btFavori));
		assertEquals("Ajout\u00e9 aux favoris", ShadowToast.getTextOfLatestToast());
		String patience = "PATIENCE (Amadou Ba) (12:30) [0]";
		// The favorites list then holds that entry and its star is already filled.
		ListeAlpha f = jouer("Favoris=Favoris", 0);
		assertEquals(Arrays.asList(patience), entrees(f));
		assertEquals(R.drawable.etoile40jaune, image(f, R.id.btFavori));
		f.findViewById(R.id.btFavori).performClick();
		assertEquals(R.drawable.etoile40vide2, image(f, R.id.btFavori));
		assertEquals("Retir\u00e9 des favoris", ShadowToast.getTextOfLatestToast());
		// Removing the last favorite leaves an empty JSON array under the Favoris key in the
		// default preferences.
		assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(f).getString("Favoris", null));
		assertEquals("nb Waez : 0", texte(liste("Favoris=Favoris"), R.id.tvNbWaez));
	}

	@Test
	public void sansReseauControlesCachesListeUtilisable() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the screen see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListeAlpha l = jouer("P=Bouton", 0);
		assertEquals("Pas de r\u00e9seau : la lecture est impossible.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, l.findViewById(R.id.btnPlay).getVisibility());
		// With no player prepared, the end label keeps the catalogue's duration.
		assertEquals("15:00", texte(l, R.id.tvFin));
	}

	@Test
	public void appelMetEnPauseEtLireReprend() throws Exception {
		ListeAlpha l = jouer("P=Bouton", 0);
		MediaPlayer mp = lecteur(l);
		TelephonyManager tm = (TelephonyManager) l.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call puts the screen into "pause" with the same player, so play resumes it
		// rather than recreating it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(mp.isPlaying());
		assertEquals("pause", champ(l, "etat"));
		l.findViewById(R.id.btnPlay).performClick();
		assertSame(mp, lecteur(l));
		assertTrue(mp.isPlaying());
	}

	/** The device's part of adjustVolume: it moves the stream that the activity controls, here music. */
	@Implements(AudioManager.class)
	public static class AudioAppareil extends ShadowAudioManager {
		@Implementation
		protected void adjustVolume(int direction, int flags) {
			// Moving the music stream makes the effect of the volume keys visible through
			// getStreamVolume.
			adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
		}
	}

	@Test
	@Config(shadows = AudioAppareil.class)
	public void touchesVolumeEtArret() throws Exception {
		// The controller is kept so that the lifecycle can be driven to destroy at the end.
		ActivityController<ListeAlpha> ecran = Robolectric.buildActivity(ListeAlpha.class,
				new Intent("ca.syrinex.waez.ListeAlpha").putExtra("infosChercher", "P=Bouton")).setup();
		ListeAlpha l = ecran.get();
		shadowOf((ListView) l.findViewById(R.id.lv)).performItemClick(0);
		idle();
		AudioManager am = (AudioManager) l.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertEquals(AudioManager.STREAM_MUSIC, l.getVolumeControlStream());
		// dispatchKeyEvent returns true when the screen handles the key; from 5, down gives 4 and
		// up gives 5 again.
		assertTrue(l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(lecteur(l).isPlaying());
		// Back stops playback; the screen only finishes when "Retour" is clicked below.
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(lecteur(l).isPlaying());
		l.findViewById(R.id.btnPlay).performClick();
		idle();
		assertTrue(lecteur(l).isPlaying());
		cliquer(l, "Retour");
		assertFalse(lecteur(l).isPlaying());
		assertTrue(l.isFinishing());
		// After destroy the progress task no longer writes the elapsed time.
		ecran.pause().stop().destroy();
		assertTrue(minuterieArretee(l));
	}
}
