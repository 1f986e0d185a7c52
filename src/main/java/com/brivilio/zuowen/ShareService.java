/*
 * Wraps one shared social-share controller in a lazily created singleton so screens can post
 * titled, linked, image-bearing content to six platforms. The constructor registers the platform
 * list, two WeChat handlers built from the OAUTH_WEIXIN setting, and Sina and Tencent Weibo SSO
 * handlers. Each share call first registers a QQ or QZone SSO handler if that platform is the
 * target, then loads platform-specific content into the controller and posts it. callback hands
 * activity results to whichever SSO handler the controller has for the request code.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareService {

  /**
   * Volatile so the double-checked locking in getInstance never hands another thread a half-built
   * instance.
   */
  private static volatile ShareService mInstance = null;
  /**
   * Static and set only by the constructor, so it keeps the context from the first getInstance
   * call.
   */
  private static Context mContext;

  private final UMSocialService mController;

  private ShareService(final Context context) {
    mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    mContext = context;
    configPlatforms();

  }

  /**
   * The context argument only matters on the first call; later calls return the existing instance
   * and ignore it.
   */
  public static ShareService getInstance(Context context) {
    if (mInstance == null) {
      synchronized (ShareService.class) {
        if (mInstance == null) {
          mInstance = new ShareService(context);
        }
      }
    }
    return mInstance;
  }

  // 配置需要分享的platforms
  private void configPlatforms() {
    Log.LOG = App.Debug;
    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
        SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.TENCENT);

    //微信参数
    String[] weixinSettings = App.Settings.getString("OAUTH_WEIXIN").split(":");
    // OAUTH_WEIXIN is split on ':' and its first two parts feed both handlers; a value with fewer
    // than two parts throws ArrayIndexOutOfBoundsException here, during construction.
    UMWXHandler wxcircleHandler = new UMWXHandler(mContext,
        weixinSettings[0], weixinSettings[1]);
    // Marks this handler for the WeChat circle target; the second handler, left unmarked, serves
    // plain WEIXIN.
    wxcircleHandler.setToCircle(true);
    wxcircleHandler.addToSocialSDK();
    UMWXHandler wxHandler = new UMWXHandler(mContext,
        weixinSettings[0], weixinSettings[1]);
    wxHandler.addToSocialSDK();

    //设置新浪SSO handler
    mController.getConfig().setSsoHandler(new SinaSsoHandler());
    // These handlers stay in the config, where callback later finds them by request code.
    mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
  }

  private void setShareContent(Activity context, String title,
      String content, String targetUrl, String img, SHARE_MEDIA platform) {
        
    // Generic text and image are set first, so a platform not matched in the switch still posts
    // them.
    UMImage umImage = new UMImage(context, img);
    mController.setShareContent(content);
    mController.setShareMedia(umImage);

    switch (platform) {
    case WEIXIN: {
      WeiXinShareContent weixinContent = new WeiXinShareContent();
      weixinContent.setTitle(title);
      weixinContent.setShareContent(content);
      weixinContent.setShareMedia(umImage);
      weixinContent.setTargetUrl(targetUrl);
      mController.setShareMedia(weixinContent);
      break;
    }
    case WEIXIN_CIRCLE: {
      CircleShareContent wxcircleContent = new CircleShareContent();
      wxcircleContent.setTitle(content);
      wxcircleContent.setShareContent(content);
      wxcircleContent.setShareMedia(umImage);
      wxcircleContent.setTargetUrl(targetUrl);
      mController.setShareMedia(wxcircleContent);
      break;
    }
    case SINA: {
      SinaShareContent sinaContent = new SinaShareContent();
      sinaContent.setTitle(title);
      sinaContent.setShareContent(content);
      sinaContent.setShareMedia(umImage);
      sinaContent.setTargetUrl(targetUrl);
      mController.setShareMedia(sinaContent);
      break;
    }
    case QQ: {
      QQShareContent qqContent = new QQShareContent();
      qqContent.setTitle(title);
      qqContent.setShareContent(content);
      qqContent.setShareMedia(umImage);
      qqContent.setTargetUrl(targetUrl);
      mController.setShareMedia(qqContent);
      break;
    }
    case QZONE: {
      QZoneShareContent qZoneShareContent = new QZoneShareContent();
      qZoneShareContent.setTitle(title);
      qZoneShareContent.setShareContent(content);
      qZoneShareContent.setShareMedia(umImage);
      qZoneShareContent.setTargetUrl(targetUrl);
      mController.setShareMedia(qZoneShareContent);
      break;
    }
    case TENCENT: {
      TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
      tencentWbShareContent.setTitle(title);
      tencentWbShareContent.setShareContent(content);
      tencentWbShareContent.setShareMedia(umImage);
      tencentWbShareContent.setTargetUrl(targetUrl);
      mController.setShareMedia(tencentWbShareContent);
      break;
    }

    default:
      break;
    }

  }

  /**
   * Synchronized because the content and post steps share one controller; two overlapping calls
   * could otherwise post each other's content.
   */
  public synchronized void share(Activity activity, String title, String content,
      String targetUrl, String img, SHARE_MEDIA platform, SocializeListeners.SnsPostListener callback) {
        
    App.log("share", platform.toString()+" "+title + " " + targetUrl + " " + img + " " + content);
    
    // Split on every call, but indexed only for QZONE or QQ, so a malformed OAUTH_QQ value fails
    // only when one of those two is the target.
    String[] qqSettings = App.Settings.getString("OAUTH_QQ").split(":");
    if (platform == SHARE_MEDIA.QZONE) {
      // Built with the current activity on each call, so the handler matches the screen that is
      // sharing.
      QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
          qqSettings[0], qqSettings[1]);
      qZoneSsoHandler.addToSocialSDK();
    } else if (platform == SHARE_MEDIA.QQ) {
      UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
          qqSettings[0], qqSettings[1]);
      qqSsoHandler.addToSocialSDK();
    }

    // Must run before postShare, which posts whatever content the controller holds at that moment.
    setShareContent(activity, title, content, targetUrl, img, platform);
    mController.postShare(activity, platform, callback);
  }

  /**
   * Takes the arguments of an activity result; a request code with no registered handler is
   * ignored.
   */
  public synchronized void callback(int requestCode, int resultCode, Intent data) {
    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
    if (ssoHandler != null)
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
  }

}
