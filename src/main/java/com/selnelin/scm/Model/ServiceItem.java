/*
 * An immutable pair of a name and a status string, both fixed at construction;
 * LaunchRecyclerViewAdapter reads them to label rows and pick header colours.
 */
package com.selnelin.scm.Model;

// class for one row of the launch results: an action (status AllFail, AnyFail or NoneFail) or
// one of its services (the status the server gave it)
public class ServiceItem {

    private String name;
    private String status;

    public ServiceItem(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
