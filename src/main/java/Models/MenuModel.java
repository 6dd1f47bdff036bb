/*
 * A menu entry built from JSON that keeps a target class name and a flag, and loads that class by
 * name through reflection when asked.
 */
package Models;

import com.quavarix.iptv.ValueObjectBase;

import org.json.JSONObject;

public class MenuModel extends ValueObjectBase {

    String _class;
    String _flag;

    public MenuModel(JSONObject data) {

        super(data);
        try {

            // If "className" is missing, both fields stay null; if only "flag" is missing, the
            // class name is kept.
            _class = data.getString("className");
            _flag = data.getString("flag");

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public Class<?> getClassObj() throws ClassNotFoundException {

        // Throws ClassNotFoundException when the stored name matches no loadable class.
        return Class
                .forName(_class);
    }

    @Override
    public void setClassString(String className) {

        _class = className;
    }

    @Override
    public String getFlag() {

        return _flag;
    }
}
