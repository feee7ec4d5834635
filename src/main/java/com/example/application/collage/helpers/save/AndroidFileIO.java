package com.example.application.collage.helpers.save;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidFileIO implements FileIO {
    private AssetManager assets;
    //------path to the device's external storage
   private String externalStoragePath;
    public AndroidFileIO(Context context) {
        assets = context.getAssets();
        //------path to the device's external storage
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getApplicationName(context) + File.separator;
    }
    //gets the application name, which names the app folder
    public static String getApplicationName(Context context) {
        // labelRes is 0 when the label is a literal string, and getString(0) then throws.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    public boolean fileExist(String name) {
        File file = new File(externalStoragePath + name);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }


    //     Return the File for the given name in the app folder
    public  File returnFile(String name){
        return new File(externalStoragePath + name);
    }

   //----opens a file in the assets folder as a stream for reading
    public InputStream readAsset(String fileName) throws IOException {
        return assets.open(fileName);
    }

  //----opens a file in the app folder on external storage as a stream for reading
    public InputStream readFile(String fileName) throws IOException {
        return new FileInputStream(externalStoragePath + fileName);
    }

//----writes to external storage
    public OutputStream writeFile(String fileName) throws IOException {
        // This replaces any existing file, and creates the app folder when it is missing.
        new File(externalStoragePath).mkdirs();
        return new FileOutputStream(externalStoragePath + fileName);
    }
}
