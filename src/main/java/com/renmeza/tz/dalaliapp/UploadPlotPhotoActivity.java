/*
 * Lets the user view, add and delete up to four photos of one plot, and keeps a local list in step
 * with a remote server. On start it reads the plot id from the launching intent and, when online,
 * runs DownloadPhotos to fill the data list behind the RecyclerView adapter. Picking a photo goes
 * through the gallery chooser and then the cropper. The cropped file is compressed and
 * Base64-encoded into encode_image_string, which AddPhoto later posts with a description.
 * DeletePhoto removes the entry at selected_position on the server and then in the list, and each
 * task refreshes the count label and the upload row's visibility.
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

public class UploadPlotPhotoActivity extends AbstractActivity implements View.OnClickListener, CustomImageOnItemClickListener {
    private static final String TAG = "UploadHousePhotoActivity";
    RecyclerView recyclerView;
    private ImageView imageViewHouse;
    private ImageView imageViewDeletebtn;
    private ImageView imageViewUploadbtn;
    private TextView countImages;
    /**
     * Sent as kiwanja_id in every request and used as the folder part of every image URL; it stays
     * null if the intent carries no extra.
     */
    String plot_id;
    EditText editTextDescription;
    private Uri imageUri;
    /**
     * Request code for the gallery chooser (value 2), so its result can be told apart from the
     * cropper's result in onActivityResult.
     */
    private final int PICK_IMAGE_GALLEY = 1 + 1;
    /**
     * Backing list for the adapter, in display order: AddPhoto inserts new photos at index 0 and
     * DownloadPhotos appends server entries at the end.
     */
    private ArrayList<ImageInfo> data;
    private AdapterSelectedImages adapter;
    /**
     * Base64 text of the last cropped image, null until a crop succeeds and again after an upload succeeds; both upload paths
     * refuse to run while it is null or empty.
     */
    private String encode_image_string;
    private String user_id = "0";
    /**
     * List index that the next delete refers to; row clicks set it to the row position, and a tap
     * on the main image sets it to -1.
     */
    int selected_position = 0;
    ImageView backArrow;
    /**
     * Copied from a view on the UI thread just before AddPhoto starts, so doInBackground reads a
     * plain string instead of touching views.
     */
    String image_description = "";
    private Uri url;
    /**
     * Row with the upload controls, hidden whenever the list holds more than three photos.
     */
    private LinearLayout layoutRowBoxUpload;
    private ImageView imageViewRefresh;
    private ProgressBar recyclerProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_house_photo);
        countImages = (TextView) findViewById(R.id.tvCount);
        imageViewHouse = (ImageView) findViewById(R.id.image_view_house);
        imageViewDeletebtn = (ImageView) findViewById(R.id.image_delete_icon);
        imageViewUploadbtn = (ImageView) findViewById(R.id.image_upload_icon);
        backArrow = (ImageView) findViewById(R.id.ivBackArrow);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        editTextDescription = (EditText) findViewById(R.id.description);
        layoutRowBoxUpload = (LinearLayout) findViewById(R.id.relLayout3);
        imageViewRefresh = (ImageView) findViewById(R.id.ivRefresh);

        imageViewUploadbtn.setOnClickListener(this);
        imageViewDeletebtn.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        imageViewHouse.setOnClickListener(this);
        imageViewRefresh.setOnClickListener(this);

        try {
            plot_id = getIntent().getStringExtra("plot_id");
        } catch (Exception ignora) {
        }
        // Runs after all findViewById calls because init binds the adapter to recyclerView and may
        // start a download that updates the other views.
        init();
    }

    private void init() {
        data = new ArrayList<>();
        // Later tasks change data and then notify the adapter, so the adapter must read the list
        // instance it is given here.
        adapter = new AdapterSelectedImages(this, data);
        adapter.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Offline start shows a toast and leaves the list empty until the user taps refresh.
        if (new ConnectionDetector(this).isInternetConnected()) {
            try {
                new DownloadPhotos(this).execute();
            } catch (Exception ignora) {
            }
        } else
            Toast.makeText(UploadPlotPhotoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
    }

    private void PickImageFromGallary() {
        // Accepts any image MIME type; the chosen content Uri comes back to onActivityResult under
        // PICK_IMAGE_GALLEY.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_GALLEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First step of a two-step flow: a gallery pick launches the cropper with guidelines, and
        // the cropper's own result comes back through the branch below.
        if (requestCode == PICK_IMAGE_GALLEY && resultCode == RESULT_OK)
            CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);

        // A crop result only stores and previews the image; nothing is uploaded until the user
        // taps an upload button.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                // Encoding comes before the preview so that encode_image_string is ready by the
                // time the user can tap upload.
                EncodeImage();
                adapter.notifyItemChanged(selected_position);
                // Label reads list size over 4, for example "2/4" with two photos listed.
                countImages.setText(Integer.toString(this.data.size()) + "/4");
                setImageProfile(imageUri);
                try {
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Reads the cropped file by its path, lets ImageUtils compress it, then Base64-encodes it with
     * the DEFAULT flag, which inserts line breaks into the text that is form-posted.
     */
    private void EncodeImage() {
        byte[] image_array = ImageUtils.compressImage(imageUri.getPath());
        encode_image_string = Base64.encodeToString(image_array, Base64.DEFAULT);
    }

    private void setImageProfile(Uri uri) {
        // Shows the cropped image as a 120x120 centre-cropped preview, with the grid placeholder
        // while it loads.
        Picasso.with(imageViewHouse.getContext())
                .load(uri)
                .placeholder(R.mipmap.grid_bg)
                .resize(120, 120)
                .centerCrop()
                .into(imageViewHouse);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by the id of the tapped view; unknown ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.image_view_house:
                // -1 marks a pick that starts from the main image rather than from a list row.
                selected_position = -1;
                PickImageFromGallary();
                break;
            case R.id.image_delete_icon:
                // This path asks for confirmation through DeleteAlert when selected_position holds
                // a list index, and shows a message otherwise.
                if (new ConnectionDetector(this).isInternetConnected())
                    try {
                        if (selected_position >= 0 && selected_position < data.size())
                            DeleteAlert();
                        else
                            Toast.makeText(this, R.string.try_leter, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignora) {
                    }
                else Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                break;
            case R.id.image_upload_icon:
                if (new ConnectionDetector(this).isInternetConnected()) {
                    try {
                        // Upload needs a finished crop; otherwise the user is prompted to add a
                        // photo first.
                        if (encode_image_string != null && encode_image_string.length() > 0) {
                            image_description = editTextDescription.getText().toString();
                            new AddPhoto(this).execute();
                        } else
                            Toast.makeText(this, R.string.prompt_user_add_photo, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignora) {
                    }
                } else Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivBackArrow:
                finish();
                break;

            case R.id.ivRefresh:
                if (new ConnectionDetector(this).isInternetConnected()) {
                    try {
                        data.clear();
                        adapter.notifyDataSetChanged();
                        new DownloadPhotos(this).execute();
                    } catch (Exception ignora) {
                    }
                } else
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position, List<ImageInfo> data) {
        // Clicks on child views inside a list row arrive here along with the row position, and the
        // view id decides the action.
        int i = v.getId();
        if (i == R.id.imageShare) {
            // Remembers the row, then reuses the same gallery-then-crop flow as the main image.
            selected_position = position;
            PickImageFromGallary();

        } else if (i == R.id.image_delete_icon) {
            // Row deletes ask for confirmation first; DeleteAlert reads selected_position only
            // when Yes is pressed.
            selected_position = position;
            DeleteAlert();
        } else if (i == R.id.image_upload_icon) {
            selected_position = position;
            if (new ConnectionDetector(this).isInternetConnected()) {
                try {
                    // Same guard as the main upload button: no encoded image means a prompt
                    // instead of a request.
                    if (encode_image_string != null && encode_image_string.length() > 0) {
                        EditText description = (EditText) v.findViewById(R.id.caption);
                        data.get(selected_position).setDescription(description.getText().toString());
                        adapter.notifyDataSetChanged();
                        image_description = data.get(selected_position).getDescription();
                        new AddPhoto(this).execute();
                    } else
                        Toast.makeText(this, R.string.prompt_user_add_photo, Toast.LENGTH_SHORT).show();
                } catch (Exception ignora) {
                }
            } else Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Confirmation dialog: Cancel only dismisses it, and Yes checks the network and then runs
     * DeletePhoto for the index already stored in selected_position.
     */
    private void DeleteAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_alert));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (new ConnectionDetector(UploadPlotPhotoActivity.this).isInternetConnected()) {
                    try {
                        new DeletePhoto(UploadPlotPhotoActivity.this).execute();
                    } catch (Exception ignora) {
                    }
                } else
                    Toast.makeText(UploadPlotPhotoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }

    /**
     * Long clicks on rows do nothing.
     */
    @Override
    public void onItemLongClick(View v, int position, List<ImageInfo> data) {
    }


    //uploads the encoded image with its description for the plot
    public class AddPhoto extends AsyncTask<Void, Void, String> {
        /**
         * Cleared by onCancelled or by a failed request; since every pass either returns or clears
         * it, the loop body runs at most once.
         */
        private boolean running = true;
        private final ProgressDialog progressDialog;

        /**
         * The dialog is cancelable, and backing out of it cancels the task, which sets running to
         * false through onCancelled.
         */
        public AddPhoto(Context activity) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AddPhoto.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            // A successful call returns the raw response body, and any exception (network error,
            // null body) ends the loop so the method returns null.
            while (running) {
                try {
                    String url = Urls.DEFAULT_ADD_PLOT_IMG;
                    OkHttpClient client = new OkHttpClient();

                    Log.e("UploadPhotoActivity", image_description + ":" + plot_id);
                    // Form-encoded POST carrying the image text, its caption and the plot id.
                    FormBody body = new FormBody.Builder()
                            .add("type", "json")
                            .add("encoded_image", encode_image_string)
                            .add("image_description", image_description)
                            .add("kiwanja_id", plot_id)
                            .build();
                    // A blocking execute is allowed here because doInBackground runs off the UI
                    // thread.
                    return client.newCall(new Request.Builder()
                            .url(url)
                            .post(body)
                            .build())
                            .execute().body().string();

                } catch (Exception e) {
                    running = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String content) {
            // Runs on the UI thread, so the list, adapter and views can be changed directly.
            super.onPostExecute(content);
            // Wrapped so that a failure to log a null response cannot skip the dismiss below.
            try {
                Log.e("resp", content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            // Null means the request failed; the dialog closes and no message is shown.
            if (content != null) {
                try {
                    JSONObject json = new JSONObject(content);
                    // A connection value of 0 skips all further handling, with no toast.
                    int connection = Integer.parseInt(json.get("connection").toString());
                    if (connection != 0) {
                        // A positive k_image_id means the server stored the photo; a non-numeric
                        // value throws and is swallowed by the outer catch.
                        if (Integer.parseInt(json.getString("k_image_id")) > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.image_uploded), Toast.LENGTH_SHORT).show();
                            String story_id = json.getString("k_image_id");
                            // URLs are base + plot id + "/" + image id + ".JPG"; for example plot
                            // 7 and image 42 give GET_THUMBNAIL_PLOT + "7/42.JPG".
                            String thumbnail_image_url = Urls.GET_THUMBNAIL_PLOT + plot_id + "/" + story_id + ".JPG";
                            String larger_image_url = Urls.GET_THUMBNAIL_LARGE_PLOT + plot_id + "/" + story_id + ".JPG";
                            ImageInfo image = new ImageInfo();
                            image.setImage_id(story_id);
                            image.setBigger_image_url(larger_image_url);
                            image.setThumbnail_image_url(thumbnail_image_url);
                            image.setDescription(image_description);
                            // Inserted at index 0 so the newest upload appears at the top of the
                            // list.
                            data.add(0, image);
                            adapter.notifyDataSetChanged();
                            // Resets the preview image and the caption field for the next photo.
                            imageViewHouse.setImageResource(R.drawable.add_photo_three);
                            editTextDescription.setText("");
                            encode_image_string = null;
                            // The upload row hides once the list reaches four photos: size 4 hides
                            // it and size 3 shows it.
                            if (data.size() > 3)
                                layoutRowBoxUpload.setVisibility(View.GONE);
                            else
                                layoutRowBoxUpload.setVisibility(View.VISIBLE);

                            countImages.setText(Integer.toString(data.size()) + "/4");
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignore) {
                }
            }

        }

    }

    /**
     * Deletes the photo at selected_position on the server and, only after a positive reply,
     * removes it from the list.
     */
    public class DeletePhoto extends AsyncTask<Void, Void, String> {
        /**
         * Same single-pass flag as in AddPhoto: cleared on cancel or on failure.
         */
        private boolean running = true;
        private final ProgressDialog progressDialog;

        public DeletePhoto(Context activity) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DeletePhoto.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String url = Urls.DEFAULT_DELETE_PLOT_PHOTO;
                    FormBody body = new FormBody.Builder()
                            .add("type", "json")
                            .add("k_image_id", data.get(selected_position).getImage_id())
                            .add("kiwanja_id", plot_id)
                            .build();
                    return client.newCall(new Request.Builder()
                            .url(url)
                            .post(body)
                            .build())
                            .execute().body().string();

                } catch (Exception e) {
                    running = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String content) {
            // UI-thread handler: logs the reply, closes the dialog and applies the result.
            super.onPostExecute(content);
            try {
                Log.e("resp_delete", content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            if (content != null) {
                try {
                    JSONObject json = new JSONObject(content);
                    int connection = Integer.parseInt(json.get("connection").toString());
                    if (connection != 0) {
                        // A positive delete value confirms removal; zero shows the try-later toast
                        // and leaves the list unchanged.
                        if (Integer.parseInt(json.getString("delete")) > 0) {
                            // Removes by the same index that was sent to the server, so the list
                            // must not shift between the request and this reply.
                            data.remove(selected_position);
                            adapter.notifyDataSetChanged();
                            // For example, going from 4 to 3 photos updates the label to "3/4" and
                            // shows the upload row again.
                            countImages.setText(Integer.toString(data.size()) + "/4");
                            if (data.size() > 3)
                                layoutRowBoxUpload.setVisibility(View.GONE);
                            else
                                layoutRowBoxUpload.setVisibility(View.VISIBLE);
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignore) {
                }
            }

        }

    }


    /**
     * Fetches the stored image ids and captions for the plot and appends one ImageInfo per entry
     * to the list.
     */
    public class DownloadPhotos extends AsyncTask<Void, Void, String> {
        /**
         * Single-pass flag as in the other tasks: cleared on cancel or on a failed request.
         */
        private boolean running = true;
        private final ProgressDialog progressDialog;

        public DownloadPhotos(Context activity) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DownloadPhotos.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String url = Urls.DOWNLOAD_PLOT_PHOTOS;
                    FormBody body = new FormBody.Builder()
                            .add("type", "json")
                            .add("kiwanja_id", plot_id)
                            .build();
                    // Only the plot id is posted; the reply is expected to be a JSON object with a
                    // result array.
                    return client.newCall(new Request.Builder()
                            .url(url)
                            .post(body)
                            .build())
                            .execute().body().string();

                } catch (Exception e) {
                    running = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // UI-thread handler: an empty or null reply leaves the list untouched once the dialog
            // is closed.
            super.onPostExecute(response);
            try {
                Log.e("resp_load_all_images", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject jsonParent = new JSONObject(response);

                    // A missing result key throws JSONException, which the outer catch absorbs
                    // without any message.
                    JSONArray jsonArray = jsonParent.getJSONArray("result");
                    // An empty array shows a toast and returns before the count label and upload
                    // row are updated.
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        Toast.makeText(UploadPlotPhotoActivity.this, "No image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImageInfo image = new ImageInfo();
                        try {

                            JSONObject json_data = jsonArray.getJSONObject(i);

                            // Missing or null fields fall back to defaults, so an entry without an
                            // id still gets URLs ending in "/0.JPG".
                            String image_id = "0";
                            if (json_data.has("k_image_id") && !json_data.isNull("k_image_id"))
                                image_id = json_data.getString("k_image_id");

                            // "Nan" stands for a missing caption and is turned into an empty
                            // string below, so a caption that is literally "Nan" also shows as
                            // empty.
                            String description = "Nan";
                            if (json_data.has("description") && !json_data.isNull("description"))
                                description = json_data.getString("description");


                            String description_id = "0";
                            if (json_data.has("description_id") && !json_data.isNull("description_id"))
                                description_id = json_data.getString("description_id");

                            // Same URL scheme as in AddPhoto, built from the plot id and this
                            // entry's image id.
                            String thumbnail_image_url = Urls.GET_THUMBNAIL_PLOT + plot_id + "/" + image_id + ".JPG";
                            String larger_image_url = Urls.GET_THUMBNAIL_LARGE_PLOT + plot_id + "/" + image_id + ".JPG";

                            if (description.equals("Nan"))
                                description = "";

                            image.setImage_id(image_id);
                            image.setDescription(description);
                            image.setDesc_id(description_id);
                            image.setThumbnail_image_url(thumbnail_image_url);
                            image.setBigger_image_url(larger_image_url);

                            // Appended in server order, after any entries already in the list.
                            data.add(image);
                        } catch (JSONException e) {
                            // malformed entries are skipped
                        }
                    }
                    // The adapter is notified once, after every entry has been parsed.
                    adapter.notifyDataSetChanged();
                    countImages.setText(Integer.toString(data.size()) + "/4");
                    // Same rule as after an upload: more than three photos hides the upload row.
                    if (data.size() > 3)
                        layoutRowBoxUpload.setVisibility(View.GONE);
                    else
                        layoutRowBoxUpload.setVisibility(View.VISIBLE);

                } catch (JSONException e) {

                }
            }

        }

    }


}
