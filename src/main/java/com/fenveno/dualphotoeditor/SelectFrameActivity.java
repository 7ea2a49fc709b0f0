/*
 * Runs the frame screen as a chain. onCreate checks the connection and builds either the grid or
 * the no-internet layout, whose refresh button calls setupView again. setupView sizes the grid and
 * calls loadFrames, which opens a non-cancellable dialog and posts the Volley request. The
 * response handler stores the returned frames in Global.localDatabase, and both the response and
 * error paths end in showFrames, which rereads the database into the static frameList.
 * FrameSettings.packageId must be set beforehand, and AppUtil.init must fill screenWidth before
 * the grid is sized.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenveno.dualphotoeditor.r1.FrameAdapter;
import com.fenveno.dualphotoeditor.util.HttpRequester;
import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.AppUtil;
import model.Frame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the frames of the package chosen in SubCategoryActivity (FrameSettings.packageId,
 * packageName and packageTitle) in a two-column grid. The frames are fetched from the server,
 * saved in the local database and read back into frameList, which the editor also steps through.
 * Tapping a frame keeps it in FrameSettings and opens PhotoFramesActivity.
 */
public class SelectFrameActivity extends Activity {

    /**
     * The frames of the current package, in the order shown. PhotoFramesActivity reads it for its
     * next and previous buttons.
     */
    public static ArrayList<Frame> frameList;

    private RecyclerView frameRecyclerView;
    Context context;
    Activity activity;
    /**
     * These are the card width and image size handed to FrameAdapter; both are set in setupView.
     */
    int itemWidth;
    int imageSize;

    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    /**
     * Created in onCreate before any check, so the retry button can reuse it.
     */
    NetworkChecker networkChecker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this;
            activity = this;
            networkChecker = new NetworkChecker(context);
            // The editor caches the frame images in a folder named after the package.
            FrameSettings.packageFolder = FrameSettings.packageName;

