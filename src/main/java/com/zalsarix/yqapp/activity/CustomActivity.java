/*
 * Lets the user choose which program categories appear as tabs, in two modes (column categories
 * and sound-novel categories), and browse each category's items in a paged grid. For each mode,
 * the tab list and the hidden list are read from shared preferences as bracketed, comma-separated
 * strings, edited in two grids, and written back when the editor closes. Picking a tab goes
 * through selectId, which either shows a list already fetched or posts a JSON request.
 * requestCallBack parses the reply, appends the page to that category's list, advances its page
 * counter and sets showAdapterType. One adapter class serves all three grids, switching on its
 * gridType and on the shared fields isCoulumn and showAdapterType.
 */
package com.zalsarix.yqapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.bean.json.ShowTypeJson;
import com.zalsarix.yqapp.bean.json.SoundNovalSubJson;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 自定义界面
 */
public class CustomActivity extends FragmentActivity implements View.OnTouchListener{
	/**
	 * The inner GridView of ptrGridViewShow. It renders the items of the category named by
	 * showAdapterType.
	 */
	private GridView gridViewShow; // 展示内容的grid
	private GridView gridViewAdd; // 添加的grid
	private GridView gridViewDel; // 删除的grid
	private LinearLayout detailLayout;
	/**
	 * Holds one TextView tab per added category of the current mode; addView rebuilds it from
	 * scratch.
	 */
	private LinearLayout showLLayout;// 线性布局装一排Textview
	private MyBaseAdapter gridAddAdapter; 
	private MyBaseAdapter gridDelAdapter;
	private MyBaseAdapter gridShowAdapter;
	/**
	 * One constant per category. The declaration order matches the counts indexes and the selectId
	 * case numbers, 0 for COULUMN_MUSIC through 16 for SOUND_NOVEL, but the code maps between them
	 * by hand in if-chains, never through ordinal().
	 */
	private enum AloeType{
    	COULUMN_MUSIC,// 音乐
    	COULUMN_FOOD,//美食
    	COULUMN_HOT,// 听热点
    	COULUMN_STORY,//故事会
    	COULUMN_CAR,// 车友会
    	COULUMN_NEWS,//新闻
    	COULUMN_HAPPY,//开心一刻
    	COULUMN_READ,//爱悦读
    	COULUMN_WIKI,//生活百科
    	SOUND_SCIENCE,//科学类
    	SOUND_ARTICLE,//文章类
    	SOUND_ANCIENT,//古籍类
    	SOUND_CLASSICS,//经典类
    	SOUND_POLITICAL,//政治类
    	SOUND_POETRY,//诗词类
    	SOUND_CHILDREN,//儿童籍类
    	SOUND_NOVEL//小说
    }
	/**
	 * The category the show grid renders. When it is null or matches no branch, getCount returns 0
	 * and the grid is empty.
	 */
	private AloeType showAdapterType;
	/**
	 * Seventeen counters, one per category, each starting at 1. Each holds the next page number to
	 * request on pull-up and rises only when a reply for that category is accepted. After the
	 * first page of food arrives, counts[1] is 2.
	 */
	private int[] counts;// 数组里面的元素作为可参数索引页码
	private PullToRefreshGridView ptrGridViewShow;//grid_show的下拉刷新列表
	/**
	 * Built in initData with a 20 * 1000 = 20000 ms timeout and shared by every request.
	 */
	private HttpUtils utils;
	/**
	 * Column categories are fetched from coulumnUrl and sound-novel categories from soundUrl; the
	 * request body picks the category.
	 */
	String coulumnUrl = "http://audio.example/yswApp/item/typeItems.json";
	String soundUrl = "http://audio.example/yswApp/SoundNoval/hotSoundNova.json";

	/**
	 * config and options are read from MyApplication statics when the activity is constructed;
	 * imageLoader is only assigned in onCreate.
	 */
	private ImageLoaderConfiguration config = MyApplication.config;
	public ImageLoader imageLoader;
	public DisplayImageOptions options = MyApplication.options;
	// 栏目grid的内容
	private LinkedList<ShowTypeJson.ListContent> coulumnMusic;
	private LinkedList<ShowTypeJson.ListContent> coulumnFood;
	private LinkedList<ShowTypeJson.ListContent> coulumnHot;
	private LinkedList<ShowTypeJson.ListContent> coulumnStory;
	private LinkedList<ShowTypeJson.ListContent> coulumnCar;
	private LinkedList<ShowTypeJson.ListContent> coulumnNews;
	private LinkedList<ShowTypeJson.ListContent> coulumnHappy;
	private LinkedList<ShowTypeJson.ListContent> coulumnRead;
	private LinkedList<ShowTypeJson.ListContent> coulumnWiki;
	// 有声小说grid的内容
	private LinkedList<SoundNovalSubJson.ListConten> soundScience;
	private LinkedList<SoundNovalSubJson.ListConten> soundArticle;
	private LinkedList<SoundNovalSubJson.ListConten> soundAncient;
	private LinkedList<SoundNovalSubJson.ListConten> soundClassics;
	private LinkedList<SoundNovalSubJson.ListConten> soundPolitical;
	private LinkedList<SoundNovalSubJson.ListConten> soundPoetry;
	private LinkedList<SoundNovalSubJson.ListConten> soundChildren;
	private LinkedList<SoundNovalSubJson.ListConten> soundNovel;

