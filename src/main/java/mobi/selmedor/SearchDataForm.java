/*
 * Search form for text, whose submit leads to the text-search results.
 */
package mobi.selmedor;

public class SearchDataForm extends SearchBaseForm {

	public SearchDataForm(String mobi, boolean useThread) {
		super(mobi, useThread);
	}

	public String getMobiAction() {
		return "searchData.mobi";
	}

	String getNext() {
		return "searchDataResults.mobi";
	}

	String getTitle() {
		return "search_text";
	}

}
