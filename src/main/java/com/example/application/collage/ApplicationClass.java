/*
 * Sets up process-wide state when the application starts. It measures the screen once, keeping the
 * diagonal in inches, a UI scale factor and the pixel width and height in public fields. It then
 * configures the shared ImageLoader singleton with default display options. onCreate must assign
 * context first, because calculateInInch reads it.
 */
package com.example.application.collage;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ApplicationClass extends Application {
    public double screenInches;
    public float scale,WIDTH,HEIGHT;
    Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        this.context=getApplicationContext();
        // Besides returning the diagonal, this call fills scale, WIDTH and HEIGHT.
        screenInches=calculateInInch();
        initIL();
    }



    public double calculateInInch(){
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(outMetrics);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x;

        // Diagonal in inches decides the UI scale factor
        x = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
        x/=dm.densityDpi;

        // The diagonal picks the multiplier on density: up to 6 inches keeps it, above 6 up to 9
        // gives 1.5×, and above 9 gives 2×. For example, 1600×2560 pixels at 320 dpi gives about
        // 9.43 inches, so a density of 2.0 becomes a scale of 4.0.
        scale=dm.density;
        if (x>9){
            scale=dm.density*2;
        }else if (x>6){
            scale=(float)(dm.density*1.5);
        }


        int dens=outMetrics.densityDpi;
        double wi=(double)outMetrics.widthPixels/dens;
        double hi=(double)outMetrics.heightPixels/dens;
        wi = Math.pow(wi, 2);
        hi = Math.pow(hi, 2);
        WIDTH=dm.widthPixels;
        HEIGHT=dm.heightPixels;
        // The returned diagonal uses the default display's metrics, not dm, and is the value
        // stored in screenInches.
        x = Math.sqrt(wi+hi);
        return x;
    }

    private void initIL(){
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoader.getInstance().init(builder.build());
    }

}
