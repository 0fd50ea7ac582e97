/*
 * Shows one project, named by the dealId intent extra. A detail request fills the header, image
 * strip, money and day figures, rating and description image, and three tabs switch between
 * details, comments and rules under a sliding underline. Video takes two routes: the project's
 * page is loaded into a WebView, script run when the page finishes reports the first video
 * element's src back through local_obj, and that address then goes to the IVideoView. Comments
 * load page by page through pull-to-refresh, which only acts on the comments tab. Posting a
 * comment, collecting and sharing to WeChat or QQ each go through their own AsyncTask or SDK call.
 */
package com.calnerix.watermelonraised.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.CommentAdapter;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.CommentBean;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.common.BaseActivity;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.utils.SystemUtils;
import com.calnerix.watermelonraised.utils.Util;
import com.calnerix.watermelonraised.videoplayer.IVideoView;
import com.calnerix.watermelonraised.view.ListViewForScrollView;
import com.calnerix.watermelonraised.view.pulltorefreshview.IPullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.shizhefei.view.largeimage.LargeImageView;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目介绍
 */
public class ProjectIntroActivity extends BaseActivity implements IPullToRefreshView.OnFooterRefreshListener, IPullToRefreshView.OnHeaderRefreshListener {

    private String dealId;
    private LinearLayout focus_ly;
    private ImageView img_video;
    private RadioGroup rg_info;
    private View buttomView;
    private ImageView imgLeft;
    private ImageView imgRight;

    /**
     * Read from the intent before inititems and initDetailView run, because both branch on it to
     * decide which views to show; when true the image adapter is never created.
     */
    private boolean isStar;
    private Button support_right_now;
    private TextView tvArea;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvTarget;
    private TextView tvContent;
    private TextView tvSuccess;
    private ProgressBar succesRateBar;
    private TextView tvTotalDays;
    private TextView tvRestDays;
    private TextView tvSuccessRate;
    private LargeImageView descImage;

    // 用来记录当前选择的页

    private int currIndex;

    private RatingBar ratingBar;

    private IVideoView vv;
    private WebView videowebview;
    /**
     * Intent extra key for isStar; a caller that leaves the extra out gets the normal, non-star
     * screen because the read defaults to false.
     */
    private static String INTENT_STAR = "isStar";
    /**
     * Direct media address reported by the page script through InJavaScriptLocalObj.showSource; it
     * stays empty until a page load has reported a non-empty src, which is what sends the first
     * play press down the WebView route.
     */
    private String videoUrl;// video play url

    private int playedTime;

    /**
     * Mirrors the collected state from the server: set from isFocus in the detail response and
     * flipped after each successful CollectTask; it picks the button image, the toast text and
     * whether the heart animation plays.
     */
    private boolean isCollect = false;

    private RecyclerView rvImages;

    private MyAdapter adapter;
    private EditText etComment;
    private ListViewForScrollView lvComments;
    private CommentAdapter commentAdapter;

    /**
     * Makes the comment adapter and the first comment request happen once, on the first switch to
     * the comments tab, rather than at startup.
     */
    private boolean initComment = false;
    private EditText etCommentInput;
    private TextView tvCancel;

    /**
     * One-based comment page number: a footer pull raises it before the request, a header pull
     * resets it to 1, and a load-more that fails or comes back empty lowers it again.
     */
    private int mPage = 1;
    /**
     * True for the first load and for header refreshes, false for load-more; it goes to the
     * comment adapter with each list and tells GetCommentslTask whether a failure must give a page
     * back. Its starting value makes the load from initCommentView count as a fresh load.
     */
    private boolean isClear = true;
    private TextView tvEnsure;
    private IPullToRefreshView mPullToRefreshView;
    private Context mContext;
    private ScrollView parentScrollView;
    private LinearLayout detailLL;
    private ProjectBean projectBean;
    /**
     * True only while the comments tab is selected; both pull-to-refresh callbacks check it and
     * otherwise just end the refresh.
     */
    private boolean isComment = false;
    /**
     * Share data copied from the parsed project in GetProjectDetailTask; these stay null until
     * that request has succeeded.
     */
    private String sharePicUrl;
    private String shareTitle;
    private String shareDesc;
    private ImageButton collect;
    private ImageView rule;
    private LinearLayout pb;
    private String shareProUrl;

