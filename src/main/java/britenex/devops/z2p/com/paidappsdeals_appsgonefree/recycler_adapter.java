/*
 * Fills a RecyclerView with app-deal rows and banner-ad rows, choosing the row kind by position so
 * every fifth row after the first is an ad. Deal rows show the remaining offer time, name,
 * developer, downloads, rating and a struck-through price button. Clicking that button bumps a
 * click counter in the "user" preferences, then opens the app's store page, either directly or
 * after one shared interstitial ad is closed. The interstitial and preferences are set up once in
 * the constructor and shared by all rows.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class recycler_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<data_model> apps;
    private Context context;
    private int viewRes;
    private Resources res;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Intent goToMarket;


    /**
     * Starts the interstitial load here so it may be ready by the first install click; the same
     * instance is reused and reloaded after each close.
     */
    public recycler_adapter(ArrayList<data_model> apps, Context context, int viewRes) {
        this.apps = apps;
        this.context = context;
        this.viewRes = viewRes;

        res = context.getResources();
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = prefs.edit();
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false);
                holder = new normalViewholder(v);
                break;

            case 1:
                v = inflater.inflate(R.layout.ad, viewGroup, false);
                holder = new ViewHolderAdMob(v);
                break;

        }

        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Ad rows need no binding because their holder requests its banner when created, so a
        // recycled ad holder keeps the ad it already loaded.
        switch (holder.getItemViewType()) {
            case 1:
                break;
            default:
                normalViewholder uvh = (normalViewholder)holder;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = new Date();
                // Stays at the current time only if both parses fail, which yields a 0-hour label.
                Date end_Date = new Date();

                try {

                    // The stored end date has a "T" between date and time, which is replaced by a
                    // space to match the pattern; a null or unparsable value falls through to a
                    // fixed fallback end date.
                    end_Date = dateFormat.parse(apps.get(position).offer_end_date.replace("T", " "));

                } catch (Exception e) {
                    try {
                        end_Date = dateFormat.parse("2018-08-05 23:59:59");
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }


                // whole hours left, then converted to days
                long difference = end_Date.getTime() - currentDate.getTime();
                double Days = difference / 1000 / 60 / 60;

                Days = Days / 24;


                // Under one day the label switches to hours, for example 10 hours left gives Days
                // 10/24 and prints "10 hours", while 30 hours gives 1.25 days, rounded to "1 day".
                // An end time already past gives a negative hour count.
                if (Days < 1) {
                    int intValue = (int) Math.round(Days * 24);
                    Log.e("hours : ", String.valueOf(intValue));
                    uvh.days.setText(String.valueOf(intValue) + " hours");
                } else {
                    Log.e("days : ", String.valueOf(Days));
                    int DayValue = (int) Math.round(Days);

                    if (DayValue == 1) {
                        uvh.days.setText(String.valueOf(DayValue) + " day");
                    } else {
                        uvh.days.setText(String.valueOf(DayValue) + " days");

                    }
                }


                String name = apps.get(position).name_en;
                // Names longer than 28 characters are cut to their first 28 characters plus an
                // ellipsis.
                if (name.length() > 28) {
                    name = name.substring(0, 28) + "...";
                    uvh.app_name.setText(name.substring(0, 28) + "...");
                } else {
                    uvh.app_name.setText(name);
                }

                uvh.dev_name.setText(apps.get(position).dev_name);

                uvh.downloads.setText(String.valueOf(apps.get(position).num_downloads));
                DecimalFormat dc = new DecimalFormat("#.#");
                uvh.rating.setText(String.valueOf(apps.get(position).rating).substring(0,3));
                // The original price and the INSTALL label share one button, and the
                // strike-through flag below applies to its whole text.
                uvh.install.setText(Html.fromHtml(String.valueOf(apps.get(position).org_price) + " $"+" - " + "<strong><i>" + "INSTALL" + "</i></strong>"));
                uvh.install.setPaintFlags(uvh.install.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);


                uvh.install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The count is read before it is incremented, so the first click sees 0;
                        // the value persists across launches in the "user" preferences.
                        int count = prefs.getInt("number_install", 0);
                        editor.putInt("number_install", count + 1);
                        editor.apply();

                        Uri uri = Uri.parse("market://details?id=" + apps.get(position).package_name);
                        // Kept in a field so the ad listener, replaced on every click, opens the
                        // page of the most recently clicked app once the ad is closed.
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                context.startActivity(goToMarket);
                            }
                        });
                        try {
                            // the interstitial is shown on every other install click, once it is loaded
                        if (count % 2 != 0 || !mInterstitialAd.isLoaded()) {
                            context.startActivity(goToMarket);
                        } else {
                            mInterstitialAd.show();

                        }
                        }catch (ActivityNotFoundException e){

                        }
                    }
                });


                try {

                    // Picasso loads the icon asynchronously into the row's image view; any
                    // exception thrown while starting the load is logged instead of breaking
                    // binding.
                    Picasso.with(context).load(apps.get(position).icon_url).into(uvh.imageView);
                } catch (Exception e) {
                    Log.e("got u ", e.toString());
                }
                break;
        }
    }


    /**
     * Ad rows are not added on top of this count; they take positions from the same range as the
     * apps.
     */
    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {

        int viewType;

        // every fifth item, except the first, is an ad
        switch (position % 5) {
            case 0:
                if (position == 0) {
                    viewType = 0;
                } else {
                    viewType = 1;
                }
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }


    /**
     * Looks up the row's child views once per holder so binding only sets values.
     */
    public static class normalViewholder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView app_name, dev_name, downloads, rating,days;
        Button install;

        public normalViewholder(View itemView) {
            super(itemView);

            app_name = itemView.findViewById(R.id.appname);
            downloads = itemView.findViewById(R.id.downloads);
            dev_name = itemView.findViewById(R.id.devlopper);
            imageView = itemView.findViewById(R.id.icon);
            install = itemView.findViewById(R.id.install);
            rating = itemView.findViewById(R.id.rating);

            days = itemView.findViewById(R.id.time_left);



        }


    }

    /**
     * Each new ad holder sends its own banner request as soon as it is created.
     */
    public static class ViewHolderAdMob extends RecyclerView.ViewHolder {

        public AdView mAdView;

        public ViewHolderAdMob(View itemView) {
            super(itemView);

            mAdView = itemView.findViewById(R.id.listad);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Created and first loaded in the constructor, then reloaded in onAdClosed so a fresh ad is
     * pending for a later click.
     */
    InterstitialAd mInterstitialAd;

}
