/*
 * Shows image files in a grid and lets the user tick up to MAX_SELECT_NUM of them, tracking each
 * pick by its absolute path. getView loads each file's thumbnail through ImageLoader and wires a
 * tick icon whose click adds or removes the path in a static selection list, dims or undims the
 * thumbnail and reports the new count to the OnSelectPicListener. The selection list is static, so
 * every instance shares it, and each construction empties it. refreshList swaps the backing files,
 * and getSelectedList returns the selection list field itself.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPicAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<File> list;
    private OnSelectPicListener listener;

    /**
     * Limit on picks: once 9 paths are in the selection list, a click on an unticked cell only
     * shows a toast.
     */
    public static final int MAX_SELECT_NUM = 9;
    /**
     * Static, so it outlives any one adapter and is the same list for all instances; entries are
     * absolute paths, compared with equals.
     */
    private static ArrayList<String> mSelectedImage = new ArrayList<String>();

    public SelectPicAdapter(Context mContext, List<File> list) {
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
        // Clearing here makes a new adapter start with no picks, which also wipes picks another
        // instance still holds.
        mSelectedImage.clear();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return (list != null && position >= 0 && list.size() > position) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup view) {
        ViewHolder viewHolder;
        // The height of a third of Global.screenWidth is set only when a cell is inflated;
        // recycled cells keep the height they already have.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_select_pic_gridview, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = Global.screenWidth/3;
            imageView.setLayoutParams(lp);
            viewHolder.imageView = imageView;
            viewHolder.selectStatusImageView = (ImageView) convertView.findViewById(R.id.selectStatusImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder holder = viewHolder;
        // getView reads list directly, so it relies on getCount having kept position inside list.
        final File imgFile = list.get(position);
        holder.imageView.setColorFilter(null);
        // A new listener is set on every bind, so it captures this row's file and holder and
        // replaces the listener left over from the row this view showed before.
        holder.selectStatusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(imgFile.getAbsolutePath())) {
                    mSelectedImage.remove(imgFile.getAbsolutePath());
                    holder.selectStatusImageView.setImageResource(R.drawable.select_pic_unselect_icon);
                    holder.imageView.setColorFilter(null);
                } else {
                    // Only adding is capped; removing always works, so a user at the limit can
                    // untick one picture and pick another.
                    if (mSelectedImage.size() >= MAX_SELECT_NUM) {
                        ToastUtil.showShort("最多只能选择" + MAX_SELECT_NUM + "张");
                        return;
                    }
                    mSelectedImage.add(imgFile.getAbsolutePath());
                    holder.selectStatusImageView.setImageResource(R.drawable.select_pic_selected_icon);
                    holder.imageView.setColorFilter(Color.parseColor("#77000000")); // cover the picture
                }
                // Runs after both add and remove with the new size, e.g. 3 after a third path is
                // added; the early return above skips it when the cap blocks an add.
                if (listener != null) {
                    listener.onSelectNumChanged(mSelectedImage.size());
                }
            }
        });

        // Loads the file through the file scheme, keeps decoded bitmaps in memory but not on disk,
        // honours EXIF orientation, stretches to the view and decodes as ARGB_4444, which uses 2
        // bytes per pixel.
        ImageLoader.getInstance().displayImage(
                ImageDownloader.Scheme.FILE.wrap(imgFile.getAbsolutePath()),
                viewHolder.imageView,
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(android.R.color.transparent)
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .build());


        // Icon and dimming are set from the selection list on every bind, so a recycled cell never
        // shows the previous row's state.
        if (mSelectedImage.contains(imgFile.getAbsolutePath())) {
            viewHolder.selectStatusImageView.setImageResource(R.drawable.select_pic_selected_icon);
            viewHolder.imageView.setColorFilter(Color.parseColor("#77000000")); // cover the picture
        } else {
            viewHolder.selectStatusImageView.setImageResource(R.drawable.select_pic_unselect_icon);
            viewHolder.imageView.setColorFilter(null);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView imageView;
        private ImageView selectStatusImageView;
    }


    /**
     * The selection is not touched here; paths missing from the new list stay selected and still
     * count toward the cap.
     */
    public void refreshList(List<File> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the static list itself, so a caller's changes alter both what the grid shows as
     * ticked and the count checked against the cap.
     */
    public ArrayList<String> getSelectedList() {
        return mSelectedImage;
    }

    public void setOnSelectPicListener(OnSelectPicListener listener) {
        this.listener = listener;
    }

    public interface OnSelectPicListener {
        public void onSelectNumChanged(int selectNum);
    }
}
