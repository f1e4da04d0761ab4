package android.support.xhtml;

/**
 * The text part of a parallel: the element (src "chapter.xhtml#id") the audio clip reads.
 */
public class ParallelTiming
{
  public String identifier = new String();
  public String src = new String();

  String describeClip()
  {
    return "text:" + this.src + " (" + this.identifier + ")";
  }
}
