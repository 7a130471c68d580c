/*
 * Extends Unity's player activity with native services that Unity scripts call by method name and
 * that answer through UnitySendMessage to an "AndroidManager" object. onCreate registers with GCM,
 * layers a hidden full-screen WebView and a thin progress bar over the player, and starts the
 * billing helper, which after setup queries inventory and consumes any leftover purchase of
 * SKU_ID. BuyItem starts a purchase whose result comes back through onActivityResult to mHelper
 * and then mPurchaseFinishedListener, which reports to Unity and consumes the item. Page scripts
 * hand strings to JSInterface for Unity to fetch with pollWebViewMessage; pushAlram schedules
 * BroadcastD notifications.
 */
package com.cymevel.elitehero01;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.MulticastResult;
import com.google.android.gcm.server.Sender;
import com.cymevel.elitehero01.util.IabHelper;
import com.cymevel.elitehero01.util.IabResult;
import com.cymevel.elitehero01.util.Inventory;
import com.cymevel.elitehero01.util.Purchase;
import com.savegame.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;

public class MainActivity extends UnityPlayerActivity{
	private final static String EVENT_TEST_BUTTON="Test Button";
	private final String LOG_TAG="Unity";
	
	private final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
	private final static String PROJECT_NUMBER_FOR_PUSH="PROJECT_NUMBER_GENERATED_ONLINE";
	
	/**
	 * Read once in onCreate; GCMIntentService.onRegistered only logs, so an ID first obtained
	 * during this run never reaches this field.
	 */
	private String strRegId=null;

	private final String API_KEY="YOUR_GCM_SERVER_API_KEY";
	/**
	 * While null, GCMPushTask sends to strRegId alone; once AddOtherDevice_U fills it, sends
	 * become multicast.
	 */
	private List<String> regIdList=null;
	private final int MSG_SEND_RETRY=1;
	private Handler mHandler;

