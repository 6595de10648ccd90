package com.sky.and.petshop.acts.join;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.Profile;
import com.kakao.usermgmt.response.model.UserAccount;
import com.kakao.util.OptionalBoolean;
import com.kakao.util.exception.KakaoException;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.acts.ActWebBase;
import com.sky.and.petshop.doc;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.ConfirmCallback;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.Util;

public class JoinSelect extends CommonActivity implements ConfirmCallback{

    private static final int CONFIRM_TO_DEL_OTHER = 243342;
    public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
    static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private String mEmail; // Received from newChooseAccountIntent()

    private TextView hdrTitle = null;
    private View butNewMember = null;
    private View butKakao = null;
    private View butGoogle = null;
    private View butLogin = null;
    private SessionCallback callback;
    private boolean canKakao = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.getDocDatAsMap("appinfo");
        setLayout();
        setUpData();
        // getIdentifier returns 0 when no string resource named kakao_app_key exists, so Kakao
        // login is enabled only in builds that define it.
        int keyResId = getResources().getIdentifier("kakao_app_key", "string", getPackageName());
        if(keyResId > 0) {
            canKakao = true;
        }

        if(canKakao) {
            callback = new SessionCallback();
            // The callback must be registered before checkAndImplicitOpen, because an already
            // valid session can open right away and report through it.
            Session.getCurrentSession().addCallback(callback);
            Session.getCurrentSession().checkAndImplicitOpen();
        }else{
            butKakao.setVisibility(View.GONE);
        }
        // Both views are hidden on every creation, so the Google button listener wired in
        // setLayout cannot be reached from this screen unless something shows it again.
        findViewById(R.id.layNor).setVisibility(View.GONE);
        findViewById(R.id.butGoogle).setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setUpData();
    }

    private void setLayout() {
        setContentView(R.layout.act_join_select);
        hdrTitle = (TextView) findViewById(R.id.hdrTitle);
        butNewMember = findViewById(R.id.butNewMember);
        butKakao = findViewById(R.id.butKakao);
        butGoogle = findViewById(R.id.butGoogle);
        butLogin = findViewById(R.id.butLogin);

        butNewMember.setOnClickListener(this);
        butKakao.setOnClickListener(this);
        butGoogle.setOnClickListener(this);
        butLogin.setOnClickListener(this);
    }

    private void setUpData() {
		hdrTitle.setText(Util.getString(R.string.phase_start_use));
    }

    private void startMania(){
        Log.d(tag, "public void startMania()");
        super.goToHomeAndMyFinish();
    }

    @Override
    public void doWebResultCallback(String serviceName, String action, int resultCode, SkyDataMap resultMap, SkyDataMap orgParamMap) {
        if(action.equals("facebookLogin") || action.equals("googleLogin") || action.equals("kakaoLogin")){
            Util.log("param : " +orgParamMap);
            // resultCode 1 means the server knew the account and returned its info; -1 means the
            // account is unknown and the user is sent to the terms page with the original login
            // parameters; anything else is shown as an error.
            if(resultCode == 1){
                // Assumes a successful response always carries a "myinfo" map; a missing entry
                // would reach setMyInfo as null and fail on getAsString below.
                SkyDataMap tmpInfo = (SkyDataMap) resultMap.get("myinfo");
                doc.git().setMyInfo(tmpInfo);
                doc.git().doPutIdProcess();
                //닉네임이나 프로필이 변경된경우 프로파일 이미지 다시 가져와야 한다.
                if (orgParamMap.checkSt("PRF_URL")) {
                    String FileSeq = tmpInfo.getAsString("USR_IMG_SEQ");
                    ChangImgLoader.getInstance().deleteCache(FileSeq, R.string.FileUrl, DefaultChangImgHandler.getInstance());
                }
                startMania();
            }else if(resultCode == -1){
                Util.log("등록으로 이동");
                SkyDataMap urlParam = new SkyDataMap();
                urlParam.put("TITLE", "약관 및 개인정보 처리");
                urlParam.put("URL", "/mobview/joinAgree.sky");
                urlParam.put("RELOAD_ICO", "true");
                // The original login parameters travel with the terms page so registration can
                // resume with the same provider identity.
                urlParam.put("PAGEPARAM", orgParamMap);
                Util.log("param : " +orgParamMap);
                Intent newIntent = new Intent(this, ActWebBase.class);
                newIntent.putExtra("ACTPARAM", urlParam.toTransString());
                // CLEAR_TASK has effect only together with FLAG_ACTIVITY_NEW_TASK, which is not
                // set here.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(newIntent, 112323);
            }else{
                if(resultMap != null && resultMap.checkSt("ErrSt")){
                    Util.toastShort(resultMap.getAsString("ErrSt"));
                }else{
                    Util.toastShort(R.string.err_inet_com);
                }
            }
        }else if(action.equals("setDevToMe")){
            if(resultCode == 1){
                doc.git().doPutIdProcess();
                startMania();
            }else{
                if(resultMap != null && resultMap.checkSt("ErrSt")){
                    Util.toastShort(resultMap.getAsString("ErrSt"));
                }else{
                    Util.toastShort(R.string.err_inet_com);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.butNewMember) {
        } else if (id == R.id.butGoogle) {
            getUsername();
        }
    }

    private void requestMe()
    {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Util.log(message);

                // Any failure discards the Kakao session, so the next attempt starts a fresh login
                // rather than reusing a broken session.
                UserManagement.getInstance().requestLogout(null);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Util.log("onSessionClosed");

                UserManagement.getInstance().requestLogout(null);
            }

            @Override
            public void onSuccess(MeV2Response result) {
                Util.log("user id : " + result.getId());
                SkyDataMap param = new SkyDataMap();
                param.put("USR_ID", result.getId());
                param.put("USR_FLG", "KAO");
                UserAccount kakaoAccount = result.getKakaoAccount();
                if (kakaoAccount != null) {

                    // 이메일
                    String email = kakaoAccount.getEmail();
                    param.put("EML", email);

                    if (kakaoAccount.getGender() != null) {
                        String tmpGender = kakaoAccount.getGender().getValue();
                        // Any gender value other than "male" is stored as "F".
                        if("male".equals(tmpGender)){
                            param.put("SEX", "M");
                        }else{
                            param.put("SEX", "F");
                        }
                        Util.log("gender : " + tmpGender);
                    }


                    // A null email only changes what is logged; the request is sent without EML
                    // either way.
                    if (email != null) {
                        Util.log("email: " + email);
                    } else if (kakaoAccount.emailNeedsAgreement() == OptionalBoolean.TRUE) {
                        // 동의 요청 후 이메일 획득 가능
                        String message = "동의 요청 후 이메일 획득 가능";
                        Util.log(message);
                    } else {
                        // 이메일 획득 불가
                        String message = "이메일 획득 불가";
                        Util.log(message);
                    }

                    // 프로필
                    Profile profile = kakaoAccount.getProfile();

                    if (profile != null) {
                        Util.log("nickname: " + profile.getNickname());
                        Util.log("profile image: " + profile.getProfileImageUrl());
                        Util.log("thumbnail image: " + profile.getThumbnailImageUrl());

                        param.put("NICK", profile.getNickname());
                        param.put("PRF_URL", profile.getProfileImageUrl());
                    } else if (kakaoAccount.profileNeedsAgreement() == OptionalBoolean.TRUE) {
                        // 동의 요청 후 프로필 정보 획득 가능
                        String message = "동의 요청 후 프로필";
                        Util.log(message);
                    } else {
                        // 프로필 획득 불가
                        String message = "프로필 획득 불가";
                        Util.log(message);
                    }
                }
                // The local Kakao session is ended once the profile is read, so only the server
                // keeps the login state and checkAndImplicitOpen will not reopen it on the next
                // launch.
                UserManagement.getInstance().requestLogout(null);
                param.put("DEV_ID", doc.git().getDevId());
                // The result comes back through doWebResultCallback under the "kakaoLogin" action.
                SkyWebServiceCaller.webServiceAction(JoinSelect.this, "mobcall", "kakaoLogin", param, true);
            }
        });
    }

    /**
     * The parameters are copied before the hop to the UI thread, so later changes by the caller to
     * params do not reach the request.
     */
    public void callBackGoogleData(final SkyDataMap params){
        final SkyDataMap data = new SkyDataMap();
        data.putAll(params);
        // May be called from a background task; the request is started on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                data.put("USR_FLG", "GOL");
                data.put("DEV_ID", doc.git().getDevId());
                data.put("APP_VER", doc.git().myVersion());
                Log.d(tag, data.toString());
                // The result is handled in doWebResultCallback under the "googleLogin" action.
                SkyWebServiceCaller.webServiceAction(JoinSelect.this, "maniam", "googleLogin", data, true);
            }
        });
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     * <p>This method is never invoked if your activity sets
     * {@link android.R.styleable#AndroidManifestActivity_noHistory
     * android:noHistory} to <code>true</code>.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Kakao session gets first refusal on every activity result; when it consumes one,
        // nothing below runs. Skipped entirely when the Kakao app key resource is absent, because
        // no session callback was registered.
        if(canKakao && Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_PICK_ACCOUNT){
            Util.hideWaitPopup();
            if (resultCode == RESULT_OK) {
                // Remembering the chosen account means the next getUsername call skips the picker
                // and starts the token task directly.
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                getUsername();
            }
        }else if((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                && resultCode == RESULT_OK) {
            handleAuthorizeResult(resultCode, data);
        }
    }

    /***
     * 추가 확인용
     */
    @Override
    public void confirmDialogResult(boolean isOk, int what, Object extra) {
        // A "no" answer ignores the dialog entirely.
        if(isOk) {
            switch (what) {
                case CONFIRM_TO_DEL_OTHER :
                    SkyDataMap baseParam = doc.git().getBaseParam();
                    // Without base parameters the device cannot be bound, so the screen is simply
                    // closed.
                    if(baseParam == null) {
                        finish();
                        return;
                    }
                    baseParam.put("DEV_ID", doc.git().getDevId());
                    SkyWebServiceCaller.webServiceAction(this, "maniam", "setDevToMe", baseParam, true);
					break;
				default:break;
            }
        }
    }

    /**
     * Called by the system when the device configuration changes while your
     * activity is running.  Note that this will <em>only</em> be called if
     * you have selected configurations you would like to handle with the
     * {@link android.R.attr#configChanges} attribute in your manifest.  If
     * any configuration change occurs that is not selected to be reported
     * by that attribute, then instead of reporting it the system will stop
     * and restart the activity (to have it launched with the new
     * configuration).
     * <p/>
     * <p>At the time that this function has been called, your Resources
     * object will have been updated to return resource values matching the
     * new configuration.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            findViewById(R.id.tvJoinTitle).setVisibility(View.GONE);
            findViewById(R.id.tvCopyRight).setVisibility(View.GONE);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.tvJoinTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.tvCopyRight).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Session.getCurrentSession().removeCallback(callback);
    }

    @Override
    public void OnSkyEvent(SkyEvent event) {
    }

    @Override
    public void doResume() {

    }

    @Override
    public void doPause() {

    }

    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            Log.i(tag, "onSessionOpened");
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            Log.i(tag, "onSessionOpenFailed");
            if (exception != null) {
                Log.e(tag, exception.toString());
            }
        }
    }

    public void handleGoogleException(final Exception e) {
        // Dialogs and activity starts must run on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException)e)
                            .getConnectionStatusCode();
                    // The dialog's result comes back through onActivityResult like the other
                    // recovery path.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,JoinSelect.this,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException)e).getIntent();
                    // Other exception types are ignored here without any message to the user.
                    startActivityForResult(intent,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    private void handleAuthorizeResult(int resultCode, Intent data) {
        // A null Intent is treated as an unknown error even when resultCode is RESULT_OK.
        if (data == null) {
            Log.d(tag,"Unknown error, click the button again");
            return;
        }
        if (resultCode == RESULT_OK) {
            Log.i(tag, "Retrying");
            // Retries with the remembered account; mEmail is expected to be set from the earlier
            // pick.
            getTask(this, mEmail, SCOPE).execute();
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            Log.d(tag,"User rejected authorization.");
            return;
        }
        Log.d(tag,"Unknown error, click the button again");
    }

    private void getUsername() {
        // The first tap opens the account picker; the token request runs only after an account is
        // chosen.
        if (mEmail == null) {
            pickUserAccount();
        } else {
            if (isDeviceOnline()) {
                getTask(this, mEmail, SCOPE).execute();
            } else {
                Toast.makeText(this, "No network connection available",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void pickUserAccount() {
        // The wait popup is closed in onActivityResult for REQUEST_CODE_PICK_ACCOUNT, whatever the
        // picker returns.
        Util.pushWaitPopup();
        String[] accountTypes = new String[]{"com.google"};
        // Restricts the picker to Google accounts and shows it even when only one such account
        // exists.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, Util.getString(R.string.senten_select_google_account), null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Counts as online only when an active network exists and is connected; no active network
        // returns false.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private AbstractGetNameTask getTask(
            JoinSelect activity, String email, String scope) {
        return new GetNameInForeground(activity, email, scope);
    }
}
