/*
 * Shows the user's invite code and QR image on a randomly chosen background and shares a snapshot
 * of that card. actionStart is the entry point: with a code it opens the screen directly, and
 * without one it first fetches the code from the server. In onCreate, initBasicData picks
 * per-agency arrays of backgrounds and status-bar colours and shows one pair at random.
 * requestData then loads the QR image from a URL. The images and colors arrays are shared with the
 * background tap listener, which redraws a new random pair. The share button renders the card to a
 * PNG file and offers it through the system chooser.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QrShareActivity extends AppCompatActivity {

    //随机图片效果
    private ImageView bgImageView;  //背景图

    /**
     * These are parallel arrays read with one index drawn from images.length, so colors needs at
     * least as many entries as images. KaBao has four colours for three images, and its fourth
     * colour is never picked.
     */
    private Integer[] images;
    private Integer[] colors;

    /**
     * Static launcher. A non-null code, even an empty one, starts the screen at once. A null code
     * triggers a fetch when the network is available, and the screen opens only after a response
     * arrives.
     */
    public static void actionStart(Context context,String code){

        //有推荐码
        if(code != null){
            Intent intent = new Intent(context, QrShareActivity.class);
            intent.putExtra("code",code);
            context.startActivity(intent);
        }else if(StateUtil.isNetworkAvailable()){
            //无推荐码
            RequestHelper requestHelper = new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

            requestHelper.getRequestApi()
                    .requestMess(BaseApplication.getUser_id(),BaseApplication.getKey(),context.getString(R.string.slink_data_share))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        // On failure nothing opens and no message is shown.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            // A null userRecommendCode becomes an empty string, so the screen
                            // still opens with a blank code.
                            String code = respData.isNull("userRecommendCode") ? "" : respData.optString("userRecommendCode") ;

                            //请求成功启动
                            Intent intent = new Intent(context, QrShareActivity.class);
                            intent.putExtra("code",code);
                            context.startActivity(intent);
                        }
                    });


        }else{
            //没网络
            Toast.makeText(BaseApplication.getContext(),"没有网络",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * initBasicData must run first because incrementEvent attaches a listener to bgImageView,
     * which initBasicData looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_share);
        initBasicData();
        incrementEvent();
        requestData();
    }

    /**
     * The toolbar is installed as the action bar just before getSupportActionBar is used to enable
     * the up arrow.
     */
    private void initBasicData(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.show_tool);
        toolbar.setTitle("二维码分享");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //二维码部分，按代理类型选择背景图和状态栏颜色
        switch (EnvType.agencyType()){
            case EnvType.ZhiDa:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04};
                colors = new Integer[]{Color.parseColor("#6f82ec"),Color.parseColor("#0e0507"),Color.parseColor("#ffcc01"),Color.parseColor("#7070e3")};
                break;
            case EnvType.DouHao:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04,R.drawable.img_qr_share_05};
                colors = new Integer[]{Color.parseColor("#000000"),Color.parseColor("#000000"),Color.parseColor("#000000"),Color.parseColor("#000000"),Color.parseColor("#000000")};
                break;
            case EnvType.XiaoNao:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04};
                colors = new Integer[]{Color.parseColor("#000000"),Color.parseColor("#000000"),Color.parseColor("#000000"),Color.parseColor("#000000")};
                break;
            case EnvType.XiaMi:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04};
                colors = new Integer[]{Color.parseColor("#0e0507"),Color.parseColor("#0e0507"),Color.parseColor("#ffcc01"),Color.parseColor("#0e0507")};
                break;
            case EnvType.KaKa:
                images = new Integer[]{R.drawable.img_qr_share_04};
                colors = new Integer[]{Color.parseColor("#6f82ec")};
                break;
            case EnvType.ZhaoQian:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02};
                colors = new Integer[]{Color.parseColor("#000000"),Color.parseColor("#000000")};
                break;
            case EnvType.FuHuo:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04};
                colors = new Integer[]{Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK};
                break;
            case EnvType.KaBao:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_04,R.drawable.img_qr_share_05};
                colors = new Integer[]{Color.parseColor("#6f82ec"),Color.parseColor("#ffcc01"),Color.parseColor("#7070e3"),Color.parseColor("#ffef75")};
                break;
            case EnvType.XinYongYiSheng:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04,R.drawable.img_qr_share_05};
                colors = new Integer[]{Color.parseColor("#6f82ec"),Color.parseColor("#ffcc01"),Color.parseColor("#7070e3"),Color.parseColor("#ffef75")};
                break;
            case EnvType.XinYuMoFang:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04,R.drawable.img_qr_share_05};
                colors = new Integer[]{Color.parseColor("#6f82ec"),Color.parseColor("#ffcc01"),Color.parseColor("#7070e3"),Color.parseColor("#ffef75")};
                break;
            case EnvType.KaJunShi:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04,R.drawable.img_qr_share_05};
                colors = new Integer[]{Color.parseColor("#6f82ec"),Color.parseColor("#ffcc01"),Color.parseColor("#ffcc01"),Color.parseColor("#7070e3"),Color.parseColor("#ffef75")};
                break;
            case EnvType.KaMaMa:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04,R.drawable.img_qr_share_05};
                colors = new Integer[]{Color.parseColor("#6f82ec"),Color.parseColor("#ffcc01"),Color.parseColor("#7070e3"),Color.parseColor("#ffef75")};
                break;
            // Any agency type not listed gets all five backgrounds paired with five colours.
            default:
                images = new Integer[]{R.drawable.img_qr_share_01,R.drawable.img_qr_share_02,R.drawable.img_qr_share_03,R.drawable.img_qr_share_04,R.drawable.img_qr_share_05};
                colors = new Integer[]{Color.parseColor("#6f82ec"),Color.parseColor("#0e0507"),Color.parseColor("#ffcc01"),Color.parseColor("#7070e3"),Color.parseColor("#ffef75")};
        }

        bgImageView = (ImageView) findViewById(R.id.imageView8);

        // Math.random() is in [0,1), so the truncated product is a valid index from 0 to length-1.
        // For example, with 4 images and 0.73, 0.73*4 = 2.92 truncates to index 2. KaKa has one
        // image, so the index is always 0.
        int index = (int) (Math.random() * images.length);
        // The status-bar colour changes only on API levels above 21; on lower levels only the
        // background changes.
        if(Build.VERSION.SDK_INT > 21){
            getWindow().setStatusBarColor(colors[index]);
        }

        bgImageView.setImageResource(images[index]);


        TextView codeView = (TextView) findViewById(R.id.textView13);
        // The code shown is the "code" extra that actionStart puts on the intent.
        codeView.setText("邀请码：" + getIntent().getStringExtra("code"));
    }

    private void incrementEvent(){
        findViewById(R.id.show_share).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Sharing needs external storage to be both readable and writable; otherwise only
                // the storage toast is shown.
                if(StateUtil.isExternalStorageReadable() && StateUtil.isExternalStorageWritable()){

                    try{
                        View view = findViewById(R.id.show_content);

                        // The share button is hidden while the card is drawn so it does not appear
                        // in the image, then shown again right after draw.
                        findViewById(R.id.show_share).setVisibility(View.INVISIBLE);
                        // The bitmap matches the view's laid-out size at 4 bytes per pixel with
                        // ARGB_8888; for example, 1080×1600 takes about 6.9 MB. Any exception in
                        // this block, such as a zero-sized view, ends in the failure toast.
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        view.draw(canvas);
                        findViewById(R.id.show_share).setVisibility(View.VISIBLE);

                        // The app's own external files directory is used; mkdirs makes sure it
                        // exists before the file is written.
                        File file = QrShareActivity.this.getExternalFilesDir(null);
                        file.mkdirs();

                        // The same file name is used each time, so every share overwrites the
                        // previous snapshot.
                        file = new File(file,"share.png");
                        FileOutputStream outputStream = new FileOutputStream(file);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                        outputStream.close();

                        //有了图片了
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*" );
                        // The intent carries FLAG_ACTIVITY_NEW_TASK together with
                        // FLAG_GRANT_PERSISTABLE_URI_PERMISSION.
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        share.putExtra("Kdescription",getString(R.string.share_sub_run));
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        // The chooser lets the user pick the receiving app instead of sending the
                        // image to a default handler.
                        startActivity(Intent.createChooser(share, "分享" ));
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(BaseApplication.getContext(),"分享失败",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(BaseApplication.getContext(),"内存卡不可用，无法分享",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //点击图片，随机图片
        bgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap draws a new random pair the same way as initBasicData; the same
                // background can come up again.
                int index = (int) (Math.random() * images.length);
                if(Build.VERSION.SDK_INT > 21){
                    getWindow().setStatusBarColor(colors[index]);
                }
                bgImageView.setImageResource(images[index]);
            }
        });
    }

    /**
     * Loads the user's QR image URL and draws it into show_img. Errors are printed and shown as a
     * timeout toast.
     */
    private void requestData(){
        ImageView qrImage = (ImageView) findViewById(R.id.show_img);

        RequestHelper requestHelper = new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        requestHelper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(),BaseApplication.getKey(),getString(R.string.slink_data_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        JSONObject respData = topBean.getResponse().optJSONObject("respData");

                        String qr = respData.optString("user_qrcode_img");
                        // An empty URL skips loading, so the view keeps its layout image.
                        // Otherwise Picasso bypasses its memory cache for this load and shows
                        // download_qr if the load fails.
                        if(! TextUtils.isEmpty(respData.optString("user_qrcode_img"))){
                            Picasso.with(QrShareActivity.this)
                                    .load(qr)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .error(R.drawable.download_qr)
                                    .into(qrImage);
                        }
                    }
                });
    }

    /**
     * The up arrow closes the screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
