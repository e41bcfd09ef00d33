/*
 * Builds the home screen: onCreateView inflates the layout, sets a font loaded from assets on the
 * heading and sizes the arc layout from the screen width through archCreate. Each onResume slides
 * the arc down. When that animation ends, it reveals the heading, menu, footer, toolbar and drawer
 * icon, fades the menu in and then shows four menu entries. The visibility calls here only ever
 * show views, so later resumes replay the slide with those views already visible.
 */
package ref.com.raceequalityfirst.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ogaclejapan.arclayout.ArcLayout;

import ref.com.raceequalityfirst.DB_contact;
import ref.com.raceequalityfirst.R;

public class homeFragment extends Fragment {
    public static final String ARG_PLANET_NUMBER = "planet_number";

    LinearLayout homeLayoutMenu, linearMenuDonate, linearMenucall, linearMenuSms, linearMenuReport;
    TextView homeTextHeading;
    ArcLayout homeLinearCurtail;
    Context context;
    LinearLayout linearMenuContact, linearMenuShareLocation, toolbar,footer_layout;
    ImageView homeImageGif, imageViewReport, drawer_icon;
    String TAG = "PlusCanvasApiCategory";
    private ListView mDrawerList;
    private ProgressDialog progress;
    DB_contact db_contact;

    public homeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_layout, container, false);
        context = getActivity();
        db_contact = new DB_contact(context);

        homeLinearCurtail = (ArcLayout) rootView.findViewById(R.id.homeLinearCurtail);
        homeLayoutMenu = (LinearLayout) rootView.findViewById(R.id.homeLayoutMenu);
        toolbar = (LinearLayout) rootView.findViewById(R.id.toolbar);
        footer_layout = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        homeTextHeading = (TextView) rootView.findViewById(R.id.homeTextHeading);
        // The font file is read from the app's assets on every onCreateView, and createFromAsset
        // throws if it cannot be loaded.
        Typeface type = Typeface.createFromAsset(context.getAssets(), "ImagoProMed.otf");
        homeTextHeading.setTypeface(type);
        homeImageGif = (ImageView) rootView.findViewById(R.id.homeImageGif);
        drawer_icon = (ImageView) rootView.findViewById(R.id.drawer_icon);

        imageViewReport = (ImageView) rootView.findViewById(R.id.imageViewReport);
        linearMenuReport = (LinearLayout) rootView.findViewById(R.id.linearMenuReport);
        linearMenuSms = (LinearLayout) rootView.findViewById(R.id.linearMenuSms);
        linearMenucall = (LinearLayout) rootView.findViewById(R.id.linearMenucall);
        linearMenuDonate = (LinearLayout) rootView.findViewById(R.id.linearMenuDonate);
        // Called after homeLinearCurtail is found and while the fragment is attached, since
        // archCreate needs both that view and getActivity().
        archCreate();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Made visible before the slide starts, so the arc is drawn while it animates.
        homeLinearCurtail.setVisibility(View.VISIBLE);
        final Animation slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        homeLinearCurtail.startAnimation(slide_down);
        // startAnimation only schedules the animation for the next draw, so this listener,
        // attached just after it, still receives onAnimationEnd.
        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeTextHeading.setVisibility(View.VISIBLE);
                homeLayoutMenu.setVisibility(View.VISIBLE);
                footer_layout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                drawer_icon.setVisibility(View.VISIBLE);
                // The fade-in is loaded anew each time the slide ends and runs on the menu
                // container that was just made visible.
                Animation animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
                homeLayoutMenu.startAnimation(animationFadeIn);
                Log.d("animationstart", "1 onAnimationStart");

                // Show the menu icons shortly after the fade-in starts
                homeLayoutMenu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // postDelayed runs this on the UI thread after 500 ms, so these views can
                        // be changed directly.
                        linearMenuSms.setVisibility(View.VISIBLE);
                        linearMenucall.setVisibility(View.VISIBLE);
                        linearMenuReport.setVisibility(View.VISIBLE);
                        linearMenuDonate.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void archCreate() {
        // Reads the display metrics of the activity's window, filled in by getMetrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // The radius is half of the width plus 120 px, by integer division: a 1080 px wide screen
        // gives (1080 + 120) / 2 = 600, and 1081 also gives 600.
        int witdhmeasure = displayMetrics.widthPixels + 120;
        int arcradius = witdhmeasure / 2;
        homeLinearCurtail.setRadius(arcradius);

    }
}
