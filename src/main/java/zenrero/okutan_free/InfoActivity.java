/*
 * Shows the info screen: on creation it only inflates the info layout and keeps no state.
 */
package zenrero.okutan_free;

import android.app.Activity;
import android.os.Bundle;

public class InfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //インフォ画面のレイアウト設定
        setContentView(R.layout.info);
    }
}
