/*
 * Base fragment with the same reusable progress dialog as the activity base, built on the host
 * activity, plus a stored result listener, a back-key hook that by default does not consume the
 * key, and a visibility flag kept in step with hide and show transactions. The shorter show
 * methods end in the four-argument one, which dismisses any showing dialog and reconfigures the
 * single ProgressDialog; onDestroy dismisses it.
 */
package com.rennetor.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	protected OnfragmentResultListener listener = null;
	/**
	 * Starts false and changes only when onHiddenChanged reports a hide or show, ending up equal
	 * to the inverse of hidden.
	 */
	public boolean isActive = false;
	/**
	 * 设置fragment结果回调
	 * 
	 * @param listener
	 */
	public void setFragmentResultListener(OnfragmentResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取fragment结果回调
	 */
	public OnfragmentResultListener getFragmentResultListener() {
		return listener;
	}

	/**
	 * 添加fragment的回调
	 */
	public interface OnfragmentResultListener {
		public void OnFragmentResult(int requestCode, int resultCode, Intent data);
	}

	/**
	* onBackPressed(fragment返回键点击事件)
	*
	* @return  boolean(返回键事件是否自顶，true:自己处理，false：fragment处理) 
	*/ 
	public boolean onBackPressed() {
		return false;
	}

	/** 进度对话框 **/
	private ProgressDialog progressDialog;

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 *            进度对话框显示时需要显示的文字信息
	 */

	public void showProgressDialog(String msg) {
		showProgressDialog(msg, false, true,false);
	}

	/**
	 * 显示进度对话框，取消时按isFinishActivity决定是否结束所在Activity
	 * 
	 * @param msg
	 *            进度对话框显示时需要显示的文字信息
	 */
	public void showProgressDialog(String msg, boolean isFinishActivity) {
		// Back key cancels the dialog, and cancelling it finishes the host activity when isFinishActivity is true.
		showProgressDialog(msg, false, true,isFinishActivity);
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 *            进度对话框显示时需要显示的文字信息
	 * @param cancelOnTouch
	 *            点击外面是否可以关闭对话框
	 * @param isBackCancel
	 *            点击返回键是否可以关闭对话框
	 * @param isFinishActivity
	 *            对话框被取消时是否结束所在Activity
	 */
	public void showProgressDialog(String msg, boolean cancelOnTouch,boolean isBackCancel,
			final boolean isFinishActivity) {
		if (this == null) {
			return;
		}
		if (isProgressShowing()) {
			dismissDialog();
		}
		if (progressDialog == null) {
			// Created with getActivity(), so this must run while the fragment is attached; the
			// dialog then lives on the host activity's window.
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setCancelable(isBackCancel);
		progressDialog.setCanceledOnTouchOutside(cancelOnTouch);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				if (BaseFragment.this == null) {
					return;
				}
				if (isFinishActivity) {
					// Cancelling finishes the whole host activity, not just this fragment.
					getActivity().finish();
				}
			}
		});
		progressDialog.setMessage(msg);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 进度对话框是否正在显示
	 */
	public boolean isProgressShowing() {
		return progressDialog!=null?progressDialog.isShowing():false;
	}

	/**
	 * 隐藏dialog
	 */
	public void dismissDialog() {
		if (progressDialog == null || this == null) {
			return;
		}
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not stay on screen after the
		// fragment is gone.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			isActive = false;
		}else{
			isActive = true;
		}
	}
	
}
