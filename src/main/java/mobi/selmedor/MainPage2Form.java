/*
 * Gives the shared main-page menu logic its second page. Its entries, ids and next-list flag sit
 * in static fields, so a new form built on going back still finds the earlier data. It fetches
 * from mainPage2.mobi, and its "next" entry leads to mainPage3.mobi.
 */
package mobi.selmedor;

import java.util.Vector;

public class MainPage2Form extends MainPageBase
{
  void setNextList(boolean nextListIn) { nextList = nextListIn; }
  boolean getNextList() { return nextList; }
  static boolean nextList;

  Vector getPages() { return pages; }
  void setPages(Vector pagesIn) { pages = pagesIn; }
  static Vector pages=null;

  Vector getIds() { return ids; }
  void setIds(Vector idsIn) { ids = idsIn; }
  static Vector ids=null;

  public static final byte PAGE_NUM=2;
  public String getMobiAction() { return "mainPage2.mobi"; }

  /**
   * The iteration is fixed at -1, and the counters do nothing, because paging here goes through
   * getNext instead.
   */
  public int getIteration() { return -1; }
  public void incrementIteration() { }
  public void decrementIteration() { }

  public MainPage2Form(String mobiStringIn,boolean isBack)
  {
    super(mobiStringIn,isBack);
  }

  String getNext() { return "mainPage3.mobi"; }
  int getPageNumber() { return PAGE_NUM; }
  String getUrl() { return getMobiAction(); }
}
