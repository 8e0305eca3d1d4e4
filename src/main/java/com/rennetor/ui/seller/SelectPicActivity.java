/*
 * Lets the user pick pictures from the device. A background thread queries the media store for
 * JPEG and PNG entries, groups their files by parent directory and adds an "all pictures" entry at
 * the head. When the scan is done, a main-thread handler shows the first entry in the grid and
 * only then builds the folder popup, which opens from the bottom bar and dims the window while
 * shown. Choosing a folder reloads the grid with that folder's files, newest first. The finish
 * button returns the paths selected through the adapter in a "list" extra.
 */
package com.rennetor.ui.seller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.ImageFolder;
import com.rennetor.ui.adapter.SelectPicAdapter;
import com.rennetor.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *   选择图片
 */
public class SelectPicActivity extends BaseActivity implements
		ListImageDirPopupWindow.OnImageDirSelected,
		View.OnClickListener
{
	private static final int HANDLER_UPDATE_LIST = 1;

	/**
	 * Every scanned image file, filled by the scan thread and shown in full when the "all
	 * pictures" entry is chosen.
	 */
	private List<File> allImgList = new ArrayList<>();
	private List<ImageFolder> imageFolders = new ArrayList<>();
	private GridView girdView;
	private SelectPicAdapter selectPicAdapter;
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	private TextView chooseDirTextView;
	private TextView finishBtn;
	private View bottomLayout;

	/**
	 * The folder shown in the grid, compared by reference, so picking the same folder again only
	 * closes the popup.
	 */
	private ImageFolder currentFolder = null;

	/**
	 * Created on the activity's thread, so messages sent from the scan thread are handled on the
	 * main thread, where views can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case HANDLER_UPDATE_LIST:
					dismissDialog();
					if (imageFolders != null && imageFolders.size() > 0)
					{
						// Index 0 is the "all pictures" entry the scan inserts, so the grid first
						// shows every image. The popup does not exist yet, so selected() skips
						// dismissing it.
						selected(imageFolders.get(0));
					}
					initListDirPopupWindw();
					break;
			}
		}
	};


	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_select_pic );
		initView();
		// The scan starts before initEvent, but the bottom bar's click does nothing until the
		// popup is built after the scan.
		getImages();
		initEvent();

	}

	private void initView()
	{
		girdView = (GridView) findViewById( R.id.gridView );
		chooseDirTextView = (TextView) findViewById( R.id.chooseDirTextView );
		finishBtn = (TextView) findViewById( R.id.finishBtn );
		bottomLayout = findViewById( R.id.bottomLayout );
		selectPicAdapter = new SelectPicAdapter( this, null );
		girdView.setAdapter( selectPicAdapter );
		girdView.setOnScrollListener( new PauseOnScrollListener(ImageLoader.getInstance(), true, true) );
		selectPicAdapter.setOnSelectPicListener( new SelectPicAdapter.OnSelectPicListener()
		{
			@Override
			public void onSelectNumChanged( int num )
			{
				if (num > 0)
				{
					// Three picked pictures, for example, give "完成(3/9)" with the active look;
					// zero restores the dim plain label.
					finishBtn.setText( "完成(" + num + "/" + 9 + ")" );
					finishBtn.setTextColor( getResources().getColor( R.color.white ) );
					finishBtn.setBackgroundResource( R.drawable.icon_round_select_pic_count_finish_btn_bg );
				} else {
					finishBtn.setText( "完成" );
					finishBtn.setTextColor( Color.parseColor( "#5FFFFFFF" ) );
					finishBtn.setBackgroundResource( R.drawable.icon_round_select_pic_zero_finish_btn_bg );
				}
			}
		} );

		findViewById( R.id.backBtn ).setOnClickListener( this );
		finishBtn.setOnClickListener( this );
	}


	private void initEvent()
	{
		/**
		 * 为底部的布局设置点击事件，弹出popupWindow
		 */
		bottomLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// The popup is null until the scan finishes, so taps during loading are ignored.
				if (mListImageDirPopupWindow == null) return;
				mListImageDirPopupWindow.setAnimationStyle( R.style.anim_select_pic_popup_dir );
				mListImageDirPopupWindow.showAsDropDown( bottomLayout, 0, 0 );

				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity behind the popup; the popup's dismiss listener sets alpha back
				// to 1.0.
				lp.alpha = .3f;
				getWindow().setAttributes( lp );
			}
		} );
	}

	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw()
	{
		ListView listView = new ListView( this );
		listView.setBackgroundColor( getResources().getColor( R.color.white ) );
		// The popup fills the screen width and is 70 percent of Global.screenHeight tall, so 1920
		// gives 1344 pixels. It is handed the same imageFolders list the scan built.
		mListImageDirPopupWindow = new ListImageDirPopupWindow( listView, WindowManager.LayoutParams.MATCH_PARENT, (int) ( Global.screenHeight * 0.7 ),
				imageFolders );

		mListImageDirPopupWindow.setOnDismissListener( new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				// 恢复背景亮度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes( lp );
			}
		} );
		mListImageDirPopupWindow.setOnImageDirSelected( this );
	}


	private void data2View(List<File> list ) {
		// Only a null list shows the toast; an empty list still reaches the adapter and leaves the
		// grid empty.
		if (list == null ) {
			Toast.makeText( getApplicationContext(), "扫描不到任何图片", Toast.LENGTH_SHORT ).show();
		}

		selectPicAdapter.refreshList( list );
		girdView.smoothScrollToPosition( 0 );
	}


	/**
	 * 利用ContentProvider扫描手机中的图片，在子线程中完成扫描并按文件夹归类
	 *
	 */
	private void getImages()
	{
		// Without mounted external storage no scan runs, so no dialog is shown and the popup is
		// never built.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog("正在加载...");

		new Thread(new Runnable() {

			@Override
			public void run()
			{
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = SelectPicActivity.this.getContentResolver();

				//只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query( mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED );

				HashMap<String, ImageFolder> dirPathMap = new HashMap<>();

				while(mCursor.moveToNext())
				{
					//获取图片的路径
					String path = mCursor.getString( mCursor.getColumnIndex( MediaStore.Images.Media.DATA ) );

					// Rows with no path, or whose file has no parent directory, are left out of
					// both the all-images list and the folders.
					if (StringUtil.isEmptyString( path )) {
						continue;
					}

					File file = new File(path);
					// 取得文件夹
					File parentFile = file.getParentFile();
					if (parentFile == null)
					{
						continue;
					}

					allImgList.add( file );

					long lastModifiedTime = file.lastModified();
					String dirPath = parentFile.getAbsolutePath();
					// The first image seen in a directory creates its folder. Later images replace
					// the cover only when strictly newer by file modification time, so a tie keeps
					// the earlier row.
					if (dirPathMap.containsKey( dirPath ))
					{
						ImageFolder folder = dirPathMap.get( dirPath );
						if (lastModifiedTime > folder.getLastFileModifiedTime())
						{
							folder.setLastFileModifiedTime( lastModifiedTime );
							folder.setFirstImagePath( path );
							dirPathMap.put( dirPath, folder );
						}
					} else {
						ImageFolder newFolder = new ImageFolder();
						newFolder.setDir( dirPath );
						newFolder.setFirstImagePath( path );
						newFolder.setLastFileModifiedTime( lastModifiedTime );

						// 统计文件夹内图片数量
						String[] pics = parentFile.list( new FilenameFilter()
						{
							@Override
							public boolean accept( File dir, String filename )
							{
								return filename.endsWith( ".jpg" ) || filename.endsWith( ".png" ) || filename.endsWith( ".jpeg" );
							}
						} );

						// When the directory cannot be listed the folder is not stored, so the
						// next image from that directory tries again.
						if (pics != null)
						{
							newFolder.setCount( pics.length );

							dirPathMap.put( dirPath, newFolder );
						}
					}
				}
				if (mCursor != null)
				{
					mCursor.close();
				}

				//填充ImageFolder
				Iterator<Map.Entry<String, ImageFolder>> it = dirPathMap.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<String, ImageFolder> entry = it.next();
					imageFolders.add( entry.getValue() );
				}

				// Puts the newest folders first, by their cover's modification time.
				Collections.sort(imageFolders, new Comparator<ImageFolder>() {
					@Override
					public int compare(ImageFolder lhs, ImageFolder rhs)
					{
						return Long.compare(rhs.getLastFileModifiedTime(), lhs.getLastFileModifiedTime());
					}
				});

				sortListByLastModified(allImgList);

				// This entry has a name but no directory; selected() uses the null directory to
				// tell it apart. Its cover is the newest of all images.
				ImageFolder imageFloder = new ImageFolder();
				imageFloder.setName( "全部图片" );
				// When no folder was found the entry still goes in, without a cover, so the popup
				// always has at least one row.
				if (imageFolders.size() > 0)
				{
					imageFloder.setFirstImagePath( allImgList.get( 0 ).getAbsolutePath() );
					imageFolders.add( 0, imageFloder );
				} else {
					imageFolders.add(imageFloder);
				}

				mHandler.sendEmptyMessage( HANDLER_UPDATE_LIST );
			}
		}).start();
	}


	@Override
	public void selected( ImageFolder imageFolder )
	{
		if (currentFolder != imageFolder)
		{
			currentFolder = imageFolder;

			List<File> list = null;
			if (imageFolder.getDir() == null) {       // 全部
                list = allImgList;
				data2View( list );

			} else {
				File imgDir = new File( imageFolder.getDir() );
				// Reads the directory afresh with the same extension filter, so the grid shows
				// what is on disk now rather than what the scan saw.
				list = Arrays.asList(imgDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return (filename.endsWith(".jpg")
								|| filename.endsWith(".png")
								|| filename.endsWith(".jpeg"));
					}
				}));

				// Arrays.asList gives a fixed-size list, which still allows this in-place sort.
				sortListByLastModified(list);
				data2View( list );
			}

			chooseDirTextView.setText( imageFolder.getName() );
		}

		// The popup closes after any pick, even of the folder already shown.
		if ( mListImageDirPopupWindow != null)
		{
			mListImageDirPopupWindow.dismiss();
		}
	}


	/**
	 * 按照文件的最后修改时间降序进行排序
	 */
	private void sortListByLastModified(List<File> files) {
		// Empty and null lists are left as they are.
		if (files == null || files.size() == 0) {
			return;
		}

		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(rhs.lastModified(), lhs.lastModified());
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.finishBtn : {

				ArrayList<String> arrayList = selectPicAdapter.getSelectedList();
				// With nothing selected the button does nothing and the activity stays open.
				if (arrayList != null && arrayList.size() > 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra( "list", arrayList );
					setResult( RESULT_OK, intent );
					finish();
				}
			} break;

			case R.id.backBtn :
			finish();
			break;
		}
	}


	public static void startSelectPicActivity(Activity activity, int code )
	{
		Intent intent = new Intent(activity, SelectPicActivity.class);
		activity.startActivityForResult( intent, code );
	}
}
