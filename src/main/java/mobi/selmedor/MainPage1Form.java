/*
 * First main-menu page. It tells MainPageBase its action and URL ("mainPage1.mobi"), its page
 * number 1 and its next page "mainPage2.mobi". Its paging index, pages, ids and nextList flag live
 * in static fields, so they survive when a new instance is created for this page.
 */
package mobi.selmedor;

import java.util.Vector;

public class MainPage1Form extends MainPageBase {
	
	static boolean nextList;
	
	void setNextList(boolean nextListIn) {
		nextList = nextListIn;
	}
	
	boolean getNextList() {
		return nextList;
	}
	
	Vector getPages() {
		return pages;
	}

	void setPages(Vector pagesIn) {
		pages = pagesIn;
	}

	static Vector pages = null;
	
	Vector getIds() {
		return ids;
	}
	
	void setIds(Vector idsIn) {
		ids = idsIn;
	}
	
	static Vector ids = null;
	
	static int iteration = 0;
	/**
	 * Returned by getPageNumber so the shared base code knows this is page 1.
	 */
	public static final byte PAGE_NUM = 1;
	
	public String getMobiAction(){
		return "mainPage1.mobi";
	}
	
	public int getIteration() {
		return iteration;
	}
	
	public void incrementIteration() {
		iteration++;
	}

	public void decrementIteration() {
		iteration--;
	}

	public MainPage1Form(String mobiPage,boolean isBack){
		super(mobiPage,isBack);
	}
	
	String getNext(){
		return "mainPage2.mobi";
	}
	
	int getPageNumber(){
		return PAGE_NUM;
	}
	
	String getUrl(){
		return "mainPage1.mobi";
	}
	
}
