/*
 * Shows a plot's photos as a swipeable gallery inside a full-width dialog and lets the user share
 * the visible page as an image. onCreate reads the plot and image ids from the launching intent
 * and sends a viewer-count update. When the image id is positive, it starts DownloadPhotos and
 * then builds the dialog and its pager adapter over the data list. DownloadPhotos later fills that
 * list from the server's JSON and refreshes the adapter, so the dialog must exist before its
 * results arrive. Sharing draws the dialog's image view into a PNG in Downloads and sends it to
 * one fixed app package.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPlotPhotoActivity extends AbstractActivity implements View.OnTouchListener {
    /**
     * Image id passed in the launching intent; onCreate parses it as a decimal integer, and only a
     * positive value opens the gallery.
     */
    String default_image_id;
    ImageView imageViewBackground;
    LinearLayout linearLayout1, rowInstagramBar;
    /**
     * Plot id from the intent; it is posted in both server requests and forms the path of every
     * image URL.
     */
    String plot_id;
    /**
     * Image records shown by the pager. The list is handed to the adapter when the dialog is
     * built, and DownloadPhotos appends one ImageInfo per JSON entry to it.
     */
    private ArrayList<ImageInfo> data;
    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;
    private ProgressBar progressBar;
    DotsIndicator dotsIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_plot_photo);
        imageViewBackground = (ImageView) findViewById(R.id.background_image);
        linearLayout1 = (LinearLayout) findViewById(R.id.ivLayout1);
        data = new ArrayList<>();
        // Any failure reading the extras is swallowed, leaving the ids null.
        try {
            plot_id = getIntent().getStringExtra("plot_id");
            default_image_id = getIntent().getStringExtra("image_id");
        } catch (Exception e) {
        }
        // The viewer-count update is sent independently of the gallery. Without a connection only
        // a toast is shown, and the gallery step below still runs.
        ConnectionDetector connectionDetector = new ConnectionDetector(PreviewPlotPhotoActivity.this);
        if (connectionDetector.isInternetConnected()) {
            try {
                new UpdateNumberOfViewer().execute();
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(PreviewPlotPhotoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
        // Example: image_id "7" gives 7, so the download starts and the dialog opens; "0" or a
        // negative value skips both and leaves only the activity layout.
        int get_image_in_list = Integer.parseInt(default_image_id);
        if (get_image_in_list > 0) {
            String image_url = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + plot_id + "/" + default_image_id + ".JPG";
            // The task's onPostExecute runs on the main thread after onCreate returns. So the
            // adapter created by showPopupHousePhotos on the next line exists by the time the task
            // calls notifyDataSetChanged.
            init();
            showPopupHousePhotos();

        }
    }

    /**
     * Starts the photo download when online; otherwise shows a toast and the gallery stays empty.
     */
    private void init() {
        ConnectionDetector connectionDetector = new ConnectionDetector(PreviewPlotPhotoActivity.this);
        if (connectionDetector.isInternetConnected()) {
            try {
                new DownloadPhotos(PreviewPlotPhotoActivity.this).execute();
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(PreviewPlotPhotoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the image at the given URI string into the view, blurred and scaled to fill it with a
     * center crop; position is not read.
     */
    private ImageView setImageBackground(int position, ImageView profileImageViewBackground, String background_img_path) {
        Transformation blurTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap blurred = Blur.fastblur(PreviewPlotPhotoActivity.this, source, 25);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };
        Uri imgUri = Uri.parse(background_img_path);
        Picasso.with(profileImageViewBackground.getContext())
                .load(imgUri)
                .transform(blurTransformation)
                .fit()
                .centerCrop().into(profileImageViewBackground);
        return profileImageViewBackground;
    }

    private ImageView setHouseImagePop(int position, ImageView profileImageViewBackground, Uri background_img_path) {
        Transformation blurTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap blurred = Blur.fastblur(PreviewPlotPhotoActivity.this, source, 25);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };
        // The spinner stays visible until Picasso reports back, and both the success and the error
        // callback hide it again.
        progressBar.setVisibility(View.VISIBLE);
        Picasso.with(profileImageViewBackground.getContext())
                .load(background_img_path)
                .fit()
                .centerCrop().into(profileImageViewBackground, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        return profileImageViewBackground;
    }

    /**
     * Opens a titleless, full-width dialog that ignores outside touches; Back dismisses it and
     * finishes the activity.
     */
    private void showPopupNoImage() {


        final Dialog noImageDialog = new Dialog(PreviewPlotPhotoActivity.this, R.style.DialogTheme);
        LayoutInflater imageLogoutInflater = getLayoutInflater();
        View alertLayoutButton = imageLogoutInflater.inflate(R.layout.layout_pop_view_image, null);
        // The window feature has to be requested before setContentView, or the platform throws.
        noImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noImageDialog.setContentView(alertLayoutButton);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        noImageDialog.getWindow().setLayout(width, height);
        noImageDialog.setCanceledOnTouchOutside(false);
        noImageDialog.show();
        // Returning true for every key consumes all key events, so only Back has an effect while
        // the dialog is up.
        noImageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    finish();
                }
                return true;
            }
        });
    }

    /**
     * Builds the same kind of dialog as showPopupNoImage, then wires up the pager, its dot
     * indicator and the share row inside the inflated layout.
     */
    private void showPopupHousePhotos() {


        final Dialog noImageDialog = new Dialog(PreviewPlotPhotoActivity.this, R.style.DialogTheme);
        LayoutInflater imageLogoutInflater = getLayoutInflater();
        View alertLayoutButton = imageLogoutInflater.inflate(R.layout.layout_pop_view_image, null);
        noImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noImageDialog.setContentView(alertLayoutButton);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        noImageDialog.getWindow().setLayout(width, height);
        noImageDialog.setCanceledOnTouchOutside(false);
        noImageDialog.show();
        noImageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    finish();
                }
                return true;
            }
        });
        // The adapter receives the data list while it may still be empty; DownloadPhotos fills it
        // later and calls notifyDataSetChanged on this adapter.
        mCustomPagerAdapter = new CustomPagerAdapter(noImageDialog.getContext(), data);
        mViewPager = (ViewPager) alertLayoutButton.findViewById(R.id.pager);
        rowInstagramBar = (LinearLayout) alertLayoutButton.findViewById(R.id.linear_share_to_insta);
        mViewPager.setAdapter(mCustomPagerAdapter);
        dotsIndicator = (DotsIndicator) alertLayoutButton.findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(mViewPager);
        rowInstagramBar.setOnClickListener(new
                                                   View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           try {
                                                               // pop_view_image is looked up from the pager's root
                                                               // view, so the capture is the dialog's image area as
                                                               // drawn at the moment of the tap.
                                                               View root = mViewPager.getRootView();

                                                               View popView = root.findViewById(R.id.pop_view_image);
                                                               Bitmap bitmap = getBitmapFromView(popView);

                                                               if (bitmap == null) {
                                                                   Toast.makeText(PreviewPlotPhotoActivity.this, "Null", Toast.LENGTH_SHORT).show();
                                                               } else {
                                                                   // The shared record is the one at the pager's
                                                                   // current page, so data must hold that index.
                                                                   shareWithInsta(data.get(mViewPager.getCurrentItem()), bitmap);
                                                               }

                                                           } catch (Exception e) {
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Sends the captured bitmap to one target app package. A record whose image id is not
     * positive, such as the "0" that DownloadPhotos stores when an entry lacks k_image_id, gets a
     * nothing-to-share toast instead.
     */
    private void shareWithInsta(ImageInfo imageInfo, Bitmap bitmap) {
        PackageManager pm = getPackageManager();
        String imageUrl = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + plot_id + "/" + imageInfo.getImage_id() + ".JPG";
        int img_id = Integer.parseInt(imageInfo.getImage_id());
        if (img_id > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");

                PackageInfo info = pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                //Check if package exists or not. If not then code
                //in catch block will be called
                intent.setPackage("com.instagram.android");
                try {
                    // The stream extra is the file URI of the PNG written by getLocalBitmapUri; a
                    // failed write leaves it null.
                    intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    startActivity(Intent.createChooser(intent, "Share with"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(PreviewPlotPhotoActivity.this, "Instagram not installed", Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                Log.e("Whats Fail", e1.toString());
            }
        } else {
            Toast.makeText(PreviewPlotPhotoActivity.this, getString(R.string.no_image_to_share), Toast.LENGTH_SHORT).show();
        }
    }

    //Save the bitmap as a PNG in Downloads and return its file URI.
    public Uri getLocalBitmapUri(Bitmap bmp) {
        // mkdirs creates the Downloads folder if it is absent. The millisecond timestamp gives
        // each share its own file name. On IOException the stack trace is printed and null is
        // returned.
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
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

    //Draw a view, with its background or white, into a bitmap.
    public static Bitmap getBitmapFromView(View view) {
        // The bitmap takes the view's current laid-out size. A zero width or height makes
        // createBitmap throw IllegalArgumentException, which the share click handler catches.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Painting the background first, or white when there is none, gives the view's transparent
        // parts an opaque fill in the result.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Returning false leaves every touch unconsumed, so normal handling continues.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }


    /**
     * Posts the plot id to the viewers endpoint in the background; the reply is only logged and
     * checked.
     */
    public class UpdateNumberOfViewer extends AsyncTask<Void, Void, String> {
        String result_;

        @Override
        protected String doInBackground(Void... voids) {
            // Any network or read failure is swallowed and result_ stays null, which is then what
            // onPostExecute receives.
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("plot_id", plot_id)
                        .build();
                Request request = new Request.Builder().url(Urls.UPDATE_VIEWERS_PLOT)
                        .post(formBody)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                String responses = response.body().string();
                result_ = responses;
            } catch (Exception e) {
            }

            return result_;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            try {
                Log.e("result_viewers", string);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A reply whose connection field is 1 counts as success; a non-JSON or null reply
                // falls into the empty catch.
                JSONObject jsonObject = new JSONObject(string);
                int get_code = (Integer.parseInt(jsonObject.get("connection").toString()));
                if (get_code == 1) {
                    int get_image_id = (Integer.parseInt(jsonObject.get("image_id").toString()));

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the plot's image list with one POST and turns each JSON entry into an ImageInfo
     * appended to data.
     */
    public class DownloadPhotos extends AsyncTask<Void, Void, String> {

        private boolean isRunning = true;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onCancelled() {
            isRunning = false;
        }


        public DownloadPhotos(Context context) {


        }

        @Override
        protected String doInBackground(Void... voids) {
            String results = null;
            // Both the success branch and the exception branch clear isRunning, so the request
            // runs at most once and a failure is not retried.
            while (isRunning) {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("kiwanja_id", plot_id)
                            .build();
                    Request request = new Request.Builder().url(Urls.DOWNLOAD_PLOT_PHOTOS)
                            .post(formBody)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();
                    String responses = response.body().string();
                    results = responses;
                    isRunning = false;
                } catch (Exception e) {

                    isRunning = false;
                }
            }

            return results;
        }


        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            try {
                Log.e("resp_load_all_images", string);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty body, as after a failed request, shows the try-later toast.
            if (string != null && !string.isEmpty()) {
                try {

                    JSONObject json = new JSONObject(string);
                    // A body without a "result" array throws JSONException and shows the same
                    // try-later toast; an empty array shows "No image".
                    JSONArray region = json.getJSONArray("result");

                    if (region != null && region.length() > 0) {
                        for (int j = 0; j < region.length(); j++) {
                            try {
                                ImageInfo info = new ImageInfo();
                                JSONObject jsonObject = region.getJSONObject(j);
                                boolean has_image_id = jsonObject.has("k_image_id");
                                String image_id, description, desc_id, thumbnail_image_url, bigger_image_url;
                                // Missing or null fields fall back to defaults: image id "0",
                                // description "Nan" (blanked below) and description id "0".
                                if (has_image_id && !jsonObject.isNull("k_image_id")) {
                                    image_id = jsonObject.getString("k_image_id");

                                } else
                                    image_id = "0";

                                if (jsonObject.has("description") && !jsonObject.isNull("description")) {
                                    description = jsonObject.getString("description");
                                } else
                                    description = "Nan";
                                if (jsonObject.has("description_id") && !jsonObject.isNull("description_id")) {
                                    desc_id = jsonObject.getString("description_id");

                                } else

                                    desc_id = "0";
                                // Example: plot_id "5" and image id "12" give the gallery base +
                                // "/5/12.JPG" and the large base + "5/12.JPG", the second with no
                                // slash after the base.
                                thumbnail_image_url = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + plot_id + "/" + image_id + ".JPG";
                                bigger_image_url = Urls.GET_THUMBNAIL_LARGE_PLOT + plot_id + "/" + image_id + ".JPG";
                                Log.e("thumbnail_url", "" + thumbnail_image_url);
                                // A description that is literally "Nan", whether it is the
                                // fallback or came from the server, is shown as empty.
                                if (description.equals("Nan")) {
                                    description = "";
                                }
                                info.setImage_id(image_id);
                                info.setDescription(description);
                                info.setDesc_id(desc_id);

                                info.setThumbnail_image_url(thumbnail_image_url);
                                info.setBigger_image_url(bigger_image_url);
                                data.add(info);

                            } catch (JSONException e) {

                            }
                            // The refresh runs once per entry, even after a malformed entry is
                            // skipped, and relies on showPopupHousePhotos having created the
                            // adapter.
                            mCustomPagerAdapter.notifyDataSetChanged();

                        }
                    } else {
                        Toast.makeText(PreviewPlotPhotoActivity.this, "No image", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(PreviewPlotPhotoActivity.this, getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PreviewPlotPhotoActivity.this, getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
