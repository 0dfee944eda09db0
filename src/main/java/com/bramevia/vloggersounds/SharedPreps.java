/*
 * Keeps the app's few settings in a private preferences file named "ofDB": the download count, the
 * current sound name and size text, and the next action for the download page's button. One shared
 * instance is built on the first getInstance call. Each setter applies its change at once to the
 * in-memory values and writes it to disk in the background.
 */
package com.bramevia.vloggersounds;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreps {

    private static SharedPreps sharedPreps;
    private static Context context;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    public SharedPreps(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("ofDB", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static synchronized SharedPreps getInstance(Context context){
        if (sharedPreps == null)
            sharedPreps = new SharedPreps(context);
        return sharedPreps;
    }

    //downloadCount
    public void setDownloadCount(int count){
        editor.putInt("downloadCount",count);
        editor.apply();
    }
    public int getDownloadCount(){
        return sharedPreferences.getInt("downloadCount",0);
    }


    //currentSound
    public void setSound(String sound){
        editor.putString("sound",sound);
        editor.apply();
    }
    public String getSound(){
        // When nothing is stored, the getters fall back to "another_one", "90 KB", "ad" and 0.
        return sharedPreferences.getString("sound","another_one");
    }


    //currentSoundSize
     public void setSoundSize(String s){
         editor.putString("soundSize",s);
         editor.apply();
     }
     public String getSoundSize(){
         return sharedPreferences.getString("soundSize","90 KB");
     }


     //currentAction(ad or download)
     public void setActionName(String s){
        editor.putString("actionName",s);
        editor.apply();
     }
     public String getActionName(){
        return sharedPreferences.getString("actionName","ad");
     }

}
