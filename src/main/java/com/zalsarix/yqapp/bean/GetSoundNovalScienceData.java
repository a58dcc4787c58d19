/*
 * Requests one page of books of a given type from a URL supplied by the caller. The raw reply is
 * stored in the mPref preferences under scienceBooksInfo. Each call to getDataFromServer sends its
 * own POST and overwrites the stored value when it succeeds. A failed request leaves the previous
 * value in place.
 */
package com.zalsarix.yqapp.bean;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 请求去科技图书模块-分类-更多部分的数据
 */
public class GetSoundNovalScienceData {
    Context context;

    public GetSoundNovalScienceData(Context context) {
        this.context = context;
    }

    public void getDataFromServer(String url, String pageNum,
            String soundNovalBookId, String updateState) {
        // Values are inserted as-is inside single quotes. For example, pageNum 2, id 7 and
        // updateState 0 give {'pageNum':'2','typeId':'7','updateState':'0'}, and a null argument
        // becomes the text null.
        String serverRequestInfo = "{'pageNum':'" + pageNum + "',"
                + "'typeId':'" + soundNovalBookId + "',"
                + "'updateState':'" + updateState + "'}";

        HttpUtils httpUtils = new HttpUtils(5000000);
        RequestParams params = new RequestParams();
        HttpEntity bodyEntity = null;
        try {
            bodyEntity = new StringEntity(serverRequestInfo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(bodyEntity);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    // The reply is stored without being parsed, so whatever text the server
                    // returns replaces the saved value.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 将获得的json数据保存在xml中
                        context.getSharedPreferences("mPref",
                                Context.MODE_PRIVATE).edit()
                                .putString("scienceBooksInfo", responseInfo.result)
                                .commit();
                        // Logs the ResponseInfo object itself under the tag WZ.
                        Log.v("WZ", responseInfo.toString());
                    }
                });

    }

}
