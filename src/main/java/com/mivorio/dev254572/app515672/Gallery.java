/*
 * onCreate builds the list once: for each class in SCREENS, in order, PackageManager supplies the
 * activity's manifest label, with the class's simple name as the fallback when the activity is not
 * registered. A list position is therefore the same as the index in SCREENS, and onListItemClick
 * relies on that to start the tapped screen with an explicit intent.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home: lists its screens by title and opens the one tapped. The screens' up button
 * leads back here.
 */
public class Gallery extends SherlockListActivity {

    /** The screens listed, in order; a screen joins the gallery with one line here. */
    static final Class<?>[] SCREENS = {
        Radio131799.class,
        Radio131800.class,
        Radio131801.class,
        Radio131802.class,
        Radio132076.class,
        Radio132077.class,
        Radio132078.class,
        Radio132079.class,
        Radio132080.class,
        Radio132518.class,
        Radio132519.class,
        Radio132520.class,
        Radio132521.class,
        Radio132523.class,
        Radio132524.class,
        Radio133944.class,
        Radio133945.class,
        Radio133946.class,
        Radio133989.class,
        Radio133990.class,
        Radio133991.class,
        Radio135261.class,
        Radio135416.class,
        Radio135417.class,
        Radio135418.class,
        Radio135421.class,
        Radio135422.class,
        Radio135582.class,
        Radio135583.class,
        Radio135584.class,
        Radio135585.class,
        Radio135864.class,
        Radio135865.class,
        Radio135870.class,
        Radio135871.class,
        Radio135872.class,
        Radio135942.class,
        Radio135943.class,
        Radio135953.class,
        Website327337.class,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (Class<?> screen : SCREENS) {
            try {
                // loadLabel returns the activity's own label, or the application's label when the
                // activity sets none.
                titles.add(pm.getActivityInfo(new ComponentName(this, screen), 0).loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                // An activity that is not in the manifest is still listed, under a name such as
                // "Radio131799".
                titles.add(screen.getSimpleName());
            }
        }
        // simple_list_item_1 shows each title as a single text row.
        setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // position indexes SCREENS directly, because exactly one title was added per class, in the
        // same order.
        startActivity(new Intent(this, SCREENS[position]));
    }
}
