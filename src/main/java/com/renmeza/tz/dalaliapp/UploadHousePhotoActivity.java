/*
 * Lets the user view, add and remove photos of one house, whose id arrives as the "house_id"
 * intent extra. On start and on refresh, DownloadPhotos posts house_id and appends the server's
 * entries to the shared data list that backs the RecyclerView. Picking a photo goes through the
 * gallery chooser, then the crop screen, then compression and Base64 encoding into
 * encode_image_string. AddPhoto posts that string with a description and prepends the new image,
 * and DeletePhoto removes the entry at selected_position. Each task finishes on the main thread by
 * notifying the adapter and updating the "n/4" counter and the upload row, which is hidden once
 * more than three images are listed.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the click listener for its own header controls and as the adapter's item
 * listener, so both paths share selected_position, encode_image_string and image_description with
 * the three tasks.
 */
public class UploadHousePhotoActivity extends AbstractActivity implements View.OnClickListener,CustomImageOnItemClickListener {
    private static final String TAG = "UploadHousePhotoActivity";

    /**
     * Request code that tells the gallery result apart from the crop result in onActivityResult.
     */
    private final int PICK_IMAGE_GALLEY =2;
    private TextView countImages;
    private ImageView imageViewHouse, imageViewDeletebtn, imageViewUploadbtn,backArrow,imageViewRefresh;
    private LinearLayout layoutRowBoxUpload;
    private AdapterSelectedImages adapter;
    /**
     * The same list instance is handed to the adapter in init, so every add, remove or clear must
     * be followed by a notify call for the rows to match.
     */
    private ArrayList<ImageInfo> data;
    RecyclerView recyclerView;
    EditText editTextDescription;
    private ProgressBar recyclerProgressBar;
    private Uri imageUri;
    /**
     * house_id is sent with every request and forms part of every image URL; image_description is
     * read by AddPhoto when it builds its form.
     */
    String house_id,image_description="";
    /**
     * Holds the Base64 text of the last cropped image; it is cleared after an upload succeeds.
     */
    private String user_id ="0",encode_image_string;
    /**
     * Index into data for the row being replaced or deleted; -1 marks a pick made from the header
     * image rather than a row.
     */
    int selected_position=0;
    private Uri url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_house_photo);

       countImages = (TextView) findViewById(R.id.tvCount);
       imageViewHouse = (ImageView)findViewById(R.id.image_view_house);
       imageViewDeletebtn = (ImageView)findViewById(R.id.image_delete_icon);
       imageViewUploadbtn = (ImageView)findViewById(R.id.image_upload_icon);
       backArrow = (ImageView)findViewById(R.id.ivBackArrow);
       recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
       editTextDescription = (EditText) findViewById(R.id.description);
       layoutRowBoxUpload = (LinearLayout) findViewById(R.id.relLayout3);
       imageViewRefresh  = (ImageView) findViewById(R.id.ivRefresh);

        imageViewUploadbtn.setOnClickListener(this);
        imageViewDeletebtn.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        imageViewHouse.setOnClickListener(this);
        imageViewRefresh.setOnClickListener(this);

        // A missing extra leaves house_id null.
        try {
            Intent myIntent = getIntent();
            house_id = myIntent.getStringExtra("house_id");
        }catch (Exception e){}


        init();
    }

    private void init() {

        // The list and adapter are built before the download starts, so DownloadPhotos appends
        // into a list that is already bound to the view.
        data = new ArrayList<>();
        adapter = new AdapterSelectedImages(UploadHousePhotoActivity.this, data);
        adapter.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(UploadHousePhotoActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Without a connection the list stays empty and only a toast is shown.
        ConnectionDetector cd = new ConnectionDetector(UploadHousePhotoActivity.this);
        if (cd.isInternetConnected()) {
            try {
                DownloadPhotos downloadPhotos = new DownloadPhotos( UploadHousePhotoActivity.this);
                downloadPhotos.execute();
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(UploadHousePhotoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    //pick image from gallary
    private void PickImageFromGallary(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_GALLEY);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data){

        // First stage: the picked image is passed to the crop screen, whose result comes back as a
        // second call with the crop library's request code.
        if(requestCode==PICK_IMAGE_GALLEY && resultCode==RESULT_OK){

            CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(UploadHousePhotoActivity.this);

        }

        // Second stage: the crop result, handled separately from the gallery branch above.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                // EncodeImage and setImageProfile both read imageUri, so it must be stored before
                // either runs.
                imageUri = result.getUri();

                EncodeImage();
                adapter.notifyItemChanged(selected_position);
                // The crop is not in the list yet, so the count is unchanged here; with two listed
                // images it shows "2/4".
                countImages.setText(Integer.toString(this.data.size()) + "/4");
                setImageProfile(imageUri);
                try {
                    recyclerProgressBar.setVisibility(View.VISIBLE);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

    }
    // encode images
    private void EncodeImage() {
        // The cropped file is compressed first and the bytes are then Base64-encoded;
        // Base64.DEFAULT wraps the output with line breaks.
        byte[] imageArray = ImageUtils.compressImage(imageUri.getPath());
        encode_image_string = Base64.encodeToString(imageArray, Base64.DEFAULT);
    }

    private void setImageProfile(Uri uri){
        // Shows the crop in the header as a 120x120 centre-cropped preview, with the grid
        // placeholder while loading.
        Picasso.with(imageViewHouse.getContext())
                .load(uri)
                .placeholder(R.mipmap.grid_bg)
                .resize(120, 120)
                .centerCrop()
                .into(imageViewHouse);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The header delete button, like a row's delete, goes through DeleteAlert before
            // DeletePhoto runs on the current selected_position.
            case R.id.image_delete_icon:

                ConnectionDetector cd = new ConnectionDetector(this);
                if (cd.isInternetConnected()) {
                    try {
                        if (selected_position >= 0 && selected_position < data.size())
                            DeleteAlert();
                        else
                            Toast.makeText(this, R.string.try_leter, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivRefresh:
                ConnectionDetector cdr = new ConnectionDetector(this);
                if (cdr.isInternetConnected()) {
                    try {
                        // DownloadPhotos only appends, so the list is cleared first; without this
                        // a refresh would list every photo twice.
                        data.clear();
                        adapter.notifyDataSetChanged();
                        new DownloadPhotos(this).execute();

                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_upload_icon:

                ConnectionDetector cd_upload = new ConnectionDetector(this);
                if (cd_upload.isInternetConnected()) {
                    try {
                        // Uploads only when an encoded image exists, taking the description from
                        // the header field.
                        if(encode_image_string != null && encode_image_string.length()>0){
                            image_description = editTextDescription.getText().toString();
                            new AddPhoto(this).execute();
                        }else {
                            Toast.makeText(UploadHousePhotoActivity.this, R.string.prompt_user_add_photo, Toast.LENGTH_SHORT).show();
                        }



                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_view_house:
                // -1 marks that the pick came from the header image, not from a row.
                selected_position =-1;
                PickImageFromGallary();
                break;
            case R.id.ivBackArrow:
                finish();
                break;
        }
    }

    /**
     * Row callbacks from the adapter: p is the tapped row's position in the data argument.
     */
    @Override
    public void onItemClick(View v, int p, List<ImageInfo> data) {

        switch (v.getId()){
            // Stores p so that the later crop result notifies this row, then opens the picker.
            case R.id.imageShare:
                  selected_position = p;
                  PickImageFromGallary();
                  break;
            case R.id.image_delete_icon:
                selected_position = p;
                // Deletion happens only when the user confirms in the dialog.
                DeleteAlert();

                break;
            case R.id.image_upload_icon:

                ConnectionDetector cd_upload = new ConnectionDetector(UploadHousePhotoActivity.this);
                if (cd_upload.isInternetConnected()) {
                    try {
                        if(encode_image_string != null && encode_image_string.length()>0){
                            // The caption is looked up in the whole row view at position p.
                            EditText editTextDescription = (EditText) recyclerView.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.caption);
                            // The description is written to the tapped row p; AddPhoto then
                            // sends it with the image.
                            data.get(p).setDescription(editTextDescription.getText().toString());
                            adapter.notifyDataSetChanged();
                            image_description = data.get(p).getDescription();
                            new AddPhoto(this).execute();
                        }else {
                            Toast.makeText(UploadHousePhotoActivity.this, R.string.prompt_user_add_photo, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(UploadHousePhotoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }
    /**
     * Confirmation dialog: Cancel just closes it, while Yes checks the connection again and starts
     * DeletePhoto for selected_position.
     */
    private void DeleteAlert(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.delete_alert));

        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        adb.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                ConnectionDetector cd = new ConnectionDetector(UploadHousePhotoActivity.this);
                if (cd.isInternetConnected()) {
                    try {
                        new DeletePhoto(UploadHousePhotoActivity.this).execute();
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(UploadHousePhotoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        adb.create().show();
    }
    @Override
    public void onItemLongClick(View v, int p, List<ImageInfo> data) {

    }

    // sub  class class add new image
    public class AddPhoto extends AsyncTask<Void, Void, String> {
        /**
         * Shows a cancelable progress dialog; cancelling it cancels the task, and AsyncTask then
         * calls onCancelled instead of onPostExecute, so the list is left as it was.
         */
        private final ProgressDialog progressDialog;
        private boolean running = true;
        public AddPhoto(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AddPhoto.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String str = null;
            // The body runs once: success and failure both clear running.
            while (running) {
                try {

                    OkHttpClient client = new OkHttpClient();

                    // The image, description and house_id are read from the activity when the
                    // background thread builds the form.
                    FormBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("encoded_image",encode_image_string)
                            .add("image_description", image_description)
                            .add("house_id",house_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_UPDATE_IMG_HOUSE)
                            .post(formBody)
                            .build();

                    // Blocking call on the worker thread; the body is the server's JSON reply.
                    str = client.newCall(request).execute().body().string();

                    running = false;



                } catch (Exception e) {
                    // On failure str stays null, and onPostExecute skips all parsing.
                    running = false;
                }
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                // The try keeps a failure while logging from skipping the dismiss below.
                Log.e("resp", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();

            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A reply counts as a success only when "connection" is nonzero and "image_id"
                    // is positive; any other reply or a parse error leaves the list unchanged.
                    if (Integer.parseInt(jsonObject.get("connection").toString()) != 0) {

                        if (Integer.parseInt(jsonObject.getString("image_id")) > 0) {

                            Toast.makeText(getApplicationContext(), getString(R.string.image_uploded),
                                    Toast.LENGTH_SHORT).show();
                            // URLs are built on the client from house_id and the new id; for house
                            // "12" and id "57" the path ends in "/12/57.JPG".
                            String image_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/"+ house_id + "/"+ jsonObject.getString("image_id")+ ".JPG";
                            String image_url_large = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL + "/"+ house_id + "/"+ jsonObject.getString("image_id")+ ".JPG";
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setImage_id(jsonObject.getString("image_id"));
                            imageInfo.setBigger_image_url(image_url_large);
                            imageInfo.setThumbnail_image_url(image_url);
                            imageInfo.setDescription(image_description);
                            // Inserted at index 0 so the newest upload shows first.
                            data.add(0,imageInfo);
                            adapter.notifyDataSetChanged();
                            // Resets the preview and the description field for the next upload.
                            imageViewHouse.setImageResource(R.drawable.add_photo_three);
                            editTextDescription.setText("");
                            encode_image_string = null;

                            // With four or more images, e.g. size 4, the upload row is hidden;
                            // with three or fewer it shows.
                            if(data.size()>3){
                                layoutRowBoxUpload.setVisibility(View.GONE);

                            }else {
                                layoutRowBoxUpload.setVisibility(View.VISIBLE);
                            }

                            countImages.setText(Integer.toString(data.size()) +"/4");
                        } else {
                            Toast.makeText(getApplicationContext(),getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }
    // sub class delete image from house images list
    public class DeletePhoto extends AsyncTask<Void, Void, String> {
        /**
         * Deletes the entry at selected_position on the server and then removes it from the list.
         */
        private final ProgressDialog progressDialog;
        private boolean running = true;
        public DeletePhoto(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DeletePhoto.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String str = null;
            while (running) {
                try {

                    OkHttpClient client = new OkHttpClient();

                    FormBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("image_id",data.get(selected_position).getImage_id())
                            .add("house_id",house_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_DELETE_HOUSE_PHOTO)
                            .post(formBody)
                            .build();

                    str = client.newCall(request).execute().body().string();

                    running = false;



                } catch (Exception e) {
                    running = false;
                }
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                Log.e("resp_delete", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();

            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (Integer.parseInt(jsonObject.get("connection").toString()) != 0) {

                        // Only a positive "delete" value counts as success; anything else shows
                        // the retry toast.
                        if (Integer.parseInt(jsonObject.getString("delete")) > 0) {


                            // Removes by index, so later rows shift down by one; removing index 1
                            // of three moves the old index 2 to index 1.
                            data.remove(selected_position);
                            adapter.notifyDataSetChanged();
                            // Dropping from four to three images shows "3/4" and brings the upload
                            // row back.
                            countImages.setText(Integer.toString(data.size()) +"/4");
                            if(data.size()>3){
                                layoutRowBoxUpload.setVisibility(View.GONE);

                            }else {
                                layoutRowBoxUpload.setVisibility(View.VISIBLE);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(),getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    //Sub class to download all Photos for selected row
    public class DownloadPhotos extends AsyncTask<Void, Void, String> {
        /**
         * Fetches every photo entry for house_id and appends it to data.
         */
        private final ProgressDialog progressDialog;
        private boolean running = true;
        public DownloadPhotos(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DownloadPhotos.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String str = null;
            while (running) {
                try {

                    OkHttpClient client = new OkHttpClient();

                    // Only house_id identifies which photos to return.
                    FormBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("house_id",house_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DOWNLOAD_HOUSE_PHOTOS)
                            .post(formBody)
                            .build();

                    str = client.newCall(request).execute().body().string();

                    running = false;



                } catch (Exception e) {
                    running = false;
                }
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                Log.e("resp_load_all_images", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();

            // A null or empty reply leaves the list as it is, without a toast.
            if (result != null && !result.isEmpty()) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a "result" array throws, and the outer catch leaves the list
                    // unchanged.
                    JSONArray jsonArray  = jsonObject.getJSONArray("result");
                    if (jsonArray!=null && jsonArray.length()>0){
                        for (int i=0; i <jsonArray.length(); i++){
                            // an entry that fails to parse is skipped
                            try {
                                ImageInfo imageInfo = new ImageInfo();
                                JSONObject jobs = jsonArray.getJSONObject(i);
                                // A missing or null id falls back to "0", which gives a URL ending
                                // in "/0.JPG".
                                String image_id ="0";
                                if(jobs.has("image_id") && !jobs.isNull("image_id")){
                                    image_id = jobs.getString("image_id");
                                }

                                // "Nan" marks a missing description and becomes empty below, so a
                                // stored description that is literally "Nan" also shows as empty.
                                String description ="Nan";
                                if(jobs.has("description") && !jobs.isNull("description")){
                                    description = jobs.getString("description");
                                }
                                String description_id ="0";
                                if(jobs.has("description_id") && !jobs.isNull("description_id")){
                                    description_id = jobs.getString("description_id");
                                }
                                // Both URLs come from house_id and image_id, not from the reply,
                                // in the same form AddPhoto uses.
                                String thumbnailImageUrl = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL +"/"+house_id+"/" +  image_id +".JPG";
                                String bigerImageUrl = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL +"/"+house_id+"/" +  image_id +".JPG";
                                Log.e("Image Url", thumbnailImageUrl);
                                if(description.equals("Nan")){
                                    description ="";
                                }

                                imageInfo.setImage_id(image_id);
                                imageInfo.setDescription(description);
                                imageInfo.setDesc_id(description_id);
                                imageInfo.setThumbnail_image_url(thumbnailImageUrl);
                                imageInfo.setBigger_image_url(bigerImageUrl);
                                // Entries are appended in the order the server sent them.
                                data.add(imageInfo);
                            } catch (JSONException e) {
                            }


                        }

                        // The adapter is notified once, after the whole array has been added.
                        adapter.notifyDataSetChanged();
                        countImages.setText(Integer.toString(data.size()) +"/4");
                        // Same rule as after an upload: more than three images hide the upload
                        // row.
                        if(data.size()>3){
                            layoutRowBoxUpload.setVisibility(View.GONE);

                        }else {
                            layoutRowBoxUpload.setVisibility(View.VISIBLE);
                        }
                    }else {

                        // An empty array only shows a toast; the counter and the upload row keep
                        // their current state.
                        Toast.makeText(UploadHousePhotoActivity.this, "No image", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                }
            }
        }
    }
}
