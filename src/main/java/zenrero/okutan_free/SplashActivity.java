/*
 * Shows the splash layout with no title bar for 4000 ms, then opens MainActivity and finishes
 * itself, so Back does not return to the splash.
 */
package zenrero.okutan_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //タイトルなし
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //スプラッシュ画面のレイアウト設定
        setContentView(R.layout.splash);

        //4秒間スプラッシュ表示
        Handler hdl = new Handler();
        hdl.postDelayed(new splashHandler(),4000);

    }

    class splashHandler implements Runnable {
        @Override
        public void run() {
            Intent inte = new Intent(getApplication(), MainActivity.class);
            startActivity(inte);
            SplashActivity.this.finish();
        }
    }
}
