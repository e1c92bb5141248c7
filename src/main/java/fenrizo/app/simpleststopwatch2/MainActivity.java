/*
 * Runs a single-screen stopwatch whose digits sit on a colored background shape that the user can
 * restyle. onCreate builds the color tables, the palette strips, the shape picker and the toggles.
 * onResume reapplies the saved background color, digit shade and shape through bm. Taps on the
 * digits start or stop a CountDownTimer whose ticks pass the elapsed time to correction for
 * display. Every handler shares one SharedPreferences file through SP and its editor SPE, and
 * orientation-sensor events rotate the digits while the activity is resumed.
 */
package fenrizo.app.simpleststopwatch2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * The activity is its own click, long-click and sensor listener, so onClick dispatches on the view
 * id and onSensorChanged receives the orientation events registered in onResume.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, SensorEventListener {
    /**
     * Side length in pixels of the square digit area and of every bitmap bm builds: the shorter
     * display side minus 4, so a 1080×1920 screen gives 1076.
     */
    int size;

    //строковый параметр для обозначения тега (например "W")
    static final String TAG = "SIMPLEST_STOPWATCH_2";

    /**
     * Called at the start of onCreate, before the layout is set.
     */
    private void initializeCalldorado() {
        Calldorado.startCalldorado(MainActivity.this);
    }

    //объявление значений для стартового окна
    TextView tv_digits;
    TextView tv_button;
    TextView tv_title;
    TextView tv_grab;
    FrameLayout FLDayMode;
    /**
     * The current timer; each set call replaces it, and it is cancelled on stop and in onDestroy.
     */
    CountDownTimer CDT;
    /**
     * Countdown length handed to set: 3600*1000*24 = 86,400,000 ms, one day. onTick subtracts the
     * remaining time from it to get the elapsed time, and the long cast keeps the product in long
     * arithmetic.
     */
    Long time = (long)3600*1000*24;

    //код для поворота экрана
    SensorManager sensorManager;
    Sensor mOrientation;
    /**
     * The previous event's first orientation value, used only to compute the logged diff.
     */
    float sensorTempValue;

    //код для сохранения
    int running;
    /**
     * Total elapsed milliseconds since the last reset, across all runs; set captures it as the
     * base for the next run and onLongClick zeroes it.
     */
    Long current_time;
    /**
     * Copy of current_time taken at the moment of stopping.
     */
    Long time_on_stop;
    Long last_saved;    //скорее всего не нужно, но все же...
    /**
     * Mirrors current_time on every tick.
     */
    Long buffer;

    //код для сохранения настроек приложения
    SharedPreferences SP;
    SharedPreferences.Editor SPE;
    Boolean donated;
    Boolean comment;
    /**
     * True while shape 3 is selected; it keeps the day/night toggle hidden when the settings block
     * opens.
     */
    Boolean fullScreen;
    /**
     * Tracks whether the extra settings block is shown; each tv_grab tap flips it.
     */
    Boolean customBlockVisible;
    /**
     * True for a white root background and false for black; bm also reads it for the surroundings
     * of shapes 0–2.
     */
    Boolean dayMode;
    //код для блока выбора цвета и изменения размеров, а также установки фона цвета
    LinearLayout ll_BGColor;
    LinearLayout ll_DigitalColor;
    LinearLayout ll_Shape;
    LinearLayout ll_customBlock;     //дополнительные настройки приложения
    //плотность и размеры экрана
    int dpi;
    int display_height;
    int display_width;
    int[] BGColorArray;         //массив из 360 элементов для палитры фона
    int[] DigitsColorArray;     //массив из 15 элементов для цвета цифр
    /**
     * Ranges 0–359 and equals the id of the tapped palette strip; onResume loads it with a default
     * of 195.
     */
    int col_n;                  //код для цвета фона цифр
    int col_d;                  //код для цвета самих цифр
    RelativeLayout RLMain;      //главный фон

    //блок размера и формы
    int shape;                          //текущая форма
    int textSize;                       //размер шрифта цифр
    int[] ShapeArray = {0,1,2,3};       //массив форм. 0-квадрат, 1-круг, 2-кв. скругл.углы, 3-весь экран



    //************************************* Конец переменных************************************************


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeCalldorado();
        Fabric.with(this, new Crashlytics());

    //cкрытие верхних бар устройства на Android ниже 16
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
            // Below API 16 the legacy fullscreen flag hides the bars; on newer releases the system
            // UI flags are reset just below instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.main);

        //сброс флагов системного интерфейса
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        //скрываем основной ActionBar
        ActionBar ab = getActionBar();
        // getActionBar returns null when the theme has no action bar, hence the check before
        // hiding.
        if (ab!=null)
            ab.hide();


    //КОД ДЛЯ АКСЕЛЕРОМЕТРА
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mOrientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorTempValue = 0;    //инициализация 1-ой переменной акселерометра
        comment = false;        //код для сохранения значения



    //КОД ДЛЯ УПРАВЛЕНИЯ БЛОКОМ ДИАЛОГОВЫХ ОКОН НАСТРОЕК
        SP = getSharedPreferences(TAG, MODE_PRIVATE);
        SPE = SP.edit();
        if (!SP.getBoolean("donated", false)){ //если указано что "пожертвовал", то код не выполняется
            // The default of 6 exceeds 5, so the dialog shows on the first start. After the reset
            // to 0, each onCreate adds one, and the dialog returns on the seventh creation.
            int i= SP.getInt("donation_count", 6);
            if (i>5){
                SPE.putInt("donation_count", 0);
                SPE.apply();
                Fdialog();
            }
            else{
                SPE.putInt("donation_count", i+1);
                SPE.apply();
            }
        }

    //КОД ДЛЯ РАСПОЗНАВАНИЯ РАЗМЕРОВ И РАЗРЕШЕНИЯ ЭКРАНА УСТРОЙСТВА И ЧИСЛА ЦВЕТОВ
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        this.dpi = metrics.densityDpi;
        // Raw display size in pixels, taken from the default display.
        this.display_height = display.getHeight();
        this.display_width = display.getWidth();
        if (display_height>display_width)
            size = display_width-4;        //минус 4, для рамочки. Пока рамочки нет :)
        else
            size = display_height-4;        //минус 4, для рамочки. Пока рамочки нет :)
        // The integer division runs before the multiply: size 1076 at 480 dpi gives 1076/480 = 2,
        // then 80 as the text size in sp.
        textSize = size/dpi*40;

        BGColorArray = new int[360];    //массив: 0-цвет красный, 180 - голубой и 360 - снова красный
        for (int i=0;i<360;i++){
            // Hue equals the index, so the palette goes once around the hue circle while the
            // saturation and value arguments stay fixed.
            float hsv[] = new float[]{i,80,100};  //hsv - параметры цвета (тонов 360)
            BGColorArray[i] = Color.HSVToColor(hsv);     //перевод из hsv в формат rgb
        }
        DigitsColorArray = new int[15]; // массив оттенков серого: 0 - белый

        for (int i=0;i<15;i++){
            // Each step darkens by 16: index 0 is white (255) and index 14 is 255-224 = 31, a dark
            // gray.
            DigitsColorArray[i] = Color.rgb(255-i*16, 255-i*16, 255-i*16);
        }
    //инициализация дневного/ночного режима
        dayMode = SP.getBoolean("dayMode", true);
    //инициализация fullScreen/окно
        fullScreen = SP.getBoolean("fullScreen", false);

            RLMain = (RelativeLayout) findViewById(R.id.RL_main);
        if (dayMode){
            RLMain.setBackgroundColor(Color.WHITE);
        }
        else{
            RLMain.setBackgroundColor(Color.BLACK);
        }

        FLDayMode = (FrameLayout) findViewById(R.id.FLDayMode);
        // The day/night toggle icon is a 60×60 dark gray circle of radius 60/2.2. An arc from 90°
        // sweeping 180° paints its left half light gray.
        Bitmap bmDayMode = Bitmap.createBitmap(60,60, Bitmap.Config.ARGB_8888);
        Canvas canvDayMode = new Canvas(bmDayMode);
        Paint paintDayMode = new Paint();
        paintDayMode.setColor(Color.DKGRAY);
        paintDayMode.setAntiAlias(true);
        canvDayMode.drawCircle(30,30,27.272726f, paintDayMode);
        paintDayMode = new Paint();
        paintDayMode.setColor(Color.LTGRAY);
        paintDayMode.setAntiAlias(true);
        RectF rf = new RectF();
        rf.set(30-60 /2.2f,30-60/2.2f,30+60/2.2f,30+60/2.2f);
        canvDayMode.drawArc(rf, 90, 180, true, paintDayMode);
        FLDayMode.setBackgroundDrawable(new BitmapDrawable(getResources(), bmDayMode));
        FLDayMode.setOnClickListener(this);
        // Starts hidden; tv_grab shows it when the settings block opens.
        FLDayMode.setVisibility(View.INVISIBLE);

    //инициализация и размер цифр
        tv_digits = (TextView) findViewById(R.id.tv_digits);
        tv_digits.setOnClickListener(this);
        tv_digits.setOnLongClickListener(this);
        tv_digits.setTextSize(textSize);

    //инициализация параметров общей кнопки
        tv_button = (TextView) findViewById(R.id.tv_button);
        tv_button.setOnClickListener(this);

    //инициализация кнопки txt
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);

    //инициализация бегунка для вызова блока дополнительных настроек
        tv_grab = (TextView) findViewById(R.id.tv_grab);
        tv_grab.setOnClickListener(this);


    //код для цвета фона цифр
        ll_BGColor = (LinearLayout) findViewById(R.id.ll_BGColor);
        ll_DigitalColor = (LinearLayout) findViewById(R.id.ll_DigitalColor);
        ll_Shape = (LinearLayout)findViewById(R.id.ll_shape);
        for (int i=0;i<360;i++){
            LinearLayout ll = new LinearLayout(this);
            // Each strip is display_width/360 pixels wide (3 on a 1080-wide screen) with weight 1,
            // so the layout shares the leftover space equally among all 360 strips.
            ll.setLayoutParams(new LinearLayout.LayoutParams(display_width/360, convertDpToPixel(30,this), 1f));
            ll.setBackgroundColor(BGColorArray[i]);
            // The id doubles as the color index; the listener reads it back with getId instead of
            // capturing i.
            ll.setId(i);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    col_n = v.getId();
                    // Rebuilds the whole background bitmap with the current shape, then saves the
                    // index with commit, which writes synchronously.
                    tv_digits.setBackgroundDrawable(new BitmapDrawable(getResources(),bm(shape, size, col_n)));
                    SPE.putInt("color", col_n);
                    SPE.commit();
                }
            });
            ll_BGColor.addView(ll);
        }
        for (int i=0;i<15;i++){
            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(new LinearLayout.LayoutParams(display_width/15, convertDpToPixel(30, this), 1f));
            ll.setBackgroundColor(DigitsColorArray[i]);
            ll.setId(i);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    col_d = v.getId();
                    // The digits and the grab handle share the chosen gray.
                    tv_digits.setTextColor(DigitsColorArray[col_d]);
                    tv_grab.setTextColor(DigitsColorArray[col_d]);
                    SPE.putInt("digitsColor", col_d);
                    SPE.commit();
                }
            });
            ll_DigitalColor.addView(ll);
        }
        // Builds one 30dp icon per shape index, matching what bm draws for that index: 0 a square,
        // 1 a circle, 2 a rounded square, 3 a rounded square with a light inner circle.
        for (int i=0;i<4;i++){
            LinearLayout ll = new LinearLayout(this);
            RectF rf2 = new RectF();
            rf2.set(0,0,convertDpToPixel(30,this),convertDpToPixel(30,this));
            Bitmap bm = Bitmap.createBitmap(convertDpToPixel(30,this), convertDpToPixel(30,this), Bitmap.Config.ARGB_8888);
            Canvas canv = new Canvas(bm);
            Paint paint = new Paint();
            paint.setColor(Color.DKGRAY);
            paint.setAntiAlias(true);
            ll.setLayoutParams(new LinearLayout.LayoutParams(60, convertDpToPixel(30, this), 1f));
            ImageView img = new ImageView(this);
            img.setImageBitmap(bm);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, convertDpToPixel(30, this), 1f);
            params.gravity = Gravity.CENTER;
            img.setLayoutParams(params);
            if (i==1) {
                canv.drawCircle(convertDpToPixel(15, this), convertDpToPixel(15, this), convertDpToPixel(15, this), paint);
            }
            if (i==2){
                canv.drawRoundRect(rf2,convertDpToPixel(5, this),convertDpToPixel(5, this),paint);
            }
            if (i==0) {
                canv.drawRect(rf2, paint);
            }
            if (i==3){
                RectF rf3 = new RectF();
                rf3.set(convertDpToPixel(5, this),convertDpToPixel(5, this),convertDpToPixel(25, this), convertDpToPixel(25, this));
                Paint paint2 = new Paint();
                paint2.setColor(Color.LTGRAY);
                paint2.setAntiAlias(true);
                canv.drawRoundRect(rf2, convertDpToPixel(5, this), convertDpToPixel(5, this), paint);
                canv.drawCircle(convertDpToPixel(15, this), convertDpToPixel(15, this), convertDpToPixel(13, this), paint2);
            }

            ll.setId(i);
            ll.addView(img);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shape = v.getId();
                    tv_digits.setBackgroundDrawable(new BitmapDrawable(getResources(), bm(shape, size, col_n)));
                    // For shape 3, bm paints the root layout in the palette color instead of the
                    // day/night color. The toggle is therefore hidden and fullScreen is saved as
                    // true.
                    if (shape==3){
                        FLDayMode.setVisibility(View.INVISIBLE);
                        fullScreen = true;
                    }
                    else{
                        FLDayMode.setVisibility(View.VISIBLE);
                        fullScreen = false;
                    }
                    SPE.putBoolean("fullScreen", fullScreen);
                    SPE.putInt("shape", shape);
                    SPE.commit();
                }
            });
            ll_Shape.addView(ll);
        }

