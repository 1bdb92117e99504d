// Stand-in for the update server that Accueil.VerifierMAJ asks (http://updates.example/source/waez/maj.json),
// which can't be had here. It answers GET of that path with maj.json (beside this file, or the file
// given as second argument), whether the request line holds the path or, as an HTTP proxy receives
// it, the absolute URL; anything else gets 404.
// Start: java stubs/ServeurMaj.java PORT [maj.json]
// then run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ServeurMaj {

	private static final String CHEMIN = "/source/waez/maj.json";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path fichier = Paths.get(args.length > 1 ? args[1] : "stubs/maj.json");
		HttpServer serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serveur.createContext("/", (HttpExchange echange) -> {
			byte[] reponse = "Not found\n".getBytes("UTF-8");
			int code = 404;
			if (echange.getRequestMethod().equals("GET")
					&& CHEMIN.equals(echange.getRequestURI().getPath())) {
				reponse = Files.readAllBytes(fichier);
				code = 200;
				echange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			echange.sendResponseHeaders(code, reponse.length);
			try (OutputStream out = echange.getResponseBody()) {
				out.write(reponse);
			}
		});
		serveur.start();
		System.out.println("ServeurMaj : http://127.0.0.1:" + port + CHEMIN + " -> " + fichier);
	}
}
