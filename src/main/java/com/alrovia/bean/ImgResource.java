/*
 * Holds an image resource's href, id and media type, all set together by its one constructor.
 */
package com.alrovia.bean;

public class ImgResource {
    /** 标签 */
    public String href;
    public String id;
    /** 标签类型 */
    public String media_type;
    public ImgResource(String href, String id, String media_type) {
        this.href = href;
        this.id = id;
        this.media_type = media_type;
    }
}