//инициализация кнопки блока дополнительных настроек
        ll_customBlock = (LinearLayout)findViewById(R.id.ll_custom_block);
        // The settings block starts collapsed on every creation, whatever its earlier state; the
        // "V" marks the collapsed handle.
        ll_customBlock.setVisibility(View.GONE);
        customBlockVisible = false;

        tv_grab.setText("V");
        Bitmap bm = Bitmap.createBitmap(convertDpToPixel(35,this), convertDpToPixel(17, this), Bitmap.Config.ARGB_8888);
        Canvas canv = new Canvas(bm);
        Paint paint = new Paint();
        // The alpha argument is the pixel count of 17dp, for example 51 at 480 dpi, which gives a
        // translucent black.
        paint.setColor(Color.argb(convertDpToPixel(17, this),0,0,0));
        paint.setAntiAlias(true);
        // The circle is centered on the top edge of a 35×17dp bitmap, so only its lower half
        // shows, as a tab behind the handle text.
        canv.drawCircle(convertDpToPixel(17, this), 0, convertDpToPixel(17, this),paint);
        tv_grab.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));

    //инициализация переменных сохранения
        running=0;
        current_time = 0L;

    }

//    конец onCreate----------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Scales by densityDpi/160 and truncates toward zero: 30dp at 480 dpi gives 90 px, and 5dp at
     * 240 dpi gives 7 (7.5 truncated).
     */
    public int convertDpToPixel(int dp, Context context){

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /**
     * Inverse of convertDpToPixel, without truncation.
     */
    public static float convertPixelsToDp(float px, Context context){

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings1:

                // Opens the settings screen of the caller-info library in a fresh task that is
                // kept out of the recents list.
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                break;

            case R.id.action_settings2:
                // Opens the terms page in a browser through an implicit VIEW intent.
                Intent termsIntent = new Intent();
                termsIntent.setAction("android.intent.action.VIEW");
                termsIntent.addCategory("android.intent.category.BROWSABLE");
                termsIntent.setData(Uri.parse("http://ciamedia.com/general-terms-conditions/"));
                startActivity(termsIntent);
                break;

            // Items not handled here go to the superclass; handled ones break out and return true.
            default: return super.onOptionsItemSelected(item);
        }

        return true;
    }