	/**
	 * Counts clicks on the detail button; an even value means the editor is about to open, an odd
	 * one that it is about to close.
	 */
	private int showCustomCount = 0;
	private boolean isCoulumn = true;//true:栏目分类，false：有声小说分类
	/**
	 * Tab names for column mode. Its head is the tab selected after setup, mode change or closing
	 * the editor, so the editor never lets it fall below one entry.
	 */
	private LinkedList<String> customDetailCoulumnAdd;
	/**
	 * Column categories the user has hidden; tapping one in the hidden grid moves it back to the
	 * end of the added list.
	 */
	private LinkedList<String> customDetailCoulumnDel;
	private LinkedList<String> customDetailSoundAdd;
	private LinkedList<String> customDetailSoundDel;
	/**
	 * Maps each category name to its selectId number: column names to 0..8 and sound names to
	 * 9..16. The same numbers are used as the tab views' ids.
	 */
	private HashMap<String, Integer> coulumnIdMap;
	private HashMap<String, Integer> soundIdMap;
	
	/**
	 * 标题点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tabs carry ids 0..16 and the detail button its resource id, so every click other
			// than cancel is dispatched by view id in selectId.
			if(v.getId() == R.id.rb_cancel){
				CustomActivity.this.finish();
			}else {
				selectId(v.getId());
			}
		}
	};
	
	/**
	 * Only pull-up loads data: it asks for page counts[i] of the category now shown. Pull-down has
	 * an empty body, and with showAdapterType null no branch matches and no request is sent.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> listener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Column bodies send pageNum and typeId; the sound bodies below also send an empty
			// updateState. With counts[0] at 3, this posts pageNum '3' for music.
			if (showAdapterType == AloeType.COULUMN_MUSIC) {
				getServerData(coulumnUrl,"{'pageNum':'"+counts[0]+"','typeId':'88806e54394d4e7b8bb23dc5609b1954'}");
			}else if(showAdapterType == AloeType.COULUMN_FOOD){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[1]+"','typeId':'7100f6bb165a4734b0193ccdc21b7677'}");
			}else if(showAdapterType == AloeType.COULUMN_HOT){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[2]+"','typeId':'a0534f56c4f64007b646a616e9a7197b'}");
			}else if(showAdapterType == AloeType.COULUMN_STORY){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[3]+"','typeId':'8f72548bf55b4419af0587f1319c533e'}");
			}else if(showAdapterType == AloeType.COULUMN_CAR){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[4]+"','typeId':'e31c75fbefb24aff96a538bb5d12c77a'}");
			}else if(showAdapterType == AloeType.COULUMN_NEWS){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[5]+"','typeId':'70e9a63241574db3a4116518da7e1e27'}");
			}else if(showAdapterType == AloeType.COULUMN_HAPPY){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[6]+"','typeId':'0f42e7585aa742d09269e8b879b5788c'}");
			}else if(showAdapterType == AloeType.COULUMN_READ){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[7]+"','typeId':'f293a177ca614906a56677287c285182'}");
			}else if(showAdapterType == AloeType.COULUMN_WIKI){
				getServerData(coulumnUrl,"{'pageNum':'"+counts[8]+"','typeId':'7735314d64fc42ac899d328120ca8374'}");
			}else if(showAdapterType == AloeType.SOUND_SCIENCE){
				getServerData(soundUrl,"{'pageNum':'"+counts[9]+"','typeId':'0f02419f91d142ce8af66bc2cf6710dd','updateState':''}");
			}else if(showAdapterType == AloeType.SOUND_ARTICLE){
				getServerData(soundUrl,"{'pageNum':'"+counts[10]+"','typeId':'9149796cbfda462bbaadec4f38ed5b9c','updateState':''}");
			}else if(showAdapterType == AloeType.SOUND_ANCIENT){
				getServerData(soundUrl,"{'pageNum':'"+counts[11]+"','typeId':'b69b49666f974fa4b599f44aa4a881c5','updateState':''}");
			}else if(showAdapterType == AloeType.SOUND_CLASSICS){
				getServerData(soundUrl,"{'pageNum':'"+counts[12]+"','typeId':'79fd6e2f0d6f4a62ac8ff9ab384c490b','updateState':''}");
			}else if(showAdapterType == AloeType.SOUND_POLITICAL){
				getServerData(soundUrl,"{'pageNum':'"+counts[13]+"','typeId':'1b2654c2c4454bab99df5d0df4ff2be3','updateState':''}");
			}else if(showAdapterType == AloeType.SOUND_POETRY){
				getServerData(soundUrl,"{'pageNum':'"+counts[14]+"','typeId':'7974cd2b9c4541679ab734c5bb809183','updateState':''}");
			}else if(showAdapterType == AloeType.SOUND_CHILDREN){
				getServerData(soundUrl,"{'pageNum':'"+counts[15]+"','typeId':'86bb35abb57e4705b1bcb24fe7d248cc','updateState':''}");
			}else if(showAdapterType == AloeType.SOUND_NOVEL){
				getServerData(soundUrl,"{'pageNum':'"+counts[16]+"','typeId':'13e7493fbbdb4c8e8175a99c64df1854','updateState':''}");
			}
		}
	};
	
	/**
	 * One callback is shared by every request, so the reply itself has to tell which category it
	 * belongs to; no request state is kept.
	 */
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
		// A single Gson instance is reused for every reply this callback parses.
		Gson gson = new Gson();
		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed load only shows a toast and stops the spinner. counts is left as it was, so
			// the next pull-up asks for the same page again.
			Toast.makeText(CustomActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			ptrGridViewShow.onRefreshComplete();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The JSON shape is told by the reply's own list key. A reply of the other mode (asked
			// before the mode changed) is dropped, so the grid never shows the other mode's items.
			boolean soundReply = responseInfo.result.contains("\"soundNovalList\"");
			if(isCoulumn && !soundReply){
				// The column category comes from the name of the first entry in the reply's type
				// list. A name matching none of the nine branches adds nothing and leaves counts
				// unchanged.
				ShowTypeJson showTypeJson = gson.fromJson(responseInfo.result, ShowTypeJson.class);
				String type = showTypeJson.type.get(0).name;
				// A music reply while counts[0] is 1 raises it to 2, appends the page to
				// coulumnMusic and makes music the shown category, so the next pull-up asks for
				// page 2.
				if(type.equals("音乐")){
					counts[0]++;
					coulumnMusic = getList(coulumnMusic, showTypeJson.itemsList.list, AloeType.COULUMN_MUSIC);
				}else if(type.equals("美食")){
					counts[1]++;
					coulumnFood = getList(coulumnFood, showTypeJson.itemsList.list, AloeType.COULUMN_FOOD);
				}else if(type.equals("听热点")){
					counts[2]++;
					coulumnHot = getList(coulumnHot, showTypeJson.itemsList.list, AloeType.COULUMN_HOT);
				}else if(type.equals("故事会")){
					counts[3]++;
					coulumnStory = getList(coulumnStory, showTypeJson.itemsList.list, AloeType.COULUMN_STORY);
				}else if(type.equals("车友会")){
					counts[4]++;
					coulumnCar = getList(coulumnCar, showTypeJson.itemsList.list, AloeType.COULUMN_CAR);
				}else if(type.equals("新闻")){
					counts[5]++;
					coulumnNews = getList(coulumnNews, showTypeJson.itemsList.list, AloeType.COULUMN_NEWS);
				}else if(type.equals("开心一刻")){
					counts[6]++;
					coulumnHappy = getList(coulumnHappy, showTypeJson.itemsList.list, AloeType.COULUMN_HAPPY);
				}else if(type.equals("爱悦读")){
					counts[7]++;
					coulumnRead = getList(coulumnRead, showTypeJson.itemsList.list, AloeType.COULUMN_READ);
				}else if(type.equals("生活百科")){
					counts[8]++;
					coulumnWiki = getList(coulumnWiki, showTypeJson.itemsList.list, AloeType.COULUMN_WIKI);
				}
			}else if(!isCoulumn && soundReply){
				// Sound replies are parsed into a different class, because their items sit under
				// soundNovalList rather than itemsList.
				SoundNovalSubJson soundNovalJson = gson.fromJson(responseInfo.result, SoundNovalSubJson.class);
				if (soundNovalJson != null) {
					LinkedList<SoundNovalSubJson.ListConten> list = soundNovalJson.soundNovalList.list;
					// The category comes from the first item's typeName. A page past the last one is
					// empty, matches no category and adds nothing. Comparisons are exact, including
					// leading and trailing spaces, and must match the text the server sends.
					String type = list.isEmpty() ? "" : list.get(0).typeName;
					if(type.equals("Science books ")){
						counts[9]++;
						soundScience = getSoundList(soundScience, list,AloeType.SOUND_SCIENCE);
					}else if(type.equals("Article ")){
						counts[10]++;
						soundArticle = getSoundList(soundArticle, list,AloeType.SOUND_ARTICLE);
					}else if(type.equals("Ancient books")){
						counts[11]++;
						soundAncient = getSoundList(soundAncient, list,AloeType.SOUND_ANCIENT);
					}else if(type.equals("Classics")){
						counts[12]++;
						soundClassics = getSoundList(soundClassics, list,AloeType.SOUND_CLASSICS);
					}else if(type.equals("Political ")){
						counts[13]++;
						soundPolitical = getSoundList(soundPolitical, list,AloeType.SOUND_POLITICAL);
					}else if(type.equals(" Poetry")){
						counts[14]++;
						soundPoetry = getSoundList(soundPoetry, list,AloeType.SOUND_POETRY);
					}else if(type.equals("Children's books ")){
						counts[15]++;
						soundChildren = getSoundList(soundChildren, list,AloeType.SOUND_CHILDREN);
					}else if(type.equals("Novel ")){
						counts[16]++;
						soundNovel = getSoundList(soundNovel, list,AloeType.SOUND_NOVEL);
					}
				}
			}
			// Runs for every successful reply, whether it was used or dropped, so the pull-up
			// spinner always stops.
			ptrGridViewShow.onRefreshComplete();
		}
		
