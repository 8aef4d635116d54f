/*
 * Holds data shared by the app's activities in a single process-wide object. onCreate stores the
 * running instance in a static field, so any code can reach it through getInstance, and then fills
 * the lists and flags with empty or false starting values. All other members are plain getters and
 * setters over these fields, with no checks or synchronization, so callers must keep the loaded
 * flags consistent with the lists they set.
 */
package com.selnelin.scm;

import android.app.Application;

import com.selnelin.scm.Model.AccountInfo;
import com.selnelin.scm.Model.ProcedureItem;
import com.selnelin.scm.Model.ScenarioItem;
import com.selnelin.scm.Model.ServiceItem;

import java.util.ArrayList;

/**
 * This is the application class for Android Scenario Manager.<br>
 * Contains static data to be accessed on all related activities.
 */
public class ScenariosApplication extends Application {

    // Private variables for application instance and data.
    private static ScenariosApplication instance;
    private AccountInfo account;
    private ArrayList<ScenarioItem> scenarios;
    private ArrayList<ProcedureItem> procedures;
    private ArrayList<ProcedureItem> launchedProcedures;
    private ArrayList<ServiceItem> launchedItems;
    private ArrayList<Integer> sectionHeaderIndices;
    /**
     * Not set in onCreate, so this stays null until setNewLaunches is called.
     */
    private ArrayList<Integer> newLaunches;
    private Boolean loggedIn;
    private Boolean dataLoaded;
    private Boolean scenarioDescriptions;
    private Boolean proceduresLoaded;
    /**
     * Also left unset in onCreate; getCurrentScene returns null until a scene is stored, and
     * unboxing that null to an int throws a NullPointerException.
     */
    private Integer currentScene;
    private Boolean launchedLoaded;
    private String accessToken;

    // Declare the objects to be shared between activities.
    @Override
    public void onCreate() {
        // The superclass onCreate runs first, before any shared state is built.
        super.onCreate();
        // Declare the instance of this application.
        instance = this;

        // Declare all objects to be used.
        this.account = new AccountInfo();
        // Lists start empty rather than null, so callers can read sizes or iterate before any data
        // is loaded.
        this.scenarios = new ArrayList<>();
        this.procedures = new ArrayList<>();
        this.launchedProcedures = new ArrayList<>();
        this.launchedItems = new ArrayList<>();
        this.sectionHeaderIndices = new ArrayList<>();
        // Boolean flags start false so they can be unboxed safely once onCreate has run.
        this.loggedIn = false;
        this.dataLoaded = false;
        this.proceduresLoaded = false;
        this.launchedLoaded = false;
        this.scenarioDescriptions = false;

        // Called once per process at startup with the application context, so the call does not
        // depend on any single activity's lifetime.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Indian-WeissenhofGroteskMd.otf");
    }

    // Methods for setting and getting all the above listed objects.

    public Integer getCurrentScene() {
        return currentScene;
    }

    public void setCurrentScene(Integer currentScene) {
        this.currentScene = currentScene;
    }

    public ArrayList<ServiceItem> getLaunchedItems() {
        // Returns the stored list itself, so any change a caller makes to it is seen by every
        // other activity that reads it.
        return launchedItems;
    }

    public void setLaunchedItems(ArrayList<ServiceItem> launchedItems) {
        // Replaces only the reference; code still holding the previous list keeps the old
        // contents.
        this.launchedItems = launchedItems;
    }

    public Boolean getLaunchedLoaded() {
        return launchedLoaded;
    }

    public void setLaunchedLoaded(Boolean launchedLoaded) {
        this.launchedLoaded = launchedLoaded;
    }

    public ArrayList<ProcedureItem> getLaunchedProcedures() {
        return launchedProcedures;
    }

    public void setLaunchedProcedures(ArrayList<ProcedureItem> launchedProcedures) {
        this.launchedProcedures = launchedProcedures;
    }

    public ArrayList<Integer> getSectionHeaderIndices() {
        return sectionHeaderIndices;
    }

    public void setSectionHeaderIndices(ArrayList<Integer> sectionHeaderIndices) {
        this.sectionHeaderIndices = sectionHeaderIndices;
    }

    public ArrayList<Integer> getNewLaunches() {
        return newLaunches;
    }

    public void setNewLaunches(ArrayList<Integer> newLaunches) {
        this.newLaunches = newLaunches;
    }

    public static ScenariosApplication getInstance(){
        // Returns null if called before the application's onCreate has set the instance.
        return instance;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public void setAccount(AccountInfo account) {
        this.account = account;
    }

    public ArrayList<ScenarioItem> getScenarios() {
        return scenarios;
    }

    public void setScenarios(ArrayList<ScenarioItem> scenarios) {
        this.scenarios = scenarios;
    }

    public ArrayList<ProcedureItem> getProcedures() {
        return procedures;
    }

    public void setProcedures(ArrayList<ProcedureItem> procedures) {
        this.procedures = procedures;
    }

    public Boolean getScenarioDescriptions() {
        return scenarioDescriptions;
    }

    public void setScenarioDescriptions(Boolean scenarioDescriptions) {
        this.scenarioDescriptions = scenarioDescriptions;
    }

    public Boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public Boolean getDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(Boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public Boolean getProceduresLoaded() {
        return proceduresLoaded;
    }

    public void setProceduresLoaded(Boolean proceduresLoaded) {
        this.proceduresLoaded = proceduresLoaded;
    }
}
