/*
 * Shows a popup list of image folders. Each row has the folder's name, a thumbnail of its first
 * image path loaded through a file URI, its picture count, and a marker on the chosen folder. The
 * rows read the folder list that the base class holds as mDatas. A click first hands the folder to
 * the registered OnImageDirSelected callback and then moves the marker to it, so the marker only
 * changes when a callback has been set.
 */
package com.rennetor.ui.seller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.ImageFolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * popwindow：选择相册文件夹
 */
public class ListImageDirPopupWindow extends BasePopupWindowForListView<ImageFolder>
{
	private ListView mListDir;

	private Context context;

	/**
	 * Compared by reference against each row's folder. It stays null until the first row is drawn,
	 * and that row then picks the first folder in the list.
	 */
	private ImageFolder selectedImageFolder = null;


	public ListImageDirPopupWindow(ListView listview, int width, int height, List<ImageFolder> datas)
	{
		super(listview, width, height, true, datas);
		this.context = listview.getContext();
		this.mListDir = listview;
	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params)
	{

	}

	@Override
	public void initViews()
	{
		// Reads back the ListView passed to the constructor, which the base class holds as the
		// popup's content view.
		mListDir = (ListView) getContentView();

		mListDir.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				// A null folder list gives an empty popup instead of a crash.
				return mDatas == null ? 0 : mDatas.size();
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View dirView = LayoutInflater.from(context).inflate(R.layout.item_select_pic_dir, null);

				ImageFolder imageFolder = mDatas.get(position);
				ImageView imageView = (ImageView) dirView.findViewById(R.id.imageView);
				TextView countTextView = (TextView) dirView.findViewById(R.id.countTextView);
				View imageViewSelect = dirView.findViewById(R.id.selectImageView);
				TextView textView = (TextView) dirView.findViewById(R.id.textView);

				textView.setText(imageFolder.getName());

				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageFolder.getFirstImagePath()), imageView);

				// A count of zero or less leaves the count text blank rather than showing "0张".
				if (imageFolder.getCount() > 0)
				{
					countTextView.setText(imageFolder.getCount() + "张");
				} else {
					countTextView.setText("");
				}
				// With no click yet the marker defaults to the first folder; with three folders,
				// for example, only row 0 shows it.
				if (selectedImageFolder == null)
				{
					selectedImageFolder = mDatas.get( 0 );
				}
				if (selectedImageFolder == imageFolder)
				{
					imageViewSelect.setVisibility(View.VISIBLE);
				} else {
					imageViewSelect.setVisibility(View.INVISIBLE);
				}

				return dirView;
			}
		});
	}


	public interface OnImageDirSelected {
		void selected(ImageFolder imageFolder);
	}


	private OnImageDirSelected mImageDirSelected;


	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected)
	{
		this.mImageDirSelected = mImageDirSelected;
	}


	@Override
	public void initEvents()
	{
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null) {
					// The listener runs before the marker moves, and nothing changes at all when
					// no listener is set.
					ImageFolder imageFolder = mDatas.get(position);
					mImageDirSelected.selected(imageFolder);
					selectedImageFolder = imageFolder;
				}
			}
		});
	}

	@Override
	public void init()
	{

	}


}
