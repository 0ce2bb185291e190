/*
 * Shows a list of image entries, each as an AsyncImageView with a check box, where tapping the
 * image toggles whether that position is selected. Selections are kept in htData, which maps a
 * list position to its string. getView reads htData to restore the check state each time a
 * recycled row is bound again, and callers read the same map through getImageData.
 */
package com.renvaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renvaria.control.AsyncImageView;
import com.renvaria.image.ChainImageProcessor;
import com.renvaria.image.ImageProcessor;
import com.renvaria.image.ScaleImageProcessor;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.HashMap;
import java.util.List;

public class RemoteAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;// 布局装载器对象
	private List<String> urls;
	/**
	 * Selected entries, keyed by list position. A position counts as selected when it maps to a
	 * non-empty string, so an entry stays tied to its position rather than to its string.
	 */
	private HashMap<Integer, String> htData = null;

	public RemoteAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.urls = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		htData = new HashMap<Integer, String>();
	}

	public HashMap<Integer, String> getImageData() {
		return htData;
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		// Only a newly inflated row gets a new ViewHolder; a recycled row reuses the holder stored
		// in its tag, so each row looks up its child views once.
		if (v == null) {
			v = inflater.inflate(R.layout.album_item_layout, null);
			holder = new ViewHolder();
			holder.imageView = (AsyncImageView) v
					.findViewById(R.id.remote_image_view);
			holder.cbSelect = (CheckBox) v.findViewById(R.id.cb_check);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final String im = urls.get(position);
		// A null or empty entry shows the default icon. The cast requires mContext to be an
		// Activity.
		if (TextUtils.isEmpty(im)) {
			holder.imageView.setImageDrawable(((Activity) mContext)
					.getResources().getDrawable(
							R.drawable.image_circle_list_default_icon));
		} else {
			Util.showLog("ImagePath", "ImagePath:" + im);
			holder.imageView.setClientPath(Util.getCameraSavePath());

			 ImageProcessor mImageProcessor = new
			 ChainImageProcessor(new
			 ScaleImageProcessor(200,200,ImageView.ScaleType.FIT_XY));
			 holder.imageView.setImageProcessor(mImageProcessor);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			holder.imageView.setOptions(options);

			// The second argument is the text after the last slash: "a/b/c.jpg" gives "c.jpg", and
			// a string with no slash gives the whole string, because lastIndexOf returns -1.
			holder.imageView.SetImgPath(
					im,
					im.substring(im.lastIndexOf("/") + 1));
		}

		// 判断当前的图片是否存在
		String tempPath = htData.get(position);
		// The check state is set on every bind, because a recycled row would otherwise keep the
		// previous position's state.
		if (TextUtils.isEmpty(tempPath)) {
			holder.cbSelect.setChecked(false);
		} else {
			holder.cbSelect.setChecked(true);
		}

		final int index = position;

		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check box decides the toggle: if it is checked, the position is removed from
				// htData; if not, the string is stored, so the map and the box change together.
				boolean isSelect = holder.cbSelect.isChecked();
				if (isSelect) {
					// 已经返选
					// 移除
					htData.remove(index);
					holder.cbSelect.setChecked(false);
				} else {
					htData.put(index, im);
					holder.cbSelect.setChecked(true);
				}
			}
		});

		return v;
	}

	class ViewHolder {
		AsyncImageView imageView;
		CheckBox cbSelect;
	}
}
