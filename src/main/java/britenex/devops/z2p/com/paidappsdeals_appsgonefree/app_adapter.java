/*
 * Binds each data_model entry to an item_app row: the name cut to 28 characters, developer,
 * downloads, rating, the time left until offer_end_date, the icon loaded with Picasso, and the
 * original price struck through on the install button. Rows are recycled through a ViewHolder kept
 * in the view's tag. An install click counts itself in the private "user" preferences and opens
 * the app's store page, going through the interstitial on even counts when one is loaded. The ad,
 * the editor and goToMarket are shared by every row.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class app_adapter extends ArrayAdapter<data_model> {
    /**
     * The intent from the latest click; onAdClosed reads this field, so it opens the page of the
     * most recent click.
     */
    Intent goToMarket;
    private ArrayList<data_model> apps;
    private Context context;
    private int viewRes;
    private Resources res;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    InterstitialAd mInterstitialAd;

    public app_adapter(Context context, int viewRes, ArrayList<data_model> apps) {
        super(context, viewRes, apps);
        this.apps = apps;
        this.context = context;
        this.viewRes = viewRes;
        this.res = context.getResources();
        // Install clicks are counted here under number_install, so the count survives restarts and
        // is shared by every adapter instance.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = prefs.edit();
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Loaded up front so that the first click can show it, if loading has finished by then.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public data_model getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
        // in its tag, so every field must be set below or the old row's values stay.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_app, parent,
                            false);
            viewHolder = new ViewHolder();
            viewHolder.app_name =
                    convertView.findViewById(R.id.appname);
            viewHolder.downloads =
                    convertView.findViewById(R.id.downloads);
            viewHolder.dev_name =
                    convertView.findViewById(R.id.devlopper);
            viewHolder.imageView =
                    convertView.findViewById(R.id.icon);
            viewHolder.install =
                    convertView.findViewById(R.id.install);
            viewHolder.rating =
                    convertView.findViewById(R.id.rating);
            viewHolder.days = convertView.findViewById(R.id.time_left);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = new Date();
        Date date2 = new Date();
        // Any parse failure, including a null offer_end_date, falls back to a fixed end date; if
        // even that fails, date2 keeps the current time and the row shows 0 hours.
        try {
            date2 = dtf.parse(apps.get(position).offer_end_date);
        } catch (Exception e) {
            try {
                date2 = dtf.parse("2018-08-05 23:59:59");
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        // Milliseconds left; this is negative once the end date has passed, which shows as
        // negative hours.
        long diff = date2.getTime() - date1.getTime();

        Log.e("date1", date1.toString());
        Log.e("date2", String.valueOf(apps.get(position).offer_end_date));
        Log.e("TEST", date1.getTime() + " - " + date2.getTime() + " - " + diff);

        // Time left until the offer ends, shown in hours below one day, otherwise in days
        long diffHours = diff / (60 * 60 * 1000);

        // Hours are truncated and days rounded: 36 h gives round(1.5) = 2 days, 30 h gives 1 day,
        // and 23 h 59 min stays in the hours branch as 23 hours.
        int days = (int) Math.round((diffHours * 1.0) / 24);

        if (diffHours < 24) {
            Log.e("hours : ", String.valueOf(diffHours));
            viewHolder.days.setText(String.valueOf(diffHours) + " hours");
        } else {
            Log.e("days : ", String.valueOf(diffHours / 24.0));
            if (days == 1) {
                viewHolder.days.setText(String.valueOf(days) + " day");
            } else {
                viewHolder.days.setText(String.valueOf(days) + " days");
            }

        }


        String name = apps.get(position).name_en;
        // A 35-character name is cut to 28 characters plus "...", so 31 characters are shown.
        if (name.length() <= 28) viewHolder.app_name.setText(name);
        else {
            name = name.substring(0, 28) + "...";
            viewHolder.app_name.setText(name);
        }
        viewHolder.dev_name.setText((apps.get(position).dev_name));
        viewHolder.downloads.setText(String.valueOf(apps.get(position).num_downloads));
        DecimalFormat form = new DecimalFormat("#.#");

        // Keeps the first three characters of the double's text, so 4.56 shows as 4.5 and 4.0
        // stays 4.0, with no rounding.
        viewHolder.rating.setText(String.valueOf(apps.get(position).rating).substring(0, 3));
        viewHolder.install.setText(String.valueOf(apps.get(position).org_price)+" $");
        viewHolder.install.setPaintFlags(viewHolder.install.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        viewHolder.install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count before this click decides: even counts, including the first click,
                // show the interstitial and open the store when it closes; odd counts, and even
                // ones while no ad is loaded, open the store directly.
                int value = prefs.getInt("number_install", 0);
                // The counter is saved before the store or the ad opens, so every click counts
                // even when nothing opens.
                editor.putInt("number_install", value + 1);
                editor.apply();

                Uri uri = Uri.parse("market://details?id=" + apps.get(position).package_name);
                goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // The listener is replaced on each click; when the ad closes, it first reloads the
                // ad for a later click and then opens the store page.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        context.startActivity(goToMarket);
                    }
                });

                // startActivity throws ActivityNotFoundException when no app handles market:
                // links; it is caught and ignored, so the click shows nothing.
                try {
                    if (value % 2 != 0 || !mInterstitialAd.isLoaded()) {
                        context.startActivity(goToMarket);
                    } else {
                        mInterstitialAd.show();
                    }
                } catch (ActivityNotFoundException anfe) {

                }

            }
        });

        // Load errors are only logged, and a recycled row's ImageView then keeps the icon it
        // showed before.
        try {
            Picasso.with(getContext()).load(apps.get(position).icon_url).into(viewHolder.imageView);
        } catch (Exception e) {
            Log.e("got u ", e.toString());
        }

        return convertView;
    }

    static class ViewHolder {
        TextView app_name;
        TextView dev_name;
        TextView downloads;
        TextView rating;
        TextView days;
        ImageView imageView;
        Button install;
    }
}
