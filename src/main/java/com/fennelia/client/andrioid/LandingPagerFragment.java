/*
 * Builds the landing screen: a four-page slide pager with a zoom-and-fade transition, a dot
 * indicator, buttons for Facebook connect, sign up and log in, and a disclaimer whose
 * privacy-policy and terms phrases open a web dialog. The host activity is captured in onAttach
 * and then used for typefaces, the action bar, fragment swaps and dialogs. The host must therefore
 * be a LandingScreenActivity that also implements the listener interface. onCreate checks the
 * default locale's country once, and the pager adapter passes that flag to every slide it creates
 * so each slide can choose its background image.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.StringHelper;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

/**
 * @description pager of landing screen slides with the sign up, log in and Facebook buttons
 */
public class LandingPagerFragment extends Fragment {
    private static final String TAG = "LandingPagerFragment";

    /**
     * Number of slides. It is also used as the offscreen page limit, and the adapter numbers the
     * slides 1 to NUM_PAGES for LandingScreenFragment.
     */
    private static final int NUM_PAGES = 4;
    private ViewPager mPager;

    /**
     * Set in onAttach; receives the Facebook button click.
     */
    private OnLandingPagerFragmentInteractionListener mListener;
    /**
     * The same object as mListener, kept as an Activity so the button handlers can also cast it to
     * LandingScreenActivity for fragment replacement.
     */
    private Activity mActivity;
    /**
     * Computed in onCreate from the default locale and handed to every slide by the adapter.
     */
    private boolean mIsInMiddleEastCountry;

    /**
     * Selectors passed to showPolicyDialog to pick which page the dialog loads.
     */
    private static final int PRIVACY_POLICY = 0;
    private static final int TERMS_AND_CONDITION = 1;


