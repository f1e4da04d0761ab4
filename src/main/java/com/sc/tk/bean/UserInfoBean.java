package com.sc.tk.bean;

/**
 * The user's own data as the settings keep it; the settings page stores none of it yet.
 */
public class UserInfoBean {
}
