/*
 * Serializable holder for one audio item; AudioDownload keys files by _Id and fetches _SrcUrl and
 * _LrcUrl.
 */
package com.alrovia.audioplayer;

import java.io.Serializable;

public class AudioEntity implements Serializable {
    public int _Id;
    public String _Title;
    public String _SrcUrl;
    public String _LrcUrl;
    public String _AdImageUrl;
    public String _AdUrl;
}
