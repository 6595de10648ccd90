/*
 * Startup splash activity: it initializes Firebase, shows one of two random splash animations, and
 * one second after resuming sends a single startup request to the server. When a stored user
 * sequence exists it calls getStartUpInfo, otherwise getMyInfoWithDevid; both carry the device id,
 * the app version and the locally cached common-code version. doWebResultCallback then refreshes
 * the cached common codes and app info, and may stop at an upgrade prompt from versionCheck.
 * Otherwise it stores the returned user info and routes to the home screen, the join screen,
 * another installed package or an upgrade link.
 */
package com.sky.and.petshop.acts;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.FirebaseApp;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.acts.etcs.PermissionAct;
import com.sky.and.petshop.acts.join.JoinSelect;
import com.sky.and.petshop.doc;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.ConfirmDialog;
import com.sky.and.util.Util;
import com.sky.and.widgets.ImageViewSquare;

public class Starter extends CommonActivity implements ConfirmCallback {

    private static final int ACTIVITY_PERMISSIONS 	= 34645;

    /**
     * Request code for the upgrade prompt; confirmDialogResult acts only when the dialog returns
     * this value.
     */
    private static final int CONFIRM_WHAT_ASK_UPGRADE = 50001;
    /**
     * Set on the first goResume, so the startup request is sent once per activity instance even if
     * the activity resumes again.
     */
    private boolean isLoaded 			= false;
    private ImageView ivAni				= null;
    private ImageViewSquare ivBottom	= null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(doc.getApplication());

        PermissionAct.hasAllPermission(this);

        setContentView(R.layout.start_portfull) ;
        ivAni = (ImageView) findViewById(R.id.ivAni);
        // pick one of the two splash animations at random
        int re = (int)(Math.random() * 2 + 1);
        // Math.random() is in [0,1), so re is 1 or 2; e.g. 0.7 gives 2.4, which is cast to 2 and
        // picks the second animation.
        if (re == 1){
            ivAni.setImageResource(R.drawable.start_ani_01);
        }else{
            ivAni.setImageResource(R.drawable.start_ani_02);
        }

        ivBottom = (ImageViewSquare) findViewById(R.id.ivBottom);
        ivBottom.setByImg(64,19,true);

