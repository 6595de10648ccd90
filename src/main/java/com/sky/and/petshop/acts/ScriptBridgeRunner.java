/*
 * Turns commands sent from the web page as SkyDataMap objects into native actions and sends
 * results back to the page. processFromWeb picks a branch by the "WHAT" value: it opens child
 * screens, pickers, the camera and system intents, or runs local DB queries. Results arrive later,
 * either through onActivityResult (which the owning activity must forward here) or through
 * webResultCallback for server calls. Every reply reaches the page through runJavaScript, which
 * calls the function named in the command. The fields imgparam and movparam carry a command from
 * its launch to its result, so getImage must run before the camera or gallery result and a video
 * pick must run before uploadMov.
 */
package com.sky.and.petshop.acts;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.google.android.youtube.player.YouTubeIntents;
import com.kakao.kakaonavi.KakaoNaviParams;
import com.kakao.kakaonavi.KakaoNaviService;
import com.kakao.kakaonavi.Location;
import com.kakao.kakaonavi.NaviOptions;
import com.kakao.kakaonavi.options.CoordType;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.net.WebServiceCallback;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.doc;
import com.sky.and.util.Util;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Calendar;

/**
 * Implements WebServiceCallback so it can be passed as the listener to SkyWebServiceCaller, which
 * reports back through webResultCallback.
 */
public class ScriptBridgeRunner implements WebServiceCallback {
    /**
     * Request codes for activities started here; onActivityResult tells results apart by these
     * values, so each must be distinct. A child opened with REQ_ACT_INFO_ALTER can return
     * RES_ACT_INFO_ALTERED to reload this page.
     */
    public static final int REQ_ACT_INFO_ALTER = 234234 ;
    public static final int REQ_ACT_DUMMY = 21122 ;
    public static final int REQ_ACT_GALLERY = 45456;
    public static final int REQ_ACT_CAMERA = 45457;
    public static final int REQ_ACT_VIDEO = 45458;

    /**
     * Result codes a child screen may return; onActivityResult checks them whatever the request
     * code was.
     */
    public static final int RES_ACT_INFO_ALTERED =23421 ;
    public static final int RES_ACT_EXCUTE_JS =23422 ;

    /**
     * Minimum gap in minutes between two popup grants in canPopup; 360 minutes is six hours.
     */
    public final static int POP_LEAD_MIN = 360 ;  // 분 단위

    public CommonActivity activity = null ;

    /**
     * Image file resolved by the most recent doAfterCallImage call.
     */
    private File rawfile = null ;
    /**
     * The getImage command, kept until the camera, gallery or crop result arrives; it supplies
     * ASPECT_RATIO, SHORT_SIZE and CALLBACK.
     */
    private SkyDataMap imgparam = null ;
    /**
     * The current video command. After a pick it also holds the chosen File under "__movfile", and
     * uploadMov merges its own keys into it.
     */
    private SkyDataMap movparam = null ;
    private WebView webview = null ;

    public ScriptBridgeRunner(CommonActivity act,WebView wv){
        activity = act ;
        webview = wv ;
    }

    public Context getContext(){
        return activity ;
    }

