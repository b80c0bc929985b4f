package com.vina.vinagiangho;

import android.app.Activity;
import android.os.Bundle;

import dt.util.gameout.DialogExit;
import dt.util.gameout.LoadExit;

// The launcher activity; the engine that runs the game is not part of this project.
public class vinagiangho extends Activity {
	public static Activity act;
	public static boolean isstartapp=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;
		DialogExit.CancelClick();
		LoadExit.CancelClick();
		LoadExit.regExit(this);
	}

	@Override
	public void onBackPressed() {
		new DialogExit(this).show();
	}
}
