/*
 * Serializable holder for a token key and an nkname string, each set and read through plain
 * accessors with no checks.
 */
package com.alrovia.bean;

import java.io.Serializable;

public class OtherUserBean implements Serializable{
	/**
	 * Kept fixed so serialized copies still match after the class changes.
	 */
	private static final long serialVersionUID = 2688031959502279610L;

	    private String tokenkey;
	    private String nkname;

	    public String getTokenkey() {
	        return tokenkey;
	    }

	    public void setTokenkey(String tokenkey) {
	        this.tokenkey = tokenkey;
	    }

	    public String getNkname() {
	        return nkname;
	    }

	    public void setNkname(String nkname) {
	        this.nkname = nkname;
	    }
	

}
