package android.support.xhtml;

import java.util.ArrayList;

/**
 * A &lt;seq&gt; (or the &lt;body&gt;) of a media overlay document with its parallels and child sequences in
 * document order.
 */
public class MediaSequence extends ParallelBase
{
  public String sequenceId = new String();
  public String textRef = new String();
  public String sequenceType = new String();
  public ArrayList<ParallelBase> children = new ArrayList<ParallelBase>();

  public void add(ParallelBase child)
  {
    this.children.add(child);
  }

  @Override
  boolean isEmpty()
  {
    return this.children.isEmpty();
  }
}
