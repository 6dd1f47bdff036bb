/*
 * Holds an audio track's language, index and name; setLang swaps the ISO 639 "und" (undetermined)
 * code for a language picked by Constents.DefaultTrackLanguages.
 */
package Models;

import helpers.Constents;

public class AudioTrack {
    private String _lang;

    private int _index;

    private String _name;

    public String getLang() {
        return _lang;
    }

    public int getIndex() { return _index; }

    public void setLang(String language,String label, int index) {

        // The check ignores case, so "UND" also takes the fallback; a null language throws
        // NullPointerException here.
        if(language.toLowerCase().equals("und")) {
            _lang = Constents.DefaultTrackLanguages(language, label, index);
        }else{
            _lang = language;
        }
    }

    public void setName(String name) { this._name = name ; }

    public void setIndex(int index) {
        this._index = index;
    }
}
