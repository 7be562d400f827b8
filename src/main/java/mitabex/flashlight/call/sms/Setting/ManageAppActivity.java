/*
 * Lets the user pick launcher apps from a list and stores the picked ones as a Gson JSON array
 * under "apps_list" in the "data1" preferences. On create, a background task loads the saved list,
 * drops entries whose package is no longer installed and writes the pruned list back. It then
 * queries launcher activities and publishes each one to the UI thread, where a row is marked
 * selected if the saved list contains it and is placed after the selected rows already shown, so
 * picked apps sit at the top. Each tap toggles a row, rebuilds the saved list, stores it again and
 * refreshes the count shown in tvCount.
 */
package mitabex.flashlight.call.sms.Setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.adapter.ApplicationAdapter;
import mitabex.flashlight.call.sms.datamodel.ApplicationInfo;
import mitabex.flashlight.call.sms.datamodel.ApplicationInfoToShow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ManageAppActivity extends AppCompatActivity {


    /**
     * Static, so the background task reads the same preferences object; it is assigned in onCreate
     * before the task is started.
     */
    public static SharedPreferences sharedPreferences;

    public ApplicationAdapter applicationAdapter;
    public SharedPreferences.Editor editor;
    private TextView tvCount;
    /**
     * Apps the user picked, in saved order; contains and remove on it match by ApplicationInfo
     * equals, using the result of toApplicationInfo().
     */
    public ArrayList<ApplicationInfo> arrAppList = new ArrayList<>();
    /**
     * Rows backing the adapter, each with label, icon, package name and selection flag; filled one
     * at a time by onProgressUpdate.
     */
    public ArrayList<ApplicationInfoToShow> arrAppListToShow = new ArrayList<>();

    private TextView tvTitle, tvStatus;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sharedPreferences = getSharedPreferences("data1",
                MODE_PRIVATE);
        editor = sharedPreferences.edit();


        findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(onClickListener);

        tvCount = (TextView) findViewById(R.id.tvCount);

        tvTitle = (TextView) findViewById(R.id.manage_app_active_text_title);
        tvStatus = (TextView) findViewById(R.id.manage_app_active_text_status);
        final ListView listview = (ListView) findViewById(R.id.manage_app_listview);


        // The adapter is given this same list object, so later adds followed by
        // notifyDataSetChanged appear without replacing the adapter.
        applicationAdapter = new ApplicationAdapter(this, 0, arrAppListToShow);
        listview.setAdapter(applicationAdapter);
        // Started after the adapter is attached, because onProgressUpdate adds to the list the
        // adapter displays.
        new LoadApplications(this).execute();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {

                if (arrAppListToShow.get(position).isSelected()) {
                    arrAppListToShow.get(position).setSelected(false);
                } else {
                    arrAppListToShow.get(position).setSelected(true);
                }
                applicationAdapter.notifyDataSetChanged();
                // arrAppList is rebuilt from the rows on every tap, so it mirrors the selected
                // rows in display order. Saved apps whose rows have not loaded yet stay first.
                for (ApplicationInfoToShow applicationInfo : arrAppListToShow) {
                    arrAppList.remove(applicationInfo.toApplicationInfo());
                }
                for (ApplicationInfoToShow applicationInfo : arrAppListToShow) {
                    if (applicationInfo.isSelected()) {
                        arrAppList.add(applicationInfo.toApplicationInfo());
                    }
                }
                countApp();
                // An empty selection is stored as null rather than an empty JSON array, matching
                // the null check the loader uses for nothing saved.
                if (arrAppList.isEmpty()) {
                    editor.putString("apps_list", null);
                    editor.apply();
                } else {
                    editor.putString("apps_list", new Gson().toJson(arrAppList));
                    editor.apply();
                }
            }
        });
    }

    /**
     * Reconciles the saved list with installed packages and builds the rows; the constructor
     * argument is not kept, and the outer activity's fields are used directly.
     */
    private class LoadApplications extends AsyncTask<Void, ApplicationInfoToShow, Void> {

        private LoadApplications(ManageAppActivity activity) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Null means nothing has been saved; arrAppList then stays the initial empty list and
            // no row starts selected.
            String apps = sharedPreferences.getString("apps_list", null);

            if (apps != null) {
                arrAppList = new Gson().fromJson(apps,
                        new TypeToken<ArrayList<ApplicationInfo>>() {
                        }.getType());


                // Loops over a copy, since removing from the list being iterated would throw
                // ConcurrentModificationException.
                ArrayList<ApplicationInfo> appListCheck = new ArrayList<>();
                appListCheck.addAll(arrAppList);
                for (ApplicationInfo applicationInfo : appListCheck) {
                    if (!havePackageName(applicationInfo.getPackageName())) {
                        arrAppList.remove(applicationInfo);
                    }
                }
                if (arrAppList.isEmpty()) {
                    editor.putString("apps_list", null);
                    // commit writes synchronously, which blocks only this worker thread.
                    editor.commit();
                } else {
                    editor.putString("apps_list", new Gson().toJson(arrAppList));
                    editor.commit();
                }
            }

            PackageManager pm = getApplicationContext().getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // Each launcher activity yields one row, so a package with two launcher activities
            // gives two rows.
            ArrayList<ResolveInfo> packages = (ArrayList<ResolveInfo>) getApplicationContext().getPackageManager().queryIntentActivities(i, 0);
            arrAppListToShow.clear();
            for (ResolveInfo info : packages) {
                ApplicationInfoToShow applicationInfo = new ApplicationInfoToShow();
                applicationInfo.setName(info.loadLabel(pm).toString());
                applicationInfo.setIcon(info.loadIcon(pm));
                applicationInfo.setPackageName(info.activityInfo.packageName);

                // Hands the row to onProgressUpdate on the UI thread, which decides where it goes.
                publishProgress(applicationInfo);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            ApplicationInfoToShow applicationInfo = values[0];
            countApp();
            // Saved apps go before the first unselected row: with rows [A selected, B, C] and
            // saved app D, the scan stops at B (i = 1) giving [A, D, B, C]; if every shown row is
            // selected the loop ends with i equal to the size and D is appended.
            if (arrAppList.contains(applicationInfo.toApplicationInfo())) {
                applicationInfo.setSelected(true);
                if (!arrAppListToShow.isEmpty()) {
                    // Scans a copy so the index search is not disturbed by the insertion into the
                    // live list.
                    ArrayList<ApplicationInfoToShow> arrAppListClone = new ArrayList<>();
                    arrAppListClone.addAll(arrAppListToShow);
                    int i = 0;

                    for (; i < arrAppListClone.size(); i++) {
                        if (!arrAppListClone.get(i).isSelected()) {
                            arrAppListToShow.add(i, applicationInfo);
                            break;
                        }
                    }
                    if (i == arrAppListClone.size()) {
                        arrAppListToShow.add(applicationInfo);
                    }

                } else {
                    arrAppListToShow.add(0, applicationInfo);
                }
            } else {
                // Apps not in the saved list always go to the end, after every selected row.
                arrAppListToShow.add(applicationInfo);
            }

            applicationAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * The title "up" area closes the screen; the active container opens the notification listener
     * settings.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int i = v.getId();
            if (i == R.id.manage_app_active_container) {
                openNotificationListenerSettings();

            } else if (i == R.id.manage_app_title_container_up) {
                finish();

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the static backfb flag on Advance_Setting when leaving by Back; the title-bar close
        // path calls finish() and does not set it.
        Advance_Setting.backfb = true;
    }

    /**
     * Returns false when the package manager throws NameNotFoundException, which the loader uses
     * to prune uninstalled apps from the saved list.
     */
    @SuppressLint("WrongConstant")
    public boolean havePackageName(String packageName) {
        PackageManager pm = this.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Opens the system notification-listener settings screen, with accessibility settings as the
     * fallback if creating the first intent throws.
     */
    public void openNotificationListenerSettings() {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Shows the number of saved apps, or empty text for none: 3 picked shows "3", 0 shows "". The
     * null checks cover calls made before the views are found.
     */
    public void countApp() {
        if (this.tvCount != null && this.arrAppList != null) {
            this.tvCount.setText(this.arrAppList.size() > 0 ? String.valueOf(this.arrAppList.size()) : "");
        }
    }
}
