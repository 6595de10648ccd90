/*
 * Shows which permissions a calling activity needs that are still not granted, and lets the user
 * grant them one row at a time or all at once. The caller's class name arrives in the "ACT" extra
 * and names a string-array resource whose items give the permission, a required flag, a title and
 * a description; an entry is kept only if the manifest also requests that permission. Other
 * activities can use the static hasAllPermission and hasNeedPermission to check before launching
 * it. Each onResume and each permission result rebuilds the denied list, and when that list is
 * empty the activity returns RESULT_OK and finishes.
 */
package com.sky.and.petshop.acts.etcs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;

public class PermissionAct extends Activity implements OnSkyListener, ConfirmCallback, View.OnClickListener{
	private static String tag="PermissionAct";

	private ListView lstMain=null;
	private PermissionListAdapter adapter;

	/**
	 * Single-row requests and the grant-all request share this code, so onRequestPermissionsResult
	 * treats both the same way.
	 */
	private final static int MY_PERMISSIONS_REQUEST=458945;
	private final int CONFIRM_WHAT_ASK_END=1212121;


	/**
	 * Static, so it outlives this instance; isLastActivity keeps matching it until setLastNull
	 * clears it.
	 */
	private static String lastAct=null;  //마지막 액티비티
    /**
     * Loaded once from the manifest and cached for the process; getMergePerms uses it to filter
     * the resource entries.
     */
    private static String[] permissions=null; //앱이 요청하는 권한 목록
    private View butAllGrant=null;

