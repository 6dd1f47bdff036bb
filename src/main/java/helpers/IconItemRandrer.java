/*
 * Renders ValueObjectBase items as rows with an upper-cased label, a message line, up to two
 * next-programme lines and an icon. Each row is inflated once and given the selector background,
 * and its views are cached in a holder on the view tag, so every call must reset whatever the
 * previous item set. EPG JSON, when present, overrides the message with the current title. The
 * icon comes from a remote URL through Picasso, from a drawable named by the thumbnail, or falls
 * back to the launcher icon.
 */
package helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavarix.iptv.R;
import com.quavarix.iptv.ValueObjectBase;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconItemRandrer extends ArrayAdapter<ValueObjectBase> {

    private final Context context;
    private final List values;
    private int layout;
    private int layout_selector;

    public IconItemRandrer(Context context, List values, int layout_src, int layout_selector) {
        super(context, layout_src, values);

        this.layout = layout_src;
        this.context = context;
        this.values = values;
        this.layout_selector = layout_selector;
    }

    static class ViewHolder {
        public TextView Caption;
        public TextView SubCaption;
        public TextView nextPrgm;
        public TextView nextPrgm2;
        public ListView epgList;
        public ImageView image;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
        ValueObjectBase item = (ValueObjectBase) values.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, parent, false);
            convertView.setBackgroundResource(layout_selector);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.Caption = convertView.findViewById(R.id.label);
            viewHolder.SubCaption = convertView.findViewById(R.id.message);
            viewHolder.image = convertView.findViewById(androidx.media.R.id.icon);
            viewHolder.nextPrgm = convertView.findViewById(R.id.nextPrgm);
            viewHolder.nextPrgm2 = convertView.findViewById(R.id.nextPrgm2);

            convertView.setTag(viewHolder);
        }
        String Name = item.getLabel();
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String desp = item.getMessage();
        // A null label makes toUpperCase throw; the catch then shows the literal "Name" with an
        // empty message.
        try {
            holder.Caption.setText(Name.toUpperCase());
            holder.SubCaption.setText(desp);
        } catch (Exception e) {
            holder.Caption.setText("Name");
            holder.SubCaption.setText("");
        }

        // The EPG string must be a JSON array of objects with "Title". Entry 0 replaces the
        // message, entry 1 fills nextPrgm and entry 2 fills nextPrgm2. Both next-programme views
        // start blank, so a recycled row keeps none of its last item's titles.
        holder.nextPrgm.setText("");
        holder.nextPrgm2.setText("");
        if (item.getEPG() != null) {
            JSONObject epgObj;
            try {
                // An empty array leaves the item's message in place. A non-array EPG, or one with
                // fewer than two entries, lands in the outer catch, where nextPrgm is blanked and
                // entry 0's title, if it was read, stays in the message line. A missing third
                // entry blanks only nextPrgm2.
                JSONArray epgJsonArray = new JSONArray(item.getEPG());

                epgObj = new JSONObject(epgJsonArray.get(0).toString());
                holder.SubCaption.setText(epgObj.getString("Title"));

                epgObj = new JSONObject(epgJsonArray.get(1).toString());
                holder.nextPrgm.setText(epgObj.getString("Title"));
                try {
                    epgObj = new JSONObject(epgJsonArray.get(2).toString());
                    holder.nextPrgm2.setText(epgObj.getString("Title"));
                } catch (Exception e1) {
                    holder.nextPrgm2.setText("");
                }

            } catch (Exception ex) {
                holder.nextPrgm.setText("");
            }
        }


        holder.Caption.setTypeface(tf);
        holder.SubCaption.setTypeface(tf);
        holder.nextPrgm.setTypeface(tf);
        holder.nextPrgm2.setTypeface(tf);
        //Set Icon img
        boolean isUri = false;
        String thumbnail = item.getThumbnail();
        boolean isLocalFile = false;
        // A null reference and the text "null" both count as no thumbnail and lead to the launcher
        // icon below.
        if (thumbnail != null && !thumbnail.contentEquals("null")) {

            // Any string containing "://" is treated as a URL for Picasso; everything else is
            // taken as a drawable resource name.
            if (thumbnail.contains("://")) {
                isUri = true;
            }
            try {


                if (isUri) {
                    // Picasso shows the launcher icon while loading and again if the load fails,
                    // replacing any image left over from the recycled row.
                    Picasso.with(context).load(thumbnail).placeholder(R.drawable.ic_launcher)
                            .error(R.drawable.ic_launcher)
                            .into(holder.image);
                } else {

                    // Names shorter than five characters are replaced, so "tv" becomes
                    // "ic_launcher".
                    if (thumbnail.length() < 5) {
                        thumbnail = "ic_launcher";
                    }

                    // getIdentifier searches the fixed package name rather than the context's, and
                    // returns 0 when no drawable has that name.
                    int resID = parent.getResources().getIdentifier(thumbnail, "drawable", "com.quavarix.iptv");
                    holder.image.setImageResource(resID);

                }
            } catch (Exception e) {
                // An exception from either branch falls back to the launcher icon.
                isLocalFile = true;
            }
        } else {
            isLocalFile = true;
        }
        if (isLocalFile) {

            int resID = parent.getResources().getIdentifier("ic_launcher", "drawable", "com.quavarix.iptv");
            holder.image.setImageResource(resID);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public ValueObjectBase getItem(int position) {
        // Casts the raw list element, so a non-ValueObjectBase entry throws ClassCastException
        // here and in getView.
        return (ValueObjectBase) values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returns the R.id.<U>resourceName</U> int value, or -1 if it cannot be read.
     */
    public static int getResId(String resourceName, Context c, Class<?> classname) {
        try {
            Field idField = classname.getDeclaredField(resourceName);
            // As in the EPG adapter, getInt ignores its argument for a static field; an unknown,
            // non-int or inaccessible field prints a trace and returns -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
