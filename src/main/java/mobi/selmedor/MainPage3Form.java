/*
 * Gives the shared main-page menu logic its third page, holding its data in static fields that
 * outlive each form instance. Its "next" entry points back at its own action, mainPage3.mobi, so
 * choosing it reloads this page.
 */
package mobi.selmedor;

import java.util.Vector;

public class MainPage3Form extends MainPageBase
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

  public static final byte PAGE_NUM=3;
  public String getMobiAction() { return "mainPage3.mobi"; }

  /**
   * The iteration stays at -1, and the counters are no-ops, because this page does no counted
   * paging.
   */
  public int getIteration() { return -1; }
  public void incrementIteration() { }
  public void decrementIteration() { }

  public MainPage3Form(String mobiStringIn,boolean isBack)
  {
    super(mobiStringIn,isBack);
  }

  String getNext() { return getMobiAction(); }
  int getPageNumber() { return PAGE_NUM; }
  String getUrl() { return getMobiAction(); }
}
