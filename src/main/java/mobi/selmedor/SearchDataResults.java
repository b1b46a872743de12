/*
 * Results list for the text search; Back and page changes reopen this same results form.
 */
package mobi.selmedor;

public class SearchDataResults extends SearchBaseResults {

	public SearchDataResults(String mobi, boolean useThread) {
		super(mobi, useThread);
	}

	String getAction() {
		return "searchData.mobi";
	}

	public String getMobiAction() {
		return "searchDataResults.mobi";
	}

	String getNext() {
		return "searchDataResults.mobi";
	}

	public void incrementIteration() {
		iteration += 1;
	}

}