		// Appends the page to the category's accumulated list, makes that category the shown one
		// and redraws the grid. It returns the same list instance, so the caller's assignment
		// leaves the field unchanged. A category therefore becomes visible only when its reply
		// arrives, not when it is requested.
		private LinkedList<ShowTypeJson.ListContent> getList(LinkedList<ShowTypeJson.ListContent> list,
				LinkedList<ShowTypeJson.ListContent> page, AloeType type){
			list.addAll(page);
			showAdapterType = type;
			gridShowAdapter.notifyDataSetChanged();
			return list;
		}
		// Same as getList for sound-novel items: append, make the category shown, redraw, and
		// return the same list.
		private LinkedList<SoundNovalSubJson.ListConten> getSoundList (LinkedList<SoundNovalSubJson.ListConten> list,
				LinkedList<SoundNovalSubJson.ListConten> page, AloeType type){
			list.addAll(page);
			showAdapterType = type;
			gridShowAdapter.notifyDataSetChanged();
			return list;
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom);
		// The image loader singleton is initialised with the application-wide configuration before
		// any grid cell can ask it for an image.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// initView must run first, since initData sets adapters and listeners on the views found
		// there.
		initView();
		initData();
	}
	
	private void initView(){
		ImageButton ibShowDetail = (ImageButton) findViewById(R.id.custom_show_detail);
		detailLayout = (LinearLayout) findViewById(R.id.custom_detail_ll);
		ptrGridViewShow = (PullToRefreshGridView) findViewById(R.id.custom_show_grid);
		gridViewAdd = (GridView) findViewById(R.id.custom_detail_gv_add);
		gridViewDel = (GridView) findViewById(R.id.custom_detail_gv_del);
		showLLayout = (LinearLayout) findViewById(R.id.custom_show_lll);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.custom_title);
		findViewById(R.id.rb_cancel).setOnClickListener(onClickListener);

		// The pull-to-refresh wrapper holds the real GridView; the adapter and the item-click
		// listener are attached to that inner view in initData.
		gridViewShow = ptrGridViewShow.getRefreshableView();
		ptrGridViewShow.setOnRefreshListener(listener);
		
		// The detail button shares the tab listener; its resource id reaches the
		// custom_show_detail case of selectId.
		ibShowDetail.setOnClickListener(onClickListener);
		// 屏蔽gridview的自定义项布局的点击事件
		detailLayout.setOnTouchListener(this);
		showLLayout.setOnTouchListener(this);
		
		// Switching mode rebuilds the tab row from the new mode's added list and selects its first
		// tab. Lists fetched in the other mode are kept, so switching back shows them without a
		// new request.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The show grid lists nothing of the old mode until the new mode's category is shown.
				showAdapterType = null;
				if(checkedId == R.id.rb_coulumn_custom){
					isCoulumn = true;
					addView(customDetailCoulumnAdd, coulumnIdMap);
					// get(0) depends on the added list never being empty, which the editor
					// enforces when removing tabs.
					selectId(coulumnIdMap.get(customDetailCoulumnAdd.get(0)));
				}else if(checkedId == R.id.rb_sound_custom){
					isCoulumn = false;
					addView(customDetailSoundAdd, soundIdMap);
					selectId(soundIdMap.get(customDetailSoundAdd.get(0)));
				}
				// The editor grids read isCoulumn in getCount and getView, so both are refreshed
				// to show the new mode's lists; the show grid is refreshed for showAdapterType.
				gridAddAdapter.notifyDataSetChanged();
				gridDelAdapter.notifyDataSetChanged();
				gridShowAdapter.notifyDataSetChanged();
			}
		});
		
	}

	/**
	 * 初始化数据并且设置GridView
	 */
	private void initData(){
		// Every category starts at page 1, because selectId requests page 1 the first time a
		// category is opened and the callback then advances the counter.
		counts = new int[17];
		for(int i=0;i<counts.length;i++){
			counts[i] = 1;
		}
		// Connection timeout in milliseconds: 20 * 1000 = 20000.
		utils = new HttpUtils(20 * 1000);
		
    	// Each saved value is a LinkedList.toString() result such as "[Poetry, Novel]". Removing
    	// the first and last characters and splitting on ", " gives back ["Poetry", "Novel"]. An
    	// empty saved list "[]" becomes a single empty string, which is why the hidden lists are
    	// pruned below.
    	String coulumnAddValue = Utils.getSharedString(this, "love_listen", "coulumnAdd");
    	String coulumnDelValue = Utils.getSharedString(this, "love_listen", "coulumnDel");
    	String soundAddValue = Utils.getSharedString(this, "love_listen", "soundAdd");
    	String soundDelValue = Utils.getSharedString(this, "love_listen", "soundDel");
    	customDetailCoulumnAdd = new LinkedList<String>(Arrays.asList(coulumnAddValue.substring(1, coulumnAddValue.length()-1).split(", ")));
    	customDetailCoulumnDel = new LinkedList<String>(Arrays.asList(coulumnDelValue.substring(1, coulumnDelValue.length()-1).split(", ")));
    	customDetailSoundAdd = new LinkedList<String>(Arrays.asList(soundAddValue.substring(1, soundAddValue.length()-1).split(", ")));
    	customDetailSoundDel = new LinkedList<String>(Arrays.asList(soundDelValue.substring(1, soundDelValue.length()-1).split(", ")));
    	
    	if("".equals(customDetailCoulumnDel.get(0))){//当其他分类为空，会为LinkedList添加一个空字符，移除它
    		customDetailCoulumnDel.remove();
    	}
    	if("".equals(customDetailSoundDel.get(0))){
    		customDetailSoundDel.remove();
    	}

		// Every item list starts empty; selectId treats an empty list as not yet fetched and
		// requests its first page.
		coulumnMusic = new LinkedList<ShowTypeJson.ListContent>();
		coulumnFood = new LinkedList<ShowTypeJson.ListContent>();
		coulumnHot = new LinkedList<ShowTypeJson.ListContent>();
		coulumnStory = new LinkedList<ShowTypeJson.ListContent>();
		coulumnCar = new LinkedList<ShowTypeJson.ListContent>();
		coulumnNews = new LinkedList<ShowTypeJson.ListContent>();
		coulumnHappy = new LinkedList<ShowTypeJson.ListContent>();
		coulumnRead = new LinkedList<ShowTypeJson.ListContent>();
		coulumnWiki = new LinkedList<ShowTypeJson.ListContent>();
		
		soundScience = new LinkedList<SoundNovalSubJson.ListConten>();
		soundArticle = new LinkedList<SoundNovalSubJson.ListConten>();
		soundAncient = new LinkedList<SoundNovalSubJson.ListConten>();
		soundClassics = new LinkedList<SoundNovalSubJson.ListConten>();
		soundPolitical = new LinkedList<SoundNovalSubJson.ListConten>();
		soundPoetry = new LinkedList<SoundNovalSubJson.ListConten>();
		soundChildren = new LinkedList<SoundNovalSubJson.ListConten>();
		soundNovel = new LinkedList<SoundNovalSubJson.ListConten>();
		
		coulumnIdMap = new HashMap<String, Integer>();
		soundIdMap = new HashMap<String, Integer>();
		// Names here must match the saved names exactly, since they are the keys of the id maps.
		// Column index i gives id i, and sound index i gives i + 9. "Poetry" at index 5 gets 14,
		// the selectId case for SOUND_POETRY.
		String coulumnStrings [] = {"音乐","美食","听热点","故事会","车友会","新闻","开心一刻","爱悦读","生活百科"};
    	String soundStrings [] = {"Science books","Article","Ancient books","Classics","Political","Poetry","Children's books","Novel"};
    	int coCount = coulumnStrings.length;
    	for(int i=0;i<coulumnStrings.length;i++){
    		coulumnIdMap.put(coulumnStrings[i], i);
    	}
    	for(int i=0;i<soundStrings.length;i++){
    		soundIdMap.put(soundStrings[i], i+coCount);
    	}
    	
    	// The adapter and listener type numbers agree: 0 is the show grid, 1 the hidden-category
    	// grid and 2 the added-category grid.
    	gridDelAdapter = new MyBaseAdapter(1);
    	gridAddAdapter = new MyBaseAdapter(2);
    	gridShowAdapter = new MyBaseAdapter(0);
    	gridViewDel.setAdapter(gridDelAdapter);
    	gridViewAdd.setAdapter(gridAddAdapter);
    	gridViewShow.setAdapter(gridShowAdapter);
    	
    	// Each listener gets the same type number as its grid's adapter, so onItemClick knows
    	// which grid was tapped.
    	MyOnItemClickListener showMyOnItemClickListener = new MyOnItemClickListener(0);
    	MyOnItemClickListener delMyOnItemClickListener = new MyOnItemClickListener(1);
    	MyOnItemClickListener addMyOnItemClickListener = new MyOnItemClickListener(2);
    	gridViewShow.setOnItemClickListener(showMyOnItemClickListener);
    	gridViewDel.setOnItemClickListener(delMyOnItemClickListener);
    	gridViewAdd.setOnItemClickListener(addMyOnItemClickListener);
    	
		// Column mode is the starting mode, so its tabs are built first. The first request is
		// for the category that heads the added list.
		addView(customDetailCoulumnAdd, coulumnIdMap);
		selectId(coulumnIdMap.get(customDetailCoulumnAdd.get(0)));
	}
	
	/**
	 * 自定义添加Textview到线性布局中
	 */
	private void addView(List<String> addList,	HashMap<String, Integer> idMap) {
		// Rebuilds the tab row: old tabs are removed, then one TextView is added per added name,
		// with its id taken from idMap. Every name in addList has to be a key of idMap, because
		// unboxing a missing entry in setId throws a NullPointerException.
		final int textSize = 16;
		showLLayout.removeAllViews();
		for (int i = 0; i < addList.size(); i++) {
			TextView textView = new TextView(CustomActivity.this);
			textView.setPadding(20, 5, 20, 5);
			textView.setId(idMap.get(addList.get(i)));
			textView.setText(addList.get(i));
			textView.setTextSize(textSize);
			textView.setOnClickListener(onClickListener);
			showLLayout.addView(textView);
		}
	}
	
    /**
     * 点击事件公用函数
     */
    private void selectId(int iId) {
        // Cases 0..16 are categories. An empty list triggers a request for page 1, and the
        // category is shown once its reply arrives; until then the grid keeps showing whatever
        // showAdapterType held before. A non-empty list is shown at once from memory. The last
        // case toggles the editor.
        switch(iId){
        case 0:
        	// The first visit to music finds coulumnMusic empty and posts page 1. A second visit
        	// finds it filled and only switches the grid, with no network call.
        	if(coulumnMusic.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'88806e54394d4e7b8bb23dc5609b1954'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_MUSIC;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 1:
        	if(coulumnFood.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'7100f6bb165a4734b0193ccdc21b7677'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_FOOD;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 2:
        	if(coulumnHot.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'a0534f56c4f64007b646a616e9a7197b'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_HOT;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 3:
        	if(coulumnStory.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'8f72548bf55b4419af0587f1319c533e'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_STORY;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 4:
        	if(coulumnCar.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'e31c75fbefb24aff96a538bb5d12c77a'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_CAR;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 5:
        	if(coulumnNews.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'70e9a63241574db3a4116518da7e1e27'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_NEWS;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 6:
        	if(coulumnHappy.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'0f42e7585aa742d09269e8b879b5788c'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_HAPPY;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 7:
        	if(coulumnRead.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'f293a177ca614906a56677287c285182'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_READ;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 8:
        	if(coulumnWiki.size() == 0){
        		getServerData(coulumnUrl,"{'pageNum':'1','typeId':'7735314d64fc42ac899d328120ca8374'}");
        	}else{
        		showAdapterType = AloeType.COULUMN_WIKI;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 9:
        	if(soundScience.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'0f02419f91d142ce8af66bc2cf6710dd','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_SCIENCE;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 10:
        	if(soundArticle.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'9149796cbfda462bbaadec4f38ed5b9c','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_ARTICLE;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 11:
        	if(soundAncient.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'b69b49666f974fa4b599f44aa4a881c5','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_ANCIENT;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 12:
        	if(soundClassics.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'79fd6e2f0d6f4a62ac8ff9ab384c490b','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_CLASSICS;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 13:
        	if(soundPolitical.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'1b2654c2c4454bab99df5d0df4ff2be3','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_POLITICAL;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 14:
        	if(soundPoetry.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'7974cd2b9c4541679ab734c5bb809183','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_POETRY;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 15:
        	if(soundChildren.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'86bb35abb57e4705b1bcb24fe7d248cc','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_CHILDREN;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case 16:
        	if(soundNovel.size() == 0){
        		getServerData(soundUrl,"{'pageNum':'1','typeId':'13e7493fbbdb4c8e8175a99c64df1854','updateState':''}");
        	}else{
        		showAdapterType = AloeType.SOUND_NOVEL;
        		gridShowAdapter.notifyDataSetChanged();
        	}
            break;
        case R.id.custom_show_detail:
        	// 偶数次点击显示编辑区，奇数次点击隐藏编辑区并刷新、保存分类
			if (showCustomCount % 2 == 0) {
				detailLayout.setVisibility(View.VISIBLE);
			} else {
				detailLayout.setVisibility(View.GONE);
				// Closing the editor rebuilds the tabs from the edited list and selects its head,
				// because the user may have moved categories in or out.
				if(isCoulumn){
					addView(customDetailCoulumnAdd, coulumnIdMap);
					selectId(coulumnIdMap.get(customDetailCoulumnAdd.get(0)));//显示已添加的第一个分类
				}else{
					addView(customDetailSoundAdd, soundIdMap);
					selectId(soundIdMap.get(customDetailSoundAdd.get(0)));//显示已添加的第一个分类
				}
				// All four lists are saved with toString(), the same bracketed format that
				// initData parses back, including the other mode's lists.
				Utils.putSharedString(this, "love_listen", "coulumnAdd", customDetailCoulumnAdd.toString());
		    	Utils.putSharedString(this, "love_listen", "coulumnDel", customDetailCoulumnDel.toString());
		    	Utils.putSharedString(this, "love_listen", "soundAdd", customDetailSoundAdd.toString());
		    	Utils.putSharedString(this, "love_listen", "soundDel", customDetailSoundDel.toString());
			}
			// Counted after the branch, so the next click takes the opposite branch.
			showCustomCount++;
        	break;
        }
    }
    
    /**
     * 获取网络上的数据并且拼接
     */
	private void getServerData(String url, String value) {
		RequestParams params = new RequestParams();
		try {
			// UTF-8 is a charset every Java runtime supports, so the declared
			// UnsupportedEncodingException does not occur here.
			params.setBodyEntity(new StringEntity(value,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, url,params, requestCallBack);
	}
	
    /**
     * Attached to the editor layout and the tab row. Returning true tells Android that each touch
     * event reaching these views is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //屏蔽gridview点击事件
        return true;
    }
    

	/**
	 * gridview的适配器
	 */
	private class MyBaseAdapter extends BaseAdapter{
		/**
		 * 0 renders the shown category's items, 1 the current mode's hidden names, and 2 its added
		 * names.
		 */
		int gridType;

		public MyBaseAdapter(int gridType){
			this.gridType = gridType;
		}
		@Override
		public int getCount() {
			// For the show grid, the count is the size of the list chosen by showAdapterType, or 0
			// when it is null. The editor grids count the current mode's hidden or added list.
			int subCount = 0;
			switch (gridType) {
			case 0:
				if (showAdapterType == AloeType.COULUMN_MUSIC) {
					subCount = coulumnMusic.size();
				}else if(showAdapterType == AloeType.COULUMN_FOOD){
					subCount = coulumnFood.size();
				}else if(showAdapterType == AloeType.COULUMN_HOT){
					subCount = coulumnHot.size();
				}else if(showAdapterType == AloeType.COULUMN_STORY){
					subCount = coulumnStory.size();
				}else if(showAdapterType == AloeType.COULUMN_CAR){
					subCount = coulumnCar.size();
				}else if(showAdapterType == AloeType.COULUMN_NEWS){
					subCount = coulumnNews.size();
				}else if(showAdapterType == AloeType.COULUMN_HAPPY){
					subCount = coulumnHappy.size();
				}else if(showAdapterType == AloeType.COULUMN_READ){
					subCount = coulumnRead.size();
				}else if(showAdapterType == AloeType.COULUMN_WIKI){
					subCount = coulumnWiki.size();
				}else if(showAdapterType == AloeType.SOUND_SCIENCE){
					subCount = soundScience.size();
				}else if(showAdapterType == AloeType.SOUND_ARTICLE){
					subCount = soundArticle.size();
				}else if(showAdapterType == AloeType.SOUND_ANCIENT){
					subCount = soundAncient.size();
				}else if(showAdapterType == AloeType.SOUND_CLASSICS){
					subCount = soundClassics.size();
				}else if(showAdapterType == AloeType.SOUND_POLITICAL){
					subCount = soundPolitical.size();
				}else if(showAdapterType == AloeType.SOUND_POETRY){
					subCount = soundPoetry.size();
				}else if(showAdapterType == AloeType.SOUND_CHILDREN){
					subCount = soundChildren.size();
				}else if(showAdapterType == AloeType.SOUND_NOVEL){
					subCount = soundNovel.size();
				}
				break;
			case 1:
				if (isCoulumn) {
					subCount = customDetailCoulumnDel.size();
				} else {
					subCount = customDetailSoundDel.size();
				}
				break;
			case 2:
				if (isCoulumn) {
					subCount = customDetailCoulumnAdd.size();
				} else {
					subCount = customDetailSoundAdd.size();
				}
				break;
			}
			return subCount;
		}

		@Override
		public Object getItem(int position) {
			// Items are read from the lists by position elsewhere; this class's own listeners use
			// neither getItem nor getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The show grid recycles convertView through getAdapterView. The editor grids build a
			// fresh centred TextView on every call and ignore convertView.
			View view = null;
			switch (gridType) {
			case 0:
				if (showAdapterType == AloeType.COULUMN_MUSIC) {
					view = getAdapterView(convertView, coulumnMusic, position);
				}else if(showAdapterType == AloeType.COULUMN_FOOD){
					view = getAdapterView(convertView, coulumnFood, position);
				}else if(showAdapterType == AloeType.COULUMN_HOT){
					view = getAdapterView(convertView, coulumnHot, position);
				}else if(showAdapterType == AloeType.COULUMN_STORY){
					view = getAdapterView(convertView, coulumnStory, position);
				}else if(showAdapterType == AloeType.COULUMN_CAR){
					view = getAdapterView(convertView, coulumnCar, position);
				}else if(showAdapterType == AloeType.COULUMN_NEWS){
					view = getAdapterView(convertView, coulumnNews, position);
				}else if(showAdapterType == AloeType.COULUMN_HAPPY){
					view = getAdapterView(convertView, coulumnHappy, position);
				}else if(showAdapterType == AloeType.COULUMN_READ){
					view = getAdapterView(convertView, coulumnRead, position);
				}else if(showAdapterType == AloeType.COULUMN_WIKI){
					view = getAdapterView(convertView, coulumnWiki, position);
				}else if(showAdapterType == AloeType.SOUND_SCIENCE){
					view = getAdapterView(convertView, soundScience, position);
				}else if(showAdapterType == AloeType.SOUND_ARTICLE){
					view = getAdapterView(convertView, soundArticle, position);
				}else if(showAdapterType == AloeType.SOUND_ANCIENT){
					view = getAdapterView(convertView, soundAncient, position);
				}else if(showAdapterType == AloeType.SOUND_CLASSICS){
					view = getAdapterView(convertView, soundClassics, position);
				}else if(showAdapterType == AloeType.SOUND_POLITICAL){
					view = getAdapterView(convertView, soundPolitical, position);
				}else if(showAdapterType == AloeType.SOUND_POETRY){
					view = getAdapterView(convertView, soundPoetry, position);
				}else if(showAdapterType == AloeType.SOUND_CHILDREN){
					view = getAdapterView(convertView, soundChildren, position);
				}else if(showAdapterType == AloeType.SOUND_NOVEL){
					view = getAdapterView(convertView, soundNovel, position);
				}
				break;
			case 1:
				TextView textView1 = new TextView(CustomActivity.this);
				textView1.setGravity(Gravity.CENTER_HORIZONTAL);
				if(isCoulumn){
					textView1.setText(customDetailCoulumnDel.get(position));
				}else{
					textView1.setText(customDetailSoundDel.get(position));
				}
				view = textView1;
				break;
			case 2:
				TextView textView2 = new TextView(CustomActivity.this);
				textView2.setGravity(Gravity.CENTER_HORIZONTAL);
				if(isCoulumn){
					textView2.setText(customDetailCoulumnAdd.get(position));
				}else{
					textView2.setText(customDetailSoundAdd.get(position));
				}
				view = textView2;
				break;
			}
            return view;
		}
		
		/**
		 * Inflates a cell only when no recycled view is given and caches its three child views in
		 * a ViewHolder tag, so reused cells skip findViewById.
		 */
		private View getAdapterView(View convertView, LinkedList<?> list,
				int position) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(CustomActivity.this,R.layout.custom_sound_view, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view_sound);
				viewHolder.tvPlayNum = (TextView) convertView.findViewById(R.id.myview_listen_count_sound);
				viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.myview_disc_sound);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The element class is chosen by isCoulumn, so the list passed in must belong to the
			// current mode. Resetting showAdapterType on a mode change and dropping replies from
			// the other mode keep this true. Image paths are relative and are prefixed with the
			// server host.
			if (isCoulumn) {
				viewHolder.tvPlayNum.setText(((ShowTypeJson.ListContent) list.get(position)).playNum);
				viewHolder.tvDesc.setText(((ShowTypeJson.ListContent) list.get(position)).name);
				imageLoader.displayImage("http://audio.example"
						+ ((ShowTypeJson.ListContent) list.get(position)).imgUrl,
						viewHolder.imageView, options);
			} else {
				viewHolder.tvPlayNum.setText(((SoundNovalSubJson.ListConten) list.get(position)).playNum);
				viewHolder.tvDesc.setText(((SoundNovalSubJson.ListConten) list.get(position)).name);
				imageLoader.displayImage("http://audio.example"
						+ ((SoundNovalSubJson.ListConten) list.get(position)).img,
						viewHolder.imageView, options);
			}
			return convertView;
		}
    }
	
	/**
	 * grid ViewHolder内部类
	 */
	private static class ViewHolder {
		/**
		 * Child views of one inflated cell, filled once and then reused for whatever position the
		 * cell shows.
		 */
		public ImageView imageView;
		public TextView tvPlayNum;
		public TextView tvDesc;
	}
	
	/**
	 * grid项点击监听
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Uses the same numbers as MyBaseAdapter.gridType: 0 is the show grid, 1 the hidden grid
		 * and 2 the added grid.
		 */
		int type;

		public MyOnItemClickListener(int type){
			this.type = type;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(isCoulumn){
				// Tapping a hidden category moves it to the end of the added list. Both editor
				// grids are redrawn, but the tab row changes only when the editor closes.
				if(type == 1){
					customDetailCoulumnAdd.add(customDetailCoulumnDel.get(position));
					customDetailCoulumnDel.remove(position);
					gridDelAdapter.notifyDataSetChanged();
					gridAddAdapter.notifyDataSetChanged();
				}else if(type == 2){
					// The last remaining tab cannot be removed, which keeps the get(0) calls in
					// selectId's callers valid. With two tabs, one can be removed; with one left,
					// only the toast appears.
					if(customDetailCoulumnAdd.size()<2){
						Toast.makeText(CustomActivity.this, "至少添加一个分类", Toast.LENGTH_SHORT).show();
					}else{
						customDetailCoulumnDel.add(customDetailCoulumnAdd.get(position));
						customDetailCoulumnAdd.remove(position);
						gridDelAdapter.notifyDataSetChanged();
						gridAddAdapter.notifyDataSetChanged();
					}
				}else{
					// Column items set this static flag to false before opening; the sound branch
					// below sets it to true.
					MainActivity.isPlayedSoundNoval = false;
					if(showAdapterType == AloeType.COULUMN_MUSIC){
						setCoulumnActivityData(coulumnMusic,position);
					}else if(showAdapterType == AloeType.COULUMN_FOOD){
						setCoulumnActivityData(coulumnFood,position);
					}else if(showAdapterType == AloeType.COULUMN_HOT){
						setCoulumnActivityData(coulumnHot,position);
					}else if(showAdapterType == AloeType.COULUMN_STORY){
						setCoulumnActivityData(coulumnStory,position);
					}else if(showAdapterType == AloeType.COULUMN_CAR){
						setCoulumnActivityData(coulumnCar,position);
					}else if(showAdapterType == AloeType.COULUMN_NEWS){
						setCoulumnActivityData(coulumnNews,position);
					}else if(showAdapterType == AloeType.COULUMN_HAPPY){
						setCoulumnActivityData(coulumnHappy,position);
					}else if(showAdapterType == AloeType.COULUMN_READ){
						setCoulumnActivityData(coulumnRead,position);
					}else if(showAdapterType == AloeType.COULUMN_WIKI){
						setCoulumnActivityData(coulumnWiki,position);
					}
				}
			}else{
				if(type == 1){
					customDetailSoundAdd.add(customDetailSoundDel.get(position));
					customDetailSoundDel.remove(position);
					gridDelAdapter.notifyDataSetChanged();
					gridAddAdapter.notifyDataSetChanged();
				}else if(type == 2){
					if(customDetailSoundAdd.size()<2){
						Toast.makeText(CustomActivity.this, "至少添加一个分类", Toast.LENGTH_SHORT).show();
					}else{
						customDetailSoundDel.add(customDetailSoundAdd.get(position));
						customDetailSoundAdd.remove(position);
						gridDelAdapter.notifyDataSetChanged();
						gridAddAdapter.notifyDataSetChanged();
					}
				}else{
					MainActivity.isPlayedSoundNoval = true;
					if(showAdapterType == AloeType.SOUND_SCIENCE){
						setSoundActivityData(soundScience,position);
					}else if(showAdapterType == AloeType.SOUND_ARTICLE){
						setSoundActivityData(soundArticle,position);
					}else if(showAdapterType == AloeType.SOUND_ANCIENT){
						setSoundActivityData(soundAncient,position);
					}else if(showAdapterType == AloeType.SOUND_CLASSICS){
						setSoundActivityData(soundClassics,position);
					}else if(showAdapterType == AloeType.SOUND_POLITICAL){
						setSoundActivityData(soundPolitical,position);
					}else if(showAdapterType == AloeType.SOUND_POETRY){
						setSoundActivityData(soundPoetry,position);
					}else if(showAdapterType == AloeType.SOUND_CHILDREN){
						setSoundActivityData(soundChildren,position);
					}else if(showAdapterType == AloeType.SOUND_NOVEL){
						setSoundActivityData(soundNovel,position);
					}
				}
			}
		}
		
		/**
		 * 设置条目点击之后进入剧集详情界面传递的内容
		 * @param list
		 * @param position
		 */
		private void setCoulumnActivityData(LinkedList<ShowTypeJson.ListContent> list,int position){
			// The item's columnId and itemPeriod are handed over through static Constant fields,
			// not through intent extras, before the detail screen starts.
			Constant.columnId = list.get(position).columnId;
			Constant.itemPeriod = list.get(position).itemPeriod;
			startActivity(new Intent(CustomActivity.this, ShowDetailActivity.class));
		}
		
		private void setSoundActivityData(LinkedList<SoundNovalSubJson.ListConten> list,int position){
			// Alternating key and value entries, eight pairs in all, which Utils.putSharedFile
			// stores under the file name soundNovalInfo.
			String content[] = {"name",list.get(position).name,
					"author",list.get(position).author,
					"speaker",list.get(position).speaker,
					"typeName",list.get(position).typeName,
					"updateState",list.get(position).updateState,
					"description",list.get(position).description,
					"img",list.get(position).img,
					"id",list.get(position).id};
			Utils.putSharedFile(CustomActivity.this, "soundNovalInfo", content);
			Intent intent = new Intent(CustomActivity.this, SoundNovalDetailActivity.class);
			// The extra enterSoundNoval is set to "1", and FLAG_ACTIVITY_NEW_TASK is set on the
			// intent before the sound-novel detail screen starts.
			intent.putExtra("enterSoundNoval", "1");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
