/*
 * Serializable data holder: public string fields plus one int, no behaviour.
 */
package com.alrovia;

import java.io.Serializable;

public class AutoEntity implements Serializable {
    public String typeName;
    public String objectId;
    public String objectType;
    public String objectName;
    public String url;
    public int PlatNum;
}
