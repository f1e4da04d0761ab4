package android.support.xhtml;

/**
 * The audio clip of a parallel: the file and its clip times; finish() turns the clip times
 * ("12.5s", "500ms", "0:01:02.5", "npt=3.2") into seconds.
 */
public class ParallelPosition
{
  public String identifier = new String();
  public String src = new String();
  public String clipBegin = new String();
  public String clipEnd = new String();
  public String source = new String();
  public double start;
  public double end;

  void finish()
  {
    this.source = this.src;
    this.start = toSeconds(this.clipBegin);
    this.end = toSeconds(this.clipEnd);
  }

  static double toSeconds(String clock)
  {
    if (clock == null) {
      return 0;
    }
    String c = clock.trim();
    if (c.startsWith("npt=")) {
      c = c.substring(4);
    }
    if (c.length() == 0) {
      return 0;
    }
    try {
      if (c.endsWith("ms")) {
        return Double.parseDouble(c.substring(0, c.length() - 2)) / 1000d;
      }
      if (c.endsWith("min")) {
        return Double.parseDouble(c.substring(0, c.length() - 3)) * 60d;
      }
      if (c.endsWith("h")) {
        return Double.parseDouble(c.substring(0, c.length() - 1)) * 3600d;
      }
      if (c.endsWith("s")) {
        return Double.parseDouble(c.substring(0, c.length() - 1));
      }
      String[] parts = c.split(":");
      double seconds = 0;
      for (String part : parts) {
        seconds = seconds * 60d + Double.parseDouble(part);
      }
      return seconds;
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  String describe()
  {
    return "    audio:" + this.src + "    start:" + this.start + "    end:" + this.end;
  }
}
