package com.calnolor.cpicmobilelife.share.renren;

import com.calnolor.cpicmobilelife.share.renren.exception.RenrenError;

/**
 * 处理人人网请求返回的结果的回调接口
 * 
 */
public interface RequestListener {
  /**
   * 正确返回结果
   */
  void onComplete(String response);

  /**
   * 人人网端出现错误
   */
  void onRenrenError(RenrenError renrenError);

  /**
   * API层或代码逻辑出现错误
   */
  void onFault(Throwable fault);
}
