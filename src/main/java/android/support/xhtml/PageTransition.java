/*
 * Three page transition modes: None, Slide and Curl.
 */
package android.support.xhtml;

public enum PageTransition
{
  None, Slide, Curl
}
