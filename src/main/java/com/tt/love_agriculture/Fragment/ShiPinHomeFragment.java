/*
 * Builds a tabbed video section whose tabs come from a category list fetched from category/23.
 * onCreateView finds the tab bar and pager and starts the request. When the reply arrives, a fixed
 * recommendation tab comes first, then one MoreVideoFragment for each entry in the reply's data
 * array, named by that entry's name. The pager and tab bar are wired only after the reply parses,
 * so until then the section has no pages.
 */
package com.tt.love_agriculture.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.MoreVideoFragment;
import com.tt.love_agriculture.Adapter.MorePagerAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.ShipinTuijianFragment;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiPinHomeFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] title;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static ShiPinHomeFragment newInstance() {

        Bundle args = new Bundle();

        ShiPinHomeFragment fragment = new ShiPinHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipin_home, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager)view. findViewById(R.id.view_pager);
        initNetwork();
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

    }
    private void initNetwork() {
        final List<Fragment> fragments = new ArrayList<>();
        // Titles and pages are built side by side, so index k of title names the page at index k
        // of fragments.
        OkHttpClientManager.getAsyn(getActivity().getString(R.string.http_url_required).toString() + "category/23", getActivity(),
                new OkHttpClientManager.ResultCallback<String>() {
                    // Failures are ignored, leaving the pager without pages.
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment has left its activity is
                        // dropped, since building child pages needs the fragment attached.
                        if (getActivity() == null) {
                            return;
                        }
                        fragments.add(new ShipinTuijianFragment());
                        try {
                            JSONArray jsonObject = new JSONObject(response).getJSONArray("data");
                            // Has one slot more than the categories, for the leading
                            // recommendation tab. For example, a data array of two categories
                            // gives three titles and three pages.
                            title = new String[jsonObject.length() + 1];
                            title[0] = "推荐";
                            for (int i = 0; i < jsonObject.length(); i++) {
                                JSONObject json = jsonObject.getJSONObject(i);
                                title[i + 1] = json.getString("name");
                                fragments.add(MoreVideoFragment.newInstance(json.getString("name")));
                            }
                            // The pages are this fragment's children; setupWithViewPager must
                            // follow setAdapter so the tabs pick up the titles.
                            viewPager.setAdapter(new MorePagerAdapter(getChildFragmentManager(), title, fragments));
                            tabLayout.setupWithViewPager(viewPager);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.println("##############################" + response);
                    }
                });
    }

}
