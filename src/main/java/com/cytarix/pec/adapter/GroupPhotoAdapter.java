/*
 * Shows photo thumbnails in a grid, one cell per Photo in the list, decoding each image from the
 * file named by its PHOTO_NAME inside the media_temp directory that SDCardUtils resolves. getView
 * reuses recycled cells, which carry their ImageView as the view tag, sizes every cell to a square
 * of the grid's current column width, and decodes the file downsampled on every call.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.Photo;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.view.MyGridView;

import java.util.List;

/**
 * 资产盘点照片宫格适配类：照片文件在media_temp目录下，按PHOTO_NAME取缩略图，格子为正方形（宽同列宽）
 */
public class GroupPhotoAdapter extends BaseAdapter {
	private Context mContext;
	private MyGridView mGridView;
	private List<Photo> mPhotos;

	public GroupPhotoAdapter(Context context, MyGridView gridView, List<Photo> photos) {
		this.mContext = context;
		this.mGridView = gridView;
		this.mPhotos = photos;
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		// A new cell stores its ImageView in the tag so that recycled cells skip the lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_photo_item, null);
			image = (ImageView) convertView.findViewById(R.id.group_photo_item_img);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		int size = mGridView.getColumnWidth();
		// Before the grid has been measured the column width can be 0; the cell then keeps the
		// size from its layout.
		if (size > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// 缩略图按1/4采样，避免大图占用内存
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		String path = SDCardUtils.getImageParentPath(mContext, "media_temp") + "/" + mPhotos.get(position).getPHOTO_NAME();
		image.setImageBitmap(BitmapFactory.decodeFile(path, opts));
		return convertView;
	}
}
