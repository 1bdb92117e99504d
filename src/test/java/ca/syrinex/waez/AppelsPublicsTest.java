/*
 * Plain JUnit tests, run without Robolectric, of public helpers: Utilities' time arithmetic,
 * ApiWebWaez fetching update info from a local server set up by Outils, classe_waez equality and
 * text form, and Accueil.convertStandardJSONString. The @After stops the server and clears the
 * proxy properties after each test.
 */
package ca.syrinex.waez;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class AppelsPublicsTest {

	@After
	public void fin() {
		Outils.arreterServeur();
	}

	@Test
	public void utilitiesSelonLesExemples() {
		Utilities u = new Utilities();
		// 3725000 ms is 1 h 2 min 5 s, printed "1:2:05": only seconds are zero-padded, and the
		// hour part appears only when non-zero, as 150000 ms gives "2:30".
		assertEquals("1:2:05", u.milliSecondsToTimer(3725000));
		assertEquals("2:30", u.milliSecondsToTimer(150000));
		// 45500 / 180000 is 25.3 %, truncated to 25.
		assertEquals(25, u.getProgressPercentage(45500, 180000));
		// Half of 185500 ms is 92750 ms, which comes back rounded down to whole seconds: 92000.
		assertEquals(92000, u.progressToTimer(50, 185500));
	}

	@Test
	public void apiWebWaezLitLesInfos() throws Exception {
		Outils.servir(200, "{\"infos\":{\"version\":\"1.2\",\"datemaj\":\"2026-12-01\",\"description\":\"Un&rDeux\"}}");
		ApiWebWaez api = new ApiWebWaez(Outils.adresse());
		// An empty error string means the fetch and parse succeeded.
		assertEquals("", api.getErreur());
		assertEquals("1.2", api.getVersion());
		assertEquals("2026-12-01", api.getDateMaj());
		assertEquals("Un&rDeux", api.getDescription());
	}

	@Test
	public void apiWebWaezUneLigneParErreur() throws Exception {
		// Each failure appends its own line ending in "\n".
		assertEquals("URL mal form\u00e9\n", new ApiWebWaez("pas une url").getErreur());
		int port;
		// Takes a free port and closes the socket at once, so nothing listens there and the
		// connection fails.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertEquals("Probl\u00e8me ouverture de connection\n", new ApiWebWaez("http://127.0.0.1:" + port + "/maj.json").getErreur());
		Outils.servir(200, "{\"infos\":{\"version\":\"1.2\"}}");
		ApiWebWaez api = new ApiWebWaez(Outils.adresse());
		// A missing field gives "Erreur JSON", yet the version read before it is kept and later
		// fields stay null.
		assertEquals("Erreur JSON\n", api.getErreur());
		assertEquals("1.2", api.getVersion());
		assertNull(api.getDateMaj());
		Outils.servir(404, "absent");
		api = new ApiWebWaez(Outils.adresse());
		// A 404 is not reported as an error; the fields just stay null.
		assertEquals("", api.getErreur());
		assertNull(api.getVersion());
	}

	@Test
	public void classeWaezEgaleParIdEtJsonStandard() {
		classe_waez a = new classe_waez("4", "", "15:00", "", "", "Fatou Sow", "", "", "PARDON");
		classe_waez b = new classe_waez("4", "", "", "", "", "", "", "", "AUTRE");
		assertEquals("PARDON (Fatou Sow) (15:00) [4]", a.toString());
		// Equality and hash use only the id, the first argument, so entries with other fields
		// differing are equal.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new classe_waez("5", "", "15:00", "", "", "Fatou Sow", "", "", "PARDON"));
		// Quotes around embedded objects are removed, and so is the trailing literal \r\n.
		assertEquals("{\"a\":{\"x\":1},\"b\":{}}", Accueil.convertStandardJSONString("{\"a\":\"{\"x\":1}\",\"b\":\"{}\"}\\r\\n"));
	}
}
