/*
 * Static helpers shared by the Robolectric tests: start screens and follow the intents they start,
 * find and click views by their visible text, read views and private fields, and run a local HTTP
 * server. Started intents wait in the shadow application's queue and suivant takes them one at a
 * time, so lancerAccueil first drops the splash to let the next suivant return what a click
 * starts. A single static server is kept, and arreterServeur must run after each test that calls
 * servir to clear the JVM proxy properties.
 */
package ca.syrinex.waez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user does with the screens: start, click by text, follow the started intent. */
final class Outils {

	/**
	 * At most one server at a time; null when none runs.
	 */
	private static HttpServer serveur;

	static Accueil lancerAccueil() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		suivant(); // le splash
		return accueil;
	}

	static Intent suivant() {
		// Takes the oldest queued started intent, or null when none is left, which tests use to
		// check that nothing started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the screen that the manifest gives for the intent, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T ouvrir(Intent intent) throws Exception {
		// The intent is resolved through the manifest's filters; resolveActivity gives null when
		// nothing matches, so this line then throws.
		String nom = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// Unchecked cast: the caller's target type must be the resolved class, or the assignment
		// fails with ClassCastException.
		return (T) Robolectric.buildActivity(Class.forName(nom).asSubclass(Activity.class), intent).setup().get();
	}

	static ListeAlpha liste(String infosChercher) throws Exception {
		// Opened by action, like a real start, with the search in the "value=mode" form.
		return ouvrir(new Intent("ca.syrinex.waez.ListeAlpha").putExtra("infosChercher", infosChercher));
	}

	static void cliquer(Activity a, String texte) {
		// Throws NullPointerException when no view has exactly that text.
		trouver(a.getWindow().getDecorView(), texte).performClick();
	}

	/**
	 * Depth-first: the first view in child order whose whole text equals texte, case included,
	 * wins.
	 */
	private static View trouver(View v, String texte) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(texte))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = trouver(((ViewGroup) v).getChildAt(i), texte);
				if (t != null)
					return t;
			}
		return null;
	}

	static String texte(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Activity a, int id) {
		// Returns the resource id the button's current drawable was created from, so icons can be
		// compared by id.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static List<String> entrees(ListeAlpha l) {
		ListView lv = l.findViewById(R.id.lv);
		List<String> liste = new ArrayList<String>();
		// A list with no adapter gives an empty result; items are read as strings.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			liste.add((String) lv.getAdapter().getItem(i));
		return liste;
	}

	static Object champ(Object o, String nom) throws Exception {
		// getDeclaredField looks only at the object's exact class, not at its superclasses.
		Field f = o.getClass().getDeclaredField(nom);
		f.setAccessible(true);
		return f.get(o);
	}

	static void idle() {
		// Runs every task due now on the paused main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A local server that answers every request with code and corps, set as the JVM's HTTP proxy. */
	static void servir(int code, String corps) throws Exception {
		arreterServeur();
		// Port 0 lets the system pick a free port on the loopback address.
		serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serveur.createContext("/", echange -> {
			// The length header is the byte count of the UTF-8 body, and close ends each exchange.
			byte[] octets = corps.getBytes("UTF-8");
			echange.sendResponseHeaders(code, octets.length);
			echange.getResponseBody().write(octets);
			echange.close();
		});
		serveur.start();
		// As the HTTP proxy, the server receives every http request whatever its host, and it
		// answers all paths the same way.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + serveur.getAddress().getPort());
	}

	static String adresse() {
		// Only the port matters here; any path gets the same answer.
		return "http://127.0.0.1:" + serveur.getAddress().getPort() + "/maj.json";
	}

	static void arreterServeur() {
		if (serveur != null)
			serveur.stop(0);
		// The proxy properties are cleared even when no server was running.
		serveur = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
