/*
 * Shows one message in detail: it parses the JSON text passed in the "data" extra and fills the
 * time and content views from its "createDate" and "message" fields. The action bar's cancel icon
 * closes the screen, and the center title shows the info-center label.
 */
package raldano.freightcarrier.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import raldano.freightcarrier.Constants;
import raldano.freightcarrier.MAct;
import raldano.freightcarrier.js.JSON;

public class AServerInfo extends MAct implements Constants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_serverinfo_detail);
        _initActionBar();

        //获取传入的消息数据
        Intent i = getIntent();
        // The extra must be a JSON object string that carries the "createDate" and "message" keys
        // read below.
        String messageStr = i.getStringExtra("data");
        //将json字符串转换为json对象
        JSON messageJson = new JSON(messageStr);

        TextView timeView = (TextView) findViewById(R.id._tv_time);

        timeView.setText(messageJson.getString("createDate"));

        TextView contentView = (TextView) findViewById(R.id._tv_content);

        contentView.setText(messageJson.getString("message"));

    }

    /**
     * Only the left cancel area and the center title are set up; tapping the cancel area finishes
     * the activity.
     */
    private void _initActionBar() {
        ImageView ivLeft = (ImageView) findViewById(R.id._iv_left);
        View liLeft = findViewById(R.id._li_left);

        ivLeft.setImageResource(R.drawable.img_cancel);
        liLeft.setVisibility(View.VISIBLE);
        liLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AServerInfo.this.finish();
            }
        });

        TextView _tv_center = (TextView) findViewById(R.id._tv_center);
        _tv_center.setVisibility(View.VISIBLE);
        _tv_center.setText(R.string.infocenter);
    }
}
