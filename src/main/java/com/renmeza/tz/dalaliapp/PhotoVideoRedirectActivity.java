/*
 * Previews a captured photo or video passed in through intent extras and returns the user's choice
 * to the calling activity. init reads the extras, shows either the image through Glide or a video
 * that starts when prepared and restarts when it ends, and wires two buttons. The capture button
 * returns RESULT_OK with the launching intent, now also carrying the path, the typed description
 * and a who value; the cancel button and Back return RESULT_CANCELED.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

public class PhotoVideoRedirectActivity extends AppCompatActivity
{
    ImageView imgShow;
    VideoView videoView;
    String path;
    ImageView imgCapture;
    private String encode_image_string;
    EditText inputDescription;
    String thumb;
    private String description;
    String who;

    String block_number;
    String measured;
    String hati;
    String plot_number;
    String street_id;
    String price;
    String landmark;
    String square_meter;
    private Uri url;
    String street;
    private Uri imageUri;
    private ImageView imageViewCnacel;
    String other_documents;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photovideo_redirect);

        init();

    }

    private void init()
    {

        imgShow = (ImageView) findViewById(R.id.imgShow);
        videoView = (VideoView) findViewById(R.id.vidShow);
        imgCapture = (ImageView) findViewById(R.id.imgCapture);
        inputDescription = (EditText) findViewById(R.id.description);
        imageViewCnacel=(ImageView)findViewById(R.id.textCancel);

        try {
            // street_id and street both read the street extra. Any extra missing from the intent
            // leaves its field null, since getStringExtra returns null for it.
            street_id = getIntent().getStringExtra("street");
            measured = getIntent().getStringExtra("measured");
            hati = getIntent().getStringExtra("cert");
            plot_number = getIntent().getStringExtra("pl_no");
            block_number = getIntent().getStringExtra("bl_m");
            square_meter = getIntent().getStringExtra("sqm");
            price = getIntent().getStringExtra("price");
            landmark = getIntent().getStringExtra("landmark");
            who = getIntent().getStringExtra("who");
            path=getIntent().getStringExtra("path");
            thumb=getIntent().getStringExtra("thumb");
            street=getIntent().getStringExtra("street");
            other_documents=getIntent().getStringExtra("other_doc");
        }catch (Exception e){e.printStackTrace();}

        // who is read again outside the try and must be present; any value other than Image, in
        // any letter case, takes the video branch.
        if (getIntent().getStringExtra("who").equalsIgnoreCase("Image"))
        {
            imgShow.setVisibility(View.VISIBLE);
            // imageUri is set only in this branch, so the capture handler encodes only when an
            // image was previewed.
            imageUri = Uri.parse(path);
            Glide.with(PhotoVideoRedirectActivity.this).load(path).into(imgShow);
        }
        else
        {
            videoView.setVisibility(View.VISIBLE);
           try {
               // A null media controller shows the video without playback controls.
               videoView.setMediaController(null);
               videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
           }catch (Exception e){e.printStackTrace();}

            videoView.requestFocus();
            // Playback starts once the video is prepared, and the completion listener restarts it,
            // so it loops until Back pauses it or the screen closes.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }

            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    videoView.start();
                }
            });

        }


        imgCapture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // EncodeImage stores its Base64 text in encode_image_string; that string is not
                // placed in the result.
                if (imageUri != null) {
                    EncodeImage();
                }
                description = inputDescription.getText().toString();
                    // Reuses the launching intent, so every extra it arrived with goes back to the
                    // caller; the bundle below overwrites path, thumb and who.
                    Intent intent = getIntent();

                    Bundle bundle = new Bundle();

                    bundle.putString("path", path);
                    // The typed description goes under the thumb key, and who is always Image,
                    // even after a video preview.
                    bundle.putString("thumb", description);
                    bundle.putString("who", "Image");

                    intent.putExtras(bundle);

                    setResult(RESULT_OK, intent);
                    finish();

            }
        });

        imageViewCnacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The empty intent carries no data, so the caller gets only the canceled code.
                setResult(RESULT_CANCELED,intent);
                finish();
            }
        });
    }


    /**
     * Base64.DEFAULT wraps the output into lines; compressImage receives the path part of
     * imageUri, which for a plain file path string is that path.
     */
    private void EncodeImage()
    {
        byte[] b = ImageUtils.compressImage(imageUri.getPath());

        encode_image_string = Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    public void onBackPressed() {
        // Playback is paused before the result is set and the activity finishes.
        if (videoView.isPlaying()){
            videoView.pause();
        }
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        super.onBackPressed();
    }
}
