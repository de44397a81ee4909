/*
 * Starts the game as a MIDlet that also acts as an Android activity, as its calls to finish,
 * onResume and onActivityResult show. The constructor keeps static references to itself and its
 * Display. On its first run only, startApp opens RecordStore, takes the GameMain singleton, makes
 * it current and runs it on a new thread. Pause and resume forward to hideNotify and showNotify,
 * exitDialog asks before destroying the app, and onActivityResult turns a result code into an
 * updateSmsPay call.
 */
package cn.teldafen.nt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Midlet extends MIDlet {
    
    // 引用自身midlet以用于处理各种事
    public static Midlet s_midlet;
    
    // 游戏显示器对象，用于绘制图形与获取按键事件
    public static Display display;
    
    // MIDlet对应的Canvas
    public static GameMain game = null;
    
    public Midlet() {
        s_midlet = this;
        display = Display.getDisplay(this);
    }
    
    private void start() { 
        // GameMain is passed as the Runnable, so its loop runs on this new thread and not on the
        // caller's.
        new Thread(game).start();
    }
     
    @Override
    public void startApp() {
        // Only acts while game is null, so a repeated startApp starts no second game thread;
        // RecordStore.init runs before GameMain is created.
        if(null == game) {
            RecordStore.init(s_midlet);
            game = GameMain.getInstance();
            display.setCurrent(game);
            start(); 
        }
    }
    
    @Override
    public void pauseApp() {
        if(null != game) {
            GameMain.getInstance().hideNotify();
        }
    }
    
    public void exitDialog()
    {
    	// Yes destroys the app unconditionally and finishes the activity; No resumes the game
    	// through showNotify.
    	android.app.Dialog dialog = new AlertDialog.Builder(this)
        .setTitle("警告") // 标题
        .setMessage("是否退出游戏") // 提示消息
        .setPositiveButton("是", // 确定按钮事件
              new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       destroyApp(true);
                       finish();
                  }
              })
        .setNegativeButton("否", // 取消按钮事件
              new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                    	  game.showNotify();
                       }
               })
        .create(); // 创建
        // 显示对话框
        dialog.show();
    }
    
    // 由底层系统来调用
    @Override
    public void destroyApp(boolean unconditional) {
        // Only an unconditional request acts; with false the app keeps running.
        if (unconditional == true) 
        {
        	android.os.Process.killProcess(android.os.Process.myPid());
            game = null;
            Display.getDisplay(this).setCurrent(null);
            notifyDestroyed();
        }
    }
    
	public void DisplayToast(String content)
	{
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GameMain.getInstance().showNotify();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		System.out.println("进入onActivityResult");
		// RESULT_OK maps to 1, code 2 to 0, and any other code, RESULT_CANCELED among them, to 3.
		if(resultCode == Activity.RESULT_OK)
		{
			game.updateSmsPay(1);
		}
		else if(resultCode == 2)
		{
			game.updateSmsPay(0);
		}
		else
		{
			game.updateSmsPay(3);
		}
    }
	
}
