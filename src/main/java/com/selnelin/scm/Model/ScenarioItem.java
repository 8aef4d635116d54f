/*
 * Serializable bean holding one scenario entry: its display name, icon and scenario identifiers,
 * description, a custom-message flag and a list of actions. Each private field is read and written
 * only through its getter and setter, with no validation or defaults.
 */
package com.selnelin.scm.Model;

import java.io.Serializable;
import java.util.ArrayList;

// class for scenario items from the app settings
public class ScenarioItem implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String itemName;
    private String iconIdentifier;
    private String scenarioIdentifier;
    private String itemDesc;
    /**
     * Boxed Boolean, so it stays null until set, and unboxing that null into a boolean throws a
     * NullPointerException.
     */
    private Boolean CustomMessageRequired;
    /**
     * Raw ArrayList, so element types are unchecked and callers must cast what they read.
     */
    private ArrayList actions;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getIconIdentifier() {
        return iconIdentifier;
    }

    public void setIconIdentifier(String iconIdentifier) {
        this.iconIdentifier = iconIdentifier;
    }

    public String getScenarioIdentifier() {
        return scenarioIdentifier;
    }

    public void setScenarioIdentifier(String scenarioIdentifier) {
        this.scenarioIdentifier = scenarioIdentifier;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public Boolean getCustomMessageRequired() {
        return CustomMessageRequired;
    }

    public void setCustomMessageRequired(Boolean customMessageRequired) {
        CustomMessageRequired = customMessageRequired;
    }

    public ArrayList getActions() {
        return actions;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public void setActions(ArrayList actions) {
        this.actions = actions;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
