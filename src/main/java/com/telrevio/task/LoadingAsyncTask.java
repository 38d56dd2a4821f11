/*
 * Base AsyncTask that can show a LoadingDialog while doInBackground runs, then hands the result to
 * doStuffWithResult on the UI thread. Dismissing the dialog cancels the task, and any progress
 * update also cancels the task and closes the dialog.
 */
package com.telrevio.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telrevio.widgets.dialog.LoadingDialog;

public abstract class LoadingAsyncTask<Input, Result> extends
		AsyncTask<Input, String, Result> {
	protected Context context;
	protected int loadingMsg;
	protected int cancelMsg;
	/**
	 * Created only when isPorgressDialogShow is true, so every use of it checks that flag first.
	 */
	protected LoadingDialog progressDialog;
	protected boolean isPorgressDialogShow;

	public LoadingAsyncTask(Context context, int loadingMsg, int cancelMsg,
			boolean isPorgressDialogShow) {
		this.context = context;
		this.loadingMsg = loadingMsg;
		this.cancelMsg = cancelMsg;
		this.isPorgressDialogShow = isPorgressDialogShow;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();

	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if(isPorgressDialogShow){
		String title = "";
		String message = context.getString(loadingMsg);

		progressDialog = new LoadingDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setMessage(message);

		// cancel(true) interrupts the background work, and AsyncTask then calls onCancelled
		// instead of onPostExecute, so doStuffWithResult is skipped.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		 
		progressDialog.show();
		}
	}

	@Override
	public abstract Result doInBackground(Input... params);

	@Override
	public void onPostExecute(Result result) {
		super.onPostExecute(result);
		doStuffWithResult(result);
		if(isPorgressDialogShow)
		progressDialog.dismiss();
	}

	public abstract void doStuffWithResult(Result result);

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Publishing any progress value acts as an abort: the task is cancelled and the dialog
		// closed.
		this.cancel(true);
		if(isPorgressDialogShow)
		progressDialog.dismiss(); 
	}
	

}
