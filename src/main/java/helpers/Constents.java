/*
 * Holds app-wide static settings (server addresses, limits, timeouts, the preference file name,
 * update keys) and a few stateless helpers: formatting a seconds count as a clock string, building
 * random alphanumeric strings, a UTF-8 Base64 round trip, and mapping an audio track index to a
 * language code. No helper keeps state between calls, and the non-final public static fields can
 * be reassigned by any caller at runtime.
 */
package helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Constents {
    public static int MAX_SEEK = 1800000;
    public static String APP_NAME = "Iptv";
    public static int DEFAULT_LIMIT = 180;
    public static int SUBLIST_LIMIT = 70;
    public static int RE_AUTH = 7200000;
    public static int MY_SOCKET_TIMEOUT_MS = 5000;
    public static String PREFS_NAME = "zPrefFile";
    public static String Server = "http://api.iptv-service.example/api/";
    public static String PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    /**
     * Splits a whole number of seconds into zero-padded fields, e.g. "3725" gives hours 1,
     * remainder 125, minutes 2, seconds 5, so "01:02:05"; hours of 100 or more just print wider,
     * and a non-numeric string throws NumberFormatException from parseInt.
     */
    public static String formatIntoHHMMSS(String str) {
        int totalSeconds = Integer.parseInt(str);
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        StringBuilder builder = new StringBuilder();
        builder.append(hours >= 10 ? "" : "0").append(hours).append(":").append(minutes >= 10 ? "" : "0").append(minutes).append(":").append(seconds >= 10 ? "" : "0");
        return builder.append(seconds).toString();
    }

    /**
     * Pool for random(): ten digits plus 26 upper-case letters, 36 characters in all.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Picks each of the i characters independently from ALLOWED_CHARACTERS with a fresh
     * java.util.Random, so an argument of 0 gives an empty string.
     */
    public static String random(int i) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder(i);
        for (int i2 = 0; i2 < i; i2++) {
            stringBuilder.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return stringBuilder.toString();
    }


    /**
     * Encodes the UTF-8 bytes of str; because Base64.DEFAULT does not set NO_WRAP, the result can
     * contain line breaks, including a trailing newline.
     */
    public static String Base64Encode(String str) {

        byte[] data = null;
        try {
            data = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64;
    }


    /**
     * Reverses Base64Encode; Base64.decode throws IllegalArgumentException on malformed input such
     * as bad padding, and line breaks in the input are accepted.
     */
    public static String Base64Decode(String str) {

        byte[] data = Base64.decode(str, Base64.DEFAULT);
        String str2=null;
        try {
            str2 = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str2;
    }


    /**
     * Maps a track index to a language code. When label mentions "hindi", index 0 is remapped to
     * the "hindi" entry. Any failure, such as a null label or an index outside 0..6, leaves the
     * default "und".
     */
    public static String DefaultTrackLanguages(String language,String label, int index){
        // Position in this list is the track index; indexes 0, 5 and 6 all give "und".
        List<String> languages = new ArrayList<>();
        languages.add("und");                           //0
        languages.add("eng");                           //1 English
        languages.add("fre");                           //2 French
        languages.add("spa");                           //3 Spanish
        languages.add("hindi");                         //4 Hindi
        languages.add("und");                           //5
        languages.add("und");                           //6
        // Stays "und" when label is null (toLowerCase throws) or when index is outside 0..6 (get
        // throws), since the catch below swallows both.
        String retVal="und";
        try {
            String lowerLabel=label.toLowerCase();
            // Example: label "Hindi Audio" with index 0 gives "hindi", with index 2 gives "fre";
            // without "hindi" in the label, index 4 still gives "hindi".
            if(lowerLabel.contains("hindi")){
                if(index==0)
                    retVal = languages.get(4);
                else
                    retVal = languages.get(index);
            }else
                retVal=languages.get(index);
        }catch (Exception ex){}

        return retVal;
    }


    public static final int TYPE_DIALOG = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final String UPDATEURL="https://api.iptv-service.example/updates/api_update.json";
    public static final String REFRESHURL="http://api.iptv-service.example/updates/refresh.txt";
    public static final int DEVICE_CONFLICT=5;
    public static final String APK_VERSION_CODE="versionCode";
    public static final String APK_DOWNLOAD_URL="url";
    public static final String APK_UPDATE_CONTENT="updateMessage";
    public static String SHOW_LOGO = "http://www.media-thumbs.example/talk_shows/";
    public static String DRAMA_LOGO = "http://vthumb3.media-thumbs.example/drama/";
    public static final String TAG = "UpdateChecker";

}
