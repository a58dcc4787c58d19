/*
 * Shows one sound novel's detail page and its comment list. Book fields come from
 * SharedPreferences, either passed to the constructor or read from the "soundNovalInfo" file.
 * onCreate sends the first comment request, and onCreateView builds the book details as the header
 * of a ListView whose adapter reads commentList. Every request goes through getServerData and the
 * shared requestCallBack. That callback decides what to do from the response text: it refills the
 * list, reloads page one after a successful reply or vote, or shows a toast. The play button hands
 * the first episode from the activity's list to PlayFragment through its static handler.
 */
package com.zalsarix.yqapp.activity.soundnoval;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.SoundNovalDetailListViewInfo;
import com.zalsarix.yqapp.bean.json.SoundCommentJson;
import com.zalsarix.yqapp.customview.CircleImageView;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;

public class SoundNovalDetailFragmentFirst extends Fragment {
	private DisplayImageOptions options = MyApplication.options;
	private ImageLoaderConfiguration config = MyApplication.config;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private MyBaseAdapter myBaseAdapter;
	/**
	 * Source of every book field (id, img, name, description and the rest) read by the header, the
	 * share menu and every request body.
	 */
	private SharedPreferences sharedPreferences;
	private ImageButton btnSoundNovalDetailFirstOpenOrClose;
	private TextView tvSoundNovalDetailFirstDes;
	/**
	 * True while the description is collapsed to one line, false while it is expanded; only the
	 * open/close button flips it.
	 */
	private boolean flag = true;
	/**
	 * Backing data for MyBaseAdapter. onSuccess empties it and refills it in place, so the adapter
	 * always reads the same list object.
	 */
	private LinkedList<SoundCommentJson.CommentContentList> commentList;
	private TextView commentCount;

	// 系统重建时用无参构造器，书的信息在onCreate中从soundNovalInfo读取
	public SoundNovalDetailFragmentFirst() {
		imageLoader.init(config);
	}

	/**
	 * Takes the preferences directly; onCreate falls back to the "soundNovalInfo" file only when
	 * this field is still null.
	 */
	public SoundNovalDetailFragmentFirst(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
		imageLoader.init(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sharedPreferences == null) {
			sharedPreferences = getActivity().getSharedPreferences("soundNovalInfo", Context.MODE_PRIVATE);
		}
		// Must be created before getServerData runs below, because getServerData sends through
		// this field.
		utils = new HttpUtils();
		// Requests page 1 of the comments for this book with type 2. The reply arrives in
		// requestCallBack, which fills commentList and the count label.
		getServerData("https://audiobook.example/yswApp/comment/showComment.json",
				"{'objectId':'" + sharedPreferences.getString("id", "")
						+ "','type':'2','pageNum':'1'}");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The returned root is the comment list layout. The detail view built next is added to it
		// as a list header, so book details and comments scroll together.
		View commentView = inflater.inflate(R.layout.comment_listview, null);
		View view = View.inflate(getContext(), R.layout.sound_noval_detail_first, null);
		view.findViewById(R.id.sound_detail_cancel).setOnClickListener(listener);
		// 封面
		ImageView  SoundNovalDetailFirstThum = (ImageView) view.findViewById(R.id.iv_sound_noval_detail_first_thum);
		imageLoader.displayImage("http://audiobook.example"+sharedPreferences.getString("img", null),SoundNovalDetailFirstThum,options);
		// 标题
		TextView  SoundNovalDetailFirstTitle = (TextView) view.findViewById(R.id.sound_noval_detail_first_title);
		SoundNovalDetailFirstTitle.setText(sharedPreferences.getString("name", null));
		
		// 类型
		TextView  SoundNovalDetailFirstType = (TextView) view.findViewById(R.id.tv_sound_noval_detail_first_type);
		SoundNovalDetailFirstType.setText( sharedPreferences.getString("typeName", null));
		
		// 连载状态
		TextView  SoundNovalDetailFirstSerial = (TextView) view.findViewById(R.id.tv_sound_noval_detail_first_serial);
		// Maps updateState "1" to the serialising label and any other value to the finished label.
		SoundNovalDetailFirstSerial.setText( sharedPreferences.getString("updateState", null).equals("1")?"连载中":"已完结");
		
		
		//作者
		TextView  SoundNovalDetailFirstAuthor = (TextView) view.findViewById(R.id.tv_sound_noval_detail_first_author);
		SoundNovalDetailFirstAuthor.setText("作者："+sharedPreferences.getString("author", null));
		
		//演播
		TextView  SoundNovalDetailFirstSpeaker = (TextView) view.findViewById(R.id.tv_sound_noval_detail_first_speaker);
		SoundNovalDetailFirstSpeaker.setText("演播："+sharedPreferences.getString("speaker", null));
		
		//来源
		TextView  SoundNovalDetailFirstFrom = (TextView) view.findViewById(R.id.tv_sound_noval_detail_first_from);
		SoundNovalDetailFirstFrom.setText("来源："+sharedPreferences.getString("nickName", null));
		
		// 其它按钮
		// 举报
		ImageButton btnSoundNovalDetailFirstReport = (ImageButton) view
				.findViewById(R.id.btn_sound_noval_detail_first_report);
		btnSoundNovalDetailFirstReport.setOnClickListener(listener);
		// 订阅
		ImageButton btnSoundNovalDetailFirstSubscribe = (ImageButton) view
				.findViewById(R.id.btn_sound_noval_detail_first_subscribe);
		btnSoundNovalDetailFirstSubscribe.setOnClickListener(listener);
		// 分享
		ImageButton btnSoundNovalDetailFirstShare = (ImageButton) view
				.findViewById(R.id.btn_sound_noval_detail_first_share);
		btnSoundNovalDetailFirstShare.setOnClickListener(listener);

		//描述
		tvSoundNovalDetailFirstDes = (TextView) view.findViewById(R.id.tv_sound_noval_detail_first_des);
		tvSoundNovalDetailFirstDes.setText(sharedPreferences.getString("description", null));
		
		//展开收起按钮
		btnSoundNovalDetailFirstOpenOrClose = (ImageButton)view.findViewById(R.id.btn_sound_noval_detail_first_open_close);
		btnSoundNovalDetailFirstOpenOrClose.setOnClickListener(listener);
		
		// Label that onSuccess rewrites with the server's totalRow count after each comment load.
		commentCount = (TextView) view.findViewById(R.id.tv_sound_noval_detail_comment_num);
		view.findViewById(R.id.tv_sound_noval_detail_write_comment).setOnClickListener(listener);
		//播放
		view.findViewById(R.id.sound_play).setOnClickListener(listener);
		// 列表
		commentList = new LinkedList<>();
		myBaseAdapter = new MyBaseAdapter();
		ListView soundCommentListView = (ListView) commentView
				.findViewById(R.id.sound_comment);
		// Because the detail view is a header, the ListView counts it separately, and getView
		// positions index commentList without an offset.
		soundCommentListView.addHeaderView(view);
		soundCommentListView.setAdapter(myBaseAdapter);
	
		return commentView;
	
	}

