/*
 * Shows a bundled HTML page from the app assets in a WebView and lets the user change its text
 * size. onCreate sets the title, the background colour and the starting zoom, then loads the page.
 * clicPlus and clicMoins look the WebView up again by id and share the zoom field, so each click
 * builds on the last one. clicRetour closes the activity.
 */
package ca.syrinex.waez;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class APropos extends Activity  {

	private WebView wv;
	/**
	 * Text zoom in percent. Both buttons step it by 20 from its current value, e.g. 100, 120, 140
	 * or 100, 80, 60, and not below 20.
	 */
	private int zoom=100;
	private Button bt;
	private String txt = "";
	private String lien = "";
	private String etat  = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_apropos);
		String version = getResources().getString(R.string.version);
		// The title is the app label from getApplicationName, followed by the version string read
		// from resources.
		setTitle(getApplicationName(APropos.this)   +"  © Exemple - v" + version);
			
		new WebView(this);
		WebView webView = (WebView)findViewById(R.id.wvOriginal);
		webView.setBackgroundColor(Color.rgb(237, 243, 252));
		WebSettings webSettings = webView.getSettings();
		webSettings.setTextZoom(zoom);
		webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
		webView.loadUrl("file:///android_asset/apropos.html");
	}
	
	/**
	 * Raises the shared zoom by 20 with no upper bound and applies it, e.g. 100 becomes 120, then
	 * 140; background and JavaScript settings are set again on each click.
	 */
	public void clicPlus(View v){
		wv = (WebView)findViewById(R.id.wvOriginal);
		wv.setBackgroundColor(Color.rgb(237, 243, 252));
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		zoom = zoom + 20;
		webSettings.setTextZoom(zoom);	
	}
	
	/**
	 * Mirror of clicPlus. Each click lowers the shared zoom by 20, down to 20.
	 */
	public void clicMoins(View v){
		wv = (WebView)findViewById(R.id.wvOriginal);
		wv.setBackgroundColor(Color.rgb(237, 243, 252));
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		zoom = Math.max(zoom - 20, 20);
		webSettings.setTextZoom(zoom);	
	}
	
	public void clicRetour(View v){
		finish();
	}

    /**
     * Resolves the application label through the package manager and returns it as a String;
     * Accueil repeats the same helper.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

}
