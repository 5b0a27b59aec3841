/*
 * Builds an About screen: on view creation it records the current screen on the application
 * object, inflates the layout, fills a list with three entries (share URL, Facebook, Twitter) and
 * sets a version label. Each entry pairs a string resource with an icon, and the adapter renders
 * it as a row with a custom font, a grey color and clickable web links. The activity reference is
 * stored in onCreateView and then used by both fill methods, so it must be set before they run.
 */
package com.fennelia.client.andrioid.view;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelia.client.andrioid.BaseFragment;
import com.fennelia.client.andrioid.MainActivity;
import com.fennelia.client.andrioid.R;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

public class AboutWOMFragment extends BaseFragment{

    private final static String TAG = "AboutWatchOverMeFragment";
    private ListView aboutWOMList;

    private MainActivity mainActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Logger.log(TAG , "onCreateView");
        WOMApplication app = (WOMApplication) getActivity().getApplication();
        // Stored before fillAdapter and fillVersionText run, since both use it as context for the
        // adapter and typeface lookup.
        this.mainActivity = (MainActivity) getActivity();
        app.setScreen(ScreenEnum.SETTING_ABOUT_WOM);

        View view = inflater.inflate(R.layout.fragment_about_wom, null);
        aboutWOMList = (ListView)view.findViewById(R.id.about_list_view);

        fillAdapter();
        fillVersionText(view);

        return view;
    }


    private void fillAdapter() {

        // Resource id 0 is passed because getView inflates its own row layout; rows appear in the
        // order they are added.
        AboutWOMAdapter adapter = new AboutWOMAdapter(mainActivity);
        adapter.add(new MenuItem(getString(R.string.share_url) , R.drawable.wom_about_logo));
        adapter.add(new MenuItem(getString(R.string.wom_about_facebook) , R.drawable.wom_about_fb));
        adapter.add(new MenuItem(getString(R.string.wom_about_twitter) , R.drawable.wom_about_twitter));
        aboutWOMList.setAdapter(adapter);
    }



    private class AboutWOMAdapter extends ArrayAdapter<MenuItem> {

        public AboutWOMAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            // Only a null view is inflated; recycled rows are reused, and every widget is reset
            // below so no stale icon or text from another position remains.
            if (contentView == null) {
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.list_about_wom_list_item, null);
            }
            ImageView image = (ImageView) contentView.findViewById(R.id.icon_about_wom_item);
            TextView link = (TextView) contentView.findViewById(R.id.link_about_wom_item);

            MenuItem menuItem = getItem(position);
            image.setImageResource(menuItem.menuImageId);

            link.setText(menuItem.menuText);
            link.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
            link.setTextColor(getResources().getColor(R.color.on_boarding_content_gray));

            // Turns any web URL in the text just set into a clickable span; text without a URL
            // stays plain.
            Linkify.addLinks(link , Linkify.WEB_URLS);

            return contentView;
        }
    }

    private class MenuItem {

        public String menuText;
        public int menuImageId;

        public MenuItem(String menuText, int menuImageId) {
            this.menuText = menuText;
            this.menuImageId = menuImageId;
        }
    }



    private void fillVersionText(View view) {
        TextView versionText = (TextView)view.findViewById(R.id.version_text);
        versionText.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
        // The version resource is a format string whose argument is filled with the version_name
        // string.
        versionText.setText(getString(R.string.version,getString(R.string.version_name)));
    }
}
