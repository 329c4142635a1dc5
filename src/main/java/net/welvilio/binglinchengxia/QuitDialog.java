/*
 * Builds a yes/no alert dialog asking the player to confirm quitting. Choosing yes ends the whole
 * process at once, while no only closes the dialog.
 */
package net.welvilio.binglinchengxia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Process;

/**
 * 退出游戏对话框
 *
 */
public class QuitDialog {
	/**
	 * The caller must show the returned dialog itself. The icon comes from MainActivity, and the
	 * title, message and button labels come from the given context's string resources.
	 */
	public static Dialog createQuitDialog(Context context) {
		Dialog dialog = new AlertDialog.Builder(context) // 创建新Builder
				.setIcon(MainActivity.quitDialogIcon)               // 设置图标
				.setTitle(context.getString(R.string.Prompt))                   // 设置对话框标题
				.setMessage(context.getString(R.string.quit))                   // 设置对话框内容
				.setPositiveButton( context.getString(R.string.Yes), new OnClickListener() // 设置确定按钮
						{
							public void onClick(// 对其点击事件进行初始化
									DialogInterface dialog, int which) {
								// 强退
								Process.killProcess(Process.myPid());
							}
						}).setNegativeButton(context.getString(R.string.No), new OnClickListener() // 设置取消按钮
						{
							// Empty handler, because an AlertDialog button press already dismisses
							// the dialog.
							public void onClick(DialogInterface dialog,
									int which) {
								// "取消"按钮处理逻辑
							}
						}).create(); // 创建对话框
		return dialog;// 返回对话框
	}
}