    /*
	액티비티별 권한은 액티비티 클래스 이름으로 된 string-array 리소스에서 가져온다
	<string-array name="액티비티 클래스 이름">
		<item>android.permission.INTERNET\,true\,화면표시용 텍스트\,부가설명</item>
		........
	</string-array>
	_______________________
	권한명 , 권한종류(true or false), 화면표시용 텍스트(생략가능) , 화면표시 부가설명(생략가능)
	_______________________
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The extra must carry the calling activity's class name, because getDenyedPermissions
		// looks up the array resource by this name.
		lastAct=getIntent().getStringExtra("ACT");
		setLayout();
	}

	public static boolean isLastActivity(Activity act){
		if (lastAct==null) return false;
		if (lastAct.equals(act.getClass().getName())) return true;
		return false;
	}
	public static void setLastNull(){
		lastAct=null;
	}

	public void onBackPressed(){
		// With rows left, back opens a confirm dialog instead; only its OK answer, tagged
		// CONFIRM_WHAT_ASK_END, finishes the activity in confirmDialogResult.
		if (adapter.getCount()==0){
			super.onBackPressed();
		}else{
			ConfirmDialog.pushConfirm(this , CONFIRM_WHAT_ASK_END,
					Util.getString(R.string.permission_senten_end),
					Util.getString(R.string.word_ok),
					Util.getString(R.string.word_cancel),null);
		}
	}

	private static void setReqPermissions(Context act){
		// If the package lookup fails, the cache stays null and the next call tries again.
		if (permissions!=null) return;

		try {
			PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_PERMISSIONS);

			permissions=pInfo.requestedPermissions;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static boolean hasAllPermission(Context act){
		// Looks up the array named after the caller's own class; a missing or empty array means
		// there is nothing to check, so the result is true.
		SkyDataList allPermList=getMergePerms(act , act.getClass().getName());
		if (allPermList==null)return true;
		else if (allPermList.size()==0)return true;

		for (int a=0; a<allPermList.size(); a++){
			if (hasPermission(act , allPermList.get(a).getAsString("permst"))==false) return false;
		}

		return true;
	}
	public static boolean hasNeedPermission(Context act){
		SkyDataList allPermList=getMergePerms(act , act.getClass().getName());
		if (allPermList==null)return true;
		else if (allPermList.size()==0)return true;

		for (int a=0; a<allPermList.size(); a++){
			// Only entries whose second field is exactly "true" count here, so an item like
			// "android.permission.CAMERA,false" never blocks.
			if (allPermList.get(a).isEqual("require" , "true")) {
				if (hasPermission(act, allPermList.get(a).getAsString("permst")) == false)
					return false;
			}
		}

		return true;
	}

	private static SkyDataList getMergePerms(Context act , String actName){
		SkyDataList ret=new SkyDataList();
		setReqPermissions(act);

		int resId=0;
		try {
			// getIdentifier gives 0 when no array has this name; an exception is treated the same
			// way, and both make the method return null.
			resId = act.getResources().getIdentifier(actName, "array", act.getPackageName());
		}catch(Exception e){}
		if (resId<=0) return null;

		String[] perms=act.getResources().getStringArray(resId);

		if (perms.length==0) return null;

		for (int b=0; b<perms.length; b++){
			SkyDataMap one=new SkyDataMap();
			// Each item needs at least two comma-separated fields. For example,
			// "android.permission.CAMERA,true,perm_cam,perm_cam_desc" gives permst, require
			// "true", TIT from Util.getString("perm_cam"), ICO_ID "perm_cam" (the adapter later
			// uses it as a drawable name) and DESC.
			String[] data=perms[b].split(",");
			one.put("permst", data[0]);
			one.put("require" , data[1]);
			if (data.length>=3){
				one.put("TIT" , Util.getString(data[2]));
				one.put("ICO_ID" , data[2]);
			}
			if (data.length>=4){
				one.put("DESC" , Util.getString(data[3]));
			}

			Log.i(tag, one.toString());

			// An entry is added only if the manifest requests that same permission; any other
			// entry is dropped.
			for (int a=0; a<permissions.length; a++){
				if (one.isEqual("permst" , permissions[a])){
					ret.add(one);
					break;
				}
			}
		}
		return ret;
	}

	private SkyDataList getDenyedPermissions(){
		SkyDataList ret=new SkyDataList();

		// Uses lastAct rather than this class, so the list shows the caller's permissions.
		SkyDataList lst=getMergePerms(this , lastAct);
		if (lst==null)return ret;
		else if (lst.size()==0) return ret;

		for (int a=0; a<lst.size(); a++){
			if (hasPermission(this , lst.get(a).getAsString("permst"))==false){
				// A copy, so setting the fallback title does not touch the merged entry; with no
				// title, the permission string is shown instead.
				SkyDataMap m=new SkyDataMap(lst.get(a));
				if (m.checkSt("TIT")==false) m.put("TIT" , m.getAsString("permst"));
				ret.add(m);
			}
		}

		return ret;
	}

    
    public static boolean hasPermission(Context ctx , String p){

	    if (ContextCompat.checkSelfPermission(ctx , p) == PackageManager.PERMISSION_GRANTED){
	    	return true;
	    }
		return false;
    }

	private void setLayout(){
		setContentView(R.layout.act_permission);

		lstMain=(ListView)findViewById(R.id.lstMain);
		adapter=new PermissionListAdapter(this);
		lstMain.setAdapter(adapter);
		adapter.setOnSkyListener(this);

		butAllGrant=findViewById(R.id.butAllGrant);
		butAllGrant.setOnClickListener(this);
	}

	private void setUpData(){
		// Because this runs from onResume, coming back from the settings screen checks everything
		// again and closes the activity once nothing is denied.
		SkyDataList inList=getDenyedPermissions();
		if (inList.size()==0) {
			setResult(RESULT_OK);
			finish();
			return;
		}

		adapter.setList(inList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public  void onResume(){
  	   super.onResume();
  		setUpData();
  	}

	public  void doWebResultCallback(String module , String id , int result , SkyDataMap resultMap , SkyDataMap paramMap){
		if (id.equals("getMyInfoWithDevid")){
			if (result==1){

			}else{
				if (resultMap!=null){
					if (resultMap.checkSt("ErrSt")){
						Util.toastShort(resultMap.getAsString("ErrSt"));
					}else {
						Util.toastShort(R.string.err_inet_com);
					}
				}else{
					Util.toastShort(R.string.err_inet_com);
				}
				finish();
			}
		}
	}

	@Override
	public void confirmDialogResult(boolean isOk , int what , Object extra){
		if (isOk){
			if (what==CONFIRM_WHAT_ASK_END){
				finish();
			}
		}
	}

	@Override
	public void OnSkyEvent(SkyEvent e){
		// Reacts only to events from list rows; e.intValue is the row position and objValue is the
		// view that was clicked.
		if (e.obj.getId()==R.id.lstMain){
			SkyDataMap inMap=(SkyDataMap)adapter.getItem(e.intValue);
			if (((View)e.objValue).getId()==R.id.layRow){
				ActivityCompat.requestPermissions(this ,
						new String[]{inMap.getAsString("permst")} ,
						MY_PERMISSIONS_REQUEST);
				Log.i(tag, inMap.toString());
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		if (permissions==null||permissions.length==0) return;

		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length <= 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// Denied with "don't ask again": open the app settings screen
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
							permissions[0])) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				}

				// Rebuilds the list so granted rows drop out, and finishes the activity once none
				// are left.
				setUpData();
				break;
			}
		}
	}

	public boolean aliveOrDie(){
		return true;
	}

	@Override
	public Context getContext(){
		return this;
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.butAllGrant:{
				// Asks in one request for every permission still shown in the list.
				ActivityCompat.requestPermissions(this ,
						adapter.permissionStringArray(),
						MY_PERMISSIONS_REQUEST);
				break;
			}
		}
	}
}
