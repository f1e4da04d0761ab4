/*
 * Holds one animation item's id, name, image paths and width-to-height ratio. getJsonInfo builds a
 * JSON object by string concatenation from Id, name, smallUrl, url and W_H. Each string goes
 * through escapeJson, and null is written as "". symboType and isChoose are not written.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class AnimationEntity implements Serializable {
    private static final long serialVersionUID = 4792717744395386619L;
    public int Id;//动画id
    public String name;//动画名称
    public int symboType;//动画变换类型
    public String smallUrl;//小图片路径
    public String url;//图片路径
    public float W_H = 1;//宽度比高度 默认正方形
    public boolean isChoose;

    /**
     * 对象转json字符串
     */
    public String getJsonInfo() {
        String jsonStr = "{\"Id\":" + Id + "," +
                "\"name\":\"" + escapeJson(name == null ? "" : name) + "\"," +
                "\"smallUrl\":\"" + escapeJson(smallUrl == null ? "" : smallUrl) + "\"," +
                "\"url\":\"" + escapeJson(url == null ? "" : url) + "\"," +
                "\"W_H\":" + W_H + "" +
                "}";
        return jsonStr;
    }

    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
