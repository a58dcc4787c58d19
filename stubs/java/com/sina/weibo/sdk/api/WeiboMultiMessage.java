// Stand-in for the Sina Weibo SDK's WeiboMultiMessage: what a share carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public MusicObject mediaObject;
}
