/*
 * Shows a swipeable gallery of event photos, each with the poster's avatar, name and date, under
 * an "n/total" title, and can save the selected photo as a JPEG. It opens in one of two modes:
 * actionPhotoLaunch hands over the photo list and a start index, while actionEventLaunch hands
 * over only an event id, so initLayout requests the list through IMCore task type 15 and
 * onFinish_LBK_Task fills it in. photoData is the state shared by ImageAdapter, the title and the
 * save button. ViewHandler posts each screen update to the UI thread, because the task callback
 * may arrive on another thread.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.control.AsyncProgressImageView;
import com.renvaria.core.IMCore;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.DetailGallery;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewImageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The intent action decides how photoData gets filled: ACTION_PHOTO carries the list and index
     * extras, and ACTION_EVENT carries only the event id.
     */
    private static final String ACTION_PHOTO = "com.renvaria.ui.activity.Photo";

    private static final String ACTION_EVENT = "com.renvaria.ui.activity.Event";

    private static final String EXTRA_PHOTO = "Photo";

    private static final String EXTRA_EVENT_ID = "EventId";

    private static final String EXTRA_INDEX = "Index";

    private DetailGallery imageGallery;

    private TextView tvBack;

    private TextView tvTitle;

    private TextView tvOption;

    /**
     * Backs ImageAdapter and the title. It stays null until the intent extras or the type 15
     * response supply it, and the adapter reports zero items while it is null.
     */
    private ArrayList<EventCommentPhotoModel> photoData = null;

    private LayoutInflater mInflater = null;
    /**
     * An empty id means photo mode. A non-empty id makes initLayout fetch the list instead of
     * selecting mIndex.
     */
    private String mEventId = "";
    private ImageAdapter mAdapter = null;
    /**
     * Gallery position to select first in photo mode; it defaults to 0 when no index extra is
     * present.
     */
    private int mIndex = 0;
    private ViewHandler mHandler = new ViewHandler();
    private String mUserId = "";

    /**
     * Fallback size of the image area until initLayout measures the screen; getView applies these
     * to every item.
     */
    private int mScreenHeight = 650;
    private int mScreenWidth = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image_activity_view);
        initLayout();
    }

    /**
     * ArrayList is Serializable, so the list travels as a serializable extra, and onNewIntent
     * casts it back from extras.get.
     */
    public static void actionPhotoLaunch(Context context, ArrayList<EventCommentPhotoModel> data, int index) {
        Intent i = new Intent(context, ViewImageActivity.class);
        i.setAction(ACTION_PHOTO);
        i.putExtra(EXTRA_PHOTO, data);
        i.putExtra(EXTRA_INDEX, index);
        context.startActivity(i);
    }

    /**
     * Event mode: only the id is passed, and the photos are requested once the activity starts.
     */
    public static void actionEventLaunch(Context context, String eventId) {
        Intent i = new Intent(context, ViewImageActivity.class);
        i.setAction(ACTION_EVENT);
        i.putExtra(EXTRA_EVENT_ID, eventId);
        context.startActivity(i);
    }

    public void initLayout() {
        // Reads the launch intent first, so mEventId, photoData and mIndex are set before the mode
        // branch at the end of this method.
        onNewIntent(getIntent());

        mUserId = Util.getUserId(this);

        mInflater = getLayoutInflater();
        tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);

        tvOption = (TextView) findViewById(R.id.tvButton);
        tvOption.setOnClickListener(this);
        tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_selector));

        imageGallery = (DetailGallery) findViewById(R.id.gallery_image);
        mAdapter = new ImageAdapter();
        imageGallery.setAdapter(mAdapter);
        imageGallery.setOnItemSelectedListener(this);
        // The image height is scaled from 650 px on an 854 px reference screen: a 1280 px screen
        // gives 1280 / 854 × 650 ≈ 974 px, and a 1920 px screen gives about 1461 px.
        int screenHeight = Util.getScreenHeight(this);
        mScreenWidth = Util.getScreenWidth(this);
        float scale = screenHeight / 854f;
        mScreenHeight = (int) (650 * scale);
        // Photo mode already has its data, so it only sets the title and selection. Event mode
        // shows a progress dialog, which onFinish_LBK_Task dismisses on task 15 or -1.
        if (TextUtils.isEmpty(mEventId)) {
            mHandler.refreshTitle(mIndex);
            imageGallery.setSelection(mIndex);
        } else {
            Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
            this.taskPhotoList(false);
        }

    }

    /**
     * Also called directly from initLayout for the launch intent. A null or unrecognised action
     * leaves every field unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if (action != null) {
            if (action.equals(ACTION_PHOTO)) {
                photoData = (ArrayList<EventCommentPhotoModel>) extras.get(EXTRA_PHOTO);
                mIndex = extras.getInt(EXTRA_INDEX);
            } else if (action.equals(ACTION_EVENT)) {
                mEventId = extras.getString(EXTRA_EVENT_ID);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the option button saves the selected photo.
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvButton:
                // Target file name is a 14-digit timestamp from createName (year through second)
                // plus ".jpg", placed in the folder from Util.getSaveImage.
                String sendFilePath = Util.getSaveImage() + createName(System.currentTimeMillis()) + ".jpg";
                // The selected gallery item's image view knows the local file its picture was
                // cached to. With no selected view, or no picture cached or readable there yet,
                // there is nothing to save, and only the failure toast is shown.
                View view = imageGallery.getSelectedView();
                if (view != null) {
                    AsyncProgressImageView ivImage = (AsyncProgressImageView) view.findViewById(R.id.iv_image);
                    String imagePath = ivImage.getImageClientPath();
                    Util.showLog("SavePath", "Path:" + imagePath);
                    try {
                        // getBitmapImage returns null whenever the cached file is missing or
                        // cannot be decoded, and that case shows the failure toast. An IOException
                        // from saveMyBitmap is only logged.
                        Bitmap bitmap = getBitmapImage(imagePath);
                        if (bitmap != null) {
                            saveMyBitmap(bitmap, sendFilePath);
                        } else {
                            mHandler.showToast("图片保存失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    mHandler.showToast("图片保存失败");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Folder named in the toast that saveMyBitmap shows.
     */
    public static String getSavePathImage() {
        return Util.getSDCardPath() + "/RenvaRia/Image/Save";
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Before the event list arrives there is nothing to count, so the title is left alone.
        if (photoData != null) {
            mHandler.refreshTitle(position);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends a one-element JSON array wrapped as json={"data":[...]} that asks for type 15, the
     * first 20 photos (startid 0) of mEventId, with every value sent as a string. The reply
     * arrives through onFinish_LBK_Task.
     */
    public void taskPhotoList(boolean isNetWork) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsondetails;
            jsondetails = new JSONObject();
            jsondetails.put("userid", "" + mUserId);
            jsondetails.put("type", "15");
            jsondetails.put("eventid", "" + mEventId);
            jsondetails.put("startid", "" + 0);
            jsondetails.put("count", "" + 20);
            jsonArray.put(jsondetails);

            String jsonStr = jsonArray.toString();
            SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
            IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, isNetWork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish_LBK_Task(BasicAnalytic ba) {
        super.onFinish_LBK_Task(ba);
        Analytic_Query aq = (Analytic_Query) ba;
        int type = aq.getTaskNO();
        int returnCode = aq.getC();
        String msg = aq.getMsg();
        aq.getIsmore();
        switch (type) {
            case 15:
                Util.dismissProgressDialog(this);
                if (returnCode == 200) {
                    photoData = (ArrayList<EventCommentPhotoModel>) ((HashMap<String, Object>) aq.getObj()).get("photoList");
                    mHandler.refreshList();
                    mHandler.refreshTitle(0);
                } else {
                    mHandler.showToast(msg);
                }
                break;
            case -1:
                Util.dismissProgressDialog(this);
                break;
            default:
                break;
        }
    }

    /**
     * Formats the millisecond time as yyyyMMddkkmmss, which always yields a 14-character name.
     */
    private static String createName(long dateTaken) {
        return DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
    }

    /**
     * Creates the file, then writes the bitmap as JPEG at quality 60. createNewFile throws an
     * IOException when the folder does not exist, and the caller catches it. The toast names the
     * getSavePathImage folder.
     */
    public void saveMyBitmap(Bitmap bitmap, String sendFilePath) throws IOException {
        File file = new File(sendFilePath);
        file.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
        Toast.makeText(ViewImageActivity.this, "图片已保存到 " + getSavePathImage() + "目录下", Toast.LENGTH_LONG).show();
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes over the file: the first reads only the dimensions, and the second decodes
     * pixels. A missing or unreadable file lands in the outer catch, so the result is null.
     */
    public static Bitmap getBitmapImage(String imagePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 只加载图片尺寸
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(imagePath), null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width > 640 || height > 640) {
                // Larger than the 640 px the rotate screen saves photos at: decodes at half size
                // (inSampleSize 2), then scales back up to the size read in the first pass. For
                // example, a 2000×1500 file decodes to 1000×750 and is scaled back to 2000×1500.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 2;
                Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(imagePath), null, opts);

                Matrix matrix = new Matrix();
                matrix.postScale(width, height);
                bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
            } else {
                // Images at most 640 px on both sides are decoded at full size, for example a
                // 640×480 file stays 640×480. A failure here also leaves the result null.
                try {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath), null, option);
                } catch (Exception e) {

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * One gallery item per photo; the item id is simply its position.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoData == null ? 0 : photoData.size();
        }

        @Override
        public Object getItem(int position) {
            return photoData == null ? null : photoData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final EventCommentPhotoModel ecpm = photoData.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_image_item_view, null);
                holder.rlImageBg = (RelativeLayout) convertView.findViewById(R.id.rl_image_bg);
                holder.ivImage = (AsyncProgressImageView) convertView.findViewById(R.id.iv_image);
                holder.ivImage.setClientPath(Util.getImageSavePath());
                holder.ivAvatar = (AsyncImageView) convertView.findViewById(R.id.iv_avatar);
                holder.ivAvatar.setClientPath(Util.getImageSavePath());
                holder.ivAvatar.setPixels(30);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rlImageBg.getLayoutParams();
            lp.width = mScreenWidth + 20;
            lp.height = mScreenHeight;
            holder.rlImageBg.setLayoutParams(lp);

            final String bigPath = ecpm.getBigPath();
            if (!TextUtils.isEmpty(bigPath)) {
                holder.ivImage.setClientPath(Util.getImageSavePath());
                holder.ivImage.setImageWidthHeight(mScreenWidth, mScreenHeight);
                holder.ivImage.setScreen_width(Util.getScreenWidth(ViewImageActivity.this));
                holder.ivImage.SetImgPath("http://t.photoapp.example:18889/data/attachment/" + bigPath, ecpm.getBigMd5());
            }
            final String avatarPath = ecpm.getAvatarPath();
            if (!TextUtils.isEmpty(avatarPath)) {
                holder.ivAvatar.setPixels(30);
                holder.ivAvatar.SetImgPath("http://t.photoapp.example:18889/uc_server/data/avatar/" + avatarPath, ecpm.getAvatarMd5());
            }
            holder.tvName.setText(ecpm.getName());
            holder.tvDate.setText(Util.formatNomalDate(ecpm.getTime()));
            // The listener is replaced on every bind, so a recycled view always opens the profile
            // of the photo it currently shows.
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TaTabActivity.actionLaunch(ViewImageActivity.this, ecpm.getUserId());
                }
            });
            return convertView;
        }

    }

    class ViewHolder {
        RelativeLayout rlBg;
        RelativeLayout rlImageBg;
        AsyncProgressImageView ivImage;
        AsyncImageView ivAvatar;
        TextView tvName;
        TextView tvDate;
    }

    /**
     * Each method runs its work through runOnUiThread, so task callbacks can call it from any
     * thread. On the UI thread it runs at once.
     */
    class ViewHandler {

        public void showToast(final String msg) {
            ViewImageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ViewImageActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        public void refreshList() {
            ViewImageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        public void refreshTitle(final int position) {
            ViewImageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Position is zero-based, so position 2 of 5 photos reads "3/5". photoData is
                    // read when the runnable runs, not when it is posted.
                    String title = (position + 1) + "/" + photoData.size();
                    tvTitle.setText(title);
                }
            });
        }

        public void refreshImage() {
            ViewImageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
