/*
 * Collects a support request (name, subject, email, description) and posts it as JSON to the
 * Constant.SendMail endpoint on a background task, adding app and device details to the
 * description. DeviceDetail fills those details right away, after the READ_PHONE_STATE permission
 * is granted, or not at all when the request is denied, in which case the fields stay null and
 * print as "null" in the message. The send button checks connectivity and each field in order
 * before starting Asysupports, whose progress dialog blocks the screen until the reply arrives; a
 * "Success" status clears the form and closes the screen.
 */
package com.telnotia.batterystatus.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;
import com.telnotia.batterystatus.Utils.JSON_Parser;
import com.telnotia.batterystatus.Utils.TinyDB;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Supports extends Activity {
    LinearLayout ll_btr_support;
    ImageView iv_back;
    private AdView mAdView;
    EditText et_name,et_subject,et_email,et_desc;
    Button bt_send;

    /**
     * Shared with Asysupports, which shows it before the request and dismisses it when the reply
     * is handled; it can't be cancelled, so the user waits for the reply.
     */
    ProgressDialog dialogProgress;

    TinyDB db;
    /**
     * Filled by DeviceDetail and read when the send button builds the description.
     */
    String deviceId,PhoneModel,AndroidVersion,Application_Name,App_versionName;
    int App_versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supports);
        dialogProgress=new ProgressDialog(Supports.this);
        dialogProgress.setCancelable(false);
        db = new TinyDB(Supports.this);
        ll_btr_support=(LinearLayout) findViewById(R.id.ll_btr_support);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_name=(EditText) findViewById(R.id.et_name);
        et_subject=(EditText) findViewById(R.id.et_subject);
        et_email=(EditText) findViewById(R.id.et_email);
        et_desc=(EditText) findViewById(R.id.et_desc);
        bt_send=(Button) findViewById(R.id.bt_send);

        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (db.getBoolean("isBuy",false))
                {
                    mAdView.setVisibility(View.GONE);
                }
                else
                {
                    mAdView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);

            }
        });
        Constant.LightFonts(this, ll_btr_support);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With the permission already granted, details are read at once; when a rationale is due,
        // DeviceDetail still runs and reads everything but the device id; otherwise the permission
        // is requested and the details wait for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                DeviceDetail();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        101);
            }
        }
        else{
            DeviceDetail();
        }
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, each showing a short
                // snackbar; name, subject and description are only checked for being empty.
                if (!isOnline())
                {
                    Snackbar.make(bt_send, "Internet Not Available", Snackbar.LENGTH_SHORT).show();
                }
                else if (et_name.getText().toString().contentEquals(""))
                {
                    Snackbar.make(bt_send, "Enter Name", Snackbar.LENGTH_SHORT).show();
                }
                else if (et_subject.getText().toString().contentEquals(""))
                {
                    Snackbar.make(bt_send, "Enter subject", Snackbar.LENGTH_SHORT).show();
                }
                else if (!isEmailValid(et_email.getText().toString()))
                {
                    Snackbar.make(bt_send, "Enter Valid Email Address", Snackbar.LENGTH_SHORT).show();
                }
                else if (et_desc.getText().toString().contentEquals(""))
                {
                    Snackbar.make(bt_send, "Enter Description", Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    // The device details are appended to the description text, so the server
                    // receives them inside the "desc" field.
                    new Asysupports(et_name.getText().toString(),et_email.getText().toString(),et_subject.getText().toString()
                            ,et_desc.getText().toString() + " from Android ,ApplicationName="+Application_Name+",App_versionName="+App_versionName+",App_versionCode="+App_versionCode+
                            ", DeviceID="+deviceId+" ,PhoneModel="+PhoneModel+" ,AndroidVersion="+AndroidVersion).execute();
                }

            }
        });


    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 101 matches the one passed to requestPermissions; a denial or an empty
            // result leaves the device fields unset.
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DeviceDetail();
                }
            }
        }
    }
    /**
     * Reads the device id, model, Android release and app name into the fields that the send
     * button puts into the message.
     */
    private void DeviceDetail() {
        TelephonyManager manager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId throws SecurityException without READ_PHONE_STATE, and deviceId then
            // stays null.
            deviceId=manager.getDeviceId();
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted; the device id stays unknown
        }

        PhoneModel=android.os.Build.MODEL;
        AndroidVersion=android.os.Build.VERSION.RELEASE;
        // The version values are literals, not read from the installed package.
        App_versionCode=17;
        App_versionName="2.7";
        Application_Name=getResources().getString(R.string.app_name);

    }
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    /**
     * Returns true only when there is an active network and it reports itself connected; no active
     * network gives false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Runs the send request off the UI thread; the four constructor values are fixed before
     * execute, and the reply is kept in job for onPostExecute.
     */
    class Asysupports extends AsyncTask<String, String, String> {

        JSON_Parser jsonparser=new JSON_Parser();
        JSONObject job;
        String name,email,subject,desc;
        public Asysupports(String name,String email,String subject,String desc) {
            this.name=name;
            this.email=email;
            this.subject=subject;
            this.desc=desc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogProgress.show();
            dialogProgress.setTitle("please wait");
        }
        @Override
        protected String doInBackground(String... params) {
            // Build the body with JSONObject so quotes and control characters are escaped
            JSONObject request = new JSONObject();
            // The key names, including the capitalised "Subject", are sent exactly as written
            // here.
            try {
                request.put("name", name);
                request.put("Subject", subject);
                request.put("email", email);
                request.put("desc", desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = request.toString();

            Log.e("Send Mail", ":Request::"+data);
            // The reply travels to onPostExecute through job, not through the return value.
            job = jsonparser.makeHTTPPOST(Constant.SendMail, "POST", data);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialogProgress.dismiss();
            Log.e("Send Mail", ":response::"+job.toString());
            try {
                // Only an exact "Success" status clears the form and closes the screen; any other
                // status shows the server's "Message" text, and a reply missing these keys is only
                // logged.
                String Status=job.getString("Status");
                if (Status.contentEquals("Success"))
                {
                    et_name.setText("");
                    et_subject.setText("");
                    et_email.setText("");
                    et_desc.setText("");
                    Toast.makeText(Supports.this,"Your Message is Send",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                {
                    Toast.makeText(Supports.this,""+job.getString("Message"),Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("", ""+e.toString());
            }
        }
    }
}
