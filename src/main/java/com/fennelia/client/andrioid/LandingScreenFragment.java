/*
 * Renders one landing slide from two fragment arguments: a page number from 1 to 4 and a region
 * flag. newInstance stores them in the argument bundle, which the framework keeps across
 * re-creation. onCreate reads them back, and onCreateView then chooses the background, icon,
 * header text and text size. Pages 1, 2 and 4 use their alternate background when the flag is set,
 * and page 3 ignores the flag.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelia.client.andrioid.util.TypeFaceHelper;

/**
 * @description a single slide of the landing screen pager
 */
public class LandingScreenFragment extends Fragment {

    private static final String LANDING_SCREEN_PAGE_NUMBER = "LANDING_SCREEN_PAGE_NUMBER";
    private static final String IS_IN_MIDDLE_EAST_COUNTRY = "IS_IN_MIDDLE_EAST_COUNTRY";
    private Activity mActivity;

    private int mPageNumber;
    private boolean mIsMiddleEastCountry;


    /**
     * Page numbers come from the pager adapter as position + 1.
     */
    public static LandingScreenFragment newInstance(int pageNumber,
                                                    boolean isMiddleEastCountry) {
        LandingScreenFragment fragment = new LandingScreenFragment();
        Bundle args = new Bundle();
        args.putInt(LANDING_SCREEN_PAGE_NUMBER, pageNumber);
        args.putBoolean(IS_IN_MIDDLE_EAST_COUNTRY, isMiddleEastCountry);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is captured here for the drawable and typeface lookups in onCreateView.
        mActivity = getActivity();
        mPageNumber = getArguments().getInt(LANDING_SCREEN_PAGE_NUMBER);
        mIsMiddleEastCountry = getArguments().getBoolean(IS_IN_MIDDLE_EAST_COUNTRY);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_landing_screen_slide, container, false);

        final ImageView backgroundImage = (ImageView) view.findViewById(R.id.landing_screen_background_image);
        final ImageView womLogoImage = (ImageView) view.findViewById(R.id.landing_screen_image_1);

        final TextView header1Text = (TextView) view.findViewById(R.id.landing_screen_text_header_1);
        header1Text.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));

        final TextView header2Text = (TextView) view.findViewById(R.id.landing_screen_text_header_2);
        header2Text.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));

        // A number outside 1 to 4 matches no case and leaves the layout's own images and texts.
        switch (mPageNumber) {
            case 1:
                backgroundImage.setImageDrawable(ContextCompat.getDrawable(mActivity, mIsMiddleEastCountry ? R.drawable.landing_screen_1b : R.drawable.landing_screen_1a));
                womLogoImage.setImageResource(R.drawable.wom_about);
                // Only page 1 shows the first header, and it sets a smaller size for the second
                // header than the other pages do.
                header1Text.setVisibility(View.VISIBLE);
                header2Text.setText(getString(R.string.landing_screen_1));
                header2Text.setTextSize(20);


                break;
            case 2:
                backgroundImage.setImageDrawable(ContextCompat.getDrawable(mActivity, mIsMiddleEastCountry ? R.drawable.landing_screen_2b : R.drawable.landing_screen_2a));
                womLogoImage.setImageResource(R.drawable.icon_watch_over_me);
                header1Text.setVisibility(View.GONE);
                header2Text.setText(getString(R.string.landing_screen_2));
                header2Text.setTextSize(24);
                break;
            case 3:
                backgroundImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.landing_screen_3));
                womLogoImage.setImageResource(R.drawable.icon_watch_over_me);
                header1Text.setVisibility(View.GONE);
                header2Text.setText(getString(R.string.landing_screen_3));
                header2Text.setTextSize(24);

                break;
            case 4:
                backgroundImage.setImageDrawable(ContextCompat.getDrawable(mActivity, mIsMiddleEastCountry ? R.drawable.landing_screen_4b : R.drawable.landing_screen_4a));
                womLogoImage.setImageResource(R.drawable.icon_watch_over_me);
                header1Text.setVisibility(View.GONE);
                header2Text.setText(getString(R.string.landing_screen_4));
                header2Text.setTextSize(24);

                break;
        }

        // Runs after the switch, so the first header ends up in the bold face on every page,
        // replacing the regular face set above.
        header1Text.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Bold.otf"));
        header2Text.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));


        return view;
    }


}
