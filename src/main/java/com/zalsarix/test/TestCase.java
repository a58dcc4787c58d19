/*
 * Instrumentation tests that run the DAO classes against the app's database through the test
 * context. The insert test writes two downloads, one novel and two chapters linked to that novel
 * by the id A001, so the query tests find those rows only after it has run. None of the methods
 * assert anything, so each passes unless a call throws, and the empty ones always pass.
 */
package com.zalsarix.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.zalsarix.dao.DownloadDao;
import com.zalsarix.dao.SoundNovalChapterDao;
import com.zalsarix.dao.SoundNovalDao;
import com.zalsarix.domain.Download;
import com.zalsarix.domain.SoundNoval;
import com.zalsarix.domain.SoundNovalChapter;
import com.zalsarix.framework.db.DBOpenHelper;
import com.zalsarix.framework.utils.Utils;

import java.util.List;

public class TestCase extends AndroidTestCase {
	private final static String TAG="TestCase";
	public void test(){
		// Only forces the database to be opened through the helper singleton.
		DBOpenHelper.getInstance(getContext()).getReadableDatabase();
	}
	//**************************************函数测试*****************************************************
	public void testInsert() {
		// 下载表的插入测试
		Download d=new Download();
		d.setDownloadState("3");
		d.setType("2");
		d.setObjectId("001");
		DownloadDao.getInstance(this.getContext(), DownloadDao.class).execInsert(d);
		// The same object is reused and only objectId changes, so the two inserts differ in that
		// field alone.
		d.setDownloadState("3");
		d.setType("2");
		d.setObjectId("002");
		DownloadDao.getInstance(this.getContext(), DownloadDao.class).execInsert(d);
	    Log.i(TAG, d.toString());
	    
	    //小说表的插入测试
	    SoundNoval sn=new SoundNoval();
	    sn.setId("A001");
	    sn.setImg("www.baidu.com/123.jpg");
	    sn.setName("盘龙");
	    sn.setDescription("麻麻去哪了，妈咪去哪了");
	    sn.setCreateTime("2015-10-20");
	    sn.setUpdateTime("2015-10-22");
	    sn.setOrderValue("1");
	    sn.setAuthor("张三");
	    sn.setChargeState("1");
	    sn.setUpdateState("1");
	    sn.setPrice("66");
	    sn.setProviderId("456");
	    sn.setTypeId("789");
	    sn.setChapterNum("20");
		SoundNovalDao.getInstance(getContext(), SoundNovalDao.class).execInsert(sn);
		Log.i(TAG, sn.toString());

		//小说章节表的插入测试
		SoundNovalChapter snc=new SoundNovalChapter();
		snc.setId("001");
		snc.setName("盘龙1");
		snc.setOrderValue("1");
		snc.setCreateTime("2015-10-20");
		snc.setUpdateTime("2015-10-22");
		snc.setAudioUrl("www.baidu.com/123.mp4");
		snc.setChargeState("1");
		snc.setChapterDuration("2小时");
		snc.setVisibilityState("0");
		// Links this chapter to the novel inserted above through its id.
		snc.setSoundnovalId("A001");
		snc.setFileSize("120");
		SoundNovalChapterDao.getInstance(getContext(), SoundNovalChapterDao.class).execInsert(snc);
		
		// Reuses snc with a new id, a new order and a different charge state to make a second
		// chapter.
		snc.setId("002");
		snc.setName("盘龙2");
		snc.setOrderValue("2");
		snc.setCreateTime("2015-10-20");
		snc.setUpdateTime("2015-10-22");
		snc.setAudioUrl("www.baidu.com/123.mp4");
		snc.setChargeState("0");
		snc.setChapterDuration("2小时");
		snc.setVisibilityState("0");
		snc.setSoundnovalId("A001");
		snc.setFileSize("120");
		SoundNovalChapterDao.getInstance(getContext(), SoundNovalChapterDao.class).execInsert(snc);
		Log.i(TAG, snc.toString());
		
	}
	public void testDelete() {
		SoundNovalChapter d=new SoundNovalChapter();
		SoundNovalChapterDao dao=(SoundNovalChapterDao) SoundNovalChapterDao.getInstance(getContext(), SoundNovalChapterDao.class);
		// Passes a chapter with no fields set; which rows are removed depends on how execDelete
		// builds its condition from the object.
		dao.execDelete(d);
		Log.i(TAG, d.toString());
	}
	public void testUpdate() {
		
	}
	
	public void testQuery() {
		Download d=new Download();
		List<Download> downloadList=DownloadDao.getInstance(this.getContext(), DownloadDao.class).execQuery(d, null, null);
		if (downloadList!=null&&downloadList.size()>0) {
			String info=downloadList.size()+"";
		}
	}
	public void testfindAll() {
	}

	public void testFindByConditon() {
		Download download = new Download();
		// Empty strings for state and type, with page 1 of size 10; the JSON of the result is
		// printed for manual inspection.
		download.setDownloadState("");
		download.setType("");
		download.setPageNum("1");
		download.setPageSize("10");
		DownloadDao dao = (DownloadDao) DownloadDao.getInstance(this.getContext(), DownloadDao.class);
		String json = Utils.Json.toJson(dao.execQueryByCondition(download));
		System.out.println(json);
	}
	
	
	//**************************************高级函数测试*****************************************************
	public void testFileUpdateForJs() {
		
	}
	public void testPlayAudio() {
		
	}
	public void testCurrentInfo() {
		
	}
	public void testWebviewInterface() {
		
	}	
	public void testCustomizationInterface() {
		
	}	
}
