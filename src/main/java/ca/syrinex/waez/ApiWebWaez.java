/*
 * Fetches a JSON document over HTTP inside its constructor and keeps the "version", "datemaj" and
 * "description" strings from its "infos" object. The call blocks, so VerifierMAJ builds this
 * object on a background thread. Caught failures are added to erreur as text.
 */
package ca.syrinex.waez;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiWebWaez {
	private String version;
	private String datemaj;
	private String description;
	private String erreur = "";

	public ApiWebWaez(String urlServiceWeb) {
		String json = "";
		try {
			URL url;
			
				url = new URL(urlServiceWeb);
			
			HttpURLConnection connexion = (HttpURLConnection) url
					.openConnection();
			connexion.connect();
			int codeRetour = connexion.getResponseCode();
			// Any other response code skips parsing, which leaves the three fields null while
			// erreur stays empty.
			if (codeRetour == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connexion.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String ligne = "";
				while ((ligne = bufferedReader.readLine()) != null) {
					// Lines are joined without separators, which JSON parsing tolerates.
					json += ligne;
				}
				bufferedReader.close();

				JSONObject objetJson;
				objetJson = new JSONObject(json);
				objetJson = objetJson.getJSONObject("infos");
				version = objetJson.getString("version");
				datemaj = objetJson.getString("datemaj");
				description = objetJson.getString("description");
				connexion.disconnect();
			}

		} catch (MalformedURLException e) {
			// Only these three exception types are turned into text; each adds its own line to
			// erreur.
			erreur += "URL mal formé\n";
		} catch (IOException e) {
			erreur += "Problème ouverture de connection\n";
		} catch (JSONException e) {
			erreur += "Erreur JSON\n";
		}
	}

	public String getVersion() {
		return version;
	}

	public String getDateMaj() {
		return datemaj;
	}

	public String getDescription() {
		return description;
	}

	public String getErreur() {
		return erreur;
	}

}
