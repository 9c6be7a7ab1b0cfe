package com.cyralia.onepulse.migration;

import java.io.Serializable;

/**
 * What every record of the old app carried: the lskey that identified its user.
 */
public class ResponseBean implements Serializable {

    private String lskey;

    public String getLskey() {
        return lskey;
    }

    public void setLskey(String lskey) {
        this.lskey = lskey;
    }
}