    /**
     * Compares WHAT with each command name in order and runs the first match; a WHAT that matches
     * nothing does nothing.
     */
    public void processFromWeb(SkyDataMap pmap){
        if(pmap.isEqual("WHAT", "finish")){
            activity.finish();
        }
        else if(pmap.isEqual("WHAT", "openSubOne")){
            SkyDataMap actparam = pmap.getAsSkyMap("ACTPARAM") ;
            Intent intent = new Intent(activity, ActWebBase.class);
            // ACTPARAM travels as a trans string that the child screen parses back into a map.
            intent.putExtra("ACTPARAM", actparam.toTransString());
            activity.startActivityForResult(intent, REQ_ACT_INFO_ALTER);
            Util.log("activity name : " + activity.getClass().getName()) ;
        }
        else if(pmap.isEqual("WHAT", "openActTab")){
            SkyDataMap actparam = pmap.getAsSkyMap("ACTPARAM") ;
            Intent intent = new Intent(activity, ActWebWithTab.class);
            intent.putExtra("ACTPARAM", actparam.toTransString());
            activity.startActivityForResult(intent, REQ_ACT_DUMMY);
        }
        else if(pmap.isEqual("WHAT", "openActOne")){
            SkyDataMap actparam = pmap.getAsSkyMap("ACTPARAM") ;
            Intent intent = new Intent(activity, ActWebBase.class);
            intent.putExtra("ACTPARAM", actparam.toTransString());
            // These flags start the screen in a new task instead of stacking it on this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);

            if(pmap.isEqual("FINISH_YN", "Y")) {
                Util.log("finish yn is Y");
                activity.finish();
                // Removing the transition animation right after finish keeps the closing screen
                // from animating over the new one.
                activity.overridePendingTransition(0, 0);
            }
        }
        else if(pmap.isEqual("WHAT", "getImage")){
            // Saved before the launch because the camera or gallery result comes back in
            // onActivityResult without this map.
            imgparam = pmap ;
            if(pmap.isEqual("BY", "CAMERA")){
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to this temp file; the camera result rebuilds the path with
                // the same "imgfile" name, so the two calls must keep the same name. The old file
                // is deleted first so a stale image is not read back.
                File file = Util.tmpCameraFile(activity,"imgfile") ;
                if(file.exists()){
                    file.delete() ;
                }
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Util.getUriFromFile(activity, file));
                activity.startActivityForResult(camera,REQ_ACT_CAMERA);
            }
            else if(pmap.isEqual("BY", "GALLERY")){
                Intent gallery = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(gallery, REQ_ACT_GALLERY);
            }
        }
        else if(pmap.isEqual("WHAT", "getMov")){
            // Replaces any earlier video request, so a pending "__movfile" from a previous pick is
            // dropped.
            movparam = pmap ;
            Intent mov = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mov.setType("video/*");
            activity.startActivityForResult(mov, REQ_ACT_VIDEO);
        }
        else if(pmap.isEqual("WHAT", "uploadMov")){
            // uploadMov needs a video picked earlier; without one the callback gets an empty
            // string, which is how the page learns nothing was uploaded.
            if(movparam == null){
                Util.log("movparam is null");
                runJavaScript(
                        Util.makeCallJavaScript(
                                pmap.getAsString("CALLBACK"),""));
                return ;
            }

            File movfile = (File) movparam.get("__movfile") ;
            // "__movfile" is set only after a pick passes the size check in onActivityResult.
            if(movfile == null){
                Util.log("__movfile is null");
                runJavaScript(
                        Util.makeCallJavaScript(
                                pmap.getAsString("CALLBACK"),""));
                return ;
            }

            // Merging copies this command's CALLBACK and id into movparam; webResultCallback
            // matches the server reply by that id.
            movparam.putAll(pmap);
            SkyDataMap gp = doc.git().getBaseParam() ;
            // Sends the doc base parameters together with the picked file to the module and id
            // named by the page; the reply comes back in webResultCallback.
            SkyWebServiceCaller.webServiceAction(this
                    , pmap.getAsString("module")
                    , pmap.getAsString("id")
                    , gp
                    , movfile
                    , false);

        }
        else if(pmap.isEqual("WHAT", "reloadPage")){
            // Shows a wait popup before the page reloads.
            Util.pushWaitPopup(activity);
            activity.reloadCurrentPage();
        }
        else if(pmap.isEqual("WHAT", "openHome")){
            Util.log("openHome");
            Intent intent = new Intent(activity, ActHome.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing home screen to the front and closes the
            // screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                    Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

            if(pmap.isEqual("FINISH_YN", "Y")) {
                Util.log("finish yn is Y");
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
        else if(pmap.isEqual("WHAT", "closeMe")){
            activity.finish();
        }
        else if(pmap.isEqual("WHAT", "closeMeWithResult")){
            // RESULT becomes the activity result code. If it equals RES_ACT_EXCUTE_JS (23422), the
            // parent's onActivityResult calls the JavaScript function named by "callback" inside
            // INFO.
            Intent intent = new Intent() ;
            SkyDataMap imap = pmap.getAsSkyMap("INFO") ;

            if(imap != null)
                intent.putExtra("INFO", imap.toTransString());
            Util.log("closeMeWithResult : " + pmap.getAsInt("RESULT")) ;

            activity.setResult(pmap.getAsInt("RESULT"), intent);
            activity.finish();
        }
        else if(pmap.isEqual("WHAT", "setResult")){
            // Same as closeMeWithResult but leaves the screen open; the result is delivered when
            // the screen later finishes.
            Intent intent = new Intent() ;
            SkyDataMap imap = pmap.getAsSkyMap("INFO") ;

            if(imap != null)
                intent.putExtra("INFO", imap.toTransString());
            Util.log("closeMeWithResult : " + pmap.getAsInt("RESULT")) ;

            activity.setResult(pmap.getAsInt("RESULT"), intent);
        }
        else if(pmap.isEqual("WHAT", "setHeader")){
            Util.log("WHAT setHeader : " + pmap);

            activity.setHeader(pmap) ;
        }
        else if(pmap.isEqual("WHAT", "resetActParam")){
            activity.resetActParam(pmap);
        }
        else if(pmap.isEqual("WHAT", "goTab")){
            activity.goTab(pmap) ;
        }
        else if(pmap.isEqual("WHAT", "setRightHamberg")){
            activity.setRightHamberg(pmap) ;
        }
        else if(pmap.isEqual("WHAT", "openWebBrowser")){
            String aurl = pmap.getAsString("URL") ;
            if(aurl.toLowerCase().startsWith("http:")){
                aurl = "http://" + aurl.substring("http:".length()) ;
            }
            else if(aurl.toLowerCase().startsWith("https:")){
                aurl = "https://" + aurl.substring("https:".length()) ;
            }
            else{
                aurl = "http://" + aurl ;
            }

            Util.log("WHAT openWebBrowser : " + aurl);

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(aurl));
            activity.startActivity(i);
        }
        else if(pmap.isEqual("WHAT", "openPhoneCall")){
            Util.log("WHAT openPhoneCall : " + pmap);
            String pnum = pmap.getAsString("PHO_NO") ;
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            Intent shareIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + pnum));
            activity.startActivity(shareIntent);
        }
        else if(pmap.isEqual("WHAT", "pushToast")){
            Util.log("WHAT pushToast : " + pmap);
            String msg = pmap.getAsString("MSG") ;
            Util.toastLong(msg);
        }
        else if(pmap.isEqual("WHAT", "shareUrl")){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String defTitle = Util.getString("한펫 공유") ;
            // The default title is kept unless the page sends a non-empty TITLE.
            if(pmap.checkSt("TITLE")){
                defTitle = pmap.getAsString("TITLE") ;
            }

            intent.putExtra(Intent.EXTRA_TEXT, pmap.getAsString("SHARE_URL"));
            intent.putExtra(Intent.EXTRA_TITLE, defTitle);
            intent.setType("text/plain");
            activity.startActivity(Intent.createChooser(intent, Util.getString(R.string.word_share)));
        }
        else if(pmap.isEqual("WHAT", "copyText")){
            Util.log("WHAT copyText : " + pmap);
            String txt = pmap.getAsString("TEXT") ;

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

            // The label is only a description of the clip; the copied content is the TEXT value.
            ClipData clip = ClipData.newPlainText("simple text", txt);
            clipboard.setPrimaryClip(clip);
            Util.toastShort("클립보드로 복사되었습니다.");
        }
        else if(pmap.isEqual("WHAT", "clearCache")){
            Util.log("clearCache : " + pmap);

            // A null directory makes the method start at the app's cache directory. After that the
            // WebView cache, including disk files, is cleared and the page is reloaded so nothing
            // cached is shown.
            clearApplicationCache(getContext(), null) ;

            webview.clearCache(true);
            activity.reloadCurrentPage();
        }
        else if(pmap.isEqual("WHAT", "openNavi")){
            Util.log("openNavi : " + pmap);

            String alongi = pmap.getAsString("LONG") ;
            String alati = pmap.getAsString("LATI") ;
            String location_name = pmap.getAsString("TITLE") ;

            try{
                // LONG and LATI are parsed as doubles and read as WGS84 coordinates. A missing or
                // non-numeric value throws inside the try, so the user sees the failure toast
                // instead of the app crashing.
                KakaoNaviParams.Builder pb = KakaoNaviParams.newBuilder(Location.newBuilder(location_name, Double.parseDouble(alongi), Double.parseDouble(alati)).build())
                        .setNaviOptions(NaviOptions.newBuilder().setCoordType(CoordType.WGS84).build())  ;

                KakaoNaviService.getInstance().navigate(activity, pb.build());
            }catch (Exception e){
                e.printStackTrace();
                Util.toastLong("카카오 맵을 이용한 길안내에 실패 했습니다.");
            }
        }
        else if(pmap.isEqual("WHAT", "openMap")){
            Util.log("openNavi : " + pmap);

            String alongi = pmap.getAsString("LONG") ;
            String alati = pmap.getAsString("LATI") ;
            String location_name = pmap.getAsString("TITLE") ;
            // An empty TITLE falls back to ADDR, so the map pin still gets a label.
            if(Util.checkSt(location_name) != true)
                location_name = pmap.getAsString("ADDR") ;

            // Only the title is URL-encoded; latitude and longitude are appended as the page sent
            // them.
            Intent intentWeb = new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("navermaps://?menu=location&pinType=place&lat="
                            + alati
                            + "&lng="
                            + alongi
                            + "&title="
                            + Uri.encode(location_name)));

