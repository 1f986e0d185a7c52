/*
 * Screen with two login buttons and a swipe-right gesture that acts like the back key. When the
 * device is online, each button opens LoginActivity with a "type" extra of "tsina" or "qzone".
 * When it is offline, a long toast is shown instead.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivilio.utils.Helper;
import com.brivilio.utils.LActivity;
import com.brivilio.utils.ToRightGestureListener;

public class UserActivity extends LActivity {
  /**
   * Holds the activity so the anonymous listeners below can use it.
   */
  private Activity mActivity = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user);

    RelativeLayout rl = (RelativeLayout) findViewById(R.id.user_main);
    rl.setLongClickable(true);
    rl.setOnTouchListener(new ToRightGestureListener() {
      @Override
      protected void onToRightGesture() {
        mActivity.onBackPressed();
      }
    });

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!App.isConnected())
          Helper.createToast(mActivity, "请检查手机联网状态", Toast.LENGTH_LONG).show();
        else {
          // Only the two buttons registered below share this listener, so type always ends up as
          // one of the two strings.
          String type = "";
          switch (v.getId()) {
          case R.id.user_tsina:
            type = "tsina";
            break;
          case R.id.user_qzone:
            type = "qzone";
            break;
          }
          Intent it = new Intent(mActivity, LoginActivity.class);
          it.putExtra("type", type);
          startActivity(it);
        }
      }
    };
    
    findViewById(R.id.user_tsina).setOnClickListener(onClickListener);
    findViewById(R.id.user_qzone).setOnClickListener(onClickListener);
    
  }
}
