/*
 * Hosts one fragment at a time in the content frame behind a drawer. The two drawer entries and
 * the first start all go through showScene, which swaps the fragment, sets the title and closes
 * the drawer. The starting scene is read from ScenariosApplication. lockNavigationDrawer and
 * unLockNavigationDrawer let a fragment hold the drawer shut, as ScenariosFragment does while its
 * search is open.
 */
package com.selnelin.scm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The main screen: a navigation drawer that switches between the scenario list (scene 0) and the
 * procedures (scene 1). It opens on the application's current scene.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        findViewById(R.id.nav_scenarios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScene(0);
            }
        });
        findViewById(R.id.nav_procedures).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScene(1);
            }
        });

        // After a recreation the fragment manager restores the shown fragment itself, so a new one
        // is only added on a first start.
        if (savedInstanceState == null) {
            // Comparing from Integer.valueOf(1) tolerates a null stored scene, which, like any
            // value other than 1, opens the scenarios.
            showScene(Integer.valueOf(1).equals(ScenariosApplication.getInstance().getCurrentScene()) ? 1 : 0);
        }
    }

    private void showScene(int scene) {
        Fragment fragment = scene == 1 ? new ProceduresFragment() : new ScenariosFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle(scene == 1 ? R.string.procedures : R.string.scenarios);
        mDrawerLayout.closeDrawers();
    }

    public void lockNavigationDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unLockNavigationDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
