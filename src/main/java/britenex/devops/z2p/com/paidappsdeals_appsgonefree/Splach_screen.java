/*
 * Counts launches and assigns a first-launch id in the "user" preferences, then gates the move to
 * the list screen on network state. When offline, an indefinite snackbar lets the user recheck.
 * When online, it scans installed packages for the older app. If that app is found, a dialog is
 * shown whose every exit starts the splash thread. Otherwise the thread starts at once. The thread
 * waits 2.2 seconds, opens recycled_list and finishes this activity.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Splach_screen extends AppCompatActivity {


    /**
     * Started at most once, from checkconnection or the old version dialog; a second start()
     * throws IllegalThreadStateException.
     */
    Thread thread;
    InterstitialAd mInterstitialAd;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    Snackbar nointernet;
    AlertDialog alertDialog;
    View view;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splach_screen);
        getSupportActionBar().hide();

        view = findViewById(R.id.splach);

        // The "user" file holds two keys written here: "times", the launch counter, and "id", the
        // install id.
        preferences = getSharedPreferences("user",MODE_PRIVATE);
        editor = preferences.edit();

        //getting and editing preferences
        String id = preferences.getString("id","0");
        // A missing key reads as 0, so the first launch stores 1, and a stored 3 becomes 4.
        int times = preferences.getInt("times",0) +1;
        editor.putInt("times",times);
        editor.apply();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

        Date date = new Date();
        simpleDateFormat.format(date);
        //Saving id and stamps
        if (id.equals("0")){
            // "0" is the default that marks no saved id; the id becomes whole seconds since the
            // epoch, e.g. 1234567 ms gives "1234".
            id = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            editor.putString("id", id);
            editor.apply();
        }


        //splach thread
        thread = new Thread(){
            public void run(){
                try {
                    // wait needs the monitor of the thread object itself, or it throws
                    // IllegalMonitorStateException; with nothing calling notify, wait(2200) acts
                    // as a 2.2 second delay.
                    synchronized (this){
                        wait(2200);
                        Intent i = new Intent(getApplicationContext(),recycled_list.class);
                        startActivity(i);
                        // Finishing removes the splash from the back stack, so back from the list
                        // does not return here.
                        finish();
                    }

                } catch (InterruptedException e) {

                }
            }
        };


        // Everything after setup runs through this call, which decides whether and when the thread
        // starts.
        checkconnection();



    }







    //check whether any network is connected
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // Returns true on the first network whose state is CONNECTED; a null manager or null
            // array falls through to false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    //check the internet connection and show snackbar
    void checkconnection(){
        if(!isConnectingToInternet()){
            // The snackbar stays until its action is tapped, and each tap reruns the whole check,
            // making a fresh snackbar while still offline.
            nointernet = Snackbar.make(view, "No internet !  ", Snackbar.LENGTH_INDEFINITE)
                    .setAction("try again", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkconnection();
                        }
                    });
            // A failed show is only logged as a warning, leaving the screen waiting with no thread
            // started.
            try {
                nointernet.show();
            }catch (Exception e){
                Log.w("ERROR","ERROR in snackbar   "+e.toString());
            }

        }else {
            // When the old app is found, the dialog starts the thread instead.
            if(!get_old_version()){
                thread.start();
            }

        }




    }
    //check for the old version of the app
    Boolean get_old_version(){
        PackageManager pm = getPackageManager();
        // Each installed package is compared by exact name; the loop stops at the first match.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for(int i=0;i<packages.size();i++) {
            if( packages.get(i).packageName.equals("com.z2p.devops.playstroredeals_paidappsforfree")){
            // The dialog is shown before returning true, so checkconnection skips its own start
            // and leaves that to the dialog.
            showOLDalert();
            return true;
            }

        }
        return false;
    }


    void showOLDalert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("OLD version detected ")
                .setMessage("We have detected that you have an older version of the application ! \nPlaystore deals - Paid apps for free  \n is deleted permantely from  the Google PLAY Store and is has no longer any supprt")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //start the app
                        alertDialog.dismiss();
                        // OK dismisses the dialog through the stored field and then starts the
                        // splash delay.
                        thread.start();
                    }
                })
                .setNegativeButton("DELETE OLD APP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //open the old app's settings so it can be uninstalled
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.z2p.devops.playstroredeals_paidappsforfree", null);
                        intent.setData(uri);
                        startActivity(intent);
                        // The settings screen opens on top, but the thread still runs, so the list
                        // opens about 2.2 seconds later.
                        thread.start();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //back or a tap outside closes the dialog and starts the app as OK does
                        thread.start();
                    }
                });
        // Kept in a field so the OK handler can dismiss this exact dialog.
        alertDialog = builder.create();
        alertDialog.show();

    }













}