	/**
	 * 各按钮的点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id, because one listener instance is shared by
			// every button in the header.
			switch (v.getId()) {
			case R.id.sound_detail_cancel:// 返回
				getActivity().finish();
				break;
			case R.id.btn_sound_noval_detail_first_report:// 举报
				Toast.makeText(getContext(), "举报", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_sound_noval_detail_first_subscribe:// 订阅
				Toast.makeText(getContext(), "订阅", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_sound_noval_detail_first_share:// 分享
				// Share payload: book name as title, description as text, a share page built from
				// the book id, and the cover image address.
				new Utils().shareMenu(
						getActivity(),
						v,
						sharedPreferences.getString("name", ""),
						sharedPreferences.getString(
								"description", ""),
						"http://audiobook.example/share/soundNovalShare/"+sharedPreferences.getString(
								"id", "")+".html",
						"http://audiobook.example"+sharedPreferences.getString(
								"img", ""),
						 null);

				break;
				case R.id.sound_play:
					
					//播放
					ArrayList<SoundNovalDetailListViewInfo.DetailListViewInfo> list = ((SoundNovalDetailActivity) getActivity()).list;
					Constant.showLinear = 2;
					Constant.playingId = list.get(0).id;
					
					// Sends message 1 with the full audio address to PlayFragment's static handler
					// to start playback.
					Message msg = PlayFragment.handler.obtainMessage();
					msg.what=1;
					
					msg.obj = "http://audiobook.example"+list.get(0).audioUrl;
					PlayFragment.handler.sendMessage(msg);
					
					String img = "http://audiobook.example"+sharedPreferences.getString(
							"img", null);
					// Passes the book name, index 0, the whole list and the cover address to the
					// play page, then switches the activity's pager to page 1.
					new Utils().setPlayFragmentData(sharedPreferences.getString("name", ""),0,list,2,img);
					((SoundNovalDetailActivity)getActivity()).vpSoundNovalDetail.setCurrentItem(1);
					break;
			case R.id.btn_sound_noval_detail_first_open_close:
				// Toggles between one line with a down arrow and full text with an up arrow. For
				// example, the first press expands the text and sets flag to false.
				if(flag){
					tvSoundNovalDetailFirstDes.setSingleLine(false);
					btnSoundNovalDetailFirstOpenOrClose.setImageResource(R.drawable.arrow_top);
					flag = false;
				}else{
					tvSoundNovalDetailFirstDes.setSingleLine(true);
					btnSoundNovalDetailFirstOpenOrClose.setImageResource(R.drawable.arrow_bottom);
					flag = true;
				}
				break;
			case R.id.tv_sound_noval_detail_write_comment:

				// An empty parentId posts a top-level comment; reply buttons in the list pass the
				// parent comment's id instead.
				writeCommentPopupWindow(v,"");
				break;
			
			}
		}

	};

	/**
	 * 输入评论的弹窗
	 * @param parentView 视图
	 * @param parentId 父评论id
	 */
	private void writeCommentPopupWindow(View parentView, final String parentId) {
		View view = View.inflate(getContext(), R.layout.aloe_popupwindow, null);
		final EditText edit = (EditText) view.findViewById(R.id.edit_popup);
		final TextView tvOk = (TextView) view.findViewById(R.id.ok_popup);
		final TextView tvCancel = (TextView) view.findViewById(R.id.cancel_popup);
		tvOk.setText("确定");
		tvCancel.setText("取消");
		// Width is 6/10 of the getWinth result in integer arithmetic, multiplying before dividing.
		// For example, 1080 gives 648. The final true makes the popup focusable so the EditText
		// can take input.
		final PopupWindow popupWindow = new PopupWindow(view, new Utils()
				.getWinth(getActivity()) * 6 / 10,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ok_popup) {
					String s = edit.getText().toString();
					// Empty input sends nothing, but the popup still closes.
					if (!TextUtils.isEmpty(s)) {
						// 转义内容，避免破坏请求参数
						String content = s.replace("\\", "\\\\").replace("'", "\\'");
						getServerData(
								"https://audiobook.example/yswApp/comment/addReply.json",
								"{'objectId':'"
										+ sharedPreferences.getString("id", "")
										+ "','content':'" + content + "','type':'2"
										+ "','parentId':'" + parentId + "'}");
					}
					popupWindow.dismiss();
				} else if (v.getId() == R.id.cancel_popup) {
					popupWindow.dismiss();
				}

			}
		};

		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);

	}

	/**
	 * One HttpUtils instance shared by every request on this page; it is assigned in onCreate.
	 */
	HttpUtils utils;

	/**
	 * 提交与获取服务器数据
	 * @param url 链接
	 * @param parameter 参数
	 */
	private void getServerData(String url, String parameter) {
		RequestParams params = new RequestParams();

		try {
			// The token stored under "mPref" goes in a header on every request, including comment
			// loading.
			String token = Utils.getSharedString(getContext(), "mPref", "token");
			params.addHeader("token", token);
			// The body is the single-quoted JSON-like string built by the caller, sent as UTF-8.
			params.setBodyEntity(new StringEntity(
					parameter,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
	}

	/**
	 * A single callback serves loads, replies and votes, so it must work out which request
	 * answered by reading the response body.
	 */
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
		Gson gson = new Gson();

		@Override
		public void onFailure(HttpException error, String msg) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// A comment-list response is recognised by "commentList" starting at offset 2. For
			// example, a body beginning {"commentList" has {" at offsets 0–1. This check runs
			// before the success test, so a list whose text contains the success word still counts
			// as a list.
			if (info.result.startsWith("commentList", 2)) {
				// Empties the list before adding, so each reload of page 1 replaces the shown
				// comments instead of appending to them.
				while (commentList.size() != 0) {
					commentList.remove();
				}
				SoundCommentJson soundCommentJson = gson.fromJson(info.result,
						SoundCommentJson.class);
				commentCount.setText("评论("+soundCommentJson.commentList.totalRow+")");
				commentList.addAll(soundCommentJson.commentList.list);
				myBaseAdapter.notifyDataSetChanged();
			} else if (info.result.indexOf("成功") >= 0) {
				getServerData(
						"https://audiobook.example/yswApp/comment/showComment.json",
						"{'objectId':'" + sharedPreferences.getString("id", "")
								+ "','type':'2','pageNum':'1'}");
			} else if (info.result.indexOf("失败") >= 0) {
				// A response containing the failure word is shown as "already done".
				Toast.makeText(getContext(), "已经操作过", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 评论列表的适配器
	 */
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only comment rows are counted; the ListView adds the header row itself.
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds one comment row, then appends one sub-view per reply under the row's first two
		 * children.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {// 动态加载
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
			CommentViewHolder cViewHolder;// 内部类
			if (convertView == null) {// 新视图
				cViewHolder = new CommentViewHolder();// 内部类
				convertView = View
						.inflate(getContext(), R.layout.comment_sound, null);// 布局
				cViewHolder.civCommentPhoto = (CircleImageView) convertView
						.findViewById(R.id.photo_comment);// 头像
				cViewHolder.tvCommentName = (TextView) convertView
						.findViewById(R.id.name_comment);// 名字
				cViewHolder.tvCommentContent = (TextView) convertView
						.findViewById(R.id.content_comment);// 评论内容
				cViewHolder.tvCommentCreateTime = (TextView) convertView
						.findViewById(R.id.createtime_comment);// 评论时间
				cViewHolder.tvCommentFavour = (TextView) convertView
						.findViewById(R.id.favour_comment);// 赞
				cViewHolder.tvCommentTrample = (TextView) convertView
						.findViewById(R.id.trample_comment);// 踩
				cViewHolder.tvCommentReply = (TextView) convertView
						.findViewById(R.id.reply_comment);// 子评论数
				convertView.setTag(cViewHolder);
			} else {// 复用的视图
				cViewHolder = (CommentViewHolder) convertView.getTag();
			}
			if (commentList != null && commentList.size() > 0) {
				imageLoader.displayImage(
						"http://audiobook.example"
								+ commentList.get(position).customer.photo,
						cViewHolder.civCommentPhoto, options);
				cViewHolder.tvCommentName
						.setText(commentList.get(position).customer.nickName);
				cViewHolder.tvCommentContent
						.setText(commentList.get(position).content);
				cViewHolder.tvCommentCreateTime
						.setText(commentList.get(position).createTime
								.substring(0, 10));
				cViewHolder.tvCommentFavour.setText(commentList.get(position).favourNums);
				cViewHolder.tvCommentTrample.setText(commentList.get(position).trampleNums);
				cViewHolder.tvCommentReply.setText(commentList.get(position).replyComments.size()+"");
				// Listeners are set again on every bind, so a recycled row's buttons act on the
				// comment now at this position.
				cViewHolder.tvCommentFavour
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// Votes on this comment: type 1 for the favour button, type 2 for
								// trample. A success response reloads the list with the new
								// counts.
								getServerData(
										"https://audiobook.example/yswApp/comment/praiseAndTrample.json",
										"{'commentId':'"
												+ commentList.get(position).id
												+ "','type':'1"
												+ "'}");
							}
						});
				cViewHolder.tvCommentTrample
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								getServerData(
										"https://audiobook.example/yswApp/comment/praiseAndTrample.json",
										"{'commentId':'"
												+ commentList.get(position).id
												+ "','type':'2"
												+ "'}");
							}
						});
				cViewHolder.tvCommentReply
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the comment popup with this comment's id as parentId, so
								// the new text is posted as a reply.
								writeCommentPopupWindow(v,
										commentList.get(position).id);
							}
						});

			}
			// Strips reply rows left over from this view's last use. For example, a recycled row
			// that showed 3 replies has 5 children; index 2 is removed three times, leaving the 2
			// base children before this comment's replies are added.
			while (((ViewGroup) convertView).getChildCount() > 2) {
				((ViewGroup) convertView).removeViewAt(2);
			}
			// The first name on each reply row is the parent comment's author and the second is
			// the reply's author.
			for (int i = 0; i < commentList.get(position).replyComments.size(); i++) {
				View view = View.inflate(getContext(),
						R.layout.comment_reply_sound, null);
				CircleImageView replyPhoto = (CircleImageView) view
						.findViewById(R.id.photo_reply);
				imageLoader.displayImage(
						"http://audiobook.example"
								+ commentList.get(position).replyComments
										.get(i).customer.photo, replyPhoto,
						options);
				((TextView) view.findViewById(R.id.name1_reply))
						.setText(commentList.get(position).customer.nickName);
				((TextView) view.findViewById(R.id.name2_reply))
						.setText(commentList.get(position).replyComments
								.get(i).customer.nickName);
				((TextView) view.findViewById(R.id.content_reply))
						.setText(commentList.get(position).replyComments
								.get(i).content);
				((TextView) view.findViewById(R.id.createtime_reply))
						.setText(commentList.get(position).replyComments
								.get(i).createTime.substring(0, 10));
				((ViewGroup) convertView).addView(view);
			}

			return convertView;
		}

	}

	/**
	 * Holds one comment row's views, stored in the row's tag when it is first inflated.
	 */
	private static class CommentViewHolder {
		public CircleImageView civCommentPhoto;
		public TextView tvCommentName;
		public TextView tvCommentContent;
		public TextView tvCommentCreateTime;
		public TextView tvCommentFavour;
		public TextView tvCommentTrample;
		public TextView tvCommentReply;
	}
}
