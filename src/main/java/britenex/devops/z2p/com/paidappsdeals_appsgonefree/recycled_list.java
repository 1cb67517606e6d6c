/*
 * Shows the deal list in a RecyclerView under a banner ad and lets the user re-sort it. Nothing is
 * bound until the placeIdTask started at the end of onCreate hands a list of data_model to
 * processFinish. That callback sets the adapter, writes the count and the saving total, and only
 * then wires the sort button. The sort dialog stores the chosen order in choice. Apply runs
 * filter_list, sorts the result, passes it through add_ads_list, refills the shared model_list in
 * place and binds a new recycler_adapter to it.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class recycled_list extends AppCompatActivity {
    RecyclerView recyclerView;
    recycler_adapter recycler_adapter1;
    TextView number, sort;
    Context context;
    ListView listView;
    /**
     * 1 is by name, 2 by price and 3 by time left, and 0 means nothing has been picked yet; as a
     * field, it keeps the last pick across dialog openings.
     */
    int choice;
    Random r;
    android.app.AlertDialog.Builder trierbuiler;

    AdView banner;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycled_list);

        recyclerView = findViewById(R.id.recycler_view);
        number = findViewById(R.id.resultsnumber);
        sort = findViewById(R.id.sortbutton);
        context = this;
        getSupportActionBar().hide();

        banner = findViewById(R.id.adView);

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        preferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);

        new JsonLoader.placeIdTask(new JsonLoader.AsyncResponse() {
            @Override
            public void processFinish(final ArrayList<data_model> model_list) {

                // The adapter gets model_list itself, the same object that each Apply clears and
                // refills.
                recycler_adapter1 = new recycler_adapter(model_list, context, android.R.layout.simple_list_item_1);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(recycler_adapter1);

                app_adapter app_adapter1 = new app_adapter(context, android.R.layout.simple_list_item_1, model_list);
                // The saving is the sum of org_price over every entry, rounded to whole dollars:
                // 0.99 + 1.99 + 2.49 = 5.47 shows as 5 $.
                double discount_app = 0.0;
                for (int i = 0; i < model_list.size(); i++) {
                    discount_app = discount_app + model_list.get(i).org_price;
                }
                int saving = (int) Math.round(discount_app);
                number.setText(String.valueOf(model_list.size()) + " apps  - Saving " + saving + " $");

                r = new Random();

                // The sort button gets its listener only after the list has arrived, so taps
                // before that do nothing.
                sort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new dialog and view are built on every tap, so each dialog opens with
                        // no radio button checked while choice keeps its old value.
                        trierbuiler = new android.app.AlertDialog.Builder(context);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View sortView = inflater.inflate(R.layout.sort, null);
                        trierbuiler.setView(sortView);

                        TextView btn_exit = sortView.findViewById(R.id.closetrie);

                        RadioGroup radioGroup = sortView.findViewById(R.id.groupetrie);

                        final Button alphabatical = sortView.findViewById(R.id.alphabatical);
                        final Button price = sortView.findViewById(R.id.price);
                        final Button time = sortView.findViewById(R.id.timeleft);
                        // The chosen option is dimmed to half alpha and the other two are restored
                        // to full alpha.
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.alphabatical) {
                                    alphabatical.setAlpha(0.5f);
                                    price.setAlpha(1f);
                                    time.setAlpha(1f);
                                    choice = 1;
                                }
                                if (checkedId == R.id.price) {
                                    alphabatical.setAlpha(1f);
                                    price.setAlpha(0.5f);
                                    time.setAlpha(1f);
                                    choice = 2;
                                }
                                if (checkedId == R.id.timeleft) {
                                    alphabatical.setAlpha(1f);
                                    price.setAlpha(1f);
                                    time.setAlpha(0.5f);
                                    choice = 3;
                                }
                            }
                        });

                        Button applySort = sortView.findViewById(R.id.applysort);

                        final android.app.AlertDialog trier = trierbuiler.create();
                        trier.getWindow().getAttributes().windowAnimations = R.style.Theme_AppCompat_Dialog;
                        trier.show();

                        btn_exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trier.dismiss();
                            }
                        });

                        applySort.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // The three branches run the same steps with different
                                // comparators; model_list is final and captured by these handlers,
                                // so it is cleared and refilled instead of being replaced.
                                if (choice == 1) {
                                    // filter_list runs on the current list, so a second Apply
                                    // starts from what the first one left.
                                    ArrayList<data_model> list_sort = filter_list(model_list);
                                    Collections.sort(list_sort, new Comparator<data_model>() {
                                        @Override
                                        public int compare(data_model data_model, data_model t1) {
                                            return data_model.name_en.compareTo(t1.name_en);
                                        }
                                    });
                                    model_list.clear();
                                    model_list.addAll(add_ads_list(list_sort));

                                    recycler_adapter1 = new recycler_adapter(model_list, context, android.R.layout.simple_list_item_1);
                                    recyclerView.setAdapter(recycler_adapter1);
                                    trier.dismiss();

                                } else if (choice == 2) {

                                    ArrayList<data_model> list_sort = filter_list(model_list);
                                    Collections.sort(list_sort, new Comparator<data_model>() {
                                        @Override
                                        public int compare(data_model data_model, data_model t1) {
                                            // Sorts descending by price rounded to the nearest
                                            // whole unit, so 2.10 and 2.49 tie at 2 and keep their
                                            // order, because Collections.sort is stable, while
                                            // 2.50 rounds to 3 and comes first.
                                            return (int) (t1.org_price + 0.5) - (int) (data_model.org_price + 0.5);

                                        }
                                    });
                                    model_list.clear();
                                    model_list.addAll(add_ads_list(list_sort));

                                    recycler_adapter1 = new recycler_adapter(model_list, context, android.R.layout.simple_list_item_1);
                                    recyclerView.setAdapter(recycler_adapter1);
                                    trier.dismiss();

                                } else if (choice == 3) {

                                    ArrayList<data_model> list_sort = filter_list(model_list);
                                    Collections.sort(list_sort, new Comparator<data_model>() {
                                        @Override
                                        public int compare(data_model data_model, data_model t1) {
                                            // Earliest end date first, because for strings laid
                                            // out as yyyy-MM-dd HH:mm:ss, text order equals time
                                            // order.
                                            return data_model.offer_end_date.compareTo(t1.offer_end_date);
                                        }
                                    });
                                    model_list.clear();
                                    model_list.addAll(add_ads_list(list_sort));

                                    recycler_adapter1 = new recycler_adapter(model_list, context, android.R.layout.simple_list_item_1);
                                    recyclerView.setAdapter(recycler_adapter1);
                                    trier.dismiss();

                                } else {
                                    // Reached only while choice is still 0, and the dialog stays
                                    // open.
                                    Toast.makeText(getApplicationContext(), "Please make sure you choose how to sort application ! ", Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                    }
                });
            }
        }, this).execute();
    }


    // Drops every fifth entry except the first one
    private ArrayList<data_model> filter_list(ArrayList<data_model> models) {

        // With six entries, indices 0 to 4 are kept and index 5 is dropped; with eleven entries,
        // indices 5 and 10 are dropped, leaving nine.
        ArrayList<data_model> list = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            if (i % 5 == 0 && i != 0) {
                continue;
            } else list.add(models.get(i));
        }
        return list;
    }

    /**
     * Drops the same positions as filter_list, except that the last entry is always kept: with
     * eleven entries, index 5 is dropped but index 10 stays because it is last, giving ten.
     */
    private ArrayList<data_model> add_ads_list(ArrayList<data_model> models) {

        ArrayList<data_model> list = new ArrayList<>();
        // value rises in step with i, so the test below matches the index.
        int value = 0;
        for (int i = 0; i < models.size(); i++) {
            if (value % 5 == 0 && value != 0) {
                if (i == models.size() - 1) {
                    list.add(models.get(i));
                }
            } else list.add(models.get(i));
            value++;
        }
        return list;
    }
}
