/*
 * Fetches six JSON blocks for the aloe screens and saves each one to its own file. The constructor
 * sends six POST requests through one client. Every reply goes to one shared callback, which picks
 * the target file from the key at the start of the reply text, not from the request that produced
 * it. Replies may therefore arrive and be saved in any order.
 */
package com.zalsarix.yqapp.bean;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 保存6部分芦荟界面json数据到本地文件中
 */
public class GetAloeData {

    private HttpUtils utils = new HttpUtils(50000);

    private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                // Offset 2 skips the leading {" of the reply, so {"rollPicList":... matches the
                // first branch. The two itemsList branches differ only by whether the value is an
                // object or an array. The object form is cut with substring(13, length-1): 13 is
                // the length of {"itemsList":, and the last character, the closing }, is dropped,
                // which leaves the inner object. guessYouLike is cut the same way at 16. A reply
                // that matches no key is not saved.
                if (responseInfo.result.startsWith("rollPicList",2)) {
                    // 保存滚动图片json
                    Utils.writeFile(responseInfo.result, "rollpicture.txt", false);
                } else if (responseInfo.result.startsWith("headlineList",2)) {
                    // 保存头条json
                    Utils.writeFile(responseInfo.result, "headline.txt", false);
                } else if (responseInfo.result.startsWith("itemsList\":{",2)) {
                    // 保存推荐标题json
                    Utils.writeFile(responseInfo.result.substring(13,responseInfo.result.length()-1),
                                    "recommend.txt", false);
                } else if (responseInfo.result.startsWith("soundNovalList",2)) {
                    // 保存听书端推荐json
                    Utils.writeFile(responseInfo.result, "soundNoval.txt", false);
                } else if (responseInfo.result.startsWith("itemsList\":[", 2)) {
                    // 保存最新json
                    Utils.writeFile(responseInfo.result, "new.txt", false);
                } else if (responseInfo.result.startsWith("guessYouLike",2)) {
                    // 保存猜你喜欢json
                    Utils.writeFile(responseInfo.result.substring(16,responseInfo.result.length()-1),
                                    "youlike.txt", false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // On failure nothing is written, so any file saved earlier stays as it was.
        @Override
        public void onFailure(HttpException error, String msg) {

        }
    };

    /**
     * 构造方法
     * 
     * @param urls
     *            服务器地址
     */
    public GetAloeData(List<String> urls) {

        // 创建文件目录
        File file = new File("/data/data/com.zalsarix.yqapp/aloe/");
        // The two-argument calls below split a URL at its first '{' into the address and the body.
        // Entries 0, 2 and 5 must therefore contain a '{', or substring(0, -1) throws, and urls
        // needs at least six entries. The community and sound-novel loaders write into this
        // directory with FileWriter, which does not create it.
        if (!file.exists()) {
            file.mkdirs();
        }

        // 获取滚动图片的json
        getServerData(urls.get(0).substring(0, urls.get(0).indexOf("{")),
                urls.get(0).substring(urls.get(0).indexOf("{")));
        // 获取头条的json
        getServerData(urls.get(1));
        // 获取推荐的标题栏目
        getServerData(urls.get(2).substring(0, urls.get(2).indexOf("{")),
                urls.get(2).substring(urls.get(2).indexOf("{")));
        // 获取推荐的第一条json
        getServerData(urls.get(3));
        // 获取最新的json
        getServerData(urls.get(4));
        // 获取猜你喜欢的json
        getServerData(urls.get(5).substring(0, urls.get(5).indexOf("{")),
                urls.get(5).substring(urls.get(5).indexOf("{")));
    }

    /**
     * 从服务器获取http请求post方法（无请求体）的字符串json数据
     * 
     * @param url
     */
    private void getServerData(String url) {
        utils.send(HttpRequest.HttpMethod.POST, url, requestCallBack);
    }

    /**
     * 从服务器获取http请求post方法的字符串json数据
     * 
     * @param url
     * @param bodyString
     */
    private final void getServerData(String url, String bodyString) {
        // If encoding fails, the request still goes out, only without a body.
        RequestParams params = new RequestParams();// 获取一个参数
        try {
            StringEntity bodyEntity = new StringEntity(bodyString);
            params.setBodyEntity(bodyEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
    }

}
