package com.tt.love_agriculture.Activity;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.TestSupport;

import java.util.ArrayList;
import java.util.List;

/** What the expert screens' tests share: the names an expert list shows, and waiting for a list's next reply. */
final class ExpertSteps {
    private ExpertSteps() {
    }

    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ZJModel) adapter.getItem(i)).getRealname());
        }
        return names;
    }

    /** The screens set a new adapter for each reply: waits for one other than before, then gives its names. */
    static List<String> reply(final AdapterView<?> list, final Adapter before) throws Exception {
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        return names(list);
    }
}
