/*
 * Shows a native screen, logs the optional key_string and key_int extras it was opened with, and
 * returns a fixed string under result_key with RESULT_OK when its back button is pressed. Leaving
 * by the system back key sets no result.
 */
package cn.net.lorrevex.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class RewardActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward); // 设置布局

        Intent intent = getIntent();
        if (intent != null) {
            // 获取传递的字符串参数
            String stringParam = intent.getStringExtra("key_string");
            // key_int reads as 0 when the extra is absent; a missing key_string logs as null.
            int intParam = intent.getIntExtra("key_int", 0);
            Log.d("YourNativeActivity", "Received: " + stringParam + ", " + intParam);
        }

        Button btn= findViewById(R.id.back_button);
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // 返回数据给之前的Activity
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_key", "这是从原生页面返回的数据");
                // setResult must come before finish so that the caller's onActivityResult receives
                // RESULT_OK and the result_key extra.
                setResult(RESULT_OK, resultIntent); // 设置返回结果

                // 关闭当前Activity，返回上一个界面
                finish(); // 相当于调用 Activity 的 finish() 方法
            }
        });


    }
}
