/*
 * Serves as a base activity that gathers shared helpers for the app's screens. onCreate sets up
 * library config, analytics, the ads SDK, preferences and a task loader, and later methods rely on
 * these being ready. UI work from any method is routed through handlerDoWork, which posts an
 * IHandler to mIHandlerHandler so it runs later on that handler's looper. Ads come as
 * interstitials, which reload after each close, or as banners added to a LinearLayout; onDestroy
 * destroys whichever banner mBanner holds. Sharing helpers turn a file path into a content or file
 * URI for send intents, and the rating prompt stores a preference flag so it stops once answered.
 */
package com.pelbevex.birthday.videomaker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.asyntask.AsyncCallBack;
import com.pelbevex.mylibs.asyntask.AsyncTaskLoader;
import com.pelbevex.mylibs.asyntask.IDoBackGround;
import com.pelbevex.mylibs.asyntask.IHandler;
import com.pelbevex.mylibs.util.Logger;
import com.pelbevex.mylibs.util.SharePref;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.List;

@SuppressWarnings("unused")
public class BaseAppCompat extends AppCompatActivity implements  ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Tag for the Logger calls in the interstitial code.
     */
    private String TAG = BaseAppCompat.class.getSimpleName();

    private InterstitialAd mInterstitial;
    private AdView mBanner;
    private ProgressDialog mProgressDialog;
    /**
     * Public and replaced by each doBackGround call, so it always refers to the loader of the most
     * recent call.
     */
    public AsyncTaskLoader asyncTaskLoader;
    private FirebaseAnalytics FAnalytics;
    /**
     * Created in onCreate; the rating methods read and write the "isShowRate" key through it, so
     * they need onCreate to have run.
     */
    private SharePref sharePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ConfigLibs is initialised before super.onCreate, so library settings are in place before
        // any base-class setup runs.
        ConfigLibs.init(this);
        super.onCreate(savedInstanceState);
        FAnalytics = FirebaseAnalytics.getInstance(this);
        // Initialises the ads SDK once per activity creation, before any interstitial or banner
        // load in this class.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        sharePref = new SharePref(this);
        asyncTaskLoader = new AsyncTaskLoader();
    }

    /**
     * Works as a toggle: if a dialog is already held, the call only dismisses it and shows
     * nothing, so each show is expected to be paired with dismissLoading. The dialog is not
     * cancelable, so the back key cannot close it.
     */
    public void showLoading(final String content) {
        handlerDoWork(new IHandler() {
            @Override
            public void doWork() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } else {
                    mProgressDialog = new ProgressDialog(BaseAppCompat.this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setTitle("Processing...");
                    mProgressDialog.setMessage(content);
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * Safe to call when no dialog is showing; the null check makes it a no-op then, and nulling
     * the field lets the next showLoading create a fresh dialog.
     */
    public void dismissLoading() {
        handlerDoWork(new IHandler() {
            @Override
            public void doWork() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * A new loader is built each time, because a platform AsyncTask instance can be executed only
     * once.
     */
    public void doBackGround(final IDoBackGround mIDoBackGround){
        handlerDoWork(new IHandler() {
            @Override
            public void doWork() {
                asyncTaskLoader = new AsyncTaskLoader();
                asyncTaskLoader.execute(new AsyncCallBack(null) {
                    @Override
                    public void workToDo() {
                        super.workToDo();
                        // Reads asyncTaskLoader when the work runs, so the cancelled flag passed
                        // on comes from whatever loader the field holds at that moment.
                        mIDoBackGround.onDoBackGround(asyncTaskLoader.isCancelled());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mIDoBackGround.onCompleted();
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                    }

                    @Override
                    public void onCancelled(boolean isCancel) {
                        super.onCancelled(isCancel);
                    }

                });
            }
        });
    }

    /**
     * do work with UI Thread
     *
     * @param iHandler work to run
     */
    @SuppressLint({"NewApi", "HandlerLeak"})
    public void handlerDoWork(IHandler iHandler) {
        // The IHandler travels as msg.obj with what code 0; handleMessage casts it back. Posting
        // means the work runs later, never inside this call, even from the main thread.
        Message message = mIHandlerHandler.obtainMessage(0, iHandler);
        mIHandlerHandler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * posted IHandler work runs on that thread.
     */
    final Handler mIHandlerHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IHandler iHandler = (IHandler) msg.obj;
            iHandler.doWork();
        }

    };

    /**
     * Builds a fresh interstitial each call and replaces mInterstitial; the load only starts here,
     * and showAdmobFull shows it later.
     */
    public void loadAdmobFull(final String adUnitId) {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(adUnitId);
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close keeps a new ad loading for the next showAdmobFull call.
                loadAdmobFull(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitial.loadAd(adRequest);
    }

    /**
     * Like loadAdmobFull, but shows the ad as soon as it loads; after it is closed, the reload
     * goes through loadAdmobFull, so later ads wait for showAdmobFull.
     */
    public void loadAndAdmobFull(final String adUnitId) {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(adUnitId);
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobFull(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // The show is posted through handlerDoWork, and isLoaded is checked again when it
                // runs in case the state changed meanwhile.
                handlerDoWork(new IHandler() {
                    @Override
                    public void doWork() {
                        if (mInterstitial.isLoaded()) {
                            Logger.e(TAG, "mInterstitial.isLoaded() = " + mInterstitial.isLoaded());
                            mInterstitial.show();
                        }
                    }
                });
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });


        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitial.loadAd(adRequest);

    }


    /**
     * mInterstitial is only assigned by the two load methods, so one of them must run first or
     * this call hits a null field. If the ad has not finished loading, nothing is shown.
     */
    public void showAdmobFull() {
        if (mInterstitial.isLoaded()) {
            Logger.e(TAG, "mInterstitial.isLoaded() = " + mInterstitial.isLoaded());
            mInterstitial.show();
        }
    }

    /**
     * Starts loading the banner before attaching it. If id matches no view, the banner still loads
     * but is never added to the layout. The view found must be a LinearLayout or the assignment
     * fails.
     */
    public void addAdmobBaner(int id, final String adUnitId, AdSize adSize) {
        LinearLayout view = findViewById(id);
        mBanner = new AdView(this);
        mBanner.setAdSize(adSize);
        mBanner.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mBanner.loadAd(adRequest);
        // The listener is set after loadAd, and its callbacks only log.
        mBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("","onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("","onAdFailedToLoad");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.e("","onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("","onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e("","onAdOpened");
            }
        });
        if (view != null) {
            view.addView(mBanner);
        }
    }

    /**
     * Logs one analytics event named "activity" whose "activity" parameter carries the given
     * screen name.
     */
    public void sentEventAnalytics(String activityName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("activity", activityName);
        FAnalytics.logEvent("activity", bundle);
    }

    /**
     * Same as the other addAdmobBaner overload, but the caller supplies the listener instead of
     * the logging one.
     */
    public void addAdmobBaner(int id, final String adUnitId, AdSize adSize, AdListener admobBannerListener) {
        LinearLayout view = findViewById(id);
        mBanner = new AdView(this);
        mBanner.setAdSize(adSize);
        mBanner.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mBanner.loadAd(adRequest);
        mBanner.setAdListener(admobBannerListener);
        if (view != null) {
            view.addView(mBanner);
        }
    }

    public void followFacebook()
    {
        // No catch here, so a device with no handler for the URL makes startActivity throw
        // ActivityNotFoundException.
        String url = "https://www.facebook.com/n/?" + ConfigLibs.DEV_FANPAGE;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void followInstagram()
    {
        String userName = ConfigLibs.DEV_INSTA;
        Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Limits the intent to the Instagram app; if it is not installed, startActivity throws and
        // the catch opens the same profile through any web handler.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + userName)));
        }
    }

    public void shareImageAndText(String filePath, String subject, String msgBody) {
        //sending Image + Text
        try {
            File imagePath = new File(filePath);

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Takes the text after the last dot as the extension, e.g. "card.jpg" gives "jpg".
            // With no dot, lastIndexOf returns -1, so the whole name is used and the MIME type may
            // come back null.
            String ext = imagePath.getName().substring(imagePath.getName().lastIndexOf(".") + 1);
            String type = mime.getMimeTypeFromExtension(ext);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            Uri photoURI;
            // From Android N, file URIs in intents trigger FileUriExposedException, so a
            // FileProvider content URI is used. The authority string must match the provider
            // declared in the manifest, and the file must sit under one of its configured paths or
            // getUriForFile throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(this, "com.pelbevex.birthday.videomaker.provider", imagePath);
            } else {
                photoURI = Uri.fromFile(imagePath);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgBody);
            startActivity(Intent.createChooser(shareIntent, "Share using"));

        } catch (Exception e) {
            // Any failure, such as a path outside the provider's roots or no activity to handle
            // the chooser, is logged and swallowed, so the caller is never told the share failed.
            Log.e("", "shareImageAndText error = " + e.toString());
        }
    }

    /**
     * Sends the video straight to the first resolved activity whose package name starts with
     * packageName. When no activity matches, it opens the store page for packageName instead, if
     * the device has a store.
     */
    public void sentVideoShare(String filePath, String subject, String msgBody, String packageName) {
        Intent sendIntent;

        File videoPath = new File(filePath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Same extension rule as shareImageAndText: "clip.mp4" gives "mp4". Unlike that method
        // there is no try/catch here, so URI or launch errors reach the caller.
        String ext = videoPath.getName().substring(videoPath.getName().lastIndexOf(".") + 1);
        String type = mime.getMimeTypeFromExtension(ext);

        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(type);
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(this, "com.pelbevex.birthday.videomaker.provider", videoPath);
        } else {
            photoURI = Uri.fromFile(videoPath);
        }

        Log.e("Kiemtra","photoURI = " + photoURI);
        sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgBody);

        boolean installed = false;
        PackageManager pm = getPackageManager();
        // Only activities that accept this exact send intent, with its MIME type, are listed, so a
        // target that rejects the type counts as not installed.
        List<ResolveInfo> packs = pm.queryIntentActivities(sendIntent, 0);

        for (ResolveInfo info : packs) {
            // Prefix match, so a packageName of "com.example" would also accept
            // "com.example.lite"; the first match in the resolver's order wins.
            if (info.activityInfo.packageName.startsWith(packageName)) {
                ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Setting the component makes the intent explicit, so no chooser appears and the
                // video goes straight to that activity.
                sendIntent.setComponent(componentName);
                installed = true;
                break;
            }
        }

        if (installed) {
            startActivity(sendIntent);
        } else {
            Intent intentMarket = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is added so the store page opens in its own task; if no app handles the
            // market URI, the catch drops the request silently.
            intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentMarket.setData(Uri.parse("market://details?id=" + packageName));
            try {
                startActivity(intentMarket);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    public void shareTextLink(String subject, String msgBody)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // linkPlay is joined to msgBody with no separator, so any spacing must be part of one of
        // the two strings.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ConfigLibs.linkPlay + msgBody);
        startActivity(Intent.createChooser(shareIntent, "Share link!"));
    }

    /**
     * Scales so the longer side becomes newWidth. Portrait 600x1200 with newWidth 300 gives
     * 600*300/1200 = 150 wide by 300 high. Landscape 1200x600 gives ratio 0.25, so 300 by 150.
     * Squares become newWidth by newWidth. A source of width 0 divides by zero in the ratio.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth) {
        float aspectRadio = (float) newWidth / bitmapToScale.getWidth();
        int newHeight = (int) (bitmapToScale.getHeight() * aspectRadio);
        if (bitmapToScale.getWidth() < bitmapToScale.getHeight()) {

            // Multiplying before dividing keeps integer precision, e.g. 601*300/1200 = 150 instead
            // of losing the fraction early.
            return Bitmap.createScaledBitmap(bitmapToScale, bitmapToScale.getWidth() * newWidth / bitmapToScale.getHeight(), newWidth, true);

        } else if (bitmapToScale.getWidth() > bitmapToScale.getHeight()) {

            return Bitmap.createScaledBitmap(bitmapToScale, newWidth, newHeight, true);

        } else {
            return Bitmap.createScaledBitmap(bitmapToScale, newWidth, newWidth, true);
        }
    }

    /**
     * Crops rather than scales: it keeps the top-left square whose side is the shorter dimension,
     * so 800x600 becomes the 600x600 region starting at (0,0) and the right 200 columns are
     * dropped.
     */
    public Bitmap getSquareBitmap(Bitmap srcBmp) {

        Bitmap dstBmp;

        if (srcBmp.getHeight() < srcBmp.getWidth()) {
            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        } else {
            dstBmp = Bitmap.createBitmap(srcBmp, 0, 0,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );

        }

        return dstBmp;
    }

    public int dp(float value) {
        // Rounds up, so density 2.75 and 10dp give 27.5, which becomes 28 pixels; any positive
        // fraction becomes at least 1 pixel.
        return (int) Math.ceil(getResources().getDisplayMetrics().density * value);
    }

    public static int SpToPixels(float sp, Context context) {
        // The cast truncates, so 14sp at a scaled density of 2.625 gives 36.75, which becomes 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public void showToast(String content){
        Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
    }

    public void showToastCenter(String content){
        Toast toast = Toast.makeText(this,content,Toast.LENGTH_SHORT);
        // Centers the toast and halves the default offsets, so it sits near the middle rather than
        // exactly on it.
        toast.setGravity(Gravity.CENTER,toast.getXOffset()/2, toast.getYOffset() / 2);
        toast.show();
    }

    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + link));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Destroys only the banner currently in mBanner, releasing its resources before the
        // activity goes away.
        if (mBanner != null) {
            mBanner.destroy();
        }
        super.onDestroy();
    }

    public void updateMedia(String savedPath) {
        // Null MIME types let the scanner infer the type from the file extension, and the null
        // listener means the caller gets no completion callback.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{savedPath}, null,
                null);
    }

    /**
     * Sends the same text as shareTextLink, but without the task-reset flag and with exceptions
     * logged and swallowed.
     */
    public void shareApp(String subject, String msgBody) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ConfigLibs.linkPlay + msgBody);
            startActivity(Intent.createChooser(shareIntent, "Share using"));

        } catch (Exception e) {
            Log.e("", "shareImageAndText error = " + e.toString());
        }
    }

    /**
     * id is a string resource shown as the body; the single button only dismisses the dialog.
     */
    public void showDialogWarn(int id) {
        new MaterialDialog.Builder(this)
                .content(id)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showDialogRateRadom(int countRadom)
    {
        // The rate check runs only when getRandomIndex returns 1 for the range 1 to countRadom, so
        // larger countRadom values are meant to lower how often the prompt is considered.
        int random = ConfigLibs.getRandomIndex(1,countRadom);
        if(random == 1)
        {
            showDialogRateCheck();
        }
    }

    public void showDialogRateCheck()
    {
        // The flag defaults to false, so the prompt can appear until one of the rate dialog's
        // buttons stores true.
        boolean isShowRate = sharePref.getBoolean("isShowRate",false);
        if(!isShowRate)
        {
            showDialogRate();
        }
    }

    /**
     * Button roles differ from their names: the positive button uses the "no" text and marks the
     * prompt as done; the negative "cancel" button only dismisses, so the prompt may come back;
     * the neutral "ok" button opens this app's store page and marks it done.
     */
    public void showDialogRate() {
        new MaterialStyledDialog.Builder(this)
                .setTitle(R.string.love_app)
                .setDescription(R.string.love_app_content)
                .setHeaderColor(R.color.colorTextButton)
                .withDarkerOverlay(true)
                .withIconAnimation(true)
                .setIcon(R.drawable.ic_rate)
                .setPositiveText(R.string.rate_dialog_no)
                .setNegativeText(R.string.rate_dialog_cancel)
                .setNeutralText(R.string.rate_dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sharePref.set("isShowRate", true);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The store page opens before the flag is saved; showDetailApp swallows
                        // launch errors, so the flag is set even when no store app exists.
                        showDetailApp(getPackageName());
                        sharePref.set("isShowRate", true);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Any failure, such as no app for the market scheme, is ignored, so the call then does nothing
     * visible.
     */
    public void showDetailApp(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (Exception ignore) {

        }
    }

    public void showMoreApps() {
        try {
            // Uses a web store URL rather than the market scheme, so a browser can handle it when
            // no store app is present; failures are ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + ConfigLibs.DEV_STORE));
            startActivity(intent);
        } catch (Exception ignore) {
        }
    }
}
