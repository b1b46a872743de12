/*
 * Search form for titles, whose submit leads to the title-search results.
 */
package mobi.selmedor;

public class SearchTitlesForm extends SearchBaseForm {

	public SearchTitlesForm(String mobi, boolean useThread) {
		super(mobi, useThread);
	}

	public String getMobiAction() {
		return "searchTitles.mobi";
	}

	String getNext() {
		return "searchTitlesResults.mobi";
	}

	String getTitle() {
		return "search_titles";
	}

}