//    ИНИЦИАЛИЗАЦИЯ СОХРАНЕННЫХ ПАРАМЕТРОВ ПРИЛОЖЕНИЯ--------------------
    @Override
    public void onResume() {

        super.onResume();
        // Registered here and removed in onPause, so orientation events arrive only while the
        // activity is in front.
        sensorManager.registerListener(this, mOrientation,
                SensorManager.SENSOR_DELAY_NORMAL);//здесь регистрируется что прил. использует датчик ориентации

        // First-run defaults are palette index 195, white digits (index 0) and the circle shape
        // (1).
        col_n = SP.getInt("color", 195);
        col_d = SP.getInt("digitsColor", 0);
        shape = SP.getInt("shape", 1);
        comment = SP.getBoolean("comment", false);


        tv_grab.setTextColor(DigitsColorArray[col_d]);
        // Four fifths of size: 1076 gives 1076 - 215 = 861 px, leaving a margin inside the shape
        // drawn on the full-size bitmap.
        tv_digits.setHeight(size-size/5);               //заранее установлена нехватка шрифта на 1/5
        tv_digits.setWidth(size-size/5);                //заранее установлена нехватка шрифта на 1/5
        tv_digits.setTextColor(DigitsColorArray[col_d]);
        // bm also repaints RLMain as a side effect.
        tv_digits.setBackgroundDrawable(new BitmapDrawable(getResources(), bm(shape, size, col_n)));
    }

    /**
     * Draws the shape for index shape in palette color col_n on a transparent size×size bitmap. As
     * a side effect it sets RLMain's background: the day/night color for shapes 0–2, or the
     * palette color itself for shape 3, which leaves the bitmap empty. Callers install the result
     * as the digits background.
     */
    public Bitmap bm(int shape, int size, int col_n){       //создает форму и сохраняет его в bimap
        Bitmap bm = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
        Canvas canv = new Canvas(bm);
        Paint paint = new Paint();
        int BGNoFullScreen;
        if (dayMode){
            BGNoFullScreen = Color.WHITE;
        }
        else{
            BGNoFullScreen = Color.BLACK;
        }

        paint.setColor(BGColorArray[col_n]);
        paint.setAntiAlias(true);
        RectF rf = new RectF();
        // An inset square centered in the bitmap: with size 1076 the center is 538 and the
        // half-side is 1076/2.2 ≈ 489.1, so the square spans about 48.9 to 1027.1 on both axes.
        rf.set(size/2-size/2.2f,size/2-size/2.2f,size/2+size/2.2f,size/2+size/2.2f);//RectF(float left, float top, float right, float bottom)
        if (ShapeArray[shape] ==1){
            canv.drawCircle(size/2,size/2,size/2.2f, paint);
            RLMain.setBackgroundColor(BGNoFullScreen);
        }
        if (ShapeArray[shape] ==2){
            // The corner radius size/20 uses integer division, so 1076 gives 53.
            canv.drawRoundRect(rf,size/20,size/20,paint);
            RLMain.setBackgroundColor(BGNoFullScreen);
        }
        if (ShapeArray[shape] ==0) {
            canv.drawRect(rf, paint);
            RLMain.setBackgroundColor(BGNoFullScreen);
        }
        if (ShapeArray[shape] ==3) {
            RLMain.setBackgroundColor(BGColorArray[col_n]);
        }
        return bm;
    }

