/*
 * A plain holder of a procedure's id, name, description and document URL; it is Serializable so it
 * can travel as an Intent extra to ProcedureDetailActivity.
 */
package com.selnelin.scm.Model;

import java.io.Serializable;

// class for procedure items from the server
public class ProcedureItem implements Serializable {

    /**
     * A fixed version number keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String desc;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