            // Setting the package sends the intent to that one app. If it is not installed,
            // startActivity throws and the catch opens the store page for the same package.
            intentWeb.setPackage("com.nhn.android.nmap");
            try {
                activity.startActivity(intentWeb);
            } catch (Exception e) {
                // 네이버 지도 앱이 없으면 마켓으로 이동
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + "com.nhn.android.nmap")));
            }
        }
        else if(pmap.isEqual("WHAT", "imageView"))
        {   // 이미지 뷰어를 띄움
            String url_or_path = pmap.getAsString("URL") ;
            // A value not starting with "http" is treated as a server path and prefixed with the
            // HttpHost string resource plus "//".
            if(url_or_path.startsWith("http") == false){
                url_or_path = activity.getString(R.string.HttpHost) + "//" + url_or_path ;
            }
            Intent intent = new Intent(activity, ActImageViewer.class);
            intent.putExtra("URL", url_or_path);
            intent.putExtra("RELOAD_YN", "Y");
            activity.startActivity(intent);
        }
        else if(pmap.isEqual("WHAT", "getMyInfo"))
        {
            // Sends the stored user info as JSON. This command reads its callback name from
            // lowercase "callback", unlike the "CALLBACK" key used by most others.
            SkyDataMap skm = doc.git().getMyInfo() ;

            Util.log("getMyInfo callback : " + pmap.getAsString("callback") ) ;

            runJavaScript(Util.makeCallJavaScript(pmap.getAsString("callback"),
                    skm.toJson().toString()));

        }
        else if(pmap.isEqual("WHAT", "selectAndUploadMov2Youtube"))
        {   // 업로드할 동영상 선택
            // Stored as movparam, so the pick result goes through the REQ_ACT_VIDEO branch of
            // onActivityResult like getMov. The upload-intent check is only logged and does not
            // affect the flow.
            movparam = pmap ;


            Util.log("YouTubeIntents.canResolveUploadIntent(activity) : " + YouTubeIntents.canResolveUploadIntent(activity)) ;

            Intent mov = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(mov, REQ_ACT_VIDEO);

        }
        else if(pmap.isEqual("WHAT", "openYouTubeForUpload"))
        {   // 유튜브 앱 실행


            Intent wantIntent = null;
            PackageManager pm = activity.getPackageManager();
            try {
                // getLaunchIntentForPackage returns null when the package is not installed; that
                // null leads to the toast and an early return.
                wantIntent = pm.getLaunchIntentForPackage("com.google.android.youtube");
            }
            catch ( Exception e){

            }

            if(wantIntent == null) {
                Util.toastLong("유튜브가 설치되어 있지 않습니다.\n유튜브를 설치하시고 다시 시도하세요.");
                return;
            }
            activity.startActivity(wantIntent);

        }
        else if(pmap.isEqual("WHAT", "playYoutube"))
        {   // YouTube 실행시킴

            // Needs a non-empty MOV_ID; the whole command map is passed to the player as its
            // "info" extra.
            if(pmap.checkSt("MOV_ID")){


                Intent intent = new Intent(activity, ActYoutubePlayer.class);
                intent.putExtra("info", pmap.toTransString());
                activity.startActivityForResult(intent, REQ_ACT_DUMMY);
            }
            else{
                Util.toastLong("동영상을 재생 할수 없습니다.");
            }
        }
        else if(pmap.isEqual("WHAT", "canPopup"))
        {   // POP_LEAD_MIN 분 간격으로만 발생

            // LAST_POP holds the millisecond time of the last grant. For example, a grant at 10:00
            // followed by a call at 15:59 gives dif = 359 minutes, below 360, so the call is
            // refused. A missing or unparsable TIMESTAMP leaves last_timestamp at 0, which makes
            // dif huge and grants the popup.
            SkyDataMap mm = Util.getDocDatAsMap("LAST_POP") ;
            boolean r_yn = false ;
            long curtime = Calendar.getInstance().getTimeInMillis() ;
            if(mm == null){
                r_yn = true ;
            }
            else{
                long last_timestamp = 0 ;
                try{
                    last_timestamp = Long.parseLong(mm.getAsString("TIMESTAMP")) ;
                }
                catch( Exception e){ }

                long dif = (curtime - last_timestamp) ;
                dif /=  1000 ;
                dif /=  60 ;
                if(dif >= POP_LEAD_MIN){
                    r_yn = true ;
                }
                else{
                    Util.log("cannot pop : curtime " + curtime + " laststamp " + last_timestamp) ;
                }
            }

            // A grant saves the current time first, so any call within the next 360 minutes is
            // refused. A refused call runs no callback, so the page only ever receives the yes
            // answer.
            if(r_yn){
                // 이제 갱신해줌.
                mm = new SkyDataMap() ;
                mm.put("TIMESTAMP", String.valueOf(curtime));
                Util.saveDocDat("LAST_POP", mm);

                if(pmap.checkSt("CALLBACK") ){
                    pmap.put("CAN_POP_YN", "Y");
                    runJavaScript(Util.makeCallJavaScript(pmap.getAsString("CALLBACK"),
                            pmap.toJson().toString()));
                }
            }
        }
        else if(pmap.isEqual("WHAT", "setPageKey"))
        {
            Util.log("setPageKey : " + pmap.getAsString("PAGE_KEY")) ;
            activity.setPageKey(pmap.getAsString("PAGE_KEY"));
        }
        else if(pmap.isEqual("WHAT", "getSqlResultAsMap"))
        {   // 로컬 DB 조회 결과를 콜백으로 전달

            Util.log("getSqlResultAsMap : " + pmap.toString()  );
            // SQL_ID selects a query in DbHelper, and the command map itself supplies the query
            // parameters. A null result runs no callback.
            String sql_id = pmap.getAsString("SQL_ID") ;
            String callback = pmap.getAsString("CALLBACK") ;
            SkyDataMap skm = DbHelper.getInstance().selectForMap(sql_id, pmap) ;

            if(skm != null){
                runJavaScript(Util.makeCallJavaScript(callback,
                        skm.toJson().toString() ));
            }
            else
                Util.log("getSqlResultAsMap result is null...") ;

        }
        else if(pmap.isEqual("WHAT", "getSqlResultAsList"))
        {   // 로컬 DB 조회 결과를 콜백으로 전달

            Util.log("getSqlResultAsMap : " + pmap.toString()  );
            String sql_id = pmap.getAsString("SQL_ID") ;
            String callback = pmap.getAsString("CALLBACK") ;
            // List variant of the branch above; it also runs no callback when the result is null.
            SkyDataList skm = DbHelper.getInstance().selectForList(sql_id, pmap) ;

            if(skm != null){
                runJavaScript(Util.makeCallJavaScript(callback,
                        skm.toJson().toString() ));
            }
            else
                Util.log("getSqlResultAsList result is null...") ;

        }
    }

    /**
     * Walks a directory tree, deleting files and descending into subdirectories; the directories
     * themselves are kept. A null listing or any exception ends the walk of that directory without
     * a report.
     */
    public  void clearApplicationCache(Context context, File dirr){

        if (null == dirr) {
            dirr = context.getCacheDir();
        }
        if (null == dirr) return;
        File[] children = dirr.listFiles();

        try {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    clearApplicationCache(context, children[i]);
                } else children[i].delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The owning activity must forward its results here. The first chain needs a picker request
     * code with RESULT_OK; the second chain tests the custom result codes and the crop request
     * independently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if (requestCode == REQ_ACT_GALLERY && resultCode == Activity.RESULT_OK) {

            Uri selectedImageUri = data.getData();
            // ASPECT_RATIO has the form "W:H", so "4:3" fixes the crop frame at 4 by 3. Anything
            // that does not split into two integers leaves the crop frame free. The cropper
            // reports back to this method with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            if(imgparam.checkSt("ASPECT_RATIO")){
                CropImage.ActivityBuilder acb = CropImage.activity(selectedImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON) ;

                Util.log("ASPECT_RATIO : " + imgparam.getAsString("ASPECT_RATIO"));
                String[] asp = imgparam.getAsString("ASPECT_RATIO").split(":") ;
                if(asp.length == 2){
                    try{
                        int asx = Integer.parseInt(asp[0]) ;
                        int asy = Integer.parseInt(asp[1]) ;
                        Util.log("asx : " + asx + ",asy:" + asy );
                        acb.setAspectRatio(asx,asy) ;
                    }
                    catch ( Exception e){

                    }
                }
                acb.start(activity);
                // Returning here makes the image go to the page only after cropping.
                return ;
            }
            doAfterCallImage(selectedImageUri);

        }
        else if (requestCode == REQ_ACT_VIDEO && resultCode == Activity.RESULT_OK) {

            Uri selectedImageUri = data.getData();
            // Converts the picked content URI into a file path so the size can be checked with
            // File.
            String selectedVideoPath = Util
                    .getImageMediaPath(activity, selectedImageUri);
            Util.log("selectedVideoPath : " + selectedVideoPath);

            File ff = new File(selectedVideoPath) ;
            // MAX_MB defaults to 100, which allows 104,857,600 bytes. The product is computed in
            // int, so MAX_MB must stay below 2048 for the limit to stay positive.
            int max_mb_size = movparam.getAsInt("MAX_MB",100) ;
            if(ff.exists() == false || ff.length() > max_mb_size * 1024 * 1024){
                Util.log("Toobic or not exists...");
                // Failure sends an empty name and "-1"; success below sends the file name and "1".
                runJavaScript(
                        Util.makeCallJavaScript(
                                movparam.getAsString("CALLBACK"),"","-1"));
                return ;
            }

            // Keeps the File for the later uploadMov command.
            movparam.put("__movfile",ff);
            if(movparam != null && movparam.checkSt("CALLBACK") ){
                runJavaScript(
                        Util.makeCallJavaScript(
                                movparam.getAsString("CALLBACK")
                                ,ff.getName()
                                ,"1"));
            }


        }
        else if (requestCode == REQ_ACT_CAMERA && resultCode == Activity.RESULT_OK) {

            // Rebuilds the URI from the same temp file the camera was told to write to; the camera
            // result intent itself is not read.
            Uri selectedImageUri =  Uri.fromFile(Util.tmpCameraFile(activity,"imgfile")) ;
            if(imgparam.checkSt("ASPECT_RATIO")){
                CropImage.ActivityBuilder acb = CropImage.activity(selectedImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON) ;

                Util.log("ASPECT_RATIO : " + imgparam.getAsString("ASPECT_RATIO"));
                String[] asp = imgparam.getAsString("ASPECT_RATIO").split(":") ;
                if(asp.length == 2){
                    try{
                        int asx = Integer.parseInt(asp[0]) ;
                        int asy = Integer.parseInt(asp[1]) ;
                        Util.log("asx : " + asx + ",asy:" + asy );
                        acb.setAspectRatio(asx,asy) ;
                    }
                    catch ( Exception e){

                    }
                }
                acb.start(activity);
                return ;
            }

            doAfterCallImage(selectedImageUri);

        }
        // Checked even after the picker branches above have run, because children signal with
        // these result codes whatever request code started them.
        if(resultCode == RES_ACT_INFO_ALTERED)
        {
            Util.log("ScriptBridgeRunner.RES_ACT_INFO_ALTERED") ;
            activity.reloadCurrentPage();
        }
        else if(resultCode == RES_ACT_EXCUTE_JS)
        {
            // INFO is a trans string from closeMeWithResult. Its "callback" entry names the
            // JavaScript function, and the whole map is passed to it as JSON.
            String retstr =  data.getStringExtra("INFO") ;
            if(retstr == null)
                return ;

            SkyDataMap skm = new SkyDataMap() ;
            skm.parseFromTransSt(retstr) ;



            Util.log("execjs : " + skm) ;
            runJavaScript(
                        Util.makeCallJavaScript(
                        skm.getAsString("callback"),skm.toJson().toString()));
        }

        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                doAfterCallImage(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Util.log("crop error : " + error);
                Util.toastShort(R.string.senten_cannot_done);
            }
        }
    }

    /**
     * Resolves the image path, has Util encode the bitmap scaled by SHORT_SIZE, and passes the
     * filename, kind and base64 data to the page callback.
     */
    private void doAfterCallImage(Uri uri){
        String selectedImagePath = Util
                .getImageMediaPath(activity, uri);
        rawfile = new File(selectedImagePath) ;
        Util.log("selectedImagePath : " + selectedImagePath );
        Util.log("selectedImageUri : " + uri);

        int short_size = imgparam.getAsInt("SHORT_SIZE");
        // A negative SHORT_SIZE is clamped to 0 before it is passed to getBitmapStrForWeb.
        if(short_size <= 0)
            short_size = 0 ;

        SkyDataMap skm = Util.getBitmapStrForWeb(rawfile, short_size) ;

        Util.log("CAMERA bin64 size : " + skm.getAsString("bin64").length()) ;

        if(imgparam != null && imgparam.checkSt("CALLBACK") ){
            runJavaScript(
                    Util.makeCallJavaScript(
                            imgparam.getAsString("CALLBACK")
                            ,skm.getAsString("filename")
                            ,skm.getAsString("kind")
                            ,skm.getAsString("bin64")));
        }



    }

    /**
     * Posting queues the load on the WebView's UI thread, so this can be called from any thread.
     * The string is the JavaScript call built by Util.makeCallJavaScript.
     */
    public void runJavaScript(String jsstr){
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(jsstr);
            }
        });
    }

    /**
     * Routes server replies by id; status 1 means success. On failure it shows the server's ErrSt
     * message when present, or else a generic network error.
     */
    @Override
    public void webResultCallback(String service, String id, int status, SkyDataMap resultmap,SkyDataMap sendmap){
        if(id.equals("getInfoForYoutubeUpload")){   // YOUTUBE를 위한 자료 획득
            if(status ==  1){
                SkyDataMap skm2 = resultmap.getAsSkyMap("info") ;

                Util.log("getInfoForYoutubeUpload : " + skm2) ;

                // Server info becomes movparam before the video pick, so the pick result stores
                // "__movfile" in this map.
                movparam = skm2 ;



                Intent mov = new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(mov, REQ_ACT_VIDEO);
            }
            else if(resultmap != null && resultmap.checkSt("ErrSt")){
                Util.toastShort(resultmap.getAsString("ErrSt"));
            }
            else{
                Util.toastShort(R.string.err_inet_com);
            }
        }
        else if(id.equals("getStartUpInfo")){   // getStartUpInfo 결과는 여기서 처리하지 않음

        }
        else if(movparam != null && id.equals(movparam.getAsString("id"))){   // uploadMov 호출에 결과임.
            if(status ==  1){
                String fseq = resultmap.getAsString("MOV_FILE_SEQ") ;

                runJavaScript(
                        Util.makeCallJavaScript(
                                movparam.getAsString("CALLBACK")
                                ,fseq));
            }
            else if(resultmap != null && resultmap.checkSt("ErrSt")){
                Util.toastShort(resultmap.getAsString("ErrSt"));
                runJavaScript(
                        Util.makeCallJavaScript(
                                movparam.getAsString("CALLBACK"),""));
            }
            else{
                Util.toastShort(R.string.err_inet_com);
                runJavaScript(
                        Util.makeCallJavaScript(
                                movparam.getAsString("CALLBACK"),""));
            }
        }
    }



}
