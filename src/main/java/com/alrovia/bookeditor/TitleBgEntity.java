/*
 * Plain fields describing one title background, its thumbnail, HTML and update time.
 */
package com.alrovia.bookeditor;

public class TitleBgEntity {

    public int Id;
    public String Name;
    public String Thumbnail;
    public String ContextHTML;
    public long UpdateTimeStamp;
    public String UpdateTime;
}
