/*
 * Mutable description of one title: ids, name, title, DRM string, search tags and locale. set
 * fills a field by key ("id", "productId", "name", "title", "searchDataTag", "searchTitlesTag",
 * "locale", "drm"). An unknown key is ignored, and a repeated key overwrites the earlier value.
 */
package mobi.lorronia;

public class Titles {

	String id;
	String productId;
	String name;
	String title;
	String drm;
	String searchDataTag;
	String searchTitlesTag;
	String locale;

	public String getDrm() {
		return drm;
	}
	public String getId() {
		return id;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public String getName() {
		return name;
	}
	public String getProductId() {
		return productId;
	}
	public String getSearchDataTag() {
		return searchDataTag;
	}
	public String getSearchTitlesTag() {
		return searchTitlesTag;
	}
	public String getTitle() {
		return title;
	}
	public String getLogoImage() {
		return "logoImage.png";
	}
	/**
	 * True only for a non-null, non-empty tag; an empty string counts as no tag.
	 */
	public boolean hasSearchTitlesTag() {
		return (searchTitlesTag != null && searchTitlesTag.length() > 0);
	}

	public void set(String nameIn,String data) {
		if (nameIn.equals("id")) {
			id = data;
		} else if (nameIn.equals("productId")) {
			productId = data;
		} else if (nameIn.equals("name")) {
			name = data;
		} else if (nameIn.equals("title")) {
			title = data;
		} else if (nameIn.equals("searchDataTag")) {
			searchDataTag = data;
		} else if (nameIn.equals("searchTitlesTag")) {
			searchTitlesTag = data;
		} else if (nameIn.equals("locale")) {
			locale = data;
		} else if (nameIn.equals("drm")) {
			drm = data;
		}
	}
}