        // Builds the private-page URL on the app's host and forces plain http for it; the result
        // is only written to the log.
        String testurl = doc.git().getHttpHost() + "/mobview/mob_private.sky" ;
        if (testurl.startsWith("https://"))
            testurl = testurl.replaceAll("https://" , "http://");
        Log.e(tag , testurl);
    }

    /**
     * Builds one comma-separated line of Build fields, e.g. "Build infos
     * BOARD:x,BOOTLOADER:y,...", which is sent as DEV_INF with the startup call for a known user.
     */
    private String getMyDevInfo(){
        StringBuffer sb = new StringBuffer();
        sb.append("Build infos ");
        sb.append("BOARD:" + Build.BOARD);
        sb.append(",BOOTLOADER:" + Build.BOOTLOADER);
        sb.append(",BRAND:" + Build.BRAND);
        sb.append(",CPU_ABI:" + Build.CPU_ABI);
        sb.append(",CPU_ABI2:" + Build.CPU_ABI2);
        sb.append(",DEVICE:" + Build.DEVICE);
        sb.append(",DISPLAY:" + Build.DISPLAY);
        sb.append(",FINGERPRINT:" + Build.FINGERPRINT);
        sb.append(",HARDWARE:" + Build.HARDWARE);
        sb.append(",HOST:" + Build.HOST);
        sb.append(",ID:" + Build.ID);
        sb.append(",MANUFACTURER:" + Build.MANUFACTURER);
        sb.append(",MODEL:" + Build.MODEL);
        sb.append(",PRODUCT:" + Build.PRODUCT);
        sb.append(",SERIAL:" + Build.SERIAL);
        sb.append(",TAGS:" + Build.TAGS);
        sb.append(",TYPE:" + Build.TYPE);
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doPause() {

    }

    /**
     * The Handler is bound to the calling thread's looper, and the startup call runs one second
     * later, so the splash stays on screen at least that long.
     */
    @Override
    public void doResume() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goResume();
            }
        }, 1000);
    }

    /**
     * Picks the startup call: getStartUpInfo for a stored user with USR_SEQ of 1 or more,
     * getMyInfoWithDevid otherwise. Both calls are asynchronous and answer in doWebResultCallback.
     */
    public void goResume(){
        if (!isLoaded){


        isLoaded = true;
        SkyDataMap myinfo = doc.git().getMyInfo();
        Log.d(tag,"myinfo : " + myinfo);

            // NUM_ETC from the selectComCd_ver row is the local common-code version sent to the
            // server; it stays "0" when the row or the value is missing.
            SkyDataMap tmp = DbHelper.getInstance().selectForMap("selectComCd_ver");
            String numetc = "0";
            if (tmp != null && tmp.checkSt("NUM_ETC")){
                numetc = tmp.getAsString("NUM_ETC");
            }


            ChangImgLoader.getInstance().regenDir(this);
            // checkSt is tested first so getAsInt is read only when USR_SEQ is set; a sequence of
            // 0 or below counts as no user.
            if (myinfo.checkSt("USR_SEQ") && myinfo.getAsInt("USR_SEQ") >= 1){
                SkyDataMap where = new SkyDataMap();
                where.put("DEV_ID" , doc.git().getDevId());
                where.put("NUM_ETC" , numetc);
                where.put("USR_SEQ" , myinfo.getAsString("USR_SEQ"));
                where.put("APP_VER" , doc.git().myVersion());
                where.put("DEV_INF" , getMyDevInfo());

                where.put("PKG" , doc.git().getPkgName());
                // The known-user request also carries USR_SEQ and the device description.
                SkyWebServiceCaller.webServiceAction(this , "mobcall" , "getStartUpInfo" , where, true);
            }else{
                SkyDataMap where = new SkyDataMap();
                where.put("DEV_ID" , doc.git().getDevId());
                where.put("NUM_ETC" , numetc);
                where.put("APP_VER" , doc.git().myVersion());

                where.put("PKG" , doc.git().getPkgName());
                SkyWebServiceCaller.webServiceAction(this , "mobcall" , "getMyInfoWithDevid" , where, true);
            }



        }
    }


    /**
     * Leaves the splash for the home screen through the parent class.
     */
    public void startMania(){
        super.goToHomeAndMyFinish();
    }

    /**
     * With CLEAR_TOP, an existing JoinSelect in the task is brought forward and the activities
     * above it are cleared; this activity then closes.
     */
    public void startJoin(){
        Intent intent = new Intent(this, JoinSelect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the cached common codes: truncateComs empties the table, then each row of coms is
     * inserted with insertComcd. Callers pass only non-empty lists, so an empty response keeps the
     * old codes.
     */
    private void setComs(SkyDataList coms) {
        DbHelper.getInstance().excuteSql("truncateComs");
        for (int i = 0; i < coms.size(); i++) {
            DbHelper.getInstance().excuteSql("insertComcd",coms.getAsMap(i));
        }
    }

    @Override
    public void doWebResultCallback(String module, String action,int result, SkyDataMap jsonOBJ, SkyDataMap paramMap) {
        if (action.equals("getMyInfoWithDevid")){
            if (result == -100){
                Util.toastShort(R.string.err_inet_com);
                finish();
                return;
            }
            SkyDataList coms = jsonOBJ.getAsSkyList("coms");
            if (coms != null && coms.size() != 0) setComs(coms);
            SkyDataMap appinfo = jsonOBJ.getAsSkyMap("appinfo");
            if (appinfo != null) Util.saveDocDat("appinfo",appinfo);
            // appinfo is saved before the version check, so it stays cached even when the upgrade
            // prompt interrupts startup.
            if (!versionCheck(appinfo)) return;
            if (result == 1) {

                SkyDataMap myinfo = jsonOBJ.getAsSkyMap("myinfo");
                // A negative USR_SEQ in a successful reply asks the user to restart, and nothing
                // is stored.
                if (myinfo.getAsInt("USR_SEQ") < 0){
                    Util.toastLong(R.string.senten_err_restart );
                    finish();
                    return;
                }
                doc.git().setMyInfo(myinfo);
                if (myinfo.isEqual("BAD_YN" , "Y")){
                    Util.toastLong( Util.getString(R.string.form_bad_until, myinfo) );
                }
                // When checkPutId rejects the PUT_ID from the server, doPutIdProcess is run.
                if (!doc.git().checkPutId(myinfo.getAsString("PUT_ID"))){
                    doc.git().doPutIdProcess();
                }


                if (appinfo != null){
                    Log.d(tag,"appinfo : " + appinfo.toString());
                    if (appinfo.checkSt("NEW_CLS")){
                        String newCls = appinfo.getAsString("NEW_CLS");
                        String[] newClss = newCls.split(" ");
                        newCls = newClss[0].trim();
                        if (!getPackageName().equals(newCls)){
                            Intent upgradeintent = doc.getApplication().getPackageManager().getLaunchIntentForPackage(newCls);

                            if(upgradeintent != null){
                                getContext().startActivity(upgradeintent);
                            }else {
                                Util.toastLong(R.string.senten_upgrade_app);
                                if (newClss.length > 1){
                                    String goUrl = newClss[1].trim();
                                    if (goUrl.startsWith("http")){
                                        // 수동 업데이트 파일
                                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(goUrl));
                                        getContext().startActivity(intent);
                                    }else{
                                        Intent goIntent = new Intent(Intent.ACTION_VIEW);
                                        goIntent.setData(Uri.parse("market://details?id=" + newCls));
                                        getContext().startActivity(goIntent);
                                    }
                                }else {
                                    Intent goIntent = new Intent(Intent.ACTION_VIEW);
                                    goIntent.setData(Uri.parse("market://details?id=" + newCls));
                                    getContext().startActivity(goIntent);
                                }
                            }
                            finish();
                            return;
                        }
                    }
                }
                startMania();
            } else if(result == -1) {
                startJoin();
            }else {
                if (jsonOBJ != null &&  jsonOBJ.checkSt("ErrSt")){
                    Util.toastShort(jsonOBJ.getAsString("ErrSt"));
                }else{
                    Util.toastShort(R.string.err_inet_com);
                }

                finish();
            }
        }else if (action.equals("getStartUpInfo")){
            if (result == -100){
                Util.toastShort(R.string.err_inet_com);
                finish();
                return;
            }
            SkyDataList coms = jsonOBJ.getAsSkyList("coms");
            if (coms != null && coms.size() != 0) setComs(coms);
            SkyDataMap appinfo = jsonOBJ.getAsSkyMap("appinfo");
            if (appinfo != null) Util.saveDocDat("appinfo",appinfo);
            if (!versionCheck(appinfo)) return;
            if (result == 1) {
                SkyDataMap myinfo = jsonOBJ.getAsSkyMap("myinfo");
                if (myinfo.getAsInt("USR_SEQ") < 0){
                    Util.toastLong(R.string.senten_err_restart );
                    finish();
                    return;
                }
                doc.git().setMyInfo(myinfo);

                if (myinfo.isEqual("BAD_YN" , "Y")){
                    Util.toastLong( Util.getString(R.string.form_bad_until, myinfo) );
                }
                if (!doc.git().checkPutId(myinfo.getAsString("PUT_ID"))){
                    doc.git().doPutIdProcess();
                }

                if (appinfo != null){
                    Log.d(tag,"appinfo : " + appinfo.toString());
                    if (appinfo.checkSt("NEW_CLS")){
                        String newCls = appinfo.getAsString("NEW_CLS");
                        String[] newClss = newCls.split(" ");
                        newCls = newClss[0].trim();
                        if (!getPackageName().equals(newCls)){
                            Log.d(tag, "pakagename : "  + getPackageName());
                            Log.d(tag, "newcls : "  + newCls);

                            Intent upgradeintent = doc.getApplication().getPackageManager().getLaunchIntentForPackage(newCls);

                            if(upgradeintent != null){
                                getContext().startActivity(upgradeintent);
                            }else {
                                Util.toastLong(R.string.senten_upgrade_app);
                                if (newClss.length > 1){
                                    String goUrl = newClss[1].trim();
                                    if (goUrl.startsWith("http")){
                                        // 수동 업데이트 파일
                                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(goUrl));
                                        getContext().startActivity(intent);
                                    }else{
                                        Intent goIntent = new Intent(Intent.ACTION_VIEW);
                                        goIntent.setData(Uri.parse("market://details?id=" + newCls));
                                        getContext().startActivity(goIntent);
                                    }
                                }else {
                                    Intent goIntent = new Intent(Intent.ACTION_VIEW);
                                    goIntent.setData(Uri.parse("market://details?id=" + newCls));
                                    getContext().startActivity(goIntent);
                                }
                            }
                            finish();
                            return;
                        }
                    }

                    // Reads the stored appinfo back, overlays the response keys with putAll and
                    // saves the merged map.
                    SkyDataMap tmp = Util.getDocDatAsMap("appinfo");
                    if (tmp != null){
                        tmp.putAll(appinfo);
                        appinfo = tmp;
                    }
                    Util.saveDocDat("appinfo",appinfo);
                }
                startMania();
            } else if(result == -1) {
                // For -1 on this path, the local database is cleared and the user info reloaded
                // before join; the device-id path goes straight to join.
                DbHelper.getInstance().clearDatabase();
                doc.git().reloadMyInfo();
                startJoin();
            }else {
                if (jsonOBJ != null &&  jsonOBJ.checkSt("ErrSt")){
                    Util.toastShort(jsonOBJ.getAsString("ErrSt"));
                }else{
                    Util.toastShort(R.string.err_inet_com);
                }

                finish();
            }
        }
    }

    /**
     * Returns false only when an upgrade prompt is shown. A missing APP_VER or a local version of
     * 0 always passes. E.g. local version 12 with APP_VER 13 pushes the confirm dialog, carrying
     * appinfo for confirmDialogResult, while an equal or newer local version passes.
     */
    private boolean versionCheck(SkyDataMap appinfo){
        if (appinfo == null || !appinfo.checkSt("APP_VER"))
            return true;

        if (doc.git().myVersion() == 0)
            return true;

        if (doc.git().myVersion() < appinfo.getAsInt("APP_VER") ){

            ConfirmDialog.pushConfirm(this, CONFIRM_WHAT_ASK_UPGRADE, Util.getString(R.string.senten_upgrade), Util.getString(R.string.word_ok), Util.getString(R.string.word_cancel), appinfo);
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnSkyEvent(SkyEvent event) {

    }

    /**
     * OK opens the NEW_CLS URL when its second token starts with http, else the market page of the
     * NEW_CLS package, or of this app when NEW_CLS is absent. Both OK and cancel finish the
     * activity, so startup does not continue on an outdated version.
     */
    @Override
    public void confirmDialogResult(boolean isOk, int what, Object etcObj) {
        if (what == CONFIRM_WHAT_ASK_UPGRADE){
            SkyDataMap appinfo = (SkyDataMap)etcObj;
            if (isOk){
                if (appinfo.checkSt("NEW_CLS")){
                    String newCls = appinfo.getAsString("NEW_CLS");
                    String[] newClss = newCls.split(" ");
                    newCls = newClss[0].trim();
                    // Without a second token goUrl is empty, which fails the http test and falls
                    // back to the market link.
                    String goUrl = newClss.length > 1 ? newClss[1].trim() : "";
                    if (goUrl.startsWith("http")){
                        // 수동 업데이트 파일
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(goUrl));
                        getContext().startActivity(intent);
                    }else{
                        Intent goIntent = new Intent(Intent.ACTION_VIEW);
                        goIntent.setData(Uri.parse("market://details?id=" + newCls));
                        getContext().startActivity(goIntent);
                    }
                } else {
                    Log.d(tag,"packagename : "+ getPackageName());
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }

                finish();
            }else{
                finish();
            }
        }
    }

    public boolean aliveOrDie(){
        return true;
    }

    public void menuDialogCallback(int what, int position, Object obj) {

    }

}
