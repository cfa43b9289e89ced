/*
 * Lets the user view, replace or delete their profile photo. On start it reads the user and image
 * ids from CacheUserProfile and, when the image id is positive, loads the server thumbnail through
 * Picasso without caching. Tapping the image or the edit menu item opens an option dialog.
 * Choosing a photo goes from the gallery picker to the cropper, then Base64-encodes the cropped
 * file into a field and posts it with UpdateImageProfile. Deleting posts the cached image id with
 * DeleteProfile. Both tasks hide the shared progress bar and, on success, write the new image id
 * back to the cache, which later actions read.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PreviewImageActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView imageViewProfile;
    /**
     * Request code for the gallery picker, matched again in onActivityResult.
     */
    private final int PICK_IMAGE_GALLEY=2;
    private Uri imageUri;
    CacheUserProfile cache;
    /**
     * encode_image_string keeps its "null" text until EncodeImage runs; user_id is overwritten
     * from the cache in onCreate and is read by both upload tasks.
     */
    private String encode_image_string = "null",user_id="0",image_id="0";
    private ProgressBar recyclerProgressBar;

    /**
     * showOptions relies on this order: index 0 deletes, index 1 picks a photo, and index 2 only
     * dismisses the dialog.
     */
    CharSequence[] options = new CharSequence[]{ "Delete Photo","Choose Photo","Cancel"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the toolbar's start and end content insets.
        toolbar.setContentInsetsAbsolute(0,0);
        // The try keeps a failing action-bar setup from stopping the rest of onCreate.
        try{
            getSupportActionBar().setTitle(getString(R.string.edit_title_caption));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }catch (Exception e){
            e.printStackTrace();
        }
        cache = new CacheUserProfile(this);
        recyclerProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        imageViewProfile = (ImageView)findViewById(R.id.profile_user_image);
        imageViewProfile.setOnClickListener(this);
        this.user_id = cache.getUser_id();
        this.image_id = cache.getImage_id();
        String image_id = cache.getImage_id();
        // Only a positive cached id means a server photo exists; the "0" written after a delete
        // leaves the view empty. For example, user 5 with image 12 loads the thumbnail base URL
        // followed by "/5/12.JPG".
        if (Integer.parseInt(image_id) > 0){
            String url = Urls.IMAGE_PROFILE_THUMBNAIL_URL+"/"+cache.getUser_id()+"/"+image_id+".JPG";
            Log.e("Picha yako",url);
            setImageLocal(Uri.parse(url), imageViewProfile);
        }
    }

    /**
     * NO_CACHE and NO_STORE stop Picasso from reading or writing its memory cache, so a photo
     * replaced at the same URL or file shows its new content.
     */
    private void setImageLocal(Uri uri,ImageView image){
        Picasso.with(image.getContext())
                .load(uri)
                .transform(new CircleTransform())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(image);

    }
    /**
     * Centre-crops a bitmap to a square. For a 400x300 source, size is 300, x is 50 and y is 0.
     * The source is recycled only when a new bitmap was created, and key() names the
     * transformation for Picasso.
     */
    public class CropSquareTransformation implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            if (squared != source) {
                source.recycle();
            }
            return squared;
        }
        @Override public String key() { return "square()"; }
    }

    /**
     * Asks any app handling ACTION_GET_CONTENT for an image; the choice returns to
     * onActivityResult under PICK_IMAGE_GALLEY.
     */
    private void PickImageFromGallary() {
        Intent cameraintent = new Intent();
        cameraintent.setType("image/*");
        cameraintent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(cameraintent,"Chagua Picha"),PICK_IMAGE_GALLEY);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picking is two steps: the gallery result starts the cropper, and the cropper's own
        // result comes back through this same method under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == PICK_IMAGE_GALLEY && resultCode == RESULT_OK)
            CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON).start(this);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The order matters: EncodeImage reads imageUri, and the upload task reads the
                // string EncodeImage writes, so both must run before execute().
                imageUri = result.getUri();
                cache.setImg_local(imageUri.toString());
                setImageLocal(imageUri,imageViewProfile);
                EncodeImage();
                try{
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    new UpdateImageProfile().execute();
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the exception text is shown and no upload starts.
                Exception error = result.getError();
                Toast.makeText(this, String.valueOf(error), Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Compresses the image at the cropped file's path with ImageUtils, then Base64-encodes the
     * bytes; DEFAULT mode inserts line breaks into the text.
     */
    private void EncodeImage() {
        byte[] imageData = ImageUtils.compressImage(imageUri.getPath());
        encode_image_string =Base64.encodeToString(imageData, Base64.DEFAULT);
    }

    @Override
    public void onClick(View v) {
        // Only the profile image view registers this listener.
        int i=v.getId();
        if(i==R.id.profile_user_image){
            showOptions();
        }
    }

    private void showOptions() {
        AlertDialog.Builder build=new AlertDialog.Builder(this);
        build.setTitle("Choose option");
        build.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first for every choice, including Cancel.
                dialog.dismiss();
                if(which==0){
                    try{
                        // A delete request is sent only when the cached id is positive; with "0"
                        // the choice does nothing.
                        int image_id=Integer.parseInt(cache.getImage_id());
                        if(image_id>0){
                            recyclerProgressBar.setVisibility(View.VISIBLE);
                            new DeleteProfile(PreviewImageActivity.this).execute();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(which==1){
                    PickImageFromGallary();
                }

            }
        });
        build.show();
    }
    /**
     * Uploads the encoded image for user_id and updates the cache with the image id the server
     * returns.
     */
    public class UpdateImageProfile extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... voids) {
            // Stays null if building the request, the call or reading the body throws.
            String result = null;
            Log.e("EcodedImg", encode_image_string);
            Log.e("UserID", user_id);
            try {
                OkHttpClient client = new OkHttpClient();
                // Posts type, encoded_image and user_id as form fields; the image is the whole
                // Base64 string.
                RequestBody body = new FormBody.Builder()
                        .add("type","json")
                        .add("encoded_image", encode_image_string)
                        .add("user_id",user_id)
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_UPDATE_IMG_PROFILE_URL)
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();

                // Reads the whole response body as text.
                final String responseBody = response.body().string();
                result = responseBody;
            }catch (Exception e){
                // result stays null; onPostExecute reports the failure
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so it can hide the progress bar and show toasts.
            recyclerProgressBar.setVisibility(View.INVISIBLE);
            try {
                // The try covers the null result left by a failed request.
                Log.e("result_img", s);
            }catch (Exception e){
                e.printStackTrace();
            }
            JSONObject account_res = null;
            try{
                // A null or non-JSON result throws here and shows the failure toast. A reply whose
                // connection is anything other than 1 is ignored silently.
                account_res = new JSONObject(s);
                int result = Integer.parseInt(account_res.get("connection").toString());
                if (result==1){
                    int image_id = Integer.parseInt(account_res.get("image_id").toString());
                    // For example, with user 5 and image_id 12, the stored URLs end in "/5/12.JPG"
                    // under the thumbnail and large bases.
                    if (image_id > 0){
                        String image_id_string = account_res.get("image_id").toString();
                        String thumbnail_img_url = Urls.IMAGE_PROFILE_THUMBNAIL_URL+"/"+user_id+"/"+image_id_string+".JPG";
                        String large_img_url = Urls.IMAGE_PROFILE_LARGE_URL+"/"+user_id+"/"+image_id_string+".JPG";
                        Log.e("thumbnail_img_url",thumbnail_img_url);
                        Log.e("large_img_url",large_img_url);
                        // Caching the new id means a later delete or restart uses this photo.
                        cache.setThumbnail_url(thumbnail_img_url);
                        cache.setLarge_url(large_img_url);
                        cache.setImage_id(image_id_string);
                    }else {
                        Toast.makeText(PreviewImageActivity.this,getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
                    }

                }

            }catch (Exception e){
                Toast.makeText(PreviewImageActivity.this,getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
            }

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item reopens the option dialog, and the home arrow closes the activity.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_bar_edit:
                showOptions();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts the cached image id for deletion, with a cancelable wait dialog shown while it runs.
     */
    public class DeleteProfile extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        /**
         * Both branches of the loop set this to false, so the request is attempted at most once.
         */
        private boolean running = true;
        public DeleteProfile(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Cancelling the dialog cancels the task; a cancelled AsyncTask skips onPostExecute,
            // so onCancelled hides the progress bar in that case.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DeleteProfile.this.cancel(true);
                }
            });

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            recyclerProgressBar.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            // A failed attempt leaves result null and still ends the loop.
            while (running){
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = new FormBody.Builder()
                            .add("type","json")
                            .add("user_id",user_id)
                            .add("image_id", cache.getImage_id())
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_DELETE_USER_PROFILE)
                            .post(body)
                            .build();

                    Response response = client.newCall(request).execute();

                    final String responseBody = response.body().string();
                    result = responseBody;
                    running = false;
                }catch (Exception e){
                    running = false;
                }
            }

            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject account_res;
            recyclerProgressBar.setVisibility(View.INVISIBLE);
            // Dismisses the wait dialog only if it is still on screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try{
                Log.e("result_img_delete",result);
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                account_res = new JSONObject(result);
                int result_resp = Integer.parseInt(account_res.get("connection").toString());
                if (result_resp==1){
                    // parseBoolean gives true only for the text "true", ignoring case; any other
                    // value counts as not deleted.
                    boolean deleted=Boolean.parseBoolean(account_res.get("deleted").toString());
                    if(deleted){
                        // Resetting the id to "0" makes the next delete choice do nothing and
                        // keeps onCreate from loading a photo.
                        cache.setImage_id("0");
                        imageViewProfile.setImageDrawable(null);
                        Toast.makeText(PreviewImageActivity.this,getString(R.string.succeful),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(PreviewImageActivity.this,getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
                    }

                }
            }catch (Exception e){
                // A null or malformed result lands here and shows the failure toast.
                Log.e("BAd",e.toString());
                Toast.makeText(PreviewImageActivity.this,getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