    private Tencent mTencent;//qq分享的对象

    private IWXAPI api;

    private ScrollView sv;

    private View commentInput;

    /**
     * Default display width in pixels; initLineView and calcPosition divide it by three, one share
     * per tab.
     */
    private int ActivityWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        ActivityWidth = wm.getDefaultDisplay().getWidth();
        setContentView(R.layout.activity_project_intro);
        // The WeChat API object is created and registered before any share can be pressed, so
        // shareWechat can call it without a null check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");//通过AppID注册到微信中


        // Created once per activity; doShareToQQ still checks it for null before sharing.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        initTile("项目介绍");
        dealId = getIntent().getStringExtra("dealId");
        isStar = getIntent().getBooleanExtra(INTENT_STAR, false);
        // Built before the dealId check; when dealId is empty the activity finishes right below,
        // so this link is never used.
        shareProUrl = "http://www.share.example/item.html?dealId=" + dealId;
        // Without a dealId no request can name a project, so the activity closes before building
        // views or starting the detail request.
        if (TextUtils.isEmpty(dealId)) {
            finish();
            return;
        }


        // Order matters: inititems sizes the underline from ActivityWidth and creates the image
        // adapter, and initVV wires the video views, all before GetProjectDetailTask can deliver
        // data into them.
        inititems();
        initVV();