            if (networkChecker.isConnected()) {
                setupView();
            } else {
                showNoInternet();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds the frame screen. It also runs again from the refresh button of the no-internet
     * layout.
     */
    private void setupView() {
        try {
            setContentView(R.layout.activity_select_frame);

            // This must run before screenWidth is read just below.
            AppUtil.init();

            // Two columns: each card is the screen width divided by 2.2, e.g. 1080 gives 490.
            itemWidth = (int) (FrameSettings.screenWidth / 2.2);
            imageSize = itemWidth;

            frameRecyclerView = findViewById(R.id.rv_frames);
            // Tells RecyclerView that its own size does not depend on the adapter's contents.
            frameRecyclerView.setHasFixedSize(true);
            frameRecyclerView.setItemAnimator(new DefaultItemAnimator());
            frameRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

            TextView txtTitle = findViewById(R.id.txtTitle);
            TextView txtSubtitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(FrameSettings.packageTitle);
            txtSubtitle.setText(getResources().getString(R.string.screen_frames_subtitle));
            findViewById(R.id.llBack).setOnClickListener(this::onBackButtonClick);

            // Each setupView run, including one from a retry, makes a new queue.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            loadFrames();
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows the progress dialog and posts the request. The dialog cannot be cancelled; the
     * response and error handlers dismiss it.
     */
    private void loadFrames() {
        try {
            // Checked again: without a connection only a message shows, no dialog opens and the
            // grid stays empty.
            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                // The dialog is shown before the request is queued, so the handlers always find a
                // dialog to dismiss.
                progressDialog.show();

                requestFrames();
            } else {
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Posts pub_name, package_id, frame_type and android_version to the frames endpoint.
     */
    private void requestFrames() {
        String url = AppUtil.buildUrl(getResources().getString(R.string.lsr_frm));
        StringRequest request = new StringRequest(Request.Method.POST, url,
                this::parseFrameResponse,
                error -> {
                    // A network failure shows whatever frames of the package were saved before.
                    dismissProgressDialog();
                    // Lists frames saved on earlier visits, or the empty message when there are
                    // none.
                    showFrames();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Every value is sent as a string, read from FrameSettings at the moment Volley
                // asks for the params.
                params.put("pub_name", getResources().getString(R.string.account_name));
                params.put("package_id", String.valueOf(FrameSettings.packageId));
                params.put("frame_type", String.valueOf(FrameSettings.frameType));
                params.put("android_version", String.valueOf(FrameSettings.androidVersion));
                return params;
            }
        };
        // 20 second timeout, no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * The body goes through HttpRequester before JSON parsing. Each frame is saved under the
     * current package and the list shown is reread from the database. A success of 0, or no
     * "success" key, shows the server's "msg" text.
     */
    private void parseFrameResponse(String response) {
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.setResponse(response);
        try {
            JSONObject jsonObject = new JSONObject(httpRequester.getResponse());
            if (jsonObject.has("success") && jsonObject.getInt("success") == 1) {
                // A missing or non-array frame_list saves nothing but still shows the frames
                // already in the database.
                JSONArray frameArray = jsonObject.optJSONArray("frame_list");
                if (frameArray != null) {
                    for (int i = 0; i < frameArray.length(); i++) {
                        // Frames are saved one by one; an element that is not an object throws
                        // JSONException, and the frames saved before it stay saved.
                        Global.localDatabase.saveFrame(frameArray.getJSONObject(i), FrameSettings.packageId);
                    }
                }
                dismissProgressDialog();
                showFrames();
            } else {
                dismissProgressDialog();
                // Falls back to the app's generic error text when the server sent no "msg".
                MessageUtil.showMessage(activity, jsonObject.optString("msg", getResources().getString(R.string.msg_error)));
            }
        } catch (JSONException e) {
            // Malformed JSON only closes the dialog: no message appears and the grid is left as it
            // was.
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Reads the package's frames from the database. An empty list shows the message view.
     */
    private void showFrames() {
        // Does nothing when a late response arrives after the screen started closing, or before
        // setupView has found the grid.
        if (isFinishing() || frameRecyclerView == null) {
            return;
        }
        // Replaces the static list that the editor reads, so it always holds the package last
        // shown here.
        frameList = Global.localDatabase.getFrames(FrameSettings.packageId);
        TextView txtMsg = findViewById(R.id.txtMsg);
        if (frameList != null && frameList.size() > 0) {
            txtMsg.setVisibility(View.GONE);
            // A new adapter is made on every call; its taps reach onItemClick with the tapped
            // position.
            frameRecyclerView.setAdapter(new FrameAdapter(frameList, context, itemWidth, imageSize, this::onItemClick));
        } else {
            txtMsg.setText(getResources().getString(R.string.screen_frames_empty));
            txtMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by FrameAdapter with the tapped position. The chosen frame goes to the editor through
     * FrameSettings.
     */
    public void onItemClick(int position) {
        // The range check rejects positions that no longer match frameList, e.g. position 5 of a
        // five-item list shows the error message.
        if (frameList != null && position >= 0 && position < frameList.size()) {
            Frame frame = frameList.get(position);
            // frameIndex marks where the editor starts stepping through frameList; frameId stores
            // the numeric id as text.
            FrameSettings.frameIndex = position;
            FrameSettings.frameId = String.valueOf(frame.getId());
            FrameSettings.frameName = frame.getName();
            FrameSettings.frameUrl = frame.getUrl();
            startActivity(new Intent(context, PhotoFramesActivity.class));
        } else {
            MessageUtil.showMessage(activity, getResources().getString(R.string.msg_error));
        }
    }

    private void dismissProgressDialog() {
        // A finishing activity leaves its dialog alone, and a null dialog means none was ever
        // shown.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showNoInternet() {
        // Swaps the whole layout; the frame grid is set up only when setupView runs.
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(this::onRetryClick);
        findViewById(R.id.llBack).setOnClickListener(this::onBackButtonClick);
    }

    private void onRetryClick(View view) {
        // While still offline the tap does nothing and the no-internet layout stays.
        if (networkChecker.isConnected()) {
            setupView();
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }
}
