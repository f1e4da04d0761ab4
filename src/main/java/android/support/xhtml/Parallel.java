/*
 * Represents one Parallel with its identifier, type, position and timing, plus public pageIndex,
 * parallelIndex and hash fields; isEqual matches parallels by position alone.
 */
package android.support.xhtml;

import android.util.Log;

public class Parallel extends ParallelBase
{
  String identifier = new String();
  String type = new String();
  ParallelPosition position = new ParallelPosition();
  ParallelTiming timing = new ParallelTiming();
  public int pageIndex;
  public int parallelIndex;
  public String hash;

  @Override
  boolean isEmpty() { return false; }

  public boolean isEqual(Parallel other)
  {
    // Ignores identifier, type, timing, pageIndex and parallelIndex, so two parallels with the
    // same start, end and source match even if they are timed differently.
    return (this.position.start == other.position.start) && (this.position.end == other.position.end) && ((this.position.source == other.position.source));
  }

  // Writes a description of this parallel to the log.
  public void print()
  {
    Log.w("EPub", "Parallel id:" + this.identifier + "    type:" + this.type + this.position.describe() + "   " + this.timing.describeClip() + "    pageIndex:" + this.pageIndex);
  }
}
