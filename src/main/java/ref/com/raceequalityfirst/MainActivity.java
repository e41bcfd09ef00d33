/*
 * Builds a navigation drawer from DRAWER_TITLES and turns a row's position into the screen placed
 * in content_frame. Positions 1 to 4 open their own fragments, 5 to 13 open a webViewFragment on a
 * page of SITE, and 14 opens a local help page. selectItem is the one path for drawer taps, the
 * launch extra and the home menu's clicks, which reuse drawer positions. A fresh start shows the
 * position in the "MyDraverPossition" extra, or 1 when it is absent.
 */
package ref.com.raceequalityfirst;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ref.com.raceequalityfirst.adapter.drawerAdapter;
import ref.com.raceequalityfirst.fragment.contactFragment;
import ref.com.raceequalityfirst.fragment.homeFragment;
import ref.com.raceequalityfirst.fragment.reportFragment;
import ref.com.raceequalityfirst.fragment.smsFragment;
import ref.com.raceequalityfirst.fragment.webViewFragment;
import ref.com.raceequalityfirst.fragment.webViewLocalFragment;
import ref.com.raceequalityfirst.model.category_model;
import ref.com.raceequalityfirst.utils.MyAppPermissions;

/**
 * The launcher screen: a navigation drawer whose rows show the app's screens in one frame. The
 * extra "MyDraverPossition" picks the row shown at start.
 */
public class MainActivity extends MyAppPermissions {
    static final String SITE = "http://charity-site.example";
    /**
     * Index equals drawer position, so entries 0 and 15 are rows that selectItem ignores.
     */
    static final String[] DRAWER_TITLES = {"", "Home", "Report an incident", "Send an SMS", "Emergency contacts",
            "About us", "What we do", "Know your rights", "Hate crime", "News", "Events", "Get involved", "Donate",
            "Contact us", "Help offline", "ithink"};
    // The site's pages of rows 5 to 13
    static final String[] SITE_PAGES = {"/about", "/what-we-do", "/know-your-rights", "/hate-crime", "/news",
            "/events", "/get-involved", "/donate", "/contact"};

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        ArrayList<category_model> drawerItems = new ArrayList<>();
        for (String title : DRAWER_TITLES) {
            drawerItems.add(new category_model(title, 0));
        }
        mDrawerList.setAdapter(new drawerAdapter(this, R.layout.drawer_list_item, drawerItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            selectItem(getIntent().getIntExtra("MyDraverPossition", 1));
        }
    }

    /**
     * Chooses the fragment by position and, for web rows, passes the page address under webViewUrl
     * in the arguments. An out-of-range position returns before any transaction, so the current
     * screen and the drawer stay as they are.
     */
    public void selectItem(int position) {
        Fragment fragment;
        Bundle args = new Bundle();
        if (position == 1) {
            fragment = new homeFragment();
        } else if (position == 2) {
            fragment = new reportFragment();
        } else if (position == 3) {
            fragment = new smsFragment();
        } else if (position == 4) {
            fragment = new contactFragment();
        } else if (position >= 5 && position <= 13) {
            fragment = new webViewFragment();
            // Position 5 maps to SITE_PAGES[0] and 13 to SITE_PAGES[8]; for example, position 8
            // gives SITE plus SITE_PAGES[3].
            args.putString("webViewUrl", SITE + SITE_PAGES[position - 5]);
        } else if (position == 14) {
            fragment = new webViewLocalFragment();
            args.putString("webViewUrl", "file:///android_asset/help.html");
        } else {
            // The header and the version row show nothing.
            return;
        }
        fragment.setArguments(args);
        // replace removes whatever fragment content_frame held, so only one screen is shown at a
        // time.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The home menu's items and its drawer icon, wired in home_layout.
     */
    public void onHomeMenuClick(View view) {
        int id = view.getId();
        if (id == R.id.linearMenuReport) {
            selectItem(2);
        } else if (id == R.id.linearMenuSms) {
            selectItem(3);
        } else if (id == R.id.linearMenuDonate) {
            // 12 is the Donate drawer row, so this shows the same web page as that row.
            selectItem(12);
        } else if (id == R.id.linearMenucall) {
            // Opens the dialer with the number filled in rather than placing the call, so
            // ACTION_DIAL needs no call permission.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.race_call))));
        } else if (id == R.id.drawer_icon) {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }
}
