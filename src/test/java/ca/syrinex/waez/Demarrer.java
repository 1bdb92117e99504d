/*
 * Nothing is asserted: the run only prints the launcher screen's state and writes its picture, so
 * it is read by a person rather than checked. The launcher class is taken from the manifest's
 * launch intent instead of being named, and native graphics mode lets decor.draw paint real pixels
 * into the bitmap.
 */
package ca.syrinex.waez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Start of the app under Robolectric (not part of the test suite): mvn -q test -Dtest=Demarrer.
 * Launches Accueil from the manifest's launcher intent, waits for the update check, prints what
 * the home screen shows and saves its picture as target/accueil.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrer {

	@Test
	public void demarrer() throws Exception {
		// the update check runs to its end before the screen is shown
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by the name in the launch intent, so any change of launcher in the
		// manifest is picked up.
		Class<?> classe = Class.forName(lanceur.getComponent().getClassName());
		Activity accueil = Robolectric.buildActivity(classe.asSubclass(Activity.class), lanceur).setup().get();
		// Runs what the launch posted on the main looper, such as the start of the splash, before
		// reading the screen.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Titre : " + accueil.getTitle());
		// Walks from the home layout's root; the indent passed down never grows, so the output is
		// one flat list.
		afficher(accueil.getWindow().getDecorView().findViewById(R.id.claccueil), "  ");
		// The first intent the home screen started is the splash, printed with its action and its
		// extra.
		Intent splash = shadowOf(app).getNextStartedActivity();
		System.out.println("Ouvert par-dessus : " + splash.getAction() + " (" + splash.getStringExtra("infoNomLogin") + ")");
		AlertDialog maj = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog is printed only if one was created and is still showing.
		if (maj != null && maj.isShowing())
			System.out.println("Dialogue : " + shadowOf(maj).getTitle() + "\n" + shadowOf(maj).getMessage());
		else
			System.out.println("Pas de dialogue de mise à jour.");

		View decor = accueil.getWindow().getDecorView();
		// The bitmap takes the size that setup's layout gave the window's root view.
		Bitmap image = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(image));
		File fichier = new File("target/accueil.png");
		try (FileOutputStream out = new FileOutputStream(fichier)) {
			// PNG is lossless, so the quality value has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Image : " + fichier.getAbsolutePath());
	}

	/**
	 * Prints TextViews (buttons included, as they extend TextView) and spinners' selected items,
	 * then recurses into containers.
	 */
	private static void afficher(View v, String marge) {
		if (v instanceof TextView)
			System.out.println(marge + v.getClass().getSimpleName() + " : " + ((TextView) v).getText());
		else if (v instanceof android.widget.Spinner)
			System.out.println(marge + "Spinner : " + ((android.widget.Spinner) v).getSelectedItem());
		// AdapterViews are not walked, so spinner and list rows are left out.
		if (v instanceof ViewGroup && !(v instanceof android.widget.AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				afficher(((ViewGroup) v).getChildAt(i), marge);
	}
}
