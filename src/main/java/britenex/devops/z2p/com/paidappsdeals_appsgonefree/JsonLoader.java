package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonLoader {




    //Execute the task to fetch data from url
    public static class placeIdTask extends AsyncTask<String, Void,ArrayList<data_model> > {

        /**
         * Must be set before the task finishes; a null delegate throws inside the try below and
         * only the toast appears.
         */
        public AsyncResponse delegate = null;
        ProgressDialog progressDialog;
        Context context;

        //A Method to take a Context as a param
        public placeIdTask(AsyncResponse data, Context c) {
            delegate = data;
            context = c;

        }

        //A Method to show progress dialog
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Data ... ");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        //Dismiss the dialog and pass the results to the delegate
        @Override
        protected void onPostExecute(ArrayList<data_model> aList) {
            // doInBackground never returns null, so this branch always runs and an empty list
            // still reaches the delegate.
            if (aList != null) {

                try {
                    //Dismiss the progress dialog
                    progressDialog.dismiss();
                    //set the data
                    delegate.processFinish(aList);

                }catch (Exception e){
                    //An exception
                    Log.e("erreur","Cannot process JSON results", e);
                    Toast.makeText(context,"Error Loading data , please try again later",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected ArrayList<data_model> doInBackground(String... param) {
            data_model dd;
            //init Gson lib
            Gson g= new Gson();
            //get json data from the free apps api; the freeapps.url setting points it elsewhere
            JSONArray json = getJSON(System.getProperty("freeapps.url", "https://freeappnow.tourbillonapps.de/api/v1/freeapps"));


            //Creating an array list to get a list of type data modell
            ArrayList<data_model> aList = new ArrayList<data_model>();
            //test if json data is not null
            if (json!=null) {
                // i2 always equals i, so with 12 entries indexes 5 and 10 become the promoted app
                // and those fetched entries are left out; if the replaced index is the last one,
                // the fetched entry is added after the promoted app.
                int i2=0;
                try {
                    //loop in the json array
                    for (int i = 0; i < json.length(); i++) {
                        //Get the current json object
                        String myObject = json.getJSONObject(i).toString();
                        //Convert json format to java object
                        dd=g.fromJson(myObject,data_model.class);
                        //every fifth entry after the first is replaced by the promoted app
                        if (i2%5 == 0 && i2 !=0){
                            //adding this offline data to list
                            aList.add(new data_model("com.z2p.devops.mathpuzzel","Math Puzzles PRO",2000,1000,"Example Devs",4.9,"2018-04-13 23:59:59",0.0,false,false,"https://lh3.googleusercontent.com/b8Bs6xmTb03fzVhre4aYy0P_nGBkNS31xorc3v9JyKoc92CoB3aESVoLrvZ74tX_6n8=w300-rw",false));
                            //adding model to the list
                            if (i==json.length()-1){
                                aList.add(dd);
                            }
                        }else{
                            //adding model to the list
                            aList.add(dd);
                        }
                        i2++;

                    }
                } catch (JSONException e) {
                    // The loop stops at the first bad element; entries added before it are still
                    // returned.
                    e.printStackTrace();
                }
            }

            return  aList;
        }




    }

    //getting json data
    public static JSONArray getJSON(String urin){
        // Any failure (bad URL, network error, body that is not a JSON array) yields null, which
        // doInBackground turns into an empty list.
        try {
            //getting url
            URL url = new URL(urin);
            //opening connection to url
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //getting data from input stream
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            //define string buffer
            StringBuffer json = new StringBuffer();
            // Lines are rejoined with "\n"; the parser treats it as whitespace.
            String tmp = "";
            //loop while data input stream not null
            while( (tmp = reader.readLine()) != null){
                //add data to the string buffer
                json.append(tmp).append("\n");
                Log.e("tmp : ",tmp.toString());
            }
            reader.close();
            //convert string to json
            return new JSONArray(json.toString());
        } catch(Exception e){
            Log.e("error 007 ! ",e.fillInStackTrace().getMessage());

            return null;
        }

    }

    //Callback that receives the loaded data
    public interface  AsyncResponse {
        /**
         * Runs on the main thread, because onPostExecute calls it.
         */
        void processFinish(ArrayList<data_model> aList);
    }

}