    public static LandingPagerFragment newInstance() {
        return new LandingPagerFragment();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comma-separated two-letter country codes; membership is tested with a substring check
        // against the locale's country.
        final String middleEastCountryCodes = "EG,MA,YE,MK,AR,KZ,MK,IR,AJ,TA,TK,TU,UZ,AM,AZ,BH,GE,IQ,IL,JO,KW,LB,NT,OM,QA,SA,SY,TR,TM,AE";

        // The country of the default locale when this fragment is created; a later locale change
        // only takes effect when the fragment is created again.
        final String countryCode = Locale.getDefault().getCountry();

        // a locale without a country gives an empty code, which must not match
        if (!countryCode.isEmpty() && middleEastCountryCodes.contains(countryCode)) {
            mIsInMiddleEastCountry = true;
        } else {
            mIsInMiddleEastCountry = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is already set here because onAttach runs before onCreateView.
        mActivity.getActionBar().hide();

        View view = inflater.inflate(R.layout.fragment_landing_pager, container, false);


        mPager = (ViewPager) view.findViewById(R.id.landing_screen_view_pager);
        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        // With a limit of NUM_PAGES, every other slide is within range of the current one, so all
        // four slides stay alive while swiping.
        mPager.setOffscreenPageLimit(NUM_PAGES);
        mPager.setAdapter(pagerAdapter);
        // true makes the pager draw pages from last to first, which fits the overlapping, scaled
        // pages of the zoom-out transition.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        final Button connectToFacebookButton = (Button) view.findViewById(R.id.sign_up_connect_to_facebook_button);
        connectToFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegated to the host through the listener, which starts the Facebook login.
                mListener.onConnectToFacebookClicked();
            }
        });

        final TextView connectToFacebookTextView = (TextView) view.findViewById(R.id.sign_up_connect_to_facebook_button_text);
        connectToFacebookTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));


        final Button signUpButton = (Button) view.findViewById(R.id.landing_screen_sign_up_button);
        signUpButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        // Swaps the pager for the sign-up screen and adds it to the back stack, so back returns to
        // the pager. The cast fails if the host is any other activity.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingScreenActivity) mActivity).replaceFragment(SignUpFragment.newInstance(), ScreenEnum.SIGN_UP.name());
            }
        });

        final Button logInButton = (Button) view.findViewById(R.id.landing_screen_log_in_button);
        logInButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        // Same pattern as sign up, opening the log-in screen on the back stack.
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingScreenActivity) mActivity).replaceFragment(LogInFragment.newInstance(), ScreenEnum.LOG_IN.name());
            }
        });

        final CirclePageIndicator circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.landing_screen_indicator);
        // Binds the dot indicator after the adapter is set, so it reads a page count of NUM_PAGES.
        circlePageIndicator.setViewPager(mPager);

        // The disclaimer is wrapped as a spannable so clickable spans can be attached to the
        // policy and terms phrases inside it.
        SpannableString ss = SpannableString.valueOf(getString(R.string._2_tour_disclaimer));

        // StringHelper.applySpan attaches the span to the given phrase within ss; a tap on that
        // phrase opens the matching dialog.
        StringHelper.applySpan(ss, getString(R.string._2_tour_privacy_policy), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.log(TAG, "Privacy Policy");
                showPolicyDialog(PRIVACY_POLICY);
            }
        });

        StringHelper.applySpan(ss, getString(R.string._2_tour_terms_and_conditions), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.log(TAG, "Terms and Conditions");
                showPolicyDialog(TERMS_AND_CONDITION);
            }
        });

        TextView landingScreenDisclaimerTextView = (TextView) view.findViewById(R.id.landing_screen_disclaimer);
        landingScreenDisclaimerTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity,    "ProximaNova-Regular.otf"));

        landingScreenDisclaimerTextView.setText(ss);
        // LinkMovementMethod is what routes taps on the clickable spans to their onClick; without
        // it the text does not react.
        landingScreenDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());



        return view;
    }

    /**
     * Builds a new dialog on each call, showing the page chosen by openType. Any value other than
     * PRIVACY_POLICY or TERMS_AND_CONDITION leaves the web view empty.
     */
    public void showPolicyDialog(int openType ) {
        // custom dialog


        final Dialog signUpPolicyDialog = new Dialog(mActivity,R.style.MyDialog);
        signUpPolicyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog, so the close image is the only
        // way out.
        signUpPolicyDialog.setCancelable(false);
        signUpPolicyDialog.setContentView(R.layout.dialog_policy_signup);

        WebView dialogContentWebView = (WebView) signUpPolicyDialog.findViewById(R.id.policy_content_webView);
        dialogContentWebView.setBackgroundColor(Color.TRANSPARENT);
        // Loading the URL in the same view and returning true keeps followed links inside the
        // dialog instead of handing them to another app.
        dialogContentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        switch (openType) {
            case PRIVACY_POLICY:
                dialogContentWebView.loadUrl("http://policies.example/tnc/Privacy-Policy.html");
                break;
            case TERMS_AND_CONDITION:
                dialogContentWebView.loadUrl("http://policies.example/tnc/TnC.html");
                break;
            default:
                break;
        }

        ImageView closeButton = (ImageView) signUpPolicyDialog.findViewById(R.id.dialog_policy_button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the dialog instance captured by this handler.
                signUpPolicyDialog.dismiss();
            }
        });



        signUpPolicyDialog.show();

    }

    /**
     * Runs before onCreate and onCreateView, so both fields are set before any view code uses
     * them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, with a clearer message,
            // rather than on the first click.
            mListener = (OnLandingPagerFragmentInteractionListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLandingPagerFragmentInteractionListener");
        }
    }



    /**
     * Implemented by the host activity; called when the Facebook button is tapped.
     */
    public interface OnLandingPagerFragmentInteractionListener {
        public void onConnectToFacebookClicked();
    }

    /**
     * Shrinks and fades neighbouring pages as they slide, and moves the two header texts faster
     * than the page to give a parallax effect. For example, at position 0.1 scaleFactor is
     * max(0.85, 0.9) = 0.9 and alpha is 0.5 + (0.9 - 0.85) / 0.15 * 0.5 ≈ 0.67. From 0.15 outward
     * the scale stays at 0.85 and the alpha at 0.5.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Looked up on every call; each slide layout inflated by LandingScreenFragment
            // contains these two ids.
            final TextView textHeader2 = (TextView) view.findViewById(R.id.landing_screen_text_header_2);
            final TextView textHeader1 = (TextView) view.findViewById(R.id.landing_screen_text_header_1);


            // position is 0 for the centred page and ±1 for a page one full width away. The scale
            // falls linearly to MIN_SCALE at ±0.15 and stays there.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                if (position < 0) {
                    // Shifts the shrunk page back toward the centre to close part of the gap its
                    // scaling leaves; the sign flips with the side the page is on.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // The headers move by 40% of the page width per unit of position, on top of the
                // page's own movement. For example, a width of 1000 at position 0.5 gives 200
                // pixels.
                float translationSpeed = pageWidth * position / 2.5f;
                textHeader1.setTranslationX(translationSpeed);
                textHeader2.setTranslationX(translationSpeed);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * A fragment-state adapter, so slides outside the offscreen range could be destroyed with
     * their state saved. With the limit set to NUM_PAGES, all slides stay in range.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions 0 to 3 become page numbers 1 to 4, which are the cases
            // LandingScreenFragment's switch handles.
            return LandingScreenFragment.newInstance(position +1, mIsInMiddleEastCountry);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
