/*
 * Drives a compass screen from the device orientation sensor. Each heading rotates a compass
 * image, and at most once per 200 ms the whole-degree heading and a compass-point name are written
 * to two text views. A navigation drawer offers four background colours; the choice is saved as an
 * int under "main_bg" in the "compass" preferences and reapplied in onCreate. The sensor listener
 * is registered in onResume and removed in onPause, so headings arrive only while the activity is
 * in the foreground. initView must run before initEvent and setMainBg, because both use the views
 * it looks up.
 */
package com.caldatia.compass.travel;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    private String TAG = "MainActivity";
    private TextView tv_direction;
    private TextView tv_direction_degree;
    private ImageView imageView;
    private SensorManager manager;
    private Sensor sensor;
    /**
     * Replaced by a new instance at the end of onCreate; whichever instance is current is the one
     * onResume registers and onPause unregisters.
     */
    private SensorListener listener = new SensorListener();
    /**
     * Reused for every displayed reading, cleared with setLength(0) instead of reallocated.
     */
    private StringBuffer sbDegree; //记录角度的StringBuffer
    /**
     * Epoch milliseconds of the last text update; starting at 0 lets the first reading pass the
     * 200 ms check.
     */
    private long lastTimeMillis = 0;

    private ImageView main_menu;
    private DrawerLayout mDrawer;
    private NavigationView navigation_view;
    private TextView tv_version;

    private LinearLayout ll_main_container;

    private SharedPreferences sp;

    private static final String MAIN_BG="main_bg";

    /**
     * Expected range 0–3; any other value is still saved, but setMainBg leaves the background
     * unchanged for it.
     */
    private int mainBackgroundTag=0;

    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Answers(),new Crashlytics());
        setContentView(R.layout.main_navigation_drawer);

        sbDegree = new StringBuffer();
        sp = getSharedPreferences("compass", MODE_PRIVATE);
        // Falls back to 0, the default colour, when nothing has been saved yet.
        mainBackgroundTag=sp.getInt(MAIN_BG,0);

        initView();
        initEvent();

        // Must come after initView, since it needs ll_main_container.
        setMainBg(mainBackgroundTag);

        //get the sensor service
        manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //get the direction sensor
        sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        listener = new SensorListener();
    }

    private void initView() {
        mDrawer = findViewById(R.id.drawer);
        navigation_view = findViewById(R.id.navigation_view);
        ll_main_container = findViewById(R.id.ll_main_container);
        // A null tint list shows the menu icons in their own colours instead of a uniform tint.
        navigation_view.setItemIconTintList(null);

        main_menu = findViewById(R.id.main_menu);
        tv_direction = findViewById(R.id.tv_direction);
        tv_direction_degree = findViewById(R.id.tv_direction_degree);
        imageView = findViewById(R.id.imageView);

        // 获取headerview中的版本号
        tv_version = navigation_view.getHeaderView(0).findViewById(R.id.tv_version);
        // Produces the app name followed by "（V", the version name and "）".
        tv_version.setText(getResources().getString(R.string.app_name)+"（V"+ VersionUtil.getAppVersionName(this)+"）");

    }

    private void initEvent() {
        main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer only when it is closed, so a repeated tap does nothing.
                if(!mDrawer.isDrawerOpen(navigation_view)) {
                    mDrawer.openDrawer(navigation_view);
                }
            }
        });

        navigation_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // An unmatched item id leaves mainBackgroundTag as it was, so the current
                // background is reapplied and saved again.
                switch (item.getItemId()){
                    case R.id.menu_main_bg_defalt:
                        mainBackgroundTag=0;
                        break;
                    case R.id.menu_main_bg_1:
                        mainBackgroundTag=1;
                        break;
                    case R.id.menu_main_bg_2:
                        mainBackgroundTag=2;
                        break;
                    case R.id.menu_main_bg_3:
                        mainBackgroundTag=3;
                        break;
                }

                setMainBg(mainBackgroundTag);

                SharedPreferences.Editor editor=sp.edit();
                editor.putInt(MAIN_BG,mainBackgroundTag);
                // commit writes synchronously, so the choice is on disk before the drawer closes.
                editor.commit();

                mDrawer.closeDrawers();

                return true;
            }
        });
    }

    @TargetApi(23)
    private void setMainBg(int tag) {
        // Tags outside 0–3 match no case and keep whatever background is showing.
        switch (tag){
            case 0:
                ll_main_container.setBackgroundResource(R.color.main_bg_defalt);
                break;
            case 1:
                ll_main_container.setBackgroundResource(R.color.main_bg_light_red);
                break;
            case 2:
                ll_main_container.setBackgroundResource(R.color.main_bg_light_blue);
                break;
            case 3:
                ll_main_container.setBackgroundResource(R.color.main_bg_light_green);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //register Sensor Listener
        manager.registerListener(listener, sensor,SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //unregister Sensor Listener
        manager.unregisterListener(listener);
    }

    private final class SensorListener implements SensorEventListener {

        /**
         * Holds the negated previous heading, so each animation starts where the last one stopped;
         * 0 means the image starts unrotated.
         */
        private float predegree = 0;

        public void onSensorChanged(SensorEvent event) {
            // For TYPE_ORIENTATION, values[0] is the azimuth in degrees from 0 up to 360, measured
            // clockwise from north.
            float degree = event.values[0];
            //创建旋转动画（反向转过degree度）
            RotateAnimation animation = new RotateAnimation(predegree, -degree,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            //设置动画时长
            animation.setDuration(200);
            //动画结束后停在该角度
            animation.setFillAfter(true);
            //开始动画
            imageView.startAnimation(animation);

            predegree = -degree;

            // The animation runs on every event, but the text is refreshed only when more than 200
            // ms have passed since the last refresh.
            if(!intervalTimeLessThan200Millis()) {
                sbDegree.setLength(0);
                // The int cast truncates, so 123.8 is shown as "（123°）".
                sbDegree.append("（").append((int) degree).append("°）");
                tv_direction_degree.setText(sbDegree.toString());
                tv_direction.setText(getDirection(degree));
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * 判断间隔时间是否小于200毫秒
     */
    private boolean intervalTimeLessThan200Millis() {
        // Resets the timestamp only when it returns false, so each call that passes starts a new
        // 200 ms window; a gap of exactly 200 ms still counts as too soon.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTimeMillis > 200) {
            lastTimeMillis = currentTimeMillis;
            return false;
        } else {
            return true;
        }
    }

    /**
     * 北：337.5°-22.5°
     * 东北：22.5°-67.5°
     * 东：67.5°-112.5°
     * 东南：112.5°-157.5°
     * 南：157.5°-202.5°
     * 西南：202.5°-247.5°
     * 西：247.5°-292.5°
     * 西北：292.5°-337.5°
     */
    public String getDirection(float x) {
        String direction;

        // Each range includes its lower bound and excludes its upper bound, following the table
        // above; anything not caught falls to the final branch, so 350 and 10 both give the north
        // string, while exactly 22.5 gives the first one.
        if (22.5 <= x && x < 67.5) {
            direction = getResources().getString(R.string.direction_en);
        } else if (67.5 <= x && x < 112.5) {
            direction = getResources().getString(R.string.direction_e);
        } else if (112.5 <= x && x < 157.5) {
            direction = getResources().getString(R.string.direction_es);
        } else if (157.5 <= x && x < 202.5) {
            direction = getResources().getString(R.string.direction_s);
        } else if (202.5 <= x && x < 247.5) {
            direction = getResources().getString(R.string.direction_ws);
        } else if (247.5 <= x && x < 292.5) {
            direction = getResources().getString(R.string.direction_w);
        } else if (292.5 <= x && x < 337.5) {
            direction = getResources().getString(R.string.direction_wn);
        } else {
            direction = getResources().getString(R.string.direction_n);
        }

        return direction;
    }
}
