/*
 * Shows the photos of one house in a full-width dialog with a ViewPager and a dot indicator.
 * onCreate reads the house and image ids from the Intent, sends a viewer-count update when online
 * and, for a positive image id, starts the photo download and builds the dialog. The download task
 * fills the data list that the pager adapter also holds, and refreshes the adapter as it adds
 * images. A share row in the dialog draws the shown page into a bitmap, saves it as a PNG and
 * sends it with ACTION_SEND to one fixed app package.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewHousePhotoActivity extends AbstractActivity implements View.OnTouchListener {

    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;
    String house_id;
    String default_image_id;
    ImageView imageViewBackground;
    LinearLayout linearLayout1;
    /**
     * The same list object is handed to CustomPagerAdapter, so items added by DownloadPhotos
     * appear after notifyDataSetChanged.
     */
    private ArrayList<ImageInfo> data;
    private ProgressBar progressBar;
    LinearLayout rowInstagramBar;
    DotsIndicator dotsIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_house_photo);

        imageViewBackground=(ImageView) findViewById(R.id.background_image);
        linearLayout1=(LinearLayout)findViewById(R.id.ivLayout1);

        data = new ArrayList<ImageInfo>();

        try {
            house_id = getIntent().getStringExtra("house_id");
            default_image_id=getIntent().getStringExtra("image_id");
        }
        catch (Exception e){}
        ConnectionDetector cd;

        cd = new ConnectionDetector(PreviewHousePhotoActivity.this);
        // The viewer update is only attempted with a connection; without one the user just sees a
        // no-network toast.
        if(cd.isInternetConnected()) {
            try {
                new UpdateNumberOfViewer().execute();
            }
            catch (Exception e){}
        }
        else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }


        // image_id must be a numeric extra; parseInt of a missing (null) extra throws
        // NumberFormatException. A value of 0 or less opens no dialog.
        if(Integer.parseInt(default_image_id)>0) {
            String default_image_Url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + house_id + "/" + default_image_id + ".JPG";

            // init runs first, but the task's onPostExecute runs on the main thread only after
            // onCreate returns, so showPopupHousePhotos has already created mCustomPagerAdapter by
            // then.
            init();
            showPopupHousePhotos();
        }

    }

    private  void init(){

        ConnectionDetector connectionDetector= new ConnectionDetector(PreviewHousePhotoActivity.this);
        if(connectionDetector.isInternetConnected()) {
            try {
                new DownloadPhotos(PreviewHousePhotoActivity.this).execute();
            }

            catch (Exception e) {
            }
        }
        else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the house id to the photo list endpoint and turns each entry of the JSON "result"
     * array into an ImageInfo in the shared data list.
     */
    public class DownloadPhotos extends AsyncTask<Void, Void, String> {
        private boolean running = true;

        public DownloadPhotos(Context context) {

        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            String z = null;

            // The body runs at most once, because both success and any exception clear running.
            while (true && running) {
                try {

                    OkHttpClient client = new OkHttpClient();

                    RequestBody formBody = new FormBody.Builder().add("type", "json")
                            .add("house_id", house_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DOWNLOAD_HOUSE_PHOTOS)
                            .post(formBody)
                            .build();
                    okhttp3.Response response = client.newCall(request).execute();
                    // The body text becomes the result; if the call throws, z stays null and
                    // onPostExecute shows the try-later toast.
                    z = response.body().string();

                    running = false;

                } catch (Exception e) {
                    running = false;
                }

            }
            return z;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String result_all_images = "";

            try {
                // The assignment comes before logging, so the try only guards the log call.
                result_all_images = result;

                Log.e("resp_load_all_images", result_all_images);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null body means the request failed, and the method returns after asking to try
            // later.
            if (result_all_images == null) {
                Toast.makeText(PreviewHousePhotoActivity.this, getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                // The reply must be a JSON object with a "result" array. A missing or wrong
                // "result" throws JSONException and, like an empty array, shows "No image".
                JSONObject json_data = new JSONObject(result_all_images);


                JSONArray all_images_result = json_data.getJSONArray("result");
                if (all_images_result != null && all_images_result.length() > 0) {

                    for (int i = 0; i < all_images_result.length(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        try {
                            JSONObject e = all_images_result.getJSONObject(i);

                            // Absent or JSON-null keys keep their defaults: image id "0",
                            // description "Nan" (shown as empty) and description id "0". An image
                            // id of "0" later blocks sharing.
                            String image_id="0";
                            boolean containsImage=e.has("image_id");

                            if(containsImage && !e.isNull("image_id"))
                             image_id=e.getString("image_id");

                            String image_desc = "Nan";
                            boolean containsDesc=e.has("description");

                            if(containsDesc && !e.isNull("description")) {
                                image_desc = e.getString("description");
                            }


                            String desc_id = "0";

                            boolean containsDesc_id=e.has("description_id");

                            if(containsDesc_id && !e.isNull("description_id"))
                                desc_id = e.getString("description_id");

                            // Thumbnail and large image share the path house id / image id .JPG on
                            // two different base URLs.
                            String thumbnail_image_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + house_id + "/" + image_id + ".JPG";

                            String bigger_image_url = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL + "/" + house_id + "/" + image_id + ".JPG";

                            if(image_desc.equals("Nan"))
                                image_desc="";

                            imageInfo.setImage_id(image_id);
                            imageInfo.setDescription(image_desc);
                            imageInfo.setDesc_id(desc_id);
                            imageInfo.setThumbnail_image_url(thumbnail_image_url);
                            imageInfo.setBigger_image_url(bigger_image_url);
                            data.add(imageInfo);

                        } catch (JSONException e) {
                        }

                        // The adapter is notified once per array entry, even when that entry
                        // failed to parse and was skipped.
                        mCustomPagerAdapter.notifyDataSetChanged();
                    }

                }
                else
                    Toast.makeText(PreviewHousePhotoActivity.this, "No image", Toast.LENGTH_SHORT).show();


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(PreviewHousePhotoActivity.this, "No image", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Posts the house id to the viewer update endpoint. The reply only counts as success when
     * "connection" is 1, and nothing on screen changes either way; all errors are swallowed.
     */
    public class UpdateNumberOfViewer extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {

            String z = null;

            try {

                OkHttpClient client = new OkHttpClient();

                RequestBody formBody = new FormBody.Builder().add("type", "json").add("house_id", house_id)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.UPDATE_VIEWERS)
                        .post(formBody)
                        .build();
                okhttp3.Response response = client.newCall(request).execute();
                z = response.body().string();
            } catch (Exception e) {

            }

            return z;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String resulta="";

            try {
                resulta=result;
                Log.e("result_viewers",resulta);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject json_data = new JSONObject(resulta);

                // toString lets "connection" arrive as either a JSON number or a string.
                int code= Integer.parseInt(json_data.get("connection").toString());

                if(code==1){
                    ///////Success
                    final int imageId= Integer.parseInt(json_data.get("image_id").toString());
                }

            } catch (Exception e) {

            }


        }
    }
    /**
     * Loads the URL through a 25-radius blur, fitted to the view size and centre-cropped. fit
     * waits until the view has been measured.
     */
    private ImageView setImageBackground(int position, final ImageView imageView,String url) {
        ImageView currentImageView = imageView;

        Transformation transformation_blur=new Transformation() {

            @Override
            public String key() {
                return "blur()";
            }

            @Override
            public Bitmap transform(Bitmap source) {

                Bitmap blurred=Blur.fastblur(PreviewHousePhotoActivity.this, source, 25);
                // Picasso expects the source bitmap to be recycled when the transform returns a
                // different bitmap.
                source.recycle();
                return blurred;
            }
        };


        Picasso.with(currentImageView.getContext())
                .load(Uri.parse(url))
                .transform(transformation_blur)
                .fit()
                .centerCrop()
                .into(currentImageView);

        return currentImageView;
    }

    private ImageView setHouseImagePop(int position, final ImageView imageViewRoom, Uri uri) {
        ImageView currentImageView = imageViewRoom;


        Transformation transformation_blur=new Transformation() {

            @Override
            public String key() {
                return "blur()";
            }

            @Override
            public Bitmap transform(Bitmap source) {

                Bitmap blurred=Blur.fastblur(PreviewHousePhotoActivity.this, source, 25);
                source.recycle();
                return blurred;
            }
        };
        // The progress bar is shown before the request and hidden again in both callbacks, so it
        // never stays visible after a finished load.
        progressBar.setVisibility(View.VISIBLE);


        Picasso.with(currentImageView.getContext())
                .load(uri)
                .fit()
                .centerCrop()
                .into(currentImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });

        return currentImageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so normal view handling goes on.
        return false;
    }

    private void showPopupNoImage(){
        // Builds the same untitled, full-width dialog as showPopupHousePhotos but without the
        // pager.
        final Dialog dialog = new Dialog(PreviewHousePhotoActivity.this,R.style.DialogTheme);        //create dialog object and set custom style
        View layout = getLayoutInflater().inflate(R.layout.layout_pop_view_image, null);    //generate layout from .xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        //hide title bar before setting xml layout
        dialog.setContentView(layout);        //show layout in dialog
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);        //set dialog size
        // Touching outside does not close the dialog; only the back key below does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    finish();
                }

                // Returning true consumes every key while the dialog is shown, so back is the only
                // key with an effect: it closes the dialog and the activity together.
                return true;
            }
        });
    }

    private void showPopupHousePhotos(){
        final Dialog dialog = new Dialog(PreviewHousePhotoActivity.this,R.style.DialogTheme);        //create dialog object and set custom style
        View layout = getLayoutInflater().inflate(R.layout.layout_pop_view_image, null);    //generate layout from .xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        //hide title bar before setting xml layout
        dialog.setContentView(layout);        //show layout in dialog
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);        //set dialog size
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    finish();
                }

                return true;
            }
        });

        // The list is usually still empty here; DownloadPhotos fills it later and notifies this
        // adapter.
        mCustomPagerAdapter=new CustomPagerAdapter(dialog.getContext(),data);
        mViewPager = (ViewPager) layout.findViewById(R.id.pager);

        rowInstagramBar=(LinearLayout)layout.findViewById(R.id.linear_share_to_insta);

        mViewPager.setAdapter(mCustomPagerAdapter);

        /**
         *  View pager Indicator
         */
        dotsIndicator=(DotsIndicator)layout.findViewById(R.id.dots_indicator);

        // The indicator is attached after setAdapter, so its dots follow the adapter's page count.
        dotsIndicator.setViewPager(mViewPager);

        rowInstagramBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    // The capture is taken from the dialog's own view tree, so the bitmap is the
                    // page as displayed, description included.
                    final View insideView = mViewPager.getRootView().findViewById(R.id.pop_view_image); // Capture view in memory (Bitmap)

                    final Bitmap b = PreviewHousePhotoActivity.getBitmapFromView(insideView);

                    if (b == null)
                        Toast.makeText(PreviewHousePhotoActivity.this, "Null", Toast.LENGTH_SHORT).show();

                    else{
                        // The shared item is the current page. With an empty list get throws and
                        // the catch below only prints the trace.
                        shareWithInsta(data.get(mViewPager.getCurrentItem()),b);
                    }



                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Draws the view onto a new ARGB_8888 bitmap of its current size, over its background or over
     * white when it has none. The view must already be laid out, because createBitmap throws for a
     * width or height of zero.
     */
    public static Bitmap getBitmapFromView(View v) {

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) bgDrawable.draw(c);
        else
            c.drawColor(Color.WHITE);
        v.draw(c);
        return b;
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shares only images with an id above 0. getPackageInfo throws NameNotFoundException when the
     * target package is absent, and that leads to the not-installed toast. setPackage limits the
     * chooser to that app.
     */
    private void shareWithInsta(ImageInfo imageInfo, Bitmap bitmapImage){


        PackageManager pm = getPackageManager();
        Intent waIntent = new Intent(Intent.ACTION_SEND);

        String imageUrl = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL + "/" + house_id + "/" + imageInfo.getImage_id() + ".JPG";

        if (Integer.parseInt(imageInfo.getImage_id())>0) {

            try {

                waIntent.setType("image/*");
                // Throws NameNotFoundException when Instagram is missing
                pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                waIntent.setPackage("com.instagram.android");
                try {
                    Uri localBitmapUri = getLocalBitmapUri(bitmapImage);
                    waIntent.putExtra(Intent.EXTRA_STREAM, localBitmapUri);
                    startActivity(Intent.createChooser(waIntent, "Share with"));


                } catch (Exception e) {

                    e.printStackTrace();
                }


            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(this, "Instagram not installed", Toast.LENGTH_SHORT)
                        .show();
            }catch (Exception e) {
                Log.e("Whats Fail", e.toString());
            }

        }
        else
            Toast.makeText(this, getString(R.string.no_image_to_share), Toast.LENGTH_SHORT)
                    .show();


    }

    /**
     * Writes the bitmap as a PNG into the public Downloads folder, named with the current
     * millisecond time so shares do not overwrite each other. Returns a file Uri, or null on an
     * IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {


            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // mkdirs creates the Downloads folder when it is missing, so opening the stream does
            // not fail for a missing parent.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
