/*
 * Fills each row of a list of category_model items, picking one of three row layouts from the
 * item's title: an empty title shows a header block, the title "ithink" shows a web row with the
 * app's version name and a spacer view, and any other title shows a plain item with that title.
 * getView reuses recycled rows through a DrawerItemHolder kept as the view's tag, then calls
 * viewHiehtApply to stretch the spacer to the display height less a fixed dp amount. Five helpers
 * convert between pixels and dp by different formulas; viewHiehtApply logs all five results, but
 * only convertDpToPixel's result sets the height.
 */
package ref.com.raceequalityfirst.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ref.com.raceequalityfirst.R;
import ref.com.raceequalityfirst.model.category_model;

public class drawerAdapter extends ArrayAdapter<category_model> {
    /**
     * getView casts this to Activity to get a LayoutInflater, so the adapter must be built with an
     * Activity context; that cast sits outside the try.
     */
    Context context;
    /**
     * This is the same list passed to super, so the superclass's count and the index getView reads
     * stay in step.
     */
    List<category_model> drawerItemList;
    /**
     * Layout inflated for each new row; it must contain all six view ids that DrawerItemHolder
     * looks up.
     */
    int layoutResID;

    public drawerAdapter(Context context, int layoutResourceID, List<category_model> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DrawerItemHolder drawerHolder;
        // A null convertView means no recycled row, so the layout is inflated and its six views
        // are looked up once and cached in the tag; recycled rows reuse the cached holder.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.layput_menu_head = (LinearLayout) view.findViewById(R.id.layput_menu_head);
            drawerHolder.layput_menu_item = (LinearLayout) view.findViewById(R.id.layput_menu_item);
            drawerHolder.layput_menu_item_web = (LinearLayout) view.findViewById(R.id.layput_menu_item_web);
            drawerHolder.titleMenu = (TextView) view.findViewById(R.id.titleMenu);
            drawerHolder.webMenuVersion = (TextView) view.findViewById(R.id.webMenuVersion);
            drawerHolder.viewsite = view.findViewById(R.id.viewsite);
            view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        // Each branch sets the visibility of all four containers, because a recycled row still
        // carries whatever its previous position showed.
        try {
            // The version name is read on every call, though only the "ithink" branch shows it;
            // any exception lands in the empty catch and the row is returned as inflated or
            // recycled.
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            category_model dItem = this.drawerItemList.get(position);
            if (dItem.getTitleMenu().equals("")) {
                drawerHolder.layput_menu_head.setVisibility(View.VISIBLE);
                drawerHolder.layput_menu_item.setVisibility(View.GONE);
                drawerHolder.layput_menu_item_web.setVisibility(View.GONE);
                drawerHolder.viewsite.setVisibility(View.GONE);
            } else if (dItem.getTitleMenu().equals("ithink")) {
                drawerHolder.webMenuVersion.setText(version);
                drawerHolder.layput_menu_head.setVisibility(View.GONE);
                drawerHolder.layput_menu_item.setVisibility(View.GONE);
                drawerHolder.layput_menu_item_web.setVisibility(View.VISIBLE);
                drawerHolder.viewsite.setVisibility(View.VISIBLE);
                // This runs after viewsite is made visible and resizes it through its layout
                // params each time this row is bound.
                viewHiehtApply(drawerHolder.viewsite);

            } else {
                drawerHolder.layput_menu_head.setVisibility(View.GONE);
                drawerHolder.layput_menu_item_web.setVisibility(View.GONE);
                drawerHolder.viewsite.setVisibility(View.GONE);
                drawerHolder.layput_menu_item.setVisibility(View.VISIBLE);
                drawerHolder.titleMenu.setText(dItem.getTitleMenu());
            }


        } catch (Exception e) {

        }

        return view;
    }



    //////////////////////////////Set Height of Single Items
    public void viewHiehtApply(View view) {
        // Display height in raw pixels, which the subtraction below needs; the four px/dp values
        // computed from it are only logged.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight();  // deprecated
        int viewPxtoDP1 = pxToDp(height);
        int viewPxtoDP2 = convertPixelsToDp(height);
        int viewPxtoDP3 = pixelTodp(context, height);
        int viewPxtoDP4 = getPixelsFromDPs(context, height);
        int dptopixel = convertDpToPixel(461);
        Log.d("dptopx", height + "   " + viewPxtoDP1 + "   " + viewPxtoDP2 + "   " + viewPxtoDP3 + "   " + viewPxtoDP4 + "   " + dptopixel);
        // Example: on a 1920 px display at densityDpi 480, 461 dp is 461 * 3 = 1383 px, so the
        // view gets 537 px. If the display is shorter than 461 dp, the view gets no height.
        int viewHeight = height - dptopixel;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = Math.max(viewHeight, 0);
        view.setLayoutParams(params);
    }


    /**
     * Divides by xdpi, the physical pixels per inch across, not the density bucket, so a 1920 px
     * height with xdpi 440 gives round(1920 / 2.75) = 698.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Uses the system Resources' metrics rather than this adapter's context; 1920 px at densityDpi
     * 480 gives 640.
     */
    public static int convertPixelsToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(dp);
    }

    /**
     * density is the context's densityDpi / 160, so with density 3.0, 1920 px gives 640 dp.
     */
    public int pixelTodp(Context c, int pixel) {
        float density = c.getResources().getDisplayMetrics().density;
        float dp = pixel / density;
        return Math.round(dp);
    }

    /**
     * The cast truncates the float from applyDimension; 1920 at density 3.0 becomes 5760.
     */
    public int getPixelsFromDPs(Context context, int dps) {
        Resources r = context.getResources();
        // This converts dp to pixels, so the pixel height that viewHiehtApply passes is scaled up
        // by the density.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
        return px;
    }

    /**
     * Rounds to the nearest pixel: 461 dp at densityDpi 420 is 461 × 2.625 = 1210.125, giving
     * 1210.
     */
    public int convertDpToPixel(int dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Caches the views of one inflated row so a recycled row skips findViewById.
     */
    private static class DrawerItemHolder {
        LinearLayout layput_menu_item_web, layput_menu_head, layput_menu_item;
        TextView titleMenu, webMenuVersion;
        View viewsite;
    }

}