//    ИНИЦИАЛИЗАЦИЯ ОСНОВНЫХ МЕТОДОВ ОБРАБОТКИ--------------------------
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.FLDayMode:
                // Flips the root color directly. bm reads the new dayMode the next time it runs,
                // so later shape or color changes keep this mode.
                if (dayMode){
                    RLMain.setBackgroundColor(Color.BLACK);
                }
                else{
                    RLMain.setBackgroundColor(Color.WHITE);
                }
                dayMode=!dayMode;
                SPE.putBoolean("dayMode", dayMode);
                SPE.commit();
                break;

            case R.id.tv_grab:
                // Collapsing hides the block, the action bar and the day/night toggle. Expanding
                // shows the block and the action bar, and shows the toggle only when not full
                // screen, because shape 3 colors the whole root.
                if (customBlockVisible){
                    ll_customBlock.setVisibility(View.GONE);

                    if (getActionBar()!=null){
                        getActionBar().hide();
                    }
                    FLDayMode.setVisibility(View.INVISIBLE);
                    tv_grab.setText("V");
                }
                else{
                    ll_customBlock.setVisibility(View.VISIBLE);

                    if (getActionBar()!=null){
                        getActionBar().show();
                    }
                    if (!fullScreen)
                        FLDayMode.setVisibility(View.VISIBLE);
                    tv_grab.setText("^");
                }
                customBlockVisible=!customBlockVisible;
                break;


            case R.id.tv_digits:
                // running is 1 while the watch runs and 0 while stopped. Starting builds a new timer
                // from the current total and keeps the screen on until stopped.
                if (running==0) {
                    set(time);
                    running = 1;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else

                    if (running == 1) {
                    if (CDT != null)
                        CDT.cancel();
                    // current_time is left as is, so the next start resumes from this total.
                    time_on_stop = current_time;
                    running = 0;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
        }
    }

    /**
     * Starts a fresh CountDownTimer of s milliseconds that ticks every 10 ms. buf freezes the
     * total at the moment of starting, so each tick adds the time elapsed in this run to the
     * earlier total. For example, with buf 5000 after 1500 ms, millisUntilFinished is time-1500
     * and current_time becomes 6500. The formula uses the field time, so the caller passes time as
     * s.
     */
    public void set(long s){
        final long buf = current_time;
        CDT = new CountDownTimer(s,10) {

            @Override
            public void onFinish() {
                // When the one-day countdown ends, the same timer is started again.
                CDT.start();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                current_time = time-millisUntilFinished+buf;
                tv_digits.setText(correction(current_time));
                buffer = current_time;
                // Wall-clock time of the latest tick.
                last_saved = System.currentTimeMillis();
            }
        };
        CDT.start();
    }

    /**
     * Formats milliseconds as mm:ss.cc and drops hours through the minutes modulo. For example,
     * 3,723,450 ms gives 62 minutes, shown as 2; 3723 % 60 = 3 seconds; and 450/10 = 45
     * hundredths, so the result is "02:03.45". Each part is padded to two digits.
     */
    public String correction(long c){
        String mn, ss, ms;
        int minutes;
        if (c/1000/60>59)
            minutes = (int)(c/1000/60)%60;
        else
            minutes = (int)(c/1000/60);
        mn = String.valueOf(minutes);
        if (mn.length()==1) mn ="0"+mn;
        ss = String.valueOf(c/1000%60);
        if (ss.length()==1) ss ="0"+ss;
        ms = String.valueOf(c%1000/10);
        if (ms.length()==1) ms ="0"+ms;
        return mn+":"+ss+"."+ms;
    }

    //диалоговое окно
    public void Fdialog(){

        // The dialog body is the about string inside a padded scroll view, so long text stays
        // reachable.
        TextView about = new TextView(this);
        about.setText(this.getResources().getString(R.string.about));
        about.setTextColor(Color.BLACK);
        ScrollView sv = new ScrollView(this);
        int p = convertDpToPixel(16,this);
        sv.setPadding(p,p,p,p);
        sv.addView(about);


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("");
        dialogBuilder.setView(sv);

        // Если выбрал "Rate"
        dialogBuilder.setNegativeButton(this.getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //установить флаг чтобы снова не высвечивалось окно
                comment = true;
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=fenrizo.app.simpleststopwatch2")));
                SPE.putBoolean("comment", comment);
                SPE.commit();
            }
        });
        // Если выбрал "Later"
        dialogBuilder.setNeutralButton(this.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Later leaves donated false, so the launch counter keeps bringing the dialog
                // back.
                SPE.putBoolean("donated", false);
                SPE.commit();
                // Cancels only while the activity is not finishing, and ignores an
                // IllegalArgumentException thrown by cancel.
                if (dialog != null && MainActivity.this != null && !MainActivity.this.isFinishing()){
                    try{
                        dialog.cancel();
                    }
                    catch (final IllegalArgumentException e) {
                    }
                }
            }
        });
        // Если выбрал "Donate"
        dialogBuilder.setPositiveButton(this.getResources().getString(R.string.donate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //установить флаг чтобы больше не показывало данное диалоговое окно
                SPE.putBoolean("donated", true);
                SPE.commit();
                // Opens the donation page in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID")));
                if (dialog != null && MainActivity.this != null && !MainActivity.this.isFinishing()){
                    try{
                        dialog.cancel();
                    }
                    catch (final IllegalArgumentException e) {
                    }
                }
            }
        });

        dialogBuilder.show();
    }

    @Override
    public boolean onLongClick(View v) {//Обработчик длинного нажатия
        // The reset applies only while stopped. Returning true consumes the press, so no click is
        // delivered after it.
        if (running==0) {
            tv_digits.setText("00:00.00");
            current_time = 0L;
            running=0;
        }
        return true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops sensor delivery while the activity is paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy(){
        // A running timer would keep ticking and restarting after the activity is gone.
        if (CDT != null)
            CDT.cancel();
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {



        // The orientation sensor reports azimuth, pitch and roll in degrees in values 0 to 2.
        float x = event.values[0]; //слева уменьш, справа увелич
        float y = event.values[1]; //перевернуто уменьш, вверх поэтому увелич, лицом к себе увел, от себя уменьш
        float z = event.values[2]; //от себя уменьшается


        float diff = Math.abs(sensorTempValue)-Math.abs(event.values[0]);

        // Rotates the digits by the third orientation value: upright between -42 and 42, 90° at 48
        // and above, and 270° at -48 and below. Values in the gaps between 42 and 48 keep the
        // current rotation, so z = 45 changes nothing and readings near a threshold don't flip the
        // digits back and forth.
        if (z<42 & z>-42){
            tv_digits.setRotation(0);
        }             //0
        if (z>=48){tv_digits.setRotation(90);}                    //90
        if (z<=-48){tv_digits.setRotation(270);}                    //270

        // Logs all three values and the diff on every event.
        Log.i("   | x= " + x + "|  y= " + y + "|  z= " + z + "|", "diff = "+Math.abs(diff));
        // Saves values[0] for the next event's diff.
        sensorTempValue = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
