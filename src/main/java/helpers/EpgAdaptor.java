/*
 * Binds list rows to items whose string form is a JSON object, showing each item's "Title" in
 * upper case, in white, in a condensed typeface loaded from the app assets. Each row is inflated
 * once from the given layout and then reused through a holder kept in the view's tag. The count
 * comes straight from the list, and each row's id is its position. A static reflection helper
 * looks up an int field by name.
 */
package helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavarix.iptv.R;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgAdaptor extends ArrayAdapter
{
    private final Context context;
    private final List values;
    private int layout;

    public EpgAdaptor(Context context, List values, int layout_src) {
        super(context, layout_src, values);

        this.layout = layout_src;
        this.context = context;
        this.values = values;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, parent, false);
            convertView.setBackgroundResource(R.drawable.list_selector);
            ViewHolder viewHolder = new ViewHolder();

            // The inflated layout must contain a view with this id; otherwise Caption is null and
            // the setText call below throws.
            viewHolder.Caption = convertView.findViewById(androidx.media.R.id.title);

            convertView.setTag(viewHolder);
        }

        String Name = "";

        JSONObject jsn;
        try {
            // An item that is not JSON object text, or that has no "Title", leaves Name empty, so
            // its row shows a blank caption instead of failing.
            jsn = new JSONObject(values.get(position).toString());
            Name = jsn.getString("Title");

        } catch (JSONException ex) {

        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.Caption.setText(Name.toUpperCase());
        holder.Caption.setTextColor(Color.WHITE);
        holder.Caption.setTypeface(tf);

        return convertView;
    }

    @Override
    public int getCount() {
        return values.size();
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
            // For a static field, getInt ignores its argument, so passing the Field itself works
            // for R-style constants; any failure prints the trace and yields -1.
            return idField.getInt(idField);
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    static class ViewHolder {
        public TextView Caption;
    }
}
