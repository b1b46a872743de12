/*
 * Results list for the title search; Back and page changes reopen this same results form.
 */
package mobi.selmedor;

public class SearchTitlesResults extends SearchBaseResults {

	public SearchTitlesResults(String mobi, boolean useThread) {
		super(mobi, useThread);
	}

	String getAction() {
		return "searchTitles.mobi";
	}

	public String getMobiAction() {
		return "searchTitlesResults.mobi";
	}

	String getNext() {
		return "searchTitlesResults.mobi";
	}

	public void incrementIteration() {
		iteration += 1;
	}

}
