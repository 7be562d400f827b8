/*
 * Binds a list of ApplicationInfoToShow items to rows of R.layout.row_app_layout, each showing the
 * item's name, its icon and a check-box image that reflects isSelected(). getView inflates a row
 * only when the list view passes no recycled view. It caches the row's three views in an appsInfo
 * holder stored as the view's tag, so recycled rows skip the findViewById lookups.
 */
package mitabex.flashlight.call.sms.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.datamodel.ApplicationInfoToShow;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {
    Context context;
    PackageManager packageManager;
    ArrayList<ApplicationInfoToShow> appsList;

    public ApplicationAdapter(Context context, int textViewResourceId, ArrayList<ApplicationInfoToShow> appsList) {
        super(context, textViewResourceId, appsList);
        this.appsList = appsList;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view rather than an exception.
        return (appsList != null) ? appsList.size() : 0;
    }

    @Override
    public ApplicationInfoToShow getItem(int position) {
        return (appsList != null) ? appsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids follow positions and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        appsInfo navs;
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.row_app_layout, null);
            navs = new appsInfo();
            navs.appsName = (TextView) convertView.findViewById(R.id.row_app_layout_tv_name);
            navs.appsIcon = (ImageView) convertView.findViewById(R.id.row_app_layout_iv_icon);
            navs.checkBox = (ImageView) convertView.findViewById(R.id.row_app_layout_iv_cb);
            // The tag ties the holder to this row view, so later calls that pass the same
            // convertView reuse it.
            convertView.setTag(navs);
        } else {
            navs = (appsInfo) convertView.getTag();
        }
        ApplicationInfoToShow ainfo = appsList.get(position);
        navs.appsName.setText(ainfo.getName());
        navs.appsIcon.setImageDrawable(ainfo.getIcon());
        if (ainfo.isSelected()) {
            navs.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
        } else {
            navs.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }
        // The tint is reapplied after every setImageResource, because each call installs a fresh
        // drawable that has no filter yet.
        navs.checkBox.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        return convertView;
    }

    /**
     * Holds the views of one row so they are looked up only once per inflated row.
     */
    private static class appsInfo {
        TextView appsName;
        ImageView appsIcon;
        ImageView checkBox;
    }

}