	// TEST: 메시지 전송을 위한 함수
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void PushMsg_U(final String strMsg){
    	// The AsyncTask is started from the UI thread, and the network send itself then runs off
    	// it in doInBackground.
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {                
                Message.Builder msgBuilder=new Message.Builder();
                msgBuilder.delayWhileIdle(true);
                // GCM drops the message if it is not delivered within 3 seconds, and
                // delayWhileIdle holds it while the device sleeps, so a sleeping device may never
                // receive it.
                msgBuilder.timeToLive(3);
                // Keys "Title" and "Msg" are the extras GCMIntentService.onMessage reads.
                msgBuilder.addData("Title","RainbowPop");
                msgBuilder.addData("Msg",strMsg);
                GCMPushTask gcmPushTask=new GCMPushTask();
                gcmPushTask.execute(msgBuilder.build());
            }   
        });
	}

    public void AddOtherDevice_U(){
        // Only the first call builds the list, capturing strRegId as it is at that moment; later
        // calls change nothing.
        if(regIdList==null){
            regIdList=new ArrayList<String>();
            regIdList.add(strRegId);
            regIdList.add("xxxxxxxxxxxxxxxxxxxxxxxxx");
        }
    }

    // 등록된 기기로 GCM 메시지를 전송
    private class GCMPushTask extends AsyncTask<Message, Void, Void> {
        @Override
        protected Void doInBackground(Message... params) {
            // The server API key authenticates the send.
            Sender gcmSender=new Sender(API_KEY);
            try {
                if(regIdList==null){
                    // A non-null message ID in the result means GCM accepted the message.
                    com.google.android.gcm.server.Result gcmResult=gcmSender.send(params[0],strRegId,MSG_SEND_RETRY);
                    if(gcmResult.getMessageId()!=null){
                        GCMRegistrar.getRegistrationId(getApplicationContext());
                    }
                }else{
                    MulticastResult gcmMultiResult=gcmSender.send(params[0],regIdList,MSG_SEND_RETRY);
                    gcmMultiResult.getTotal();
                    gcmMultiResult.getSuccess();
                }
            } catch (IOException e) {
                // Send failures are only printed; Unity is not told.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Remembers the SKU of the latest purchase request; until BuyItem runs, the startup inventory
     * query looks up this default ID.
     */
    String SKU_ID="IAB_item_ID";
    
    public void BuyItem(String ItemID){
    	SKU_ID = ItemID;
        String payload = "";
        // RC_REQUEST lets mHelper recognise the purchase result when it returns through
        // onActivityResult.
        mHelper.launchPurchaseFlow(this, ItemID, RC_REQUEST, mPurchaseFinishedListener, payload);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // mHelper consumes results of its own purchase flow; anything else goes to Unity's
        // handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    public void pushAlramT() {
    }
    public void pushAlram(String time, String title, String text) {
        // time is seconds as a decimal string, e.g. "90.5" gives now + 90500 ms; a non-numeric
        // string throws NumberFormatException to the caller.
        long at = System.currentTimeMillis() + (long) (Double.parseDouble(time) * 1000);
        Intent intent = new Intent(this, BroadcastD.class);
        intent.putExtra("_Title", title);
        intent.putExtra("_Text", text);
        // Request code 0 with the same target means every call reuses one PendingIntent, so
        // AlarmManager.set replaces any earlier pending alarm and only the newest fires.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, sender);
    } 
    
    public void getPushID(){
    	// The ID goes back to Unity as a message rather than a return value; it is empty if
    	// registration had not finished when onCreate ran.
    	UnityPlayer.UnitySendMessage("AndroidManager", "getSenderID", strRegId);
    }
    
    public void fileSave(String text){
    	
    	// Each call overwrites the same file with the text encoded in the platform default
    	// charset.
    	String path = "/sdcard/Test/";
    	String fileName = "android.txt";
    	File file = new File(path+fileName);
    	// Directories are created before opening the stream; if that fails, the open throws and
    	// the error is only printed.
    	new File(path).mkdirs();
    	
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(text.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}  
    }

	public void CountryCode() throws IOException{
		Locale locale = this.getResources().getConfiguration().locale;
		
		String country = locale.getCountry();

		// The method name string must match the receiving method on the Unity object exactly.
		UnityPlayer.UnitySendMessage("AndroidManager", "getContryCode", country);
	}
	
	public void LanCode() {
		Locale locale = this.getResources().getConfiguration().locale;
		
		String ln = locale.getLanguage();

		UnityPlayer.UnitySendMessage("AndroidManager", "getLanguageCode", ln);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so before the Unity player is created.
		SavesRestoringPortable.DoSmth(this);
		
		super.onCreate(savedInstanceState);
	    
	    // Both checks throw if the device lacks GCM support or the manifest lacks the required GCM
	    // entries, aborting onCreate.
	    GCMRegistrar.checkDevice(this);
	    GCMRegistrar.checkManifest(this);
	    
	    strRegId=GCMRegistrar.getRegistrationId(this);
	    
	    //최초만 유니크 아이디를 GCM
	    if(strRegId==null||strRegId.equals(""))
	      GCMRegistrar.register(this,GCM_SENDER_ID);

	    mWebView = new WebView(this);
		FrameLayout layout = new FrameLayout(this);
		// addContentView layers this frame over Unity's view instead of replacing it.
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		// A WebViewClient, even empty, keeps link navigation inside this WebView instead of
		// handing URLs to a browser.
		mWebView.setWebViewClient(new WebViewClient() {
		});

		mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// A 5-pixel bar spanning the width at the top of the frame.
		layout.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 5));
		mProgress.setMax(100);
		mProgress.setVisibility(View.GONE);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Shown only while a page is loading, then hidden again at 100.
				if (progress < 100) {
					mProgress.setVisibility(View.VISIBLE);
					mProgress.setProgress(progress);
				} else {
					mProgress.setVisibility(View.GONE);
				}
			}
		});

		mJSInterface = new JSInterface();
		// Page scripts call UnityInterface.pushMessage(text) to reach Unity.
		mWebView.addJavascriptInterface(mJSInterface, "UnityInterface");
		// Hidden until Unity asks for it through updateWebView.
		mWebView.setVisibility(View.GONE);

	    String base64EncodedPublicKey = 
	            "YOUR_BASE64_ENCODED_PUBLIC_KEY"; 
	        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) { 
	            throw new RuntimeException( "Please put your app's public key in MainActivity.java. See README."); 
	        }
	        mHelper = new IabHelper(this, base64EncodedPublicKey);
	        
	        mHelper.enableDebugLogging(true);
	        mHelper.startSetup( 
	                new IabHelper.OnIabSetupFinishedListener() {
	            @Override
	            public void onIabSetupFinished(IabResult result) 
	            { 
	               if (result.isSuccess()) { 
	                  // Inventory is queried only after successful setup; a failed setup leaves
	                  // billing unusable without telling Unity.
	                  mHelper.queryInventoryAsync(mGotInventoryListener);
	               } 
	            } 
	        });
	}
	
    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();    
        // dispose releases the billing service connection; the null lets the check above skip a
        // helper already released.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query is ignored; leftover purchases then stay unconsumed until the next
            // launch.
            if (result.isFailure()) {
                return;
            }                           
            // 남아 있는 구매 항목이 있으면 소비 처리
            Purchase gasPurchase = inventory.getPurchase(SKU_ID);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                // Consuming the leftover lets the item be bought again; mConsumeFinishedListener
                // then tells Unity resetPurchase. Only SKU_ID is checked, so other owned items are
                // left alone.
                mHelper.consumeAsync(inventory.getPurchase(SKU_ID), mConsumeFinishedListener);
                return;
            }

        }
    };
    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;
    private WebView mWebView;
    private ProgressBar mProgress;
    private JSInterface mJSInterface;
    /**
     * False until the first URL load, so the first non-null URL loads even when loadRequest is
     * false.
     */
    private boolean mInitialLoad;
    static final int RC_REQUEST = 10001;

    public void updateWebView(final String lastRequestedUrl, boolean loadRequest, final boolean visibility, int leftMargin,
            int topMargin, int rightMargin, int bottomMargin) {
        // E.g. a first call with a URL and loadRequest false still loads; later calls with
        // loadRequest false skip reloading.
        if (lastRequestedUrl != null && (loadRequest || !mInitialLoad)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(lastRequestedUrl);
                }
            });
            mInitialLoad = true;
        }
        // Margins are cached so layout changes are posted only when a value differs; the posted
        // runnable reads the fields when it runs, so it applies the newest values.
        if (leftMargin != mLeftMargin || topMargin != mTopMargin || rightMargin != mRightMargin
                || bottomMargin != mBottomMargin) {
            mLeftMargin = leftMargin;
            mTopMargin = topMargin;
            mRightMargin = rightMargin;
            mBottomMargin = bottomMargin;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
                    params.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
                    mWebView.setLayoutParams(params);
                }
            });
        }
        // The current visibility is compared so a change is posted only when needed; requestFocus
        // lets the page take key input.
        if (visibility != (mWebView.getVisibility() == View.VISIBLE)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visibility) {
                        mWebView.setVisibility(View.VISIBLE);
                        mWebView.requestFocus();
                    } else {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public String pollWebViewMessage() {
        // A SynchronousQueue holds nothing, so poll returns null unless a pushMessage call is
        // waiting at this moment.
        return mJSInterface.mMessageQueue.poll();
    }

    public void makeTransparentWebViewBackground() {
        // Color 0 is fully transparent, letting the Unity view show through the page background.
        mWebView.setBackgroundColor(0);
    }

	public void quitApplication(){
		// Callers may run on Unity's thread; the handler moves the dialog onto the UI thread.
		handler.sendEmptyMessage(0);
	}

	//핸들러 포스트
   public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                finishMessage();
                break;
            default:
                break;
            }
        }
    };

    public void finishMessage() {
    	// 종료로직 시작
        AlertDialog.Builder builtBuilder = new AlertDialog.Builder(MainActivity.this);
        builtBuilder.setMessage("프로그램을 종료 하시겠습니까?");
        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        builtBuilder.setCancelable(false);
        builtBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
          		// Unity performs the actual quit when it receives ApplicationQuit.
          		UnityPlayer.UnitySendMessage("AndroidManager", "ApplicationQuit", "");
            }
        });
        builtBuilder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {                
                dialog.cancel();
            }
        });
        AlertDialog alert = builtBuilder.create();
        alert.show();
    }

    public void receipt() {
    }

    @Override
    public void onResume() {
		super.onResume();        
   }

	@Override
	public void onPause() {
	 super.onPause();        
	}
	@Override
	protected void onStart() {
		super.onStart();
    }
	@Override
    protected void onStop() {
        super.onStop();
    }

    public void OnEvent(String event){
    }

    public void OnEventD(String e, String event1, String event2){
    }

    boolean verifyDeveloperPayload(Purchase p) {
        
        String payload = p.getDeveloperPayload();
        
        // The developer payload is not checked; every purchase is accepted.
        return true;
        
    }
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
    	new IabHelper.OnConsumeFinishedListener() 
    {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {   
            // Called whether the consume succeeded or failed, since result is not checked.
            UnityPlayer.UnitySendMessage("AndroidManager", "resetPurchase", "");
        }
        
    };

    IabHelper mHelper;
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {        
            // Any failure, including a user cancel, reports "cancle"; the literal must match what
            // Unity expects.
            if (result.isFailure()) {
                UnityPlayer.UnitySendMessage("AndroidManager", "PurchaseResult", "cancle");
                // For response code 7, SKU_ID is also sent so Unity can run its restore path.
                if(result.getResponse() == 7){
                	UnityPlayer.UnitySendMessage("AndroidManager", "restorePurchase", SKU_ID);
                }
                return;
            }                
            else if (verifyDeveloperPayload(purchase)) {
            	// Unity gets the SKU before "ok", then the purchase is consumed so it can be
            	// bought again.
            	UnityPlayer.UnitySendMessage("AndroidManager", "PurchaseSKU", purchase.getSku());
                UnityPlayer.UnitySendMessage("AndroidManager", "PurchaseResult", "ok");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    // 웹뷰에서 보낸 메시지를 유니티가 가져갈 때까지 보관
    private class JSInterface {
        /**
         * With no capacity, each put waits until Unity's poll takes the message.
         */
        public SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();

        JSInterface() {
        }

        @JavascriptInterface
        public void pushMessage(String message) {
            try {
                // Blocks the WebView's JavaScript bridge thread until pollWebViewMessage takes the
                // message; an interrupt drops it silently.
                mMessageQueue.put(message);
            } catch (InterruptedException e) {
            }
        }
    }
}
