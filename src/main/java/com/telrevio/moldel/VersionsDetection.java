/*
 * Holds an OS name and a version string and turns them into JSON through Gson, whose keys follow
 * the field names Os and Ver.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

public class VersionsDetection {
    private String Os;

    public String getOs() {
        return Os;
    }

    public void setOs(String os) {
        Os = os;
    }

    public String getVer() {
        return Ver;
    }

    public void setVer(String ver) {
        Ver = ver;
    }

    private String Ver;

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
