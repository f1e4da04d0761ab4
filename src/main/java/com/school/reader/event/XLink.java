/*
 * Pairs a target string with a kind, either _Toc or _None, both set in the constructor.
 */
package com.school.reader.event;

public class XLink {

    public XLinkType type;
    public String url;

    public XLink(XLinkType type, String url) {
        this.type = type;
        this.url = url;
    }

    public enum XLinkType {
        _Toc, _None
    }
}
