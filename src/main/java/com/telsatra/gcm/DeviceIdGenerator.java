package com.telsatra.gcm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsatra.R;
import com.telsatra.utils.Constants;

import java.io.IOException;

public class DeviceIdGenerator {
    int PRIVATE_MODE = 0;
    // current registration attempt number
    public int NUMBEROFTRY = 1;
    // default number of retries if registration fails; can be overridden via setRetryCount
    public int RETRYCOUNT = 3;
    // preference key to save deviceid
    public String KEY_DEIVICEID = "deviceid";
    public String SENDER_ID = "";
    Activity HolderActivity;
    GoogleCloudMessaging gcm;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    OnGenerateDeviceIdListener mListener = null;

    public DeviceIdGenerator(Activity mActivity, String SenderId) {
        HolderActivity = mActivity;
        gcm = GoogleCloudMessaging.getInstance(mActivity);
        SENDER_ID = SenderId;
        String PREF_NAME = HolderActivity.getResources().getString(R.string.app_name);
        pref = HolderActivity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        KEY_DEIVICEID = KEY_DEIVICEID + "_" + HolderActivity.getResources().getString(R.string.app_name).replace(" ", "_");
    }

    /**
     * This method is used to override default no of time registration is attempted if failed to register/get deviceid
     *
     * @param retrycount
     */
    public void setRetryCount(int retrycount) {
        RETRYCOUNT = retrycount;
    }

    /**
     * This method is use to Generate Device Id
     * <p>first it try to regiter device and get the deviceid.</p>
     * <p>second if registration is failed it retries up to the retry count to register device to get
     * deviceid or return error for these try</p>
     *
     * @param listener object of customlistener
     */
    public void Generate(OnGenerateDeviceIdListener listener) {
        mListener = listener;
        if (mListener != null) mListener.OnPreExecute();
        new GetDeviceIdAsyncTask().execute();
    }

    /**
     * registration of device is long running task so AsyncTask is used to handle that
     */
    public class GetDeviceIdAsyncTask extends AsyncTask<Void, Void, String> {
        Exception e_Temp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String deviceid = "";
            try {
                if (gcm == null) {

                    gcm = GoogleCloudMessaging.getInstance(HolderActivity.getApplicationContext());
                }

                deviceid = gcm.register(SENDER_ID);

            } catch (IOException ex) {
                e_Temp = ex;
            } catch (Exception e) {
                e_Temp = e;
            }

            return deviceid;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals(null) && !result.equalsIgnoreCase("")) {
                editor.putString(KEY_DEIVICEID, result);
                editor.commit();
                // reset the attempt counter
                NUMBEROFTRY = 1;
                if (mListener != null) mListener.OnSuccess(result);
            } else {
                if (NUMBEROFTRY <= RETRYCOUNT) {
                    Log.e("DeviceId", "Retrying " + NUMBEROFTRY);
                    Log.e(Constants.TAG, "Device ID retrying=="+NUMBEROFTRY);
                    NUMBEROFTRY++;
                    new GetDeviceIdAsyncTask().execute();
                } else {
                    NUMBEROFTRY = 1;
                    if (mListener != null) mListener.OnError(e_Temp);
                }
            }
        }
    }

    public interface OnGenerateDeviceIdListener {
        public void OnPreExecute();

        public void OnSuccess(String deviceid);

        public void OnError(Exception e);
    }
}
