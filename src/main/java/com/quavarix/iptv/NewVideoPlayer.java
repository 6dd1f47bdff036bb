/*
 * Plays the item passed as "DataObj": its play URL is parsed into a Uri for the layout's
 * VideoView, which starts playing as soon as the screen is created.
 */
package com.quavarix.iptv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class NewVideoPlayer extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        VideoView vView = findViewById(R.id.videoPlayer);
        ValueObjectBase dataObj = (ValueObjectBase) getIntent().getSerializableExtra("DataObj");
       vView.setVideoURI(Uri.parse(dataObj.getPlayURL()));
        vView.start();
    }

}
