/*
 * Holds one audio entry from waez.json as nine strings. Equality and hashCode both use only the
 * id, and hashCode parses that id as an int, so ids must be decimal integers such as the indices
 * that chargeWaez assigns.
 */
package ca.syrinex.waez;

public class classe_waez {

	private String id;
	private String audio_link;
	private String duration;
	private String type;
	private String album;
	private String artiste;
	private String info;
	private String download;
	private String sujet;

	/**
	 * Sets every field to a non-null value and the id to "0", so the getters never return null and
	 * hashCode can parse the id.
	 */
	public classe_waez() {
		super();
		this.id = "0";
		this.audio_link = "";
		this.duration = "";
		this.type = "";
		this.album = "";
		this.artiste = "";
		this.info = "";
		this.download = "";
		this.sujet = "";
	}

	public classe_waez(String id, String audio_link, String duration,
			String type, String album, String artiste, String info,
			String download, String sujet) {
		super();
		this.id = id;
		this.audio_link = audio_link;
		this.duration = duration;
		this.type = type;
		this.album = album;
		this.artiste = artiste;
		this.info = info;
		this.download = download;
		this.sujet = sujet;
	}

	public String getId() {
		return id;
	}
	
	public String getAudio_link() {
		return audio_link;
	}


	public String getDuration() {
		return duration;
	}

	public String getType() {
		return type;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtiste() {
		return artiste;
	}

	public String getInfo() {
		return info;
	}

	public String getDownload() {
		return download;
	}

	public String getSujet() {
		return sujet;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAudio_link(String audio_link) {
		this.audio_link = audio_link;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtiste(String artiste) {
		this.artiste = artiste;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setSujet(String sujet) {
		this.sujet = sujet;
	}

	@Override
	public String toString() {
		// For example, subject "PATIENCE", artist "Ali", duration "12:30" and id "3" give
		// "PATIENCE (Ali) (12:30) [3]".
		return (sujet + " (" + artiste + ") (" + duration + ") ["+id+"]").trim();
	}

	/**
	 * Orders records by artist with case-sensitive String order; an argument of another type
	 * throws ClassCastException.
	 */
	public int compareTo(Object o) {
		classe_waez waez = (classe_waez) o;
		return this.artiste.compareTo(waez.artiste);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof classe_waez))
			return false;
		classe_waez waez = (classe_waez) o;
		// Two records with the same id are equal even when every other field differs.
		return this.id.equals(waez.getId());
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since equal ids parse to equal ints; an id that is not numeric
		// throws NumberFormatException.
		return Integer.parseInt(id);
	}

}
