package com.velriria.yyhuanzhe.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velriria.yyhuanzhe.R;

/**
 * 自定义进度条
 */
public class MyDialog {
	
	private Context context;
	private Dialog dialog;
	
	/**
	 * Handles message 1 by closing any open dialog and showing the timeout toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog != null)
				dialog.dismiss();
			switch(msg.what){
			case 1:
				Toast.makeText(context, "服务器请求超时", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
		
	public MyDialog(Context ctx){ 
		this.context = ctx;
	}
	
	/**
	 * time is in milliseconds. When it runs out, the dialog is closed and the timeout toast is
	 * posted, unless dismiss() already cleared the dialog or a later show() replaced it.
	 */
	public void show(final int time){
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dialog_ios);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final Dialog shown = dialog;
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					// Only the dialog this call showed times out. dismiss() sets dialog to null
					// before the message is handled, so the handler's null check skips a second
					// dismiss.
					if(dialog == shown){
						dismiss();
						handler.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	public synchronized void dismiss(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

}
