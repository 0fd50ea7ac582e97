/*
 * Backs the broadcast video list and its share sheet. The constructor registers the WeChat API and
 * creates the QQ Tencent instance. getView binds each row's avatar, poster and name, and its click
 * handlers open the rule page, the video player or the detail page. The share button records its
 * row in mPosition and opens one lazily built full-screen Dialog. The dialog's three platform rows
 * route back to this adapter's onClick, which sends the recorded item to WeChat or QQ, or only
 * closes the dialog for the Sina row.
 */
package com.calnerix.watermelonraised.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.activity.PanxiBroadcastActivity;
import com.calnerix.watermelonraised.activity.PanxiBroadcastDetailActivity;
import com.calnerix.watermelonraised.activity.ShowRuleActivity;
import com.calnerix.watermelonraised.activity.VideoPlayActivity;
import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.BroadcastBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.http.HttpUtils;
import com.calnerix.watermelonraised.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 盘溪点播数据填充类
 */
public class PanxiBroadcastAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Must be an Activity for QQ sharing, because doShareToQQ casts it; the dialog is also built
	 * on it.
	 */
	Context mContext;
	private ArrayList<BroadcastBean> mList;
	private int passIndex;
	private IWXAPI api;
	private Tencent mTencent;
	 /**
	  * Built on the first showDialog call and reused afterwards, so the sheet keeps the layout and
	  * listeners from that first build.
	  */
	 private Dialog dialog;
	public PanxiBroadcastAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mList = new ArrayList<BroadcastBean>();
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		// 创建QQ开放平台的Tencent实例，使用ApplicationContext
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				mContext.getApplicationContext());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BroadcastBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A null or empty batch is ignored even with isClearData set, but a refresh is still
	 * signalled; a non-empty one is appended, after clearing if asked.
	 */
	public void setData(ArrayList<BroadcastBean> data, boolean isClearData) {
		if( data != null && data.size() > 0 ) {
			if(isClearData){
				mList.clear();
			}
			mList.addAll(data);
		}
		notifyDataSetChanged();
	}

	class Holder {
		RelativeLayout item_boardcast_rl;
		ImageView avatar;
		TextView name_location;
		ImageView post;
		TextView commentNum;
		ImageButton comment;
		TextView praiseNum;
		ImageButton praise;
		TextView report;
		ImageButton share;
		ImageView play; 
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		passIndex = position;
		Holder holder = null;
		if( convertView == null ) {
			holder = new Holder();
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.item_broadcast_panxi, null );
			holder.item_boardcast_rl = (RelativeLayout) convertView
					.findViewById(R.id.item_boardcast_rl);
			holder.commentNum = (TextView) convertView.findViewById( R.id.comment_num );
			holder.praiseNum = (TextView) convertView.findViewById( R.id.praise_num );
			holder.report= (TextView) convertView.findViewById( R.id.report );
			holder.post=(ImageView) convertView.findViewById( R.id.broadcast_pic );
			holder.avatar=(ImageView) convertView.findViewById( R.id.avatar );
			holder.name_location=(TextView) convertView.findViewById( R.id.name_location );
			holder.play=(ImageView) convertView.findViewById( R.id.broadcast_play );
			holder.praise=(ImageButton) convertView.findViewById( R.id.praise );
			holder.comment=(ImageButton) convertView.findViewById( R.id.comment );
			holder.share=(ImageButton) convertView.findViewById( R.id.share );
			convertView.setTag( holder );
		} else {
			holder = (Holder)convertView.getTag();
		}
		// Reset before the asynchronous poster load, so a recycled row does not show the previous
		// item's frame while the new one loads.
		holder.post.setImageDrawable( mContext.getResources().getDrawable( R.drawable.loading_default ) );
		final BroadcastBean bean = getItem( position );
		if( passIndex == position ) {
			holder.name_location.setText( bean.getName() );
			ImageLoader.getInstance().displayImage( HttpData.connect_url +bean.getVedioImage() , holder.post, App.instance.options );
			ImageLoader.getInstance().displayImage( HttpData.connect_url +bean.getImage(), holder.avatar, App.instance.avatarOptions);
			// Every listener here is set again on each bind and captures this call's bean, so a
			// recycled row acts on the item it now shows.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mContext.startActivity(new Intent(mContext, ShowRuleActivity.class));
				}
			});
			holder.play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent( mContext, VideoPlayActivity.class );
					in.putExtra( "name", bean.getName() );
					in.putExtra("url", bean.getVedio());
					mContext.startActivity(in);
				}
			});
			//跳转到详情页面的点击事件
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The comment button and the poster start the same detail page with the deal
					// id, the video address and the raw video image path, passed without the
					// connect_url prefix used for the poster load.
					Intent in = new Intent(mContext,PanxiBroadcastDetailActivity.class);
					in.putExtra( "dealId", bean.getDealId() );
					in.putExtra("videoUrl", bean.getVedio());
					in.putExtra("image", bean.getVedioImage());
					mContext.startActivity(in);
				}
			});
			
			holder.post.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext,PanxiBroadcastDetailActivity.class);
					in.putExtra( "dealId", bean.getDealId() );
					in.putExtra("videoUrl", bean.getVedio());
					in.putExtra("image", bean.getVedioImage());
					mContext.startActivity(in);
				}
			});
			
			//分享到其他平台的点击事件
			holder.share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPosition = position;
					showDialog();
				}
			});
			
		}
		return convertView;
	}
	/**
	 * Row index of the last share tap, written by the share listener; shareWechat and shareQQ read
	 * the item at this index through getItem when a platform is tapped, not the bean captured at
	 * bind time.
	 */
	private int mPosition;
	
	//分享新浪微信qq弹出对话框的方法
	 void showDialog() {
		 if( dialog == null ) {
			 // Built once; the three platform rows take this adapter as listener, so their taps
			 // arrive in onClick below.
			 dialog = new Dialog( mContext , R.style.dialog);
         View view = LayoutInflater.from( mContext ).inflate( R.layout.popwindow_share, null );
         //透明布局的点击事件
         view.findViewById( R.id.dialog_rl ).setOnClickListener( new View.OnClickListener() {
           @Override
           public void onClick( View view ) {
             dialog.dismiss();
           }
         } );
         //为新浪微信qq等跳转设置点击事件
         view.findViewById( R.id.rlShareByQQ ).setOnClickListener( this );
         view.findViewById( R.id.rlShareBySina ).setOnClickListener( this );
         view.findViewById( R.id.rlShareByWeixin ).setOnClickListener( this );
         
         dialog.setCanceledOnTouchOutside( true );
         dialog.setContentView( view );
         Window win = dialog.getWindow();
         // 设置宽高占满
         WindowManager.LayoutParams lp = win.getAttributes();
         lp.width = WindowManager.LayoutParams.MATCH_PARENT;
         lp.height = WindowManager.LayoutParams.MATCH_PARENT;
         win.setAttributes( lp );
		 }
         // Runs on every call, whether the dialog was just built or already existed.
         dialog.show();
     }
	 
     @Override
     public void onClick( View view ) {
       // The WeChat and QQ cases start their share and then close the dialog; the Sina case only
       // closes it; other ids do nothing.
       switch ( view.getId() ) {
         
         // 各个分享平台的分享功能点击事件
         case R.id.rlShareBySina:
           if( dialog != null ) {
             dialog.dismiss();
           }
           break;
           
         case R.id.rlShareByWeixin:
             shareWechat();
             if( dialog != null ) {
               dialog.dismiss();
             }
             break;
             
         case R.id.rlShareByQQ:
             shareQQ();
             if( dialog != null ) {
               dialog.dismiss();
             }
             break;
       }
     }
     
   /**
    * If the WeChat client is missing, only a toast is shown; otherwise a web-page message linking
    * to the item's deal id, titled with its name and carrying the launcher icon as thumbnail, goes
    * to a chat session (WXSceneSession).
    */
   void shareWechat() {
     BroadcastBean bean = getItem( mPosition );
     if(!api.isWXAppInstalled()){
       Toast.makeText(mContext, "您还未安装微信客户端",Toast.LENGTH_SHORT).show();
     }else{
       WXWebpageObject webpage = new WXWebpageObject();
         webpage.webpageUrl ="http://www.crowdfund-share.example/item.html?dealId=" + bean.getDealId();
         WXMediaMessage msg = new WXMediaMessage(webpage);
         msg.title = bean.getName();
         msg.description = "我在西瓜虫发现了一个有趣的众筹项目" + bean.getName();
         Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
         msg.thumbData = Util.bmpToByteArray(thumb, true);
         SendMessageToWX.Req req = new SendMessageToWX.Req();
         req.transaction = buildTransaction("webpage");
         req.message = msg;
         req.scene = SendMessageToWX.Req.WXSceneSession;
         api.sendReq(req);
     }
   }
   
   private String buildTransaction(final String type) {
       // A null type yields only the timestamp, otherwise the type prefixes it: "webpage" at 1234
       // ms gives "webpage1234"; two calls in the same millisecond give the same string.
       return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
   }
   
     /**
      * Builds a default QQ share with the item's name in the title and summary, the deal page as
      * target and the video image made absolute by HttpUtils.getImageDownloadPath, then hands it
      * to doShareToQQ.
      */
     private void shareQQ() {
       BroadcastBean bean = getItem( mPosition );
         final Bundle params = new Bundle();
         params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
         QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
         params.putString(QQShare.SHARE_TO_QQ_TITLE,
                 "我在西瓜虫发现了一个非常棒的众筹——" + bean.getName());
         params.putString(QQShare.SHARE_TO_QQ_SUMMARY, bean.getName());
         params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.crowdfund-share.example/item.html?dealId="+bean.getDealId());
         params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, HttpUtils.getImageDownloadPath(bean.getVedioImage()));
         params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "西瓜虫");
         doShareToQQ(params);
     }
     /**
      * shareToQQ is posted to the main handler; the cast of mContext to Activity throws
      * ClassCastException there for any other context, and results go to the static listener on
      * PanxiBroadcastActivity.
      */
     private void doShareToQQ(final Bundle params) {
       // QQ分享要在主线程做
       ThreadManager.getMainHandler().post(new Runnable() {
           @Override
           public void run() {
               if (null != mTencent) {
                 mTencent.shareToQQ((Activity)mContext, params, PanxiBroadcastActivity.qqShareListener);
               }
           }
       });
   }
   
}
