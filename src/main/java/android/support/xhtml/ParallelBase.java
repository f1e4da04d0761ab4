package android.support.xhtml;

/**
 * A node of a media overlay (SMIL) body: a single parallel (text + audio clip) or a sequence of
 * such nodes.
 */
public abstract class ParallelBase
{
  abstract boolean isEmpty();
}
