/*
 * Callbacks for a requested connection method and for built-in content looked up by query.
 */
package android.support.xhtml;

public interface ConnectionListener {
    void connectionRequested(String method);
    String getBuiltInContent(String query);
}