        focus_ly = (LinearLayout) findViewById(R.id.focus_ly);
        pb = (LinearLayout) findViewById(R.id.pb);
        support_right_now = (Button) findViewById(R.id.support_right_now);
        support_right_now.setOnClickListener(this);
        if (isStar) {
            support_right_now.setText("敬请期待");
        }
        // The only request made at startup; comments wait for the first switch to their tab.
        new GetProjectDetailTask().execute();
    }

    @SuppressLint("CommitTransaction")
    private void inititems() {

        // Runs first so the underline already has its one-third width before any tab change
        // animates it.
        initLineView();
        // MyAdapter inflates its rows with mContext, so it is set here before the adapter can
        // receive data.
        mContext = this;
        mPullToRefreshView = (IPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        commentInput = findViewById(R.id.commentInput);
        etCommentInput = (EditText) findViewById(R.id.etCommentInput);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        tvEnsure = (TextView) findViewById(R.id.tvEnsure);
        tvEnsure.setOnClickListener(this);
        etComment = (EditText) findViewById(R.id.etComment);
        etComment.setOnClickListener(this);

        findViewById(R.id.bt_share).setOnClickListener(this);
        img_video = (ImageView) findViewById(R.id.img_video);
        rvImages = (RecyclerView) findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        // The image strip and its arrows exist only in normal mode; in star mode adapter stays
        // null, and GetProjectDetailTask skips setData under the same condition.
        if (!isStar) {
            adapter = new MyAdapter();
            rvImages.setAdapter(adapter);
            rvImages.setVisibility(View.VISIBLE);
            imgLeft = (ImageView) findViewById(R.id.imgLeft);
            imgRight = (ImageView) findViewById(R.id.imgRight);
            imgLeft.setVisibility(View.VISIBLE);
            imgRight.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btnPlay).setOnClickListener(this);

        rg_info = (RadioGroup) findViewById(R.id.rg_info);
        // Starts on the details tab, which matches currIndex starting at 0, so the first slideView
        // animates from the left third.
        rg_info.check(R.id.rb_detail);
        findViewById(R.id.rb_comment).setOnClickListener(this);
        findViewById(R.id.rb_detail).setOnClickListener(this);
        findViewById(R.id.rb_rule).setOnClickListener(this);
        collect = (ImageButton) findViewById(R.id.collect);
        collect.setOnClickListener(this);

        detailLL = (LinearLayout) findViewById(R.id.detail_ly);
        initDetailView();

        lvComments = (ListViewForScrollView) findViewById(R.id.lvComments);
        rule = (ImageView) findViewById(R.id.rule_detail);

        if (isStar) {
            rule.setImageDrawable(getResources().getDrawable(R.drawable.xingdongzhongchouguize));
        }

    }

    /**
     * Settings for the description image: a default drawable for an empty address or a failed
     * load, memory and disk caching, no scaling, and RGB_565 bitmaps at two bytes per pixel
     * instead of four.
     */
    DisplayImageOptions options;

    private void initDetailView() {


        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading_default)
                .showImageOnFail(R.drawable.loading_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        tvArea = (TextView) findViewById(R.id.tvArea);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        if (!isStar) {
            tvTime.setVisibility(View.VISIBLE);
            tvArea.setVisibility(View.VISIBLE);
        }
        tvTarget = (TextView) findViewById(R.id.tvTarget);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvSuccess = (TextView) findViewById(R.id.success);
        tvTotalDays = (TextView) findViewById(R.id.total_days);
        tvRestDays = (TextView) findViewById(R.id.rest_days);
        tvSuccessRate = (TextView) findViewById(R.id.success_rate);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        descImage = (LargeImageView) findViewById(R.id.desc_image);
        succesRateBar = (ProgressBar) findViewById(R.id.progress_bar);

    }

    /**
     * Fills the details tab from a parsed ProjectBean; stars and both support counts arrive as
     * strings and must parse as floats for the rating and progress steps.
     */
    private void setDetailData(ProjectBean bean) {

        if (!isStar) {
            tvArea.setText(bean.getAddress());
            tvTime.setText(bean.getStartTime());
        }
        tvName.setText(bean.getName());
        tvTarget.setText("目标¥" + bean.getTotalSupportCount());
        tvSuccess.setText("¥" + bean.getSuccessSupportCount());
        tvRestDays.setText(bean.getRestDays() + "天");
        tvTotalDays.setText("天数" + bean.getTotalDays() + "天");
        tvContent.setText(bean.getName());

        ratingBar.setRating(Float.valueOf(bean.getStars()));
        SystemUtils.print("rating star --" + bean.getStars());
        // The description image is loaded as a Bitmap, re-encoded as PNG into memory and handed to
        // LargeImageView as a stream, since its setImage is fed an InputStream here; a failed or
        // cancelled load leaves the view empty.
        ImageLoader.getInstance().loadImage(HttpUtils.getImageDownloadPath(bean.getDescriptionImage()), options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument has no effect; the whole bitmap
                        // is held twice in memory, once as pixels and once as bytes.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        InputStream is = new ByteArrayInputStream(baos.toByteArray());
                        descImage.setImage(is);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        // Worked example: total "400" and success "100" give 0.25, formatted as "0.25", parsed
        // back, and shown as progress 25 and "25%". A zero total gives 0 instead of dividing by
        // zero; 500 of 400 gives "125%" while the bar stops at its maximum.
        float total = Float.valueOf(bean.getTotalSupportCount());
        float rate = total == 0 ? 0 : Float.valueOf(bean.getSuccessSupportCount()) / total;
        // Locale.US fixes the decimal separator as a dot so Float.valueOf can parse the formatted
        // string back; rounding to two places means progress moves in whole percent steps.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String s = df.format(rate);
        rate = Float.valueOf(s);
        int progress = (int) (100 * rate);
        succesRateBar.setProgress(progress);
        tvSuccessRate.setText(progress + "%");
    }

    //fill data for comments tab
    void initCommentView() {
        // The flag is set first so a later switch back to this tab does not build a second
        // adapter; the first request uses mPage 1 and isClear true, their starting values.
        initComment = true;
        commentAdapter = new CommentAdapter(this);
        lvComments.setAdapter(commentAdapter);
        new GetCommentslTask().execute();
    }

    /**
     * Moves input focus onto focus_ly by making it focusable in touch mode and requesting focus;
     * change calls it when the comments tab opens.
     */
    void getMainFocus() {
        focus_ly.setFocusable(true);
        focus_ly.setFocusableInTouchMode(true);
        focus_ly.requestFocus();
    }

    private void initLineView() {
        buttomView = findViewById(R.id.v_buttom);
        // The underline is one third of the screen wide and 5 pixels high, one third per tab.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityWidth / 3, 5);
        buttomView.setLayoutParams(params);

    }

    /**
     * 根据选择的标题滑动小白线
     *
     * @param positionIndex
     */
    private void slideView(int positionIndex) {
        // Must run before currIndex is updated, because the start x comes from the old index: on a
        // 1080-pixel screen, moving from comments to rules animates from 360 to 720.
        TranslateAnimation tran = new TranslateAnimation(
                calcPosition(currIndex), calcPosition(positionIndex), 0, 0);

        tran.setDuration(300);
        // fillAfter keeps the line where the animation ends; its laid-out position never moves, so
        // each new animation starts from the offset computed for the old index.
        tran.setFillAfter(true);
        buttomView.startAnimation(tran);
    }

    /**
     * Returns positionIndex times a third of the width by repeated addition; with 1080 pixels
     * index 2 gives 720, and index 0 or any negative index gives 0 because the loop never runs.
     */
    private int calcPosition(int positionIndex) {
        int position = ActivityWidth / 3;
        int currentPosition = 0;
        for (int i = 0; i < positionIndex; i++) {
            currentPosition += position;
        }
        return currentPosition;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first, then this screen handles its own ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.etComment:
                // etComment only opens the input: tapping it shows the commentInput panel, focuses
                // etCommentInput and toggles the soft keyboard open.
                commentInput.setVisibility(View.VISIBLE);
                etCommentInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.support_right_now:
                // An empty nickname counts as not logged in; the same check guards collecting.
                if (TextUtils.isEmpty(UserInfo.getInstance().getUserNickName())) {
                    showMsg("请先登录！");
                    break;
                }
                Intent in = new Intent(this, SupportActivity.class);
                in.putExtra("dealId", dealId);
                // projectBean is whatever the detail request produced, so it is still null if
                // pressed before that request finishes.
                in.putExtra("projectBean", projectBean);
                startActivity(in);

                break;
            case R.id.btnPlay:
                // proVideoUrl comes from the detail response; while it is empty the play button
                // does nothing.
                if (TextUtils.isEmpty(proVideoUrl)) {
                    SystemUtils.print("proVideoUrl -- null");
                    break;
                }

                // pb is made visible here and is hidden again only by the IVideoView's onPrepared
                // callback.
                pb.setVisibility(View.VISIBLE);

                // First press loads the page into the WebView; onPageFinished then runs the script
                // that reports the video src to showSource, which stores videoUrl and switches to
                // the IVideoView. Later presses reuse the stored videoUrl and skip the page.
                if (TextUtils.isEmpty(videoUrl)) {
                    videowebview.setVisibility(View.VISIBLE);
                    SystemUtils.print("proVideoUrl -- " + proVideoUrl);
                    videowebview.loadUrl(proVideoUrl);
                } else {
                    vv.setVisibility(View.VISIBLE);
                    vv.stopPlayback();

                    Uri uri = Uri.parse(videoUrl);
                    vv.setVideoURI(uri);

                    videowebview.setVisibility(View.GONE);
                }

                break;
            case R.id.collect:
                if (TextUtils.isEmpty(UserInfo.getInstance().getUserNickName())) {
                    showMsg("请先登录！");
                    break;
                }
                // The same request is sent whether collecting or cancelling; CollectTask uses
                // isCollect to decide which way the result goes.
                new CollectTask().execute();
                break;
            case R.id.rb_detail:
                // Tab ids map to indexes 0, 1 and 2, which change uses to pick the view and
                // calcPosition uses for the underline offset.
                change(0);
                break;
            case R.id.rb_comment:
                change(1);
                break;
            case R.id.rb_rule:
                change(2);
                break;
            case R.id.bt_share:
                showDialog();
                break;
            case R.id.tvCancel:
                // Cancel hides the panel, discards the typed text and closes the keyboard through
                // the input's window token.
                commentInput.setVisibility(View.GONE);
                etCommentInput.setText("");
                InputMethodManager imm2 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(etCommentInput.getWindowToken(), 0);
                break;
            case R.id.tvEnsure:

                String text = etCommentInput.getText().toString();
                // Empty input sends nothing and leaves the panel open; otherwise the text becomes
                // params[0] of CommentTask.
                if (!TextUtils.isEmpty(text))
                    new CommentTask().execute(text);

                break;
            // These ids belong to rows in the share dialog, whose listeners point back to this
            // method.
            case R.id.rlShareByWeixin:
                shareWechat();
                break;
            case R.id.rlShareByQQ:
                shareQQ();
                break;
            default:
                break;

        }
    }

    void shareWechat() {

        // Without the WeChat client only a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {

            //初始化一个WXWebpageObject对象

            WXWebpageObject webpage = new WXWebpageObject();
            // The message wraps a web page pointing at shareProUrl, titled with the project name,
            // with the launcher icon sent as thumbnail bytes.
            webpage.webpageUrl = shareProUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = shareTitle;
            msg.description = "我在西瓜虫发现了一个有趣的众筹项目" + shareTitle;

            msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // WXSceneSession sends the message to a chat conversation.
            req.scene = SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);

        }

    }

    //生成唯一的用来标识请求的transaction字符串

    private String buildTransaction(final String type) {
        // Gives the type followed by the current time in milliseconds, or just the milliseconds
        // for a null type; two calls with the same type in the same millisecond produce the same
        // string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareQQ() {

        Bundle params = new Bundle();
        // The default QQ share type sends a title, summary, target link and image; the image
        // address is built from sharePicUrl through HttpUtils.getImageDownloadPath.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "我在西瓜虫发现了一个非常棒的众筹——" + shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareProUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, HttpUtils.getImageDownloadPath(sharePicUrl));
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "西瓜虫");
        doShareToQQ(params);

    }

    /**
     * params is final so the posted Runnable can use it after this method has returned.
     */
    private void doShareToQQ(final Bundle params) {
        // QQ分享在主线程执行
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(ProjectIntroActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Used both for the shareToQQ call and for results forwarded from onActivityResult; each
     * callback only prints the outcome.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            SystemUtils.print("onCancel: ");

        }

        @Override
        public void onComplete(Object response) {
            SystemUtils.print("onComplete: " + response.toString());

        }

        @Override
        public void onError(UiError e) {
            SystemUtils.print("onError: " + e.errorMessage);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // QQ分享的请求码
        if (requestCode == 10103) {
            // Only this request code is forwarded to the Tencent SDK, with the same listener, so
            // the share outcome reaches qqShareListener; other results are ignored here.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

    }

    /**
     * Animates first while currIndex still holds the old tab, then shows exactly one of the detail
     * layout, comment list and rules image; an index outside 0 to 2 still moves currIndex and the
     * line but changes no view.
     */
    private void change(int i) {
        slideView(i);
        currIndex = i;
        switch (i) {
            case 0:
                isComment = false;
                detailLL.setVisibility(View.VISIBLE);
                lvComments.setVisibility(View.GONE);
                rule.setVisibility(View.GONE);
                break;
            case 1:
                // Focus moves away first, then the comment list is built lazily on the first visit
                // only.
                getMainFocus();
                isComment = true;
                if (!initComment) {
                    initCommentView();
                }
                lvComments.setVisibility(View.VISIBLE);
                detailLL.setVisibility(View.GONE);
                rule.setVisibility(View.GONE);
                break;
            case 2:
                isComment = false;
                detailLL.setVisibility(View.GONE);
                lvComments.setVisibility(View.GONE);
                rule.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Wires the error, prepared and completion callbacks of the IVideoView, then sets up the
     * WebView; it runs from onCreate, so both are ready before any play press.
     */
    void initVV() {
        vv = (IVideoView) findViewById(R.id.info_video_player);
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On error, playback stops and a dialog that cannot be cancelled is shown;
                // returning false reports the error as not handled by this listener.
                vv.stopPlayback();
                new AlertDialog.Builder(ProjectIntroActivity.this)
                        .setTitle("播放出错").setMessage("视频链接错误，请检查!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vv.stopPlayback();
                            }
                        }).setCancelable(false).show();


                return false;
            }
        });
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The only place pb is hidden, so a clip that never prepares leaves it showing.
                pb.setVisibility(View.GONE);

            }
        });
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After playback ends the IVideoView is hidden; the next play press makes it
                // visible again.
                vv.setVisibility(View.GONE);
            }
        });

        SystemUtils.print("init vv");
        initwidget();

    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SdCardPath", "SetJavaScriptEnabled"})
    private void initwidget() {
        // JavaScript and DOM storage are on so the project's page can run its player and the
        // bridge script; wide viewport with overview mode fits the page to the screen width.
        videowebview = (WebView) findViewById(R.id.video_webview);
        WebSettings ws = videowebview.getSettings();

        ws.setBuiltInZoomControls(true);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 排版适应屏幕
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true); // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        ws.setSavePassword(true);
        ws.setSaveFormData(true);// 保存表单数据
        ws.setJavaScriptEnabled(true);

        // enable navigator.geolocation
        ws.setGeolocationEnabled(true);
        // Geolocation data goes to the app-private "databases" directory.
        ws.setGeolocationDatabasePath(getDir("databases", MODE_PRIVATE).getPath());

        // enable Web Storage: localStorage, sessionStorage
        ws.setDomStorageEnabled(true);

        // From API 17, methods marked @JavascriptInterface are reachable as window.local_obj; on
        // API 11 to 16 the named built-in interfaces are removed and the page reaches showSource
        // through prompt(), caught in onJsPrompt below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videowebview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            videowebview.removeJavascriptInterface("searchBoxJavaBridge_");
            videowebview.removeJavascriptInterface("accessibility");
            videowebview.removeJavascriptInterface("accessibilityTraversal");
        }
        videowebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // Only prompts whose message is "local_obj.showSource" are taken: defaultValue
                // carries the src, confirm closes the prompt, and returning true stops the WebView
                // from showing a dialog; any other prompt gets default handling.
                if ("local_obj.showSource".equals(message)) {
                    new InJavaScriptLocalObj().showSource(defaultValue);
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        videowebview.setWebViewClient(new VideoWebViewClient());

        SystemUtils.print("init widget");

    }

    /**
     * Receives the video address from the page. Bridge calls arrive off the main thread, so
     * videoUrl is stored directly while view changes are posted to the main handler. An empty
     * address only hides the WebView, leaving videoUrl empty so the next play press loads the page
     * again.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(final String html) {
            SystemUtils.print("html --- " + html);
            videoUrl = html;

            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(html)) {
                        vv.setVisibility(View.VISIBLE);
                        vv.stopPlayback();

                        Uri uri = Uri.parse(html);
                        vv.setVideoURI(uri);
                    }
                    videowebview.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Built on the first share press and reused afterwards; onDestroy dismisses it if it is still
     * showing.
     */
    private Dialog dialog;

    @SuppressLint("InflateParams")
    void showDialog() {

        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.popwindow_share, null);
            view.findViewById(R.id.dialog_rl).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
            // Here this is the activity, not the anonymous listener above, so share row taps reach
            // the activity's onClick.
            view.findViewById(R.id.rlShareByQQ).setOnClickListener(this);
            view.findViewById(R.id.rlShareBySina).setOnClickListener(this);
            view.findViewById(R.id.rlShareByWeixin).setOnClickListener(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);

            Window win = dialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            // The window fills the screen, so taps anywhere on dialog_rl outside the share rows
            // dismiss it.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
        }
        dialog.show();

    }

    /**
     * Holds the single ImageView of an rv_item row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    /**
     * Backs the horizontal image strip with relative image paths, which are prefixed with
     * HttpData.connect_url when bound.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private ArrayList<String> mImages = new ArrayList<>();

        public MyAdapter() {

        }

        /**
         * Replaces the whole list and redraws every row; an empty list empties the strip.
         */
        public void setData(ArrayList<String> images) {
            if (mImages != null) {
                mImages.clear();
            }
            mImages.addAll(images);
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.rv_item,
                    viewGroup, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            ImageLoader.getInstance().displayImage(HttpData.connect_url + mImages.get(i), myViewHolder.imageView, App.instance.options);
            // Every image opens ProjectIntroPicsActivity with only the dealId, so the tapped
            // position is not passed on.
            myViewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ProjectIntroActivity.this, ProjectIntroPicsActivity.class);
                    in.putExtra("dealId", dealId);
                    startActivity(in);

                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }
    }


    public class VideoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SystemUtils.print("webviewtes shouldOverrideUrlLoading: --"
                    + url);

            // Returning false lets the WebView follow redirects itself, so the page stays inside
            // videowebview.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            SystemUtils.print("onPageStarted onReceivedError");
            // A load error hides the WebView; videoUrl stays empty, so the next play press tries
            // the page again.
            videowebview.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SystemUtils.print("onPageStarted --- " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SystemUtils.print("onPageFinished>>>>>>" + url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Reads the src of the first video element and passes it to showSource, through
                // the bridge on API 17 and later or through a prompt whose message onJsPrompt
                // matches.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName(\"video\")[0].src);");
            } else {
                view.loadUrl("javascript:prompt(\"local_obj.showSource\", document.getElementsByTagName(\"video\")[0].src);");
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Address of the project's video page from the detail response; the play button does nothing
     * while it is empty.
     */
    private String proVideoUrl;

    /**
     * Fetches the detail in the background and parses it on the main thread; the JSON needs
     * "state" equal to "success", and its "object" field is itself a JSON string holding isFocus
     * and requestData.
     */
    public class GetProjectDetailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return HttpData.detailPage(dealId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", "正在加载...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // A null result means the request itself failed.
            if (result == null) {
                showMsg("请求失败！");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("state");
                    String msg = jsonObject.optString("msg");
                    if (!status.equals("success")) {
                        showMsgFail();
                    } else {
                        JSONObject object = new JSONObject(jsonObject.optString("object"));
                        // "0" means not collected; any other value, including a missing one,
                        // counts as collected.
                        if ("0".equals(object.optString("isFocus"))) {
                            isCollect = false;
                            collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.quxiaoshoucang));
                        } else {
                            isCollect = true;
                            collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.shoucang));
                        }
                        // projectBean, the share fields and proVideoUrl are all taken from
                        // requestData here, so none are set before this point.
                        projectBean = new ProjectBean().parseData(object.optString("requestData"));
                        sharePicUrl = projectBean.getDealImage();
                        shareTitle = projectBean.getName();
                        shareDesc = projectBean.getName();

                        proVideoUrl = projectBean.getVedio();
                        SystemUtils.print("info video url -- " + projectBean.getVedio());
                        // Loads the video cover into img_video; the listener reopens the progress
                        // dialog while it loads and closes it on failure, completion or cancel.
                        ImageLoader.getInstance().displayImage(
                                HttpData.connect_url + projectBean.getVedioImage(),
                                img_video, App.getInstance().options, new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        showProgressDialog("", "正在加载...");

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                                FailReason failReason) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        dismissProgressDialog();
                                    }
                                });

                        // adapter exists only in normal mode, so the strip is filled only then.
                        if (!isStar) {
                            adapter.setData(projectBean.getPosts());
                        }
                        setDetailData(projectBean);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsgFail();
                }
            }
        }


    }

    /**
     * Posts the comment with the user id and nickname; on success it hides the keyboard, clears
     * and closes the panel, and on failure the text stays so it can be sent again.
     */
    public class CommentTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            UserInfo user = UserInfo.getInstance();
            return HttpData.comment(dealId, user.getUserId(), user.getUserNickName(), params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null) {
                showMsg("请求失败！");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("state");
                    String msg = jsonObject.optString("msg");
                    if (!status.equals("success")) {
                        showMsgFail();
                    } else {
                        InputMethodManager imm3 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm3.hideSoftInputFromWindow(etCommentInput.getWindowToken(), 0);
                        etCommentInput.setText("");
                        commentInput.setVisibility(View.GONE);
                        showMsg("评论成功！");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsgFail();
                }
            }
        }


    }

    /**
     * Sends the collect request for dealId and the current user id and, on success, toggles
     * isCollect and the button image.
     */
    public class CollectTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return HttpData.focusProject(dealId, UserInfo.getInstance().getUserId());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null) {
                showMsgFail();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("state");
                    String msg = jsonObject.optString("msg");
                    if (!status.equals("success")) {
                        showMsgFail();
                    } else {
                        // The state before the request decides the direction; the heart animation
                        // plays only when the project becomes collected.
                        if (isCollect) {
                            showMsg("已取消！");
                            isCollect = false;
                            collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.quxiaoshoucang));
                        } else {
                            showMsg("已收藏！");
                            isCollect = true;
                            collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.shoucang));

                            playHeartbeatAnimation();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsgFail();
                }
            }
        }


    }

    /**
     * Plays in two phases: 200 ms growing to 1.8 times around the centre while fading to 40
     * percent, held by fillAfter, then the end listener starts 600 ms back to normal size and full
     * opacity, ending untransformed because fillAfter is false; 800 ms in all.
     */
    private void playHeartbeatAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(1.0f, 1.8f, 1.0f, 1.8f, Animation.RELATIVE_TO_SELF, 0.5f, // pivotX, relative to itself
                Animation.RELATIVE_TO_SELF, 0.5f));// pivotY, relative to itself
        animationSet.addAnimation(new AlphaAnimation(1.0f, 0.4f));
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, // pivotX, relative to itself
                        Animation.RELATIVE_TO_SELF, 0.5f));// pivotY, relative to itself
                animationSet.addAnimation(new AlphaAnimation(0.4f, 1.0f));
                animationSet.setDuration(600);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setFillAfter(false);
                collect.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        collect.startAnimation(animationSet);

    }

    @Override
    protected void onDestroy() {
        // Stops a running clip and dismisses a showing share dialog so its window does not outlive
        // the activity.
        if (vv != null && vv.isPlaying()) {
            vv.stopPlayback();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Loads one page of comments for dealId, reading mPage when the background work starts, so
     * callers set mPage and isClear before execute.
     */
    class GetCommentslTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return HttpData.getComments(dealId, mPage + "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", "正在加载...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // The same task serves header and footer pulls, so both refresh indicators are ended
            // on every result.
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
            // A load-more that brings no rows gives its page back, so the next one asks for it again.
            if (result == null) {
                // Example: a footer pull raises mPage from 2 to 3; if that request fails it
                // returns to 2 and the next pull asks for 3 again. A fresh load keeps page 1.
                if (!isClear) mPage--;
                showMsgFail();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("state");
                    String msg = jsonObject.optString("msg");
                    if (!status.equals("success")) {
                        if (!isClear) mPage--;
                        showMsgFail();
                    } else {

                        String object = jsonObject.optString("object");
                        ArrayList<CommentBean> list = new CommentBean().parseList(object);
                        if (list != null && list.size() > 0) {
                            // The list goes to the adapter together with isClear, which is true
                            // for fresh loads and false for load-more.
                            commentAdapter.setData(list, isClear);
                        } else {
                            if (!isClear) mPage--;
                            showNoMore();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!isClear) mPage--;
                    showMsgFail();
                }
            }
        }


    }

    @Override
    public void onHeaderRefresh(IPullToRefreshView view) {
        if (isComment) {
            isClear = true;
            // A header pull reloads from page 1 as a fresh load.
            mPage = 1;
            new GetCommentslTask().execute();
        } else {
            // Outside the comments tab a pull loads nothing and only ends the refresh indicator.
            mPullToRefreshView.onHeaderRefreshComplete();

        }

    }

    @Override
    public void onFooterRefresh(IPullToRefreshView view) {

        if (isComment) {
            isClear = false;

            // Raised before the task starts so the request reads the next page number.
            mPage = mPage + 1;
            new GetCommentslTask().execute();
        } else {
            mPullToRefreshView.onFooterRefreshComplete();
        }

    }
}
