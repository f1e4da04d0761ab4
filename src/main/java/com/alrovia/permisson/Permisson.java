/*
 * Holds a display name together with the permission strings that are checked and requested as one
 * group.
 */
package com.alrovia.permisson;

import java.io.Serializable;

/* * 权限bean对象，用于表示同一类型的权限，如：定位服务位置权限，包含ACCESS_FINE_LOCATION、ACCESS_COARSE_LOCATION
 * 因为用户某组权限申请被拒绝时，另一组可以继续申请
 */
public class Permisson implements Serializable {

    public Permisson(String name, String[] permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    /**
     * Shown to the user in the settings prompt built by GPermisson.
     */
    public String name;          //权限组名
    public String[] permissions; //权限组内包含的权限
}
