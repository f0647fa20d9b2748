/*
 * Builds three equal-width single-choice lists and keeps each one's Area objects in a parallel
 * list, so a click position indexes both the shown names and the data. Clicks cascade to the
 * right: picking a province clears the districts and reloads the cities, and picking a city
 * reloads the districts. Each background load tags its ListView with a new token and applies its
 * result only if the tag is unchanged, so a superseded load that finishes late is discarded.
 */
package com.tt.love_agriculture.address;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tt.love_agriculture.Model.Area;

import interfaces.CascadingMenuViewOnSelectListener;

import java.util.ArrayList;

/**
 * The area picker: three lists side by side, provinces, cities and districts. Picking a province
 * loads its cities, picking a city loads its districts (through DBhelper, off the main thread);
 * picking a district hands it to the listener. The chosen province and city names are kept in
 * the "addressInfo" preferences as "first" and "second", where the callers read them.
 */
public class CascadingMenuView extends LinearLayout {

    private CascadingMenuViewOnSelectListener mOnSelectListener;
    private DBhelper dBhelper;
    /**
     * Worker threads post their results here, so adapters and the parallel lists change only on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each list mirrors its ListView's adapter position for position, and show() replaces both
     * together.
     */
    private ArrayList<Area> provinces = new ArrayList<Area>();
    private ArrayList<Area> cities = new ArrayList<Area>();
    private ArrayList<Area> districts = new ArrayList<Area>();

    private ListView provinceLV, cityLV, districtLV;

    public CascadingMenuView(Context context, ArrayList<Area> items) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        dBhelper = new DBhelper(context);

        provinceLV = addList();
        cityLV = addList();
        districtLV = addList();

        provinceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area province = provinces.get(position);
                saveName("first", province.getName());
                // The old city's districts are cleared at once. Clearing the tag voids any
                // district load still running, so it cannot refill the list after the province has
                // changed.
                show(districtLV, districts, new ArrayList<Area>());
                districtLV.setTag(null);
                loadChildren(province.getCode(), cityLV, cities);
            }
        });
        cityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area city = cities.get(position);
                // The districts are not cleared here; the old ones stay shown until the new ones
                // arrive.
                saveName("second", city.getName());
                loadChildren(city.getCode(), districtLV, districts);
            }
        });
        districtLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(districts.get(position));
                }
            }
        });

        if (items != null) {
            // The caller's areas are copied into provinces, so later changes to the caller's list
            // do not affect the menu.
            show(provinceLV, provinces, items);
        } else {
            // The caller's province list has not arrived yet: load it here.
            loadChildren(null, provinceLV, provinces);
        }
    }

    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    private ListView addList() {
        ListView listView = new ListView(getContext());
        // Single-choice mode with simple_list_item_activated_1 keeps the tapped row highlighted.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A width of 0 with weight 1 gives each of the three lists an equal third of the width.
        addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return listView;
    }

    private void show(ListView listView, ArrayList<Area> target, ArrayList<Area> items) {
        // target is cleared before items are copied into it, so items must be a different list
        // object. Every caller here passes a separate list.
        target.clear();
        ArrayList<String> names = new ArrayList<String>();
        // A null result shows an empty list.
        if (items != null) {
            target.addAll(items);
        }
        for (Area area : target) {
            names.add(area.getName());
        }
        // clearChoices drops the checked position left over from the old rows, so no stale row
        // stays highlighted.
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_activated_1, names));
    }

    /**
     * Loads the areas under pcode (the provinces for provinceLV) in the background, then shows
     * them in listView.
     */
    private void loadChildren(final String pcode, final ListView listView, final ArrayList<Area> target) {
        // Each call creates a fresh token, and only the last call for a list wins, whatever order
        // the threads finish in. If the user taps province A and then B, and A's cities arrive
        // last, A's token no longer matches and its result is dropped.
        final Object token = new Object();
        listView.setTag(token);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Area> items;
                // The target ListView decides which query runs; pcode is not used for provinces.
                if (listView == provinceLV) {
                    items = dBhelper.getProvince();
                } else if (listView == cityLV) {
                    items = dBhelper.getCity(pcode);
                } else {
                    items = dBhelper.getDistrict(pcode);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Tags are set and compared only on the main thread, so this check cannot
                        // interleave with a newer request.
                        if (listView.getTag() == token) {
                            show(listView, target, items);
                        }
                    }
                });
            }
        }).start();
    }

    private void saveName(String key, String name) {
        // commit() writes synchronously on the calling thread, which here is the main thread.
        getContext().getSharedPreferences("addressInfo", Context.MODE_PRIVATE)
                .edit().putString(key, name).commit();
    }
}
