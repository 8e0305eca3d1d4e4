/*
 * Abstract screen frame that wraps each subclass layout in a shared shell with a title bar, a back
 * button and loading, error and no-data panels. onCreate installs that shell through the parent's
 * setContentView and looks up its views; after that, the overridden setContentView methods place
 * subclass content into the shell's frame instead of replacing the shell. The four show methods
 * switch which panel is visible, and the error panel's retry button calls the abstract
 * onRetryClick.
 */
package com.rennetor.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.network.http.UICallBack;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.ToastUtil;

public abstract class NetActivity extends BaseActivity implements UICallBack {
    private FrameLayout contentParentLayout;
    /** 错误界面 **/
    private View errorLayout;
    /** 内容view **/
    private View contentLayout;
    /**正在加载界面**/
    private View loadingLayout;
    private ImageView backBtn;
    private TextView titleTextView;
    private ViewGroup titleLayout;
    private View rightTopView;
    private TextView errorTextView;
    private TextView loadingTextView;
    private TextView noDataTextView;
	private View noDataLayout;
    /**
     * The back button goes through onBackPressed so subclass overrides of it apply; the retry
     * button calls onRetryClick.
     */
    private View.OnClickListener baseClickEvent=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //标题界面的返回按钮
                case R.id.backBtn:
                    onBackPressed();
                    break;
                //请求出错时的重试按钮
                case R.id.retryBtn:
                	onRetryClick();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is used so the shell becomes the window content; this class's own
        // override would instead look for a frame that is not found yet. All lookups follow
        // because findViewById only sees views once the shell is set.
        super.setContentView(R.layout.activity_net);
        contentParentLayout=(FrameLayout)findViewById(R.id.contentParentLayout);
        errorLayout=findViewById(R.id.errorLayout);
  	  	loadingLayout=findViewById(R.id.loadingLayout);
  	  	noDataLayout=findViewById(R.id.noDataLayout);
        backBtn=(ImageView)findViewById(R.id.backBtn);
        titleTextView=(TextView)findViewById(R.id.titleTextView);
        errorTextView=(TextView)findViewById(R.id.errorTextView);
        loadingTextView=(TextView)findViewById(R.id.loadingTextView);
        noDataTextView=(TextView)findViewById(R.id.noDataTextView);
        titleLayout=(ViewGroup)findViewById(R.id.titleLayout);
        backBtn.setOnClickListener(baseClickEvent);
        (findViewById(R.id.retryBtn)).setOnClickListener(baseClickEvent);
    }
    /**
     * 设置标题界面，
     * @param titleStr 标题内容
     * @param rightView 标题界面最右边的View
     */
    public void setTitleView(String titleStr, View rightView){
        titleTextView.setText(titleStr);
        // A null rightView removes any current right view; a non-null one replaces it.
        if(rightView==null) {
            if (rightTopView!=null) {
                titleLayout.removeView(rightTopView);
                rightTopView=null;
            }
        } else {
            if (rightTopView!=null) {
                titleLayout.removeView(rightTopView);
            }
        	rightTopView=rightView;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The view is placed at the right edge, vertically centred, with a right margin of 10
            // passed through DensityUtil.dip2px.
            lp.gravity= Gravity.RIGHT| Gravity.CENTER_VERTICAL;
            lp.rightMargin= DensityUtil.dip2px(10);
            int count=titleLayout.getChildCount();
            // addView throws when the view still has a parent, so a view that is already the last
            // child is removed first; any exception from addView is ignored.
            if (rightView.equals(titleLayout.getChildAt(count - 1))) {
                titleLayout.removeView(rightTopView);
            }
            try{
            	titleLayout.addView(rightTopView,lp);
            }catch(Exception e){
            }
        }
    }
    /**
     * 设置标题文字
     */
    public void setTitleView(String titleStr) {
        titleTextView.setText(titleStr);
    }
    
    public abstract void onRetryClick();

    /**
     * 设置返回按钮是否可见
     */
    public void setBackBtnVisiable(int visiable){
        backBtn.setVisibility(visiable);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout_ attributes on the file's root; addView
        // then gives it the frame's default parameters.
        View view = LayoutInflater.from(this).inflate(layoutResID,null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Subclasses must call super.onCreate before setting content, because the frame is looked
        // up there.
        if (contentParentLayout==null) {
            ToastUtil.showShort("尚未初始化父类创建方法，请添加super.OnCreate()");
        }
        // Only one content view is kept: the previous one is removed before the new one is added.
        if (contentLayout!=null){
            contentParentLayout.removeView(contentLayout);
            contentLayout=null;
        }
        contentLayout=view;
        contentParentLayout.addView(contentLayout);
    }

    /**
     * 设置返回按钮背景图片
     */
    public void setBackBtnImageResource(int resId){
        backBtn.setImageResource(resId);
    }
    /**
     * 设置标题背景
     * @param resId 背景的资源id
     */
    public void setTitleLayoutBackgroundColor(int resId) {
        // The id goes to setBackgroundResource, so it must be a drawable or colour resource, not a
        // raw colour value.
        titleLayout.setBackgroundResource(resId);
    }
    /**
     * 设置标题字体颜色
     * @param color   颜色值
     */
    public void setTitleTextViewColor(int color) {
        titleTextView.setTextColor(color);
    }

	/**
	 * Each of the four show methods makes one panel visible and hides the other three; the content
	 * view is null-checked because it exists only after setContentView.
	 */
	public void showContentLayout() {
		if(null!=contentLayout){
			contentLayout.setVisibility(View.VISIBLE);
		}
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	public void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		if(null!=contentLayout){
			contentLayout.setVisibility(View.GONE);
		}
	}

	public void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		if(null!=contentLayout){
			contentLayout.setVisibility(View.GONE);
		}
	}

	public void showNoDataLayout() {
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		if(null!=contentLayout){
			contentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置错误提示框的文字
	 */
	public void setErrorLayoutTextView(String errorStr) {
		errorTextView.setText(errorStr);
	}

	/**
	 * 设置加载中提示框文字
	 */
	public void setLoadingLayoutTextView(String loadingStr) {
		loadingTextView.setText(loadingStr);
	}

	public void setNoDataLayoutTextView(String nodataStr) {
		noDataTextView.setText(nodataStr);
	}
}
