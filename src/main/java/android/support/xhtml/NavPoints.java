/*
 * Ordered list of NavPoint entries whose lookup and removal tolerate bad indexes instead of
 * throwing.
 */
package android.support.xhtml;

import java.util.ArrayList;

public class NavPoints
{
  ArrayList navPoints = new ArrayList();

  public void addNavPoint(NavPoint navPoint)
  {
    this.navPoints.add(navPoint);
  }

  public NavPoint getNavPoint(int index)
  {
    // For example, with three entries both 3 and -1 yield null, so callers must check the result.
    return (index > this.navPoints.size() - 1) || (index < 0) ? null : (NavPoint)this.navPoints.get(index);
  }

  public int getSize() {
    return this.navPoints.size();
  }

  public void removeAll() {
    this.navPoints.clear();
  }

  public void removeNaviPoint(int index) {
    // An out-of-range index is ignored silently, so nothing is removed and nothing is thrown.
    if ((index <= this.navPoints.size() - 1) && (index >= 0))
      this.navPoints.remove(index);
  }
}
