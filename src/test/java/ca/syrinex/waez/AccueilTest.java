/*
 * Robolectric tests that drive the home screen Accueil as a user would, through the Outils
 * helpers: launch it, click widgets by their visible text, then build the activity for the next
 * started intent and check the list, toast, dialog or file it produces. The update check is tested
 * by pointing the JVM's HTTP proxy at a local server with servir and making AsyncTask run inline,
 * so the dialog exists before the test looks. List entries are compared in the form subject
 * (authors) (duration) [id].
 */
package ca.syrinex.waez;

import static ca.syrinex.waez.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

	/**
	 * servir sets JVM-wide proxy properties, so each test must stop the server and clear them;
	 * otherwise later HTTP calls would go to a closed port.
	 */
	@After
	public void fin() {
		arreterServeur();
	}

	@Test
	public void demarrageTitreFondAuteursEtSplash() throws Exception {
		// Built directly rather than with lancerAccueil so that the splash intent is still queued
		// for suivant below.
		Accueil a = org.robolectric.Robolectric.buildActivity(Accueil.class).setup().get();
		assertEquals("Waez  \u00a9 Exemple - v1.0", a.getTitle().toString());
		assertEquals(Color.rgb(237, 243, 252), ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor());
		Spinner auteurs = a.findViewById(R.id.spAuteurs);
		assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.auteurs)).size(), auteurs.getCount());
		// Accueil's first started intent is the splash, and it is marked by its infoNomLogin
		// extra.
		Intent splash = suivant();
		assertEquals("splash", splash.getStringExtra("infoNomLogin"));
		Activity s = ouvrir(splash);
		assertTrue(s instanceof FullscreenActivity);
		assertFalse(s.isFinishing());
		// The splash posts its finish with a 2000 ms delay on the paused main looper, so advancing
		// three seconds runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(s.isFinishing());
	}

	/** The message of the update dialog shown at start with the given server answer, or null. */
	private String majAuDemarrage(int code, String corps) throws Exception {
		servir(code, corps);
		// getLatestAlertDialog can still return a dialog from an earlier launch in the same test,
		// so identity with this one tells whether this launch added a dialog.
		AlertDialog avant = ShadowAlertDialog.getLatestAlertDialog();
		// Makes the update AsyncTask run on the calling thread, so the network answer is handled
		// before idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		lancerAccueil();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Title and message are joined with "|" so that one assertEquals checks both.
		return d == avant ? null : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	/**
	 * Body in the shape the update check parses: an infos object with version, datemaj and
	 * description.
	 */
	private static String maj(String version, String description) {
		return "{\"infos\":{\"version\":\"" + version + "\",\"datemaj\":\"2026-12-01\",\"description\":\"" + description + "\"}}";
	}

	@Test
	public void miseAJourPlusHauteAfficheLeDialogue() throws Exception {
		// Version 2.0 is above the running 1.0, so the dialog shows; each "&r" in the description
		// becomes a line break, so "Un&rDeux" is shown as "Un", newline, "Deux".
		assertEquals("Mise \u00e0 jour disponible|Version 2.0 du 2026-12-01\n\nUn&rDeux".replace("&r", "\n")
				+ "\n\nVisitez la boutique d'applications pour l'installer.", majAuDemarrage(200, maj("2.0", "Un&rDeux")));
	}

	@Test
	public void pasDeMiseAJourSansVersionPlusHauteNiDescription() throws Exception {
		// No dialog for an equal version, for an empty description, for a 404 answer or for a body
		// that is not JSON.
		assertNull(majAuDemarrage(200, maj("1.0", "Un")));
		assertNull(majAuDemarrage(200, maj("2.0", "")));
		assertNull(majAuDemarrage(404, maj("2.0", "Un")));
		assertNull(majAuDemarrage(200, "{pas du json"));
	}

	@Test
	public void chercherParSujetSaufTexteVide() throws Exception {
		Accueil a = lancerAccueil();
		EditText et = a.findViewById(R.id.etTexteSearch);
		// Text made only of spaces starts no screen, so suivant returns null.
		et.setText("   ");
		cliquer(a, "Chercher");
		assertNull(suivant());
		// Lowercase "pat" still finds the subject PATIENCE, so the match ignores case.
		et.setText("pat");
		cliquer(a, "Chercher");
		ListeAlpha l = ouvrir(suivant());
		assertEquals(Arrays.asList("PATIENCE (Amadou Ba) (12:30) [0]"), entrees(l));
		assertEquals("nb Waez : 1", texte(l, R.id.tvNbWaez));
	}

	@Test
	public void parLettreSansCasseEtSansSujetVide() throws Exception {
		Accueil a = lancerAccueil();
		// The letter button lists subjects starting with P in alphabetical order; an entry with
		// two authors shows them joined by "|".
		cliquer(a, "P");
		assertEquals(Arrays.asList("PARDON (Fatou Sow|Ali Ndiaye) (15:00) [4]", "PATIENCE (Amadou Ba) (12:30) [0]",
				"PRI\u00c8RE (Moussa Diallo) (25:10) [1]"), entrees(ouvrir(suivant())));
		// The list can be opened straight from a "value=mode" extra; a lowercase "j" still finds
		// JEÛNE.
		assertEquals(Arrays.asList("JE\u00dbNE (Amadou Ba) (18:45) [2]"), entrees(liste("j=Bouton")));
	}

	@Test
	public void parAuteur() throws Exception {
		Accueil a = lancerAccueil();
		((Spinner) a.findViewById(R.id.spAuteurs)).setSelection(1);
		// Runs the main looper so the new spinner selection is settled before the button reads it.
		idle();
		cliquer(a, "Chercher par auteur");
		Intent intent = suivant();
		// The author search passes "author=Auteurs" in infosChercher, the same "value=mode" form
		// as the letter buttons.
		assertEquals("Amadou Ba=Auteurs", intent.getStringExtra("infosChercher"));
		ListeAlpha l = ouvrir(intent);
		assertEquals(Arrays.asList("AUM\u00d4NE (Amadou Ba) (22:15) [6]", "JE\u00dbNE (Amadou Ba) (18:45) [2]",
				"PATIENCE (Amadou Ba) (12:30) [0]"), entrees(l));
		assertEquals("nb Waez : 3", texte(l, R.id.tvNbWaez));
	}

	@Test
	public void auHasardUnSeulWaez() throws Exception {
		// The random pick always yields one entry; the pattern only checks that it ends with a
		// one-digit id in brackets.
		cliquer(lancerAccueil(), "Hasard");
		ListeAlpha l = ouvrir(suivant());
		assertEquals(1, entrees(l).size());
		assertTrue(entrees(l).get(0).matches(".* \\[\\d\\]"));
		assertEquals("nb Waez : 1", texte(l, R.id.tvNbWaez));
	}

	@Test
	public void favorisSansRienDEnregistre() throws Exception {
		// With no favorites saved, the list screen still opens but shows a toast and a count of 0.
		cliquer(lancerAccueil(), "Favoris");
		ListeAlpha l = ouvrir(suivant());
		assertEquals("Aucun waez trouv\u00e9 Favoris", ShadowToast.getTextOfLatestToast());
		assertEquals("nb Waez : 0", texte(l, R.id.tvNbWaez));
	}

	@Test
	public void texteEtSujetsOuvrentUneListeVide() throws Exception {
		Accueil a = lancerAccueil();
		((EditText) a.findViewById(R.id.etTexteSearch)).setText("patience");
		// For the same word, both of these buttons open a ListeAlpha with no entries.
		for (String bouton : new String[] { "Chercher dans le texte", "Chercher par sujet" }) {
			cliquer(a, bouton);
			Activity l = ouvrir(suivant());
			assertTrue(l instanceof ListeAlpha);
			assertTrue(entrees((ListeAlpha) l).isEmpty());
		}
	}

	@Test
	public void aProposDeLApplication() {
		// This button shows a dialog in place instead of starting a screen.
		cliquer(lancerAccueil(), "\u00c0 propos de l'application");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("\u00c0 propos", shadowOf(d).getTitle());
		assertTrue(shadowOf(d).getMessage().toString().startsWith("Waez : un catalogue"));
	}

	@Test
	public void pageAProposZoomEtRetour() throws Exception {
		// The page loads a bundled HTML asset into a WebView.
		cliquer(lancerAccueil(), "\u00c0 propos des waez");
		APropos p = ouvrir(suivant());
		WebView wv = p.findViewById(R.id.wvOriginal);
		assertEquals("file:///android_asset/apropos.html", shadowOf(wv).getLastLoadedUrl());
		// Two "Plus" clicks take the zoom from 100 to 140, so each step is 20; three "Moins"
		// clicks then give 140 − 60 = 80.
		cliquer(p, "Plus");
		cliquer(p, "Plus");
		assertEquals(140, wv.getSettings().getTextZoom());
		for (int i = 0; i < 3; i++)
			cliquer(p, "Moins");
		assertEquals(80, wv.getSettings().getTextZoom());
		cliquer(p, "Retour");
		assertTrue(p.isFinishing());
	}

	@Test
	public void outilsDuCatalogue() throws Exception {
		// The catalogue tools write their results into the app's private files directory.
		Accueil a = lancerAccueil();
		for (String bouton : new String[] { "Lire les auteurs", "Lire les types" }) {
			cliquer(a, bouton);
			assertEquals("Extraction termin\u00e9e", ShadowToast.getTextOfLatestToast());
		}
		cliquer(a, "Lire les sujets");
		// sujets.txt keeps the raw subject lines, eight here, each still carrying its number
		// prefix and the remains of a link tag.
		List<String> sujets = Files.readAllLines(new File(a.getFilesDir(), "sujets.txt").toPath());
		assertEquals(8, sujets.size());
		assertEquals("12 - Patience</a", sujets.get(0));
		cliquer(a, "Nettoyer les sujets");
		// sujets2.txt holds the cleaned subjects: prefix and tag removed, uppercase, accents
		// dropped (AUMÔNE becomes AUMONE) and sorted.
		assertEquals(Arrays.asList("AUMONE", "FAMILLE", "GRATITUDE", "JEUNE", "LE BON VOISIN - SUITE", "PARDON",
				"PATIENCE", "PRIERE"), Files.readAllLines(new File(a.getFilesDir(), "sujets2.txt").toPath()));
		cliquer(a, "V\u00e9rifier les sujets");
		// The check logs one line per subject it flags, starting with the author and the raw link,
		// and then a count line, so one flag gives two logs.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SUJET");
		assertEquals(2, logs.size());
		assertTrue(logs.get(0).msg.startsWith("Moussa Diallo ** <a href="));
		assertEquals("NB : 1", logs.get(1).msg);
	}
}
